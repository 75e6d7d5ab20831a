package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;

/**
 * ScrollView inside a SlidingUpPanelLayout. It hands the drag to the panel once its content is at
 * the top and the finger moves down.
 */
public class ScrollableScrollView extends ScrollView {
    
    public SlidingUpPanelLayout slidingPanel = null;
    public boolean touchIgnored = false;
    public float downY, lastY;
    
    public ScrollableScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        // Without a panel it behaves as a plain ScrollView.
        if (slidingPanel == null) return super.onTouchEvent(ev);

        int action = ev.getActionMasked();
        float y = ev.getY();

        switch (action) {
            // When the direction reverses, downY resets. For example, down at 100, moved to 150,
            // then 140: downY becomes 150, so the move counts as the finger going up.
            case MotionEvent.ACTION_MOVE:
                // if the scrolling direction changes, the start of the movement is moved to the last position
                if ((y > downY && y < lastY) || (y < downY && y > lastY)) downY = lastY;
                lastY = y;
                View view = getChildAt(getChildCount() - 1);
                // scrolled to the top of the last child
                boolean clampedY = getScrollY() == view.getTop();
                // If we're moving
                boolean scrollingUp = y > downY;
                // y above downY means the finger drags down the screen. At the top, that drag goes
                // to the panel. Otherwise the panel is released only if it currently holds the
                // touch.
                if (scrollingUp && clampedY) {
                    setTouchIgnore(true);
                } else {
                    if(touchIgnored) setTouchIgnore(false);
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                // The panel is enabled again after each gesture, so the next touch can start a
                // panel drag.
                setTouchIgnore(true);
                break;

            case MotionEvent.ACTION_DOWN:
                // Update the last touch start y
                downY = y;
                lastY = y;
                // Each new gesture starts with the scroll view owning the touch and the panel
                // disabled.
                setTouchIgnore(false);
                break;
        }


        // While the scroll view owns the gesture, ancestors are told not to intercept it.
        getParent().requestDisallowInterceptTouchEvent(!touchIgnored);
        // if touch is ignored return false so ACTION_MOVE won't be executed - so ScrollView won't move
        if (touchIgnored && action == MotionEvent.ACTION_MOVE) return false;
        return super.onTouchEvent(ev);
    }

    /**
     * touchIgnored and the panel's touch-enabled state always change together.
     */
    private void setTouchIgnore(boolean i){
        touchIgnored = i;
        slidingPanel.setTouchEnabled(i);
    }

    public SlidingUpPanelLayout getParentScrollableView() {
        return slidingPanel;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // if touch ignore is set return false to ALL touch events
        // so ScrollView won't scroll up or down nor its children
        if (touchIgnored){
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public void setParentScrollableView(SlidingUpPanelLayout parentScrollableView) {
        this.slidingPanel = parentScrollableView;
    }
}
