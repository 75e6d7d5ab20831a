/*
 * Inflates the bottom toolbar layout into this LinearLayout; no views are looked up and no
 * listeners are set, so any behavior lies in the layout or in outside code.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.cyrotia.audioguide.nuremberg.R;

public class BottomToolbar extends LinearLayout {


    public BottomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bottom_toolbar, this);
    }

}
