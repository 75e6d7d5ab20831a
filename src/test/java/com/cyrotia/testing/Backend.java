/*
 * Makes sure a local HTTPS backend is running and that this JVM trusts its certificate. start() is
 * synchronized and guarded by a static flag. While holding an exclusive lock on start.lock, it
 * probes port 443. If nothing answers, it launches python3 server.py and polls until the port
 * answers or about 30 seconds pass. It then takes a shared lock on users.lock, which it keeps
 * until the JVM exits. A shutdown hook, registered only by the JVM that launched the server, stops
 * the server only if no other JVM still holds a share. Finally it loads run/truststore.jks and
 * installs it as the default TLS trust.
 */
package com.cyrotia.testing;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Socket;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.security.KeyStore;

import static java.nio.file.StandardOpenOption.CREATE;
import static java.nio.file.StandardOpenOption.READ;
import static java.nio.file.StandardOpenOption.WRITE;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * Tests only: starts the backend stand-in (stubs/backend/server.py, ports 80 and 443) once per
 * JVM unless something already listens there, and makes this JVM trust its certificate. The
 * .example host names reach it through -Djdk.net.hosts.file=stubs/hosts (surefire's argLine).
 */
public final class Backend {
    /**
     * This flag is set only after the trust store is installed, so a start that throws is retried
     * in full on the next call.
     */
    private static boolean ready;

    public static synchronized void start() throws Exception {
        if (ready) return;
        File dir = new File("stubs/backend");
        File store = new File(dir, "run/truststore.jks");
        // Test runs at once share one server: one JVM starts it, and ends it only if no other uses it.
        new File(dir, "run").mkdirs();
        // This channel is left open past the try block because its shared lock marks this JVM as a
        // user until exit; the shutdown hook closes it.
        FileChannel users = FileChannel.open(new File(dir, "run/users.lock").toPath(), CREATE, READ, WRITE);
        // The exclusive start lock makes the port check and the launch one step across JVMs, so
        // two runs cannot both find the port free and start two servers.
        try (FileChannel start = FileChannel.open(new File(dir, "run/start.lock").toPath(), CREATE, WRITE);
             FileLock ignored = start.lock()) {
            if (!listening()) {
                Process p = new ProcessBuilder("python3", "server.py").directory(dir).redirectErrorStream(true)
                        .redirectOutput(new File(dir, "run/server.log")).start();
                Runtime.getRuntime().addShutdownHook(new Thread(() -> {
                    try {
                        users.close();
                        try (FileChannel c = FileChannel.open(new File(dir, "run/users.lock").toPath(), WRITE)) {
                            // The exclusive tryLock succeeds only when no other JVM holds a shared
                            // lock on users.lock, that is, when this JVM was the last user.
                            if (c.tryLock() != null) p.destroy();
                        }
                    } catch (Exception e) {
                        p.destroy();
                    }
                }));
                // There are 300 polls of 100 ms each, for a limit of 30 seconds. If the server
                // never listens, the loop simply ends without an error.
                for (int i = 0; i < 300 && !listening(); i++) Thread.sleep(100);
            }
            try {
                // The lock covers the whole file and is shared, so any number of JVMs can hold it
                // at the same time.
                users.lock(0, Long.MAX_VALUE, true);
            } catch (OverlappingFileLockException e) {
                // another sandbox of this JVM holds it
            }
        }
        KeyStore ks = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(store)) {
            ks.load(in, "changeit".toCharArray());
        }
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, tmf.getTrustManagers(), null);
        // The context is installed both as the global default and as HttpsURLConnection's factory.
        // The system properties cover code that builds its own trust managers from them.
        SSLContext.setDefault(ctx);
        HttpsURLConnection.setDefaultSSLSocketFactory(ctx.getSocketFactory());
        System.setProperty("javax.net.ssl.trustStore", store.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
        ready = true;
    }

    private static boolean listening() {
        try (Socket s = new Socket("127.0.0.1", 443)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
