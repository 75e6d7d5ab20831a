package images;

import android.graphics.Color;

/**
 * Hands image requests on; {@link LoadedFrom} tells where a bitmap came from.
 */
public class Dispatcher {
  /**
   * The debug colour marks the source in the corner of a {@link FadeDrawable}.
   */
  public enum LoadedFrom {
    MEMORY(Color.GREEN),
    DISK(Color.BLUE),
    NETWORK(Color.RED);

    public final int debugColor;

    LoadedFrom(int debugColor) {
      this.debugColor = debugColor;
    }
  }
}
