/*
 * Resource wrapper that hands back the same File it was built with; it reports a fixed size of 1
 * and frees nothing on recycle.
 */
package app.file;

import com.bumptech.glide.load.engine.Resource;
import java.io.File;
import java.util.Objects;


/**
 * A file {@link Resource} backed by a {@link File}.
 *
 */
public class FileResource implements Resource<File> {
  public final File file;

  public FileResource(File file) {
    Objects.requireNonNull(file, "Argument must not be null");
    this.file = file;
  }

  @Override public final File get() {
    return file;
  }

  @Override public final int getSize() {
    return 1;
  }

  @Override public void recycle() {
    // Do nothing.
  }

  @Override public Class<File> getResourceClass() {
    // Uses the runtime class of the file, so a File subclass reports its own class.
    return (Class<File>) file.getClass();
  }
}
