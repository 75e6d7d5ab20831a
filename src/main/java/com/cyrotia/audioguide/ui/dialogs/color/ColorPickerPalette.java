/*
 * A TableLayout subclass with only the attribute-set constructor, so it can be declared and
 * inflated from XML layouts.
 */
package com.cyrotia.audioguide.ui.dialogs.color;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TableLayout;

public class ColorPickerPalette extends TableLayout {
    public ColorPickerPalette(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
