/*
 * Shows a direction arrow inside a RelativeLayout inflated from arrow_panel, or hides the whole
 * panel. setState stores the direction, makes the panel visible, and then picks a drawable for the
 * arrow image. The hidden direction sets the panel back to GONE but still loads the forward
 * drawable. In the layout editor the image lookup is skipped, and setState then does nothing at
 * all, not even storing the state.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrotia.audioguide.nuremberg.R;

public class ArrowPanel extends RelativeLayout implements ArrowPanelHost {

    public ImageView arrowImage;
    public ArrowDirection state = ArrowDirection.hidden;

    public ArrowPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.arrow_panel, this);
        // Returning here in edit mode leaves arrowImage null, which is the case setState checks
        // first.
        if (isInEditMode()) return;

        arrowImage = (ImageView) findViewById(R.id.arrow_image);
    }

    private void setVisibile(boolean visible) {
        // setVisibility is called only when the current visibility differs from the target.
        // INVISIBLE differs from both targets, so it is replaced either way.
        boolean should = visible && getVisibility() != VISIBLE;
        boolean shouldnt = !visible && getVisibility() != GONE;
        if (should || shouldnt) {
            setVisibility(visible ? VISIBLE : GONE);
        }
    }

    @Override
    public ViewGroup.MarginLayoutParams getLayoutParams() {
        return (ViewGroup.MarginLayoutParams) super.getLayoutParams();
    }

    @Override
    public ArrowDirection getState() {
        return state;
    }

    @Override
    public void setState(ArrowDirection state) {
        // The early return happens before the assignment, so getState keeps reporting the old
        // direction while the image view is missing.
        if (arrowImage == null) return;
        this.state = state;

        // The panel is made visible first so every non-hidden direction shows; the hidden case
        // switches it back to GONE below.
        setVisibile(true);

        // Forward is the default, so both forward and hidden end up with ic_arrow_forward.
        int drawableId = R.drawable.ic_arrow_forward;
        switch (state) {
            case hidden:
                setVisibile(false);
                break;
            case forward:
                break;
            case back:
                drawableId = R.drawable.ic_arrow_back;
                break;
            case left:
                drawableId = R.drawable.ic_arrow_left;
                break;
            case slight_left:
                drawableId = R.drawable.ic_arrow_slight_left;
                break;
            case hard_left:
                drawableId = R.drawable.ic_arrow_hard_left;
                break;
            case right:
                drawableId = R.drawable.ic_arrow_right;
                break;
            case slight_right:
                drawableId = R.drawable.ic_arrow_slight_right;
                break;
            case hard_right:
                drawableId = R.drawable.ic_arrow_hard_right;
                break;
        }

        arrowImage.setImageResource(drawableId);
    }

    public enum ArrowDirection {
        hidden,
        forward, back,
        right, slight_right, hard_right,
        left, slight_left, hard_left
    }
}
