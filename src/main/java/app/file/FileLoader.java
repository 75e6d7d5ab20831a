/*
 * Glide decoder that passes a File through unchanged: it accepts every File and wraps it in a
 * FileResource, ignoring the requested width, height and options.
 */
package app.file;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.ResourceDecoder;
import com.bumptech.glide.load.engine.Resource;
import java.io.File;
import java.io.IOException;



public class FileLoader implements ResourceDecoder<File, File> {

  @Override
  public Resource<File> decode(File model, int width, int height, Options options) throws IOException {
    return new FileResource(model);
  }

  @Override
  public boolean handles(File model, Options options) throws IOException {
    return true;
  }

}
