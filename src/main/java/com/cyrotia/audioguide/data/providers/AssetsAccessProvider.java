/*
 * Resolves resources from the app's packaged assets and hands any miss to the next provider in the
 * chain. Stream lookups prefix the id with the resource type's sub-path and return null for a null
 * or empty id. Descriptor lookups pass the raw id to openNonAssetFd. Only FileNotFoundException
 * triggers the fallback, so other IO errors reach the caller. getUri here always returns null.
 */
package com.cyrotia.audioguide.data.providers;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.net.Uri;
import android.widget.ImageView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.ResourceType;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * This provider is able to resolve files from internal assets.
 */
public class AssetsAccessProvider extends AbstractAccessProviderChain{

    private AssetManager assetManager;

    /** The wrapper behind the last descriptor that getFileDescriptor handed out. */
    private AssetFileDescriptor descriptorAsset;

    /**
     * Reads AGApplication.appContext at construction, so that context must already be set.
     */
    public AssetsAccessProvider() {
        assetManager = AGApplication.appContext.getAssets();
    }

    /**
     * Looks id up as given, without the type's sub-path; on FileNotFoundException asks next, and
     * gives null at the end of the chain. The descriptor's wrapper is kept open until the next call
     * closes it.
     */
    @Override
    public FileDescriptor getFileDescriptor(ResourceType type, String id) throws IOException {
        FileDescriptor fileDescriptor = null;

        try {
            AssetFileDescriptor assetFd = assetManager.openNonAssetFd(id);
            // The previous wrapper is closed only after the new open succeeds, so a miss leaves
            // the last descriptor usable.
            if (descriptorAsset != null) {
                descriptorAsset.close();
            }
            descriptorAsset = assetFd;
            fileDescriptor = assetFd.getFileDescriptor();
        } catch (FileNotFoundException e) {
            if(next != null) {
                fileDescriptor = next.getFileDescriptor(type, id);
            }
        }

        return fileDescriptor;
    }

    @Override
    public InputStream getInputStream(ResourceType type, String id) throws IOException {
        InputStream inputStream = null;
        if(id == null || id.isEmpty()) {
            return null;
        }

        try {
            // The asset path is the sub-path followed directly by the id; for example, sub-path
            // "a/" and id "b" would open "a/b".
            inputStream = assetManager.open(type.getSubPath() + id);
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
            inputStream = assetManager.open(type.getSubPath() + id);
        } catch (FileNotFoundException e) {
            // The ImageView is passed along unchanged; this provider does not use it itself.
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
            inputStream = assetManager.open(type.getSubPath() + id);
        } catch (FileNotFoundException e) {
            // The fallback goes through the two-argument overload, so the fullScreen flag does not
            // reach the next provider.
            inputStream = (next != null) ? next.getInputStream(type, id) : null;
        }

        return inputStream;
    }

    @Override
    public Uri getUri(ResourceType type, String id) {
        return null;
    }
}
