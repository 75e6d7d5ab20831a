/*
 * Opens an id as an absolute file path, on its own and outside the provider chain. A null id, an
 * empty id or a missing file each give null instead of an exception.
 */
package com.cyrotia.audioguide.data.providers;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class GalleryAccessProvider {

    public GalleryAccessProvider() {}

    public InputStream getInputStream(String id) throws IOException{
        InputStream inputStream = null;

        if(id == null || id.isEmpty()) {
            return null;
        }

        try{
            inputStream = new FileInputStream(id);
        } catch (FileNotFoundException e){
            inputStream = null;
        }

        return inputStream;
    }
}
