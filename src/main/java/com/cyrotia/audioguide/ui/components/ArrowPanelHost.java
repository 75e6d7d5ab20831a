/*
 * Declares what a view hosting an arrow panel must expose: its margin layout parameters and an
 * arrow direction that can be read and set.
 */
package com.cyrotia.audioguide.ui.components;

import android.view.ViewGroup;

public interface ArrowPanelHost {

    ViewGroup.MarginLayoutParams getLayoutParams();
    ArrowPanel.ArrowDirection getState();
    void setState(ArrowPanel.ArrowDirection direction);
}
