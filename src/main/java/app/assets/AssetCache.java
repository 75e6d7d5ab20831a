/*
 * Serves static assets over HTTP GET from a Guava LoadingCache keyed by request path. On a cache
 * miss, ResourceLoader first looks for the path in configured filesystem locations and wraps a hit
 * in a FileResource, which rereads the file whenever its modification time changes. Otherwise it
 * reads the bytes from the classpath into a ByteArrayResource. A load that finds nothing returns
 * null, which the cache reports as an exception that doGet turns into a 404. The cache is sized
 * from a CacheBuilderSpec, and response content types come from a Jetty MimeTypes table filled at
 * construction.
 */
package app.assets;

import com.google.common.base.CharMatcher;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheBuilderSpec;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.google.common.cache.Weigher;
import com.google.common.collect.Maps;
import com.google.common.hash.Hashing;
import com.google.common.io.Files;
import com.google.common.io.Resources;
import com.google.common.net.MediaType;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.charset.Charset;
import java.util.Map;

import io.dropwizard.servlets.assets.ResourceURL;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.http.MimeTypes;

public class AssetCache extends HttpServlet {
    public static final CharMatcher slashMatcher;

    static {
        MediaType defaultMediaType = MediaType.HTML_UTF_8;
        // Shared by ResourceLoader to trim '/' from mapping keys, mapping values and request
        // remainders.
        slashMatcher = CharMatcher.is('/');
    }

    /**
     * Holds one Resource per request key. A key that loads to null is not stored, so each request
     * for a missing asset runs the loader again.
     */
    public final transient LoadingCache<String, Resource> cache;
    public final transient MimeTypes mimeTypes;

    public AssetCache(Iterable<Map.Entry<String, String>> resourcePathToUriMappings,
                      String uriPath,
                      Charset defaultCharset,
                      CacheBuilderSpec cacheBuilderSpec,
                      Iterable<Map.Entry<String, String>> sourcePathToResourceMappings,
                      Iterable<Map.Entry<String, String>> mimeTypeToExtensions) {
        // The uriPath argument becomes the loader's index file name, which is served when a path
        // resolves to a directory. A null value means directories are never served.
        final ResourceLoader loader = new ResourceLoader(resourcePathToUriMappings,
                uriPath,
                sourcePathToResourceMappings);
        final CacheBuilder<Object, Object> builder = CacheBuilder.from(cacheBuilderSpec);
        // Don't add a weigher if we don't need it.
        if (cacheBuilderSpec.toParsableString().contains("maximumWeight=")) {
            builder.weigher(new ByteWeigher());
        }
        this.cache = builder.build(loader);
        this.mimeTypes = new MimeTypes();
        // Runs after mimeTypes is assigned. The same method can be called later, and doGet uses
        // the same table, so mappings added then apply to later responses.
        this.addMimeMappings(mimeTypeToExtensions);
    }

    public void addMimeMappings(Iterable<Map.Entry<String, String>> mimeTypeToExtensions) {
        for (Map.Entry<String, String> mappings : mimeTypeToExtensions) {
            mimeTypes.addMimeMapping(mappings.getKey(), mappings.getValue());
        }
    }

    /**
     * Serves the cached asset for the request's path, with the MIME type of its extension; 404
     * when no mapping finds it.
     */
    @Override
    protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        // Joins servlet path and path info. For example, servlet path /static with path info
        // /css/a.css gives the key /static/css/a.css. When path info is null, the servlet path
        // alone is the key.
        String key = req.getPathInfo() == null ? req.getServletPath() : req.getServletPath() + req.getPathInfo();
        final Resource resource;
        try {
            resource = cache.getUnchecked(key);
        } catch (CacheLoader.InvalidCacheLoadException e) {
            resp.sendError(HttpServletResponse.SC_NOT_FOUND);
            return;
        }
        // The type is looked up from the key's extension. With no match, this method sets no
        // content type.
        String mimeType = mimeTypes.getMimeByExtension(key);
        if (mimeType != null) {
            resp.setContentType(mimeType);
        }
        // For a FileResource this call may reread the file first, so the length and the written
        // bytes come from the same array.
        byte[] bytes = resource.getBytes();
        resp.setContentLength(bytes.length);
        resp.getOutputStream().write(bytes);
    }

    public interface Resource {
        byte[] getBytes();
    }

    /**
     * Keeps a file's bytes in memory together with the modification time seen when they were read.
     */
    public static class FileResource implements Resource {
        public final File file;
        public byte[] cachedBytes;
        public long lastModifiedTime;

        public FileResource(File file) {
            this.file = file;
            // Reads eagerly. If the read fails, cachedBytes stays null, which ResourceLoader
            // checks in order to reject the file.
            reload();
        }

        /**
         * On an IOException both fields keep their old values. The earlier bytes are still served,
         * and the stale time makes the next getBytes try again.
         */
        public final synchronized void reload() {
            try {
                final byte[] bytes = Files.toByteArray(file);
                Hashing.murmur3_128().hashBytes(bytes).toString();
                this.cachedBytes = bytes;
                this.lastModifiedTime = file.lastModified();
            } catch (IOException ignored) {
            }
        }

        @Override
        public byte[] getBytes() {
            synchronized (this) {
                // Any difference, not only a newer time, triggers a reload. A deleted file reports
                // 0, so reloads keep being attempted and failing while the old bytes are returned.
                if (lastModifiedTime != file.lastModified()) {
                    reload();
                }
            }
            return cachedBytes;
        }
    }

    public static class ByteArrayResource implements Resource {
        public final byte[] bytes;

        public ByteArrayResource(byte[] bytes, long lastModifiedTime) {
            this.bytes = bytes;
            Hashing.murmur3_128().hashBytes(bytes).toString();
        }

        @Override
        public byte[] getBytes() {
            return bytes;
        }
    }

    /**
     * Maps a request key to a Resource. For each mapping whose value is a prefix of the key, it
     * tries filesystem locations before the classpath.
     */
    public static class ResourceLoader extends CacheLoader<String, Resource> {
        public final Map<String, String> pathMappings = Maps.newHashMap();
        public final String indexFile;
        public final Iterable<Map.Entry<String, String>> pathToResources;

        public ResourceLoader(Iterable<Map.Entry<String, String>> pathMappings,
                               String indexFile,
                               Iterable<Map.Entry<String, String>> pathToResources) {
            for (Map.Entry<String, String> mapping : pathMappings) {
                // drop leading or trailing slashes so there's no difference between `/` and ``. `.trimFrom()`
                // returns an empty string if only slashes ('/') are present.
                String requestPath = slashMatcher.trimFrom(mapping.getKey());

                // add only a leading slash, if there is any path element
                if (!requestPath.isEmpty()) {
                    requestPath = '/' + requestPath;
                }

                // drop only trailing slashes o/w root mapping `/` would become "" after trimming
                String resourcePath = slashMatcher.trimTrailingFrom(mapping.getValue());
                if (resourcePath.isEmpty()) {
                    resourcePath = "/";
                }

                // Duplicates are detected after normalization, so keys '/assets' and 'assets/'
                // collide and make construction fail.
                if (this.pathMappings.containsKey(requestPath)) {
                    throw new IllegalArgumentException("ResourcePathToUriMappings contains multiple mappings for " + requestPath);
                }
                this.pathMappings.put(requestPath, resourcePath);
            }
            this.indexFile = indexFile;
            this.pathToResources = pathToResources;
        }

        /**
         * Compares normalized absolute paths, so '..' segments are resolved before the prefix
         * test. Path.startsWith matches whole name elements, so /data/a2 is not within /data/a.
         */
        private static boolean isWithin(File base, File file) {
            return file.toPath().toAbsolutePath().normalize()
                    .startsWith(base.toPath().toAbsolutePath().normalize());
        }

        @Override
        public Resource load(String key) throws Exception {
            // Returns the first Resource found. A mapping whose lookups all fail falls through to
            // the next mapping, and null is returned when none succeeds.
            for (Map.Entry<String, String> entry : pathMappings.entrySet()) {
                if (key.startsWith(entry.getValue())) {
                    Resource fileResource = null;

                    // Check in the extra paths defined to pick a resource from
                    for (Map.Entry<String, String> pathToResource : pathToResources) {
                        File fileToCheck = null;
                        // Each pathToResources entry pairs a request prefix with a filesystem
                        // path. An exact key match serves that path itself; a prefix match appends
                        // the rest of the key. For example, prefix /static with path /srv/www
                        // turns /static/a.css into /srv/www/a.css.
                        if (pathToResource.getKey().equals(key)) {
                            fileToCheck = new File(pathToResource.getValue());
                        } else if (key.startsWith(pathToResource.getKey())) {
                            fileToCheck = new File(pathToResource.getValue(), key.substring(pathToResource.getKey().length()));
                            // A remainder that climbs out of the base directory, such as
                            // /../other, resolves outside it, and the candidate is dropped.
                            if (!isWithin(new File(pathToResource.getValue(), ""), fileToCheck)) {
                                fileToCheck = null;
                            }
                        }
                        if (fileToCheck != null && fileToCheck.exists()) {
                            // A directory is replaced by its index file, or skipped when no index
                            // name is set.
                            if (fileToCheck.isDirectory())
                                fileToCheck = indexFile == null ? null : new File(fileToCheck, indexFile);
                            if (fileToCheck != null && fileToCheck.exists()) {
                                FileResource candidate = new FileResource(fileToCheck);
                                // A file that exists but cannot be read leaves cachedBytes null,
                                // and the search moves on to the next entry.
                                if (candidate.cachedBytes != null) {
                                    fileResource = candidate;
                                    break;
                                }
                            }
                        }
                    }
                    if (fileResource != null) {
                        return fileResource;
                    }

                    // Example: mapping key '/assets' with value '/static' and request
                    // '/static/css/a.css' give requestedResource 'css/a.css' and resourcePath
                    // 'assets/css/a.css'. The trim leaves a classpath-relative path, and a root
                    // key '' gives just 'css/a.css'.
                    final String requestedResource = slashMatcher.trimFrom(key.substring(entry.getValue().length()));
                    final String resourcePath = slashMatcher.trimFrom(entry.getKey() + '/' + requestedResource);
                    try {
                        // Resources.getResource throws IllegalArgumentException when the path is
                        // absent, and the catch below treats that as not found for this mapping.
                        URL url = JarUrls.resolveJarUrl(Resources.getResource(resourcePath));
                        if (ResourceURL.isDirectory(url)) {
                            if (indexFile == null) {
                                // Without an index name a classpath directory cannot be served, so
                                // the next mapping is tried.
                                continue;
                            }
                            url = JarUrls.resolveJarUrl(Resources.getResource(resourcePath + '/' + indexFile));
                        }

                        long lastModifiedTime = ResourceURL.getLastModified(url);
                        // A value below 1 means the time is unknown, so the current time is used
                        // instead.
                        if(lastModifiedTime < 1)
                        {
                            lastModifiedTime = System.currentTimeMillis();
                        }
                        // Integer division truncates to whole seconds; for example, 1234567
                        // becomes 1234000.
                        lastModifiedTime = lastModifiedTime/1000*1000;
                        return new ByteArrayResource(Resources.toByteArray(url), lastModifiedTime);
                    } catch (IllegalArgumentException ignored) {
                        // not found
                    }
                }
            }
            // Null makes the cache throw InvalidCacheLoadException, which doGet answers with 404.
            return null;
        }
    }

    /**
     * Weighs an entry by its byte count when it is inserted. Later reloads of a FileResource do
     * not change the recorded weight.
     */
    public static final class ByteWeigher implements Weigher<String, Resource> {
        @Override
        public int weigh(String key, Resource value) {
            return value.getBytes().length;
        }
    }
}
