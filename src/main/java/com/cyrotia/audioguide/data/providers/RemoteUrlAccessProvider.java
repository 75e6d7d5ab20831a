/*
 * Resolves media paths to files in local storage caches and, when nothing is cached and mobile
 * data is connected, to streams opened on a remote media host, handing requests it cannot serve to
 * the next provider in the chain. getMediaPath chooses a cache directory from the app data
 * container's URL maps or falls back to a RESTImageCache subdirectory, and getMediaFile then
 * probes that directory, the cache root and temp locations. getMediaRemoteUrl builds the remote
 * relative path from the same maps, so local and remote lookups agree. The loadDrawable methods
 * wrap a path in an ImageRequest and start either an ImageDownloadTask or an ImageDownloader
 * posted to a new HandlerThread. The only instance state is the stream behind the last file
 * descriptor handed out.
 */
package com.cyrotia.audioguide.data.providers;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.media.ImageDownloadTask;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.transport.CountryInfo;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceType;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import logging.Logger2;

import images.EmptyInputStream;
import images.ImageRequest;

public class RemoteUrlAccessProvider extends AbstractAccessProviderChain {

    private static final String TAG = "RemoteUrlAccessProvider";

    /** The stream behind the last descriptor that getFileDescriptor handed out. */
    private FileInputStream descriptorStream;

    /**
     * Maps a media path to its cache directory. The first of five container maps, checked in the
     * order city, city-language, hotel, hotel-language, city ads, whose keys contain the file name
     * picks the directory; for example "a/b/pic.jpg" listed in hotelMediaUrls with hotel id 7
     * gives "<storage>/hotel_7". With no container, or no map listing the name, the result is
     * RESTImageCache plus the path's directory part, e.g. "<storage>/RESTImageCache/a/b".
     */
    public static String getMediaPath(String p)
    {
        String mp = null;

        AppDataContainer ac = AppData.getInstance().getContainer();
        if (ac != null) {

            String fileName = p;
            int idx  = p.lastIndexOf("/");
            // Because the test is idx > 0, a slash at index 0 leaves the whole path as the lookup
            // key.
            if (idx > 0)
                fileName = p.substring(idx + 1);

            if (ac.cityMediaUrls != null && ac.cityMediaUrls.containsKey(fileName)) {
                mp = "city_" + AppPreferences.instance.getDestinationIdOrEmpty();
            } else if (ac.cityLangMediaUrls != null && ac.cityLangMediaUrls.containsKey(fileName)) {
                mp = "city_" + AppPreferences.instance.getDestinationIdOrEmpty() + "_" + AppPreferences.instance.getDestinationLanguage();
            } else if (ac.hotelMediaUrls != null && ac.hotelMediaUrls.containsKey(fileName)) {
                mp = "hotel_" + AppPreferences.instance.getHotelId();
            } else if (ac.hotelLangMediaUrls != null && ac.hotelLangMediaUrls.containsKey(fileName)) {
                mp = "hotel_" + AppPreferences.instance.getHotelId() + "_" + AppPreferences.instance.getHotelLanguage();
            } else if (ac.cityadsMediaUrls != null && ac.cityadsMediaUrls.containsKey(fileName)) {
                mp = "cityads_" + AppPreferences.instance.getDestinationIdOrEmpty();
            }


            if (mp != null) {
                mp = AppState.getStoragePath() + File.separator + mp;
            }
        }

        if (mp == null)
        {
            String resCache = "RESTImageCache";
            StringBuilder sb = new StringBuilder();
            sb.append(AppState.getStoragePath())
                    .append(File.separator)
                    .append(resCache)
                    .append(File.separator);

            // Without a slash past index 0 the whole path, file name included, becomes the
            // directory, so "pic.jpg" gives "<storage>/RESTImageCache/pic.jpg".
            int idx  = p.lastIndexOf("/");
            if (idx > 0)
                sb.append(p.substring(0, idx));
            else
                sb.append(p);

            mp = sb.toString();
        }

        return mp;
    }

    /**
     * Deletes depth-first, children before the directory itself, because File.delete fails on a
     * non-empty directory; a failed delete is not reported.
     */
    private void deleteDir(File f)
    {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children)
                deleteDir(child);
        }

        f.delete();
    }

    /**
     * Passes the full path to getMediaFile, which strips the directory itself but derives the temp
     * name from the whole path. Returns null for null or empty input or when no file is found.
     */
    private InputStream findFileInCache(String p)
    {
        InputStream is = null;

        if (p == null || p.isEmpty())
            return is;

        String mp = getMediaPath(p);

        // check in the media path
        try {
            // check if file exists in offline cache
            File file = getMediaFile(p, mp);
            if (file != null) {
                is = new FileInputStream(file);
            }
        } catch (FileNotFoundException e) {
            Logger2.error(TAG, "File not found: " + mp, e);
        }

        return is;
    }

    /**
     * Only the bare file name reaches getMediaFile here, so getTempName gets no slashes and
     * returns the name unchanged. Returns null when nothing is cached and never touches the
     * network.
     */
    private FileInputStream getCachedFileInputStream(String p) throws IOException
    {
        FileInputStream is = null;

        if (p == null || p.isEmpty()) {
            return is;
        }

        String fileName = p;
        int idx = p.lastIndexOf("/");
        if (idx > 0)
            fileName = p.substring(idx + 1);

        String mp = getMediaPath(p);

        File file = getMediaFile(fileName, mp);
        if (file != null)
            is = new FileInputStream(file);

        if (is != null)
            return is;
        else
        {
            return is;

        }
    }

    /**
     * Looks only under RESTImageCache plus the directory part of path, taking the first plain file
     * in listing order, or the first whose name contains "tablet" when the path does. It never
     * returns null: every miss yields an EmptyInputStream.
     */
    public InputStream getInputStreamFromCityImageAvailableInCache(String path) {

        FileInputStream is = null;

        String namePartBuilder = path;
        int idx = path.lastIndexOf("/");
        if (idx > 0) {
            namePartBuilder = path.substring(0, idx);
        }

        StringBuilder fullPathToCacheDir = new StringBuilder();
        fullPathToCacheDir.append(AppState.getStoragePath())
                .append(File.separator)
                .append("RESTImageCache")
                .append(File.separator)
                .append(namePartBuilder);

        try {

            File fullPathToCacheDirFile = new File(fullPathToCacheDir.toString());
            if (fullPathToCacheDirFile.exists()) {
                boolean considerPathForTablets = path.contains("tablet");
                String fileName = null;

                File[] files = fullPathToCacheDirFile.listFiles();
                if (files == null)
                    return new EmptyInputStream();
                for (File f : files) {
                    if (!f.isDirectory()) {
                        if (considerPathForTablets) {
                            if (f.getName().contains("tablet")) {
                                fileName = f.getName();
                                break;
                            }
                        } else {
                            fileName = f.getName();
                            break;
                        }
                    }
                }

                // A cached file whose name is not part of the requested path counts as stale. For
                // example, a request for "city/3/new.jpg" while the directory holds "old.jpg"
                // deletes the whole directory and yields an empty stream.
                if (fileName != null && !path.contains(fileName)) {
                    deleteDir(fullPathToCacheDirFile);

                    return new EmptyInputStream();
                }

                if (fileName == null)
                    return new EmptyInputStream();
                File file = getMediaFile(fileName, fullPathToCacheDir.toString());
                if (file != null)
                    is = new FileInputStream(file);
            } else {
                return new EmptyInputStream();
            }

            if (is != null)
                return is;

        } catch (FileNotFoundException e) {
            Logger2.error(TAG, "File not found: " + fullPathToCacheDir.toString(), e);
        }

        return new EmptyInputStream();
    }

    /**
     * Checks the local cache by file name in getMediaPath's directory, then opens a stream on the
     * media host using getMediaRemoteUrl's relative path. Unlike the chained getInputStream, it
     * checks no connectivity, leaves StrictMode alone, and returns null instead of asking the next
     * provider. Any failure while opening is logged and yields null.
     */
    public static InputStream getInputStream2(String p) throws IOException
    {
        InputStream is = null;

        if (p == null || p.isEmpty()) {
            return is;
        }

        String fileName = p;
        int idx = p.lastIndexOf("/");
        if (idx > 0)
            fileName = p.substring(idx + 1);

        String mp = getMediaPath(p);

        File file = getMediaFile(fileName, mp);
        if (file != null)
            is = new FileInputStream(file);

        if (is != null)
            return is;
        else
        {
            try {
                String puri = getMediaRemoteUrl(p);
                // No mapping gives null; empty strings and the literal "null" are rejected as
                // well.
                if (puri == null || puri.isEmpty() || puri.equals("null"))
                    return is;

                String urlSsl = "https://media-host.example/pub/";

                URL url = new URL(urlSsl + puri);
                is = url.openStream();
                return is;

            } catch(Exception e) {
                Logger2.error(TAG, "Exception!!!",e);
            }

            return is;

        }
    }

    /**
     * Uses the same map order as getMediaPath, so the remote location and the local directory
     * always come from the same map. Each map value is a prefix to which the file name is
     * appended: value "media/city/12/" with path "x/pic.jpg" gives "media/city/12/pic.jpg".
     * Returns null when no map lists the name or there is no container.
     */
    public static String getMediaRemoteUrl(String p)
    {
        String remoteUrl = null;

        String fileName = p;
        int idx  = p.lastIndexOf("/");
        if (idx > 0)
            fileName = p.substring(idx+1);

        AppDataContainer ac = AppData.getInstance().getContainer();
        if (ac != null) {
            if (ac.cityMediaUrls != null && ac.cityMediaUrls.containsKey(fileName)) {
                remoteUrl = ac.cityMediaUrls.get(fileName) + fileName;
            } else if (ac.cityLangMediaUrls != null && ac.cityLangMediaUrls.containsKey(fileName)) {
                remoteUrl = ac.cityLangMediaUrls.get(fileName) + fileName;
            } else if (ac.hotelMediaUrls != null && ac.hotelMediaUrls.containsKey(fileName)) {
                remoteUrl = ac.hotelMediaUrls.get(fileName) + fileName;
            } else if (ac.hotelLangMediaUrls != null && ac.hotelLangMediaUrls.containsKey(fileName)) {
                remoteUrl = ac.hotelLangMediaUrls.get(fileName) + fileName;
            } else if (ac.cityadsMediaUrls != null && ac.cityadsMediaUrls.containsKey(fileName)) {
                remoteUrl = ac.cityadsMediaUrls.get(fileName) + fileName;
            }
        }

        return remoteUrl;
    }

    /**
     * Replaces the last directory component with "temp", so "a/b/pic.jpg" becomes
     * "a/temp/pic.jpg". This needs two slashes past index 0; "b/pic.jpg" and "pic.jpg" come back
     * unchanged.
     */
    public static String getTempName(String p)
    {
        String remoteUrl = p;

        int idx  = p.lastIndexOf("/");
        if (idx > 0)
        {
            String fileName = p.substring(idx+1);
            String p3 = p.substring(0, idx);
            idx  = p3.lastIndexOf("/");
            if (idx > 0)
            {
                String p2 = p3.substring(0, idx);
                remoteUrl = p2 + "/temp/" + fileName;
            }
        }

        return remoteUrl;
    }

    /**
     * Does nothing and returns false when AppState reports no mobile data connection or the
     * request's URL is recorded as not found on the server. Otherwise it starts an
     * ImageDownloadTask and returns true before any download finishes.
     */
    public static boolean loadDrawableIntoCacheAndImageView(String p, ImageView view) {

        Objects.toString(view);

        boolean onMobile = AppState.isMobileDataConnected();
        if (!onMobile) {
            return false;
        }


        ImageRequest r = new ImageRequest("https://media-host.example/pub", view, p);

        if (AppData.isNotFoundOnServer(r.getUrl())) {
            return false;
        }

        ImageDownloadTask task = new ImageDownloadTask();
        task.execute(r);

        return true;
    }

    /**
     * Same checks as the overload above, but each call starts its own HandlerThread with a
     * UUID-based name and posts an ImageDownloader to it. The downloader receives the thread, the
     * request, the activity and the scaling flag.
     */
    public static boolean loadDrawableIntoCacheAndImageView(String p, ImageView view, Activity context, boolean scaleBitmapByLDPI) {

        Objects.toString(view);

        boolean onMobile = AppState.isMobileDataConnected();
        if (!onMobile) {
            return false;
        }

        ImageRequest r = new ImageRequest("https://media-host.example/pub", view, p);

        if (AppData.isNotFoundOnServer(r.getUrl())) {
            return false;
        }

        String randomName = UUID.randomUUID().toString();

        HandlerThread downloadThread = new HandlerThread("HandlerThread_random_" + randomName);
        downloadThread.start();
        Handler requestHandler = new Handler(downloadThread.getLooper());
        requestHandler.post(new ImageDownloader(downloadThread, r,context,scaleBitmapByLDPI));

        return true;
    }

    /**
     * Same as the first overload, with the overlay drawables passed into the request.
     */
    public static boolean loadDrawableIntoCacheAndImageView(String p, ImageView view, Map<String, Drawable> overlays) {

        Objects.toString(view);

        boolean onMobile = AppState.isMobileDataConnected();
        if (!onMobile) {
            return false;
        }

        ImageRequest r = new ImageRequest("https://media-host.example/pub", view, p, overlays);

        if (AppData.isNotFoundOnServer(r.getUrl())) {
            return false;
        }

        ImageDownloadTask task = new ImageDownloadTask();
        task.execute(r);

        return true;
    }

    /**
     * The request is built from p alone, without the media host base URL.
     */
    public static void loadDrawableOnBackground(String p, ImageView view) {

        boolean onMobile = AppState.isMobileDataConnected();
        if (!onMobile) {
            return;
        }

        ImageRequest r = new ImageRequest(p, view);

        if (AppData.isNotFoundOnServer(r.getUrl())) {
            return;
        }

        ImageDownloadTask task = new ImageDownloadTask();
        task.execute(r);
    }

    /**
     * Like loadDrawableOnBackground, except that the request constructor gets an extra true flag;
     * it still runs through an ImageDownloadTask.
     */
    public static void loadDrawableNotOnBackground(String p, ImageView view) {
        boolean onMobile = AppState.isMobileDataConnected();
        if (!onMobile) {
            return;
        }

        ImageRequest r = new ImageRequest(p, view, true);

        if (AppData.isNotFoundOnServer(r.getUrl())) {
            return;
        }

        ImageDownloadTask task = new ImageDownloadTask();
        task.execute(r);
    }

    /**
     * The ImageSwitcher counterpart of the HandlerThread overload, with the same connectivity and
     * not-found checks.
     */
    public static boolean loadDrawableIntoCacheAndImageSwitcher(String p, ImageSwitcher imageSwitcher, Activity context, boolean scaleBitmapByLDPI) {

        boolean onMobile = AppState.isMobileDataConnected();
        if (!onMobile) {
            return false;
        }

        ImageRequest r = new ImageRequest("https://media-host.example/pub", imageSwitcher, p);

        if (AppData.isNotFoundOnServer(r.getUrl())) {
            return false;
        }

        String randomName = UUID.randomUUID().toString();

        HandlerThread downloadThread = new HandlerThread("HandlerThread_random_" + randomName);
        downloadThread.start();
        Handler requestHandler = new Handler(downloadThread.getLooper());
        requestHandler.post(new ImageDownloader(downloadThread, r, context, scaleBitmapByLDPI));

        return true;
    }

    /**
     * Unlike the overload above, it skips the connectivity and not-found checks and always starts
     * a new thread.
     */
    public static void loadDrawableIntoCacheAndImageSwitcher(String p, ImageSwitcher imageSwitcher, Activity context, boolean scaleBitmapByLDPI, String iconUrl, TextView captionTextView, View captionLayout, float aspectRatio) {

        ImageRequest r = new ImageRequest("https://media-host.example/pub", imageSwitcher, p, iconUrl, captionTextView, captionLayout, aspectRatio);

        String randomName = UUID.randomUUID().toString();

        HandlerThread downloadThread = new HandlerThread("HandlerThread_random_" + randomName);
        downloadThread.start();
        Handler requestHandler = new Handler(downloadThread.getLooper());
        requestHandler.post(new ImageDownloader(downloadThread, r, context, scaleBitmapByLDPI));
    }

    /**
     * Same as the previous overload, with the background drawable also passed to the downloader.
     */
    public static void loadDrawableIntoCacheAndImageSwitcher(String p, ImageSwitcher imageSwitcher, Activity context, boolean scaleBitmapByLDPI, String iconUrl, TextView captionTextView, View captionLayout, float aspectRatio, Drawable backgroundDrawable) {

        ImageRequest r = new ImageRequest("https://media-host.example/pub", imageSwitcher, p, iconUrl, captionTextView, captionLayout, aspectRatio);

        String randomName = UUID.randomUUID().toString();

        HandlerThread downloadThread = new HandlerThread("HandlerThread_random_" + randomName);
        downloadThread.start();
        Handler requestHandler = new Handler(downloadThread.getLooper());
        requestHandler.post(new ImageDownloader(downloadThread, r, context, scaleBitmapByLDPI, backgroundDrawable));
    }

    /**
     * The https flag picks between two base endpoints of the media host; false selects the one
     * without the pub path segment.
     */
    public static void loadDrawableOnBackground(String p, LinearLayout layout, ImageView view, boolean centerCrop, boolean scaleBitmapByLDPI, boolean https) {

        boolean onMobile = AppState.isMobileDataConnected();
        if (!onMobile) {
            return;
        }

        String endpoint = "https://media-host.example/pub";
        if (!https) {
            endpoint = "https://media-host.example";
        }

        ImageRequest r = new ImageRequest(endpoint, layout, view, p, centerCrop, scaleBitmapByLDPI);

        if (AppData.isNotFoundOnServer(r.getUrl())) {
            return;
        }

        ImageDownloadTask task = new ImageDownloadTask();
        task.execute(r);
    }

    /**
     * Same request as loadDrawableOnBackground, but with no connectivity or not-found check, so
     * the task always starts.
     */
    public static void loadDrawableOnBackground2(String p, LinearLayout layout, ImageView view, boolean centerCrop, boolean scaleBitmapByLDPI, boolean https) {

        String endpoint = "https://media-host.example/pub";
        if (!https) {
            endpoint = "https://media-host.example";
        }

        ImageRequest r = new ImageRequest(endpoint, layout, view, p, centerCrop, scaleBitmapByLDPI);

        ImageDownloadTask task = new ImageDownloadTask();
        task.execute(r);
    }

    /**
     * Adds the map view and the city and country items to the request; the connectivity and
     * not-found checks still apply.
     */
    public static void loadDrawableOnBackground(String p, LinearLayout layout, ImageView view, boolean centerCrop, boolean scaleBitmapByLDPI, boolean https, ChooseDestinationMapView mapView, City cityItem, CountryInfo countryItem) {

        boolean onMobile = AppState.isMobileDataConnected();
        if (!onMobile) {
            return;
        }

        String endpoint = "https://media-host.example/pub";
        if (!https) {
            endpoint = "https://media-host.example";
        }

        ImageRequest r = new ImageRequest(endpoint, layout, view, p, centerCrop, scaleBitmapByLDPI, mapView, cityItem, countryItem);

        if (AppData.isNotFoundOnServer(r.getUrl())) {
            return;
        }

        ImageDownloadTask task = new ImageDownloadTask();
        task.execute(r);
    }

    /**
     * Local files only, never the network. Returns null when nothing is cached. The descriptor
     * belongs to a stream opened here, which is kept open until the next call closes it.
     */
    @Override
    public FileDescriptor getFileDescriptor(ResourceType resourceType, String p) throws IOException {
        // Closing the previous stream first means at most one cached stream stays open, and it
        // invalidates any descriptor returned earlier. The old stream is closed even when this
        // lookup finds nothing; if the lookup throws, it stays open.
        FileInputStream fdStream = getCachedFileInputStream(p);
        if (descriptorStream != null) {
            descriptorStream.close();
        }
        descriptorStream = fdStream;

        FileDescriptor fd = null;
        if (fdStream != null) {
            fd = fdStream.getFD();
        }

        return fd;
    }


    /**
     * With a view, only RESTImageCache plus the directory part of p is searched, never
     * getMediaPath's map-based directories or the network, and a miss yields an EmptyInputStream.
     * Without a view, the call goes to the two-argument getInputStream, which may download.
     */
    public InputStream getInputStreamFromImageCache(ResourceType resourceType, String p, ImageView view) throws IOException {

        if (view == null) {
            return getInputStream(resourceType, p);
        }

        if (p == null || p.isEmpty()) {
            return null;
        }

        InputStream is = null;

        String mp = null;

        int idx  = p.lastIndexOf("/");
        String resCache = "RESTImageCache";

        StringBuilder sb = new StringBuilder();
        sb.append(AppState.getStoragePath())
                .append(File.separator)
                .append(resCache)
                .append(File.separator);

        if (idx > 0)
            sb.append(p.substring(0, idx));
        else
            sb.append(p);

        mp = sb.toString();

        try {
            File file = getMediaFile(p, mp);
            if (file != null)
                is = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            Logger2.error(TAG, "File not found: " + mp, e);
        }

        if (is != null)
            return is;

        return new EmptyInputStream();
    }

    /**
     * Searches from the RESTImageCache root with the full path. Every exception is swallowed, and
     * a miss returns null.
     */
    public InputStream getInputStreamFromRESTForResourceAsIs(String p) {

        String resCache = "RESTImageCache";
        StringBuilder sb = new StringBuilder();
        sb.append(AppState.getStoragePath())
                .append(File.separator)
                .append(resCache);

        String mp = sb.toString();

        try {
            File file = getMediaFile(p, mp);
            if (file != null)
                return new FileInputStream(file);
        } catch (Exception e) {}

        return null;
    }

    /**
     * With a view, only the local cache is consulted and a miss yields an EmptyInputStream; with a
     * null view, the full local-then-remote lookup runs.
     */
    @Override
    public InputStream getInputStream(ResourceType resourceType, String p, ImageView view) throws IOException {

        if (view == null) {
            return getInputStream(resourceType, p);
        }

        if (p == null || p.isEmpty()) {
            return null;
        }

        // first check if we find in a local media cache path
        InputStream is = findFileInCache(p);
        if (is != null)
            return is;
        else
            return new EmptyInputStream();
    }

    /**
     * Probes mp/name, then the RESTImageCache root, then mp plus the temp name derived from the
     * incoming path before stripping. Only when mp lies under RESTImageCache and contains "node"
     * or "poi" does it also try mp/<node|poi>/1/temp/name and the root again. For "node/5/pic.jpg"
     * under ".../RESTImageCache/node/5" the temp probe is ".../node/5/node/temp/pic.jpg". Returns
     * null unless a readable regular file is found.
     */
    public static File getMediaFile(String fileName, String mp) throws FileNotFoundException
    {
        String temp = getTempName(fileName);
        int idx  = fileName.lastIndexOf("/");
        if (idx > 0)
            fileName = fileName.substring(idx + 1);

        File file = new File(mp + File.separator + fileName);
        if (file.exists() && !file.isDirectory() && file.canRead())
            return file;

        // try the root of the REST image cache
        String restCachePath = AppState.getStoragePath() + File.separator + "RESTImageCache";
        file = new File(restCachePath + File.separator + fileName);
        if (file.exists() && !file.isDirectory() && file.canRead())
            return file;

        // try temp folder
        file = new File(mp + File.separator + temp);
        if (file.exists() && !file.isDirectory() && file.canRead())
            return file;

        if (mp.contains("RESTImageCache"))
        {
            String what = "node";
            // "node" is tested first, so a path containing both words uses node.
            if (mp.contains("node"))
                what = "node";
            else if (mp.contains("poi"))
                what = "poi";
            else
            {
                return null;
            }

            String tempRelPath = what + File.separator + "1" + File.separator + "temp" + File.separator + fileName;

            file = new File(mp + File.separator + tempRelPath);
            if (file.exists() && !file.isDirectory() && file.canRead())
                return file;

            // try the root of the REST image cache
            String mpRest = AppState.getStoragePath() + File.separator + "RESTImageCache";
            file = new File(mpRest + File.separator + fileName);
            if (file.exists() && !file.isDirectory() && file.canRead())
                return file;

        }

        return null;
    }

    /**
     * Order: the local cache by file name; if that misses and there is no mobile data, null
     * without asking the chain. Otherwise it downloads the mapped remote path, retries with the
     * temp name, and then delegates to next.
     */
    @Override
    public InputStream getInputStream(ResourceType resourceType, String p, boolean includeOptionalPrefix)throws IOException{

        Objects.toString(resourceType);

        if (p == null || p.isEmpty()) {
            return null;
        }

        String mp = null;

        String fileName = p;
        int idx  = p.lastIndexOf("/");
        if (idx > 0)
            fileName = p.substring(idx+1);

        mp = getMediaPath(p);

        FileInputStream is = null;

        // check if file exists in offline cache
        File file = getMediaFile(fileName, mp);
        if (file != null)
            is = new FileInputStream(file);

        if (is != null)
        {
            return is;
        }

        if (!AppState.isMobileDataConnected()) {
            return null;
        }

        // The old policy is saved so that the finally block restores it whether the try returns,
        // the catch returns or an exception escapes.
        StrictMode.ThreadPolicy oldTp = StrictMode.getThreadPolicy();
        try {
            // allow the synchronous download on the calling thread
            StrictMode.ThreadPolicy tp = new StrictMode.ThreadPolicy.Builder().permitAll().build();

            StrictMode.getThreadPolicy();
            StrictMode.setThreadPolicy(tp);

            String urlSsl = "https://media-host.example/pub/";

            // Any exception here, from building the URL or from opening it, leads to the temp-name
            // retry below.
            String puri = getMediaRemoteUrl(p);

            URL url = new URL(urlSsl + puri);
            return url.openStream();
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);

            try
            {
                // The retry uses the temp name of the full path, so "a/b/pic.jpg" is fetched as
                // "a/temp/pic.jpg" under the same base.
                String puri = getTempName(p);

                String urlSsl = "https://media-host.example/pub/";
                URL url = new URL(urlSsl + puri);
                return url.openStream();
            } catch (Exception e1) {
                if (this.next != null) {
                    return this.next.getInputStream(resourceType, p);
                }
            }
        } finally {
            StrictMode.setThreadPolicy(oldTp);
        }

        if (this.next != null) {
            return this.next.getInputStream(resourceType, p);
        }

        return null;
    }

    /**
     * Delegates with includeOptionalPrefix set to false.
     */
    @Override
    public InputStream getInputStream(ResourceType resourceType, String p) throws IOException
    {
        Objects.toString(resourceType);

        return getInputStream(resourceType, p, false);
    }

    /**
     * Treats p as a complete URL and normalises it through java.net.URI. On malformed input the
     * stack trace is printed and Uri.parse("") is returned, an empty Uri rather than null.
     */
    @Override
    public Uri getUri(ResourceType resourceType, String p) {

        String puri = "";

        try {
            puri = new URL(p).toURI().toString();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }

        return Uri.parse(puri);
    }

}
