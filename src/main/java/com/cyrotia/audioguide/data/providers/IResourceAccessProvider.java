/*
 * Contract for resource lookups by type and id: a raw descriptor, a stream in three overloads, or
 * a Uri. The two-argument stream call is deprecated in favour of the ImageView and fullScreen
 * variants.
 */
package com.cyrotia.audioguide.data.providers;

import android.net.Uri;
import android.widget.ImageView;

import com.cyrotia.audioguide.data.ResourceType;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

public interface IResourceAccessProvider {

    public FileDescriptor getFileDescriptor(ResourceType type, String id) throws IOException;

    @Deprecated
    public InputStream getInputStream(ResourceType type, String id) throws IOException;
    public InputStream getInputStream(ResourceType type, String id, ImageView imageView) throws IOException;
    public InputStream getInputStream(ResourceType type, String id, boolean fullScreen) throws IOException;

    public Uri getUri(ResourceType type, String id);
}
