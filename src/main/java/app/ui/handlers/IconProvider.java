/*
 * Contract for any object that can supply a Drawable icon.
 */
package app.ui.handlers;

import android.graphics.drawable.Drawable;

public interface IconProvider {

    Drawable getIcon();
}
