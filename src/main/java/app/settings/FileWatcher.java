/*
 * Base for FileObserver subclasses, built with a null file.
 */
package app.settings;

import android.os.FileObserver;

import java.io.File;

public abstract class FileWatcher extends FileObserver {

    protected FileWatcher() {
        super((File) null);
    }
}
