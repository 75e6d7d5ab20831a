/*
 * Video view whose constructor passes style 0 to BaseVideoView and whose measuring defers to the
 * superclass unchanged; setOverscaleDisable ignores its argument.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;

import widgets.BaseVideoView;

public class AspectRatioVideoView extends BaseVideoView {
    
    public AspectRatioVideoView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void setOverscaleDisable(boolean disable) {
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
