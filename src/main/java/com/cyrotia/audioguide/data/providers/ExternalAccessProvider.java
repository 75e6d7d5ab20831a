/*
 * Reads resources as plain files under a settable base path and falls back along the chain when a
 * file is missing. An id that already begins with the app storage path is opened as an absolute
 * path; any other id becomes base path + type sub-path + id. getFileDescriptor builds on the
 * two-argument stream lookup. When the chain returns an in-memory stream for audio or video, it
 * copies that stream to a fixed temp file to obtain a real descriptor.
 */
package com.cyrotia.audioguide.data.providers;

import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.cyrotia.audioguide.data.ResourceType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import app.settings.AppState;

import app.media.GeneralUtils;

public class ExternalAccessProvider extends AbstractAccessProviderChain {

    /**
     * Prepended verbatim, so it must end with a separator, as ExpansionAccessProvider sets it. It
     * is null until set.
     */
    private String basePath;

    @Override
    public FileDescriptor getFileDescriptor(ResourceType type, String id) throws IOException {
        FileDescriptor fileDescriptor;

        FileInputStream fileInputStream = null;
        InputStream inputStream = getInputStream(type, id);
        // A file stream already has a descriptor. A null stream or any other stream type leaves
        // fileInputStream null, and the method then returns null.
        if (inputStream instanceof FileInputStream) {
            fileInputStream = (FileInputStream)  inputStream;
        } else if(inputStream instanceof ByteArrayInputStream){

            // Write stream to temp file
            String filePath = "";
            // Each type has one fixed temp file, so a later call for the same type overwrites the
            // earlier copy.
            if (ResourceType.Video == type) {
                filePath = "" + Environment.getExternalStorageDirectory()
                        + File.separator + "Android" + File.separator + "data"
                        + File.separator + "com.cyrotia.audioguide"
                        + File.separator + "tempvideo.mp4";
            } else if (ResourceType.Audio == type) {
                filePath = "" + Environment.getExternalStorageDirectory()
                        + File.separator + "Android" + File.separator + "data"
                        + File.separator + "com.cyrotia.audioguide"
                        + File.separator + "tempaudio.mp4";
            } else {
                // A byte-array stream of any other type cannot be turned into a descriptor here.
                return null;
            }

            OutputStream outStream = new FileOutputStream(filePath);
            try {
                int bufferSize = GeneralUtils.DEFAULT_INDEX;
                // Copies in 4096-byte chunks until read returns -1; for example, a 10,000-byte
                // stream takes writes of 4096, 4096 and 1808.
                byte[] bb = new byte[4096];
                while (true) {
                    int len = inputStream.read(bb);
                    if (-1 == len) break;
                    outStream.write(bb, 0, len);
                }
            } finally {
                // Closing in finally releases the output even if a read or write throws, and
                // happens before the file is reopened for reading.
                outStream.close();
            }
            fileInputStream = new FileInputStream(filePath);

        }

        fileDescriptor = (fileInputStream != null) ? fileInputStream.getFD() : null;

        return fileDescriptor;
    }

    public String getBasePath() {
        return basePath;
    }

    @Override
    public InputStream getInputStream(ResourceType type, String id) throws IOException {
        InputStream inputStream = null;
        if(id == null || id.isEmpty()) {
            return null;
        }

        try {

            // The ""+ concatenation turns the storage path into a string, so a null path compares
            // as "null".
            if(id.startsWith(""+AppState.getStoragePath())){
                inputStream = new FileInputStream(id);
            } else {
                inputStream = new FileInputStream(basePath + type.getSubPath() + id);
            }
        } catch (FileNotFoundException e) {
            inputStream = (next != null) ? next.getInputStream(type, id) : null;
        }

        return inputStream;
    }

    @Override
    public InputStream getInputStream(ResourceType type, String id, ImageView imageView) throws IOException {
        InputStream inputStream = null;
        if(id == null || id.isEmpty()) {
            return null;
        }

        try {

            if(id.startsWith(""+AppState.getStoragePath())){
                inputStream = new FileInputStream(id);
            } else {
                inputStream = new FileInputStream(basePath + type.getSubPath() + id);
            }
        } catch (FileNotFoundException e) {
            inputStream = (next != null) ? next.getInputStream(type, id, imageView) : null;
        }

        return inputStream;
    }

    @Override
    public InputStream getInputStream(ResourceType type, String id, boolean fullScreen) throws IOException {
        InputStream inputStream = null;
        if(id == null || id.isEmpty()) {
            return null;
        }

        try {
            if(id.startsWith(""+AppState.getStoragePath())){
                inputStream = new FileInputStream(id);
            } else {
                inputStream = new FileInputStream(basePath + type.getSubPath() + id);
            }
        } catch (FileNotFoundException e) {
            // fullScreen is not forwarded; the fallback uses the two-argument overload.
            inputStream = (next != null) ? next.getInputStream(type, id) : null;
        }

        return inputStream;
    }

    @Override
    public Uri getUri(ResourceType type, String id) {
        // Unlike the stream lookups, this always joins base path, sub-path and id, with no
        // absolute-path check and no fallback.
        return Uri.fromFile(new File(basePath + type.getSubPath() + id));
    }

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }
}
