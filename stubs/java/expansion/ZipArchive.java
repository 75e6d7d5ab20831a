// Stand-in for the APK expansion zip reader (Google's play-apk-expansion zip_file library, not
// served by Maven Central): reads the entries of one or more zip files, later files overriding
// earlier ones.
package expansion;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipArchive {

    public final Map<String, Entry> entries = new HashMap<>();

    public ZipArchive(String path) throws IOException {
        addPatchFile(path);
    }

    public void addPatchFile(String path) throws IOException {
        ZipFile zip = new ZipFile(path);
        for (ZipEntry e : java.util.Collections.list(zip.entries())) {
            entries.put(e.getName(), new Entry(zip, e));
        }
    }

    /** Null when no entry has this name. */
    public InputStream getInputStream(String name) throws IOException {
        Entry entry = entries.get(name);
        return entry == null ? null : entry.zip.getInputStream(entry.entry);
    }

    public static class Entry {
        final ZipFile zip;
        final ZipEntry entry;

        Entry(ZipFile zip, ZipEntry entry) {
            this.zip = zip;
            this.entry = entry;
        }

        /** A descriptor over the entry's bytes, copied out of the archive. */
        public AssetFileDescriptor getAssetFileDescriptor() throws IOException {
            File copy = File.createTempFile("obb", null);
            try (InputStream in = zip.getInputStream(entry)) {
                Files.copy(in, copy.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return new AssetFileDescriptor(ParcelFileDescriptor.open(copy, ParcelFileDescriptor.MODE_READ_ONLY), 0, copy.length());
        }
    }
}
