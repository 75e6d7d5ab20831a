/*
 * Serves resources from the app's main expansion archive. The constructor looks for
 * "main.<versionCode>.<package>.obb" in the expansion directory on mounted external storage and
 * opens it as a ZipArchive. Every lookup maps a resource type and path to the entry
 * "assets/<subPath><path>". If storage is unmounted, the file is missing or the version code is
 * not positive, zipFile stays null.
 */
package com.cyrotia.audioguide.data.providers;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.ResourceType;

import expansion.ObbPaths;
import expansion.ZipArchive;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public class ZipAccessProvider implements IResourceAccessProvider {
    public ZipArchive zipFile;

    public ZipAccessProvider(Context context) throws IOException
    {
        int v = AGApplication.getCurrentVersionCode();

        String s = ObbPaths.expansionDir;
        String packageName = context.getPackageName();

        Vector<String> ret = new Vector<String>();
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            File f = Environment.getExternalStorageDirectory();

            String absolutePath = f.toString();

            // The parts are joined without separators, so expansionDir's own slashes form the
            // path.
            String selectedObbPath = absolutePath + s + packageName;
            File obbFile = new File(selectedObbPath);
            if (obbFile.exists()) {
                String filteredObbName = null;

                // Only a positive version code gives a name; version 42 with package
                // "com.example.app" gives "main.42.com.example.app.obb".
                if (v > 0) {
                    filteredObbName = "main." + v + "." + packageName + ".obb";
                }

                if (filteredObbName != null) {
                    String fileToAdd = obbFile + File.separator + filteredObbName;
                    if (new File(fileToAdd).isFile()) {
                        ret.add(fileToAdd);
                    }
                }
            }
        }

        int len = ret.size();

        String[] mApkList = new String[len];
        ret.toArray(mApkList);

        ZipArchive zf = null;

        // the first path opens the archive, any further ones are added to it
        for (String resourcePath : mApkList) {
            if (zf == null) {
                zf = new ZipArchive(resourcePath);
            } else {
                zf.addPatchFile(resourcePath);
            }
        }

        zipFile = zf;
    }

    @Override
    public Uri getUri(ResourceType resourceType, String p) {
        return null;
    }

    @Override
    public InputStream getInputStream(ResourceType resourceType, String p) throws IOException {

        // No separator is inserted between subPath and p, so subPath "audio/" with "intro.mp3"
        // gives "assets/audio/intro.mp3".
        String s = "assets" + "/" + resourceType.getSubPath() + p;

        return zipFile.getInputStream(s);
    }

    @Override
    public InputStream getInputStream(ResourceType resourceType, String p, ImageView view) throws IOException {
        return getInputStream(resourceType, p);
    }

    @Override
    public InputStream getInputStream(ResourceType resourceType, String p, boolean includeOptionalPrefix) throws IOException {
        return zipFile.getInputStream("assets" + "/" + resourceType.getSubPath() + p);
    }

    @Override
    public FileDescriptor getFileDescriptor(ResourceType resourceType, String p) throws IOException {

        String s = "assets" + "/" + resourceType.getSubPath() + p;

        // Reads the entries map directly; a missing entry gives a null descriptor rather than an
        // exception.
        ZipArchive.Entry entry = zipFile.entries.get(s);

        FileDescriptor fd = null;
        if (entry != null)
            fd = entry.getAssetFileDescriptor().getFileDescriptor();

        return fd;
    }

}
