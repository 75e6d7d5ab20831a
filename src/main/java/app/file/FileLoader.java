package app.file;

import java.io.File;
import java.io.IOException;

import l3.h;
import l3.j_2;

import o3.v_2;

public class FileLoader implements j_2<File, File> {

  @Override
  public v_2<File> a(File model, int width, int height, h options) throws IOException {
    return new FileResource(model);
  }

  @Override
  public boolean b(File model, h options) throws IOException {
    return true;
  }

}
