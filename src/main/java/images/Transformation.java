/*
 * Contract for turning one bitmap into another, with a string key for each transformation.
 */
package images;

import android.graphics.Bitmap;

public interface Transformation {

    Bitmap transform(Bitmap source);

    String key();

}
