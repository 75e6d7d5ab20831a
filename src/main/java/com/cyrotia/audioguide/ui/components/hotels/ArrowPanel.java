/*
 * Shows one arrow image for an ArrowDirection and is driven through the ArrowPanelHost interface.
 * The constructor inflates the hotels arrow layout into the panel and finds the image. setState
 * then records the direction, picks the matching drawable and shows or hides the whole panel, and
 * getState reports the last recorded direction.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.components.ArrowPanel.ArrowDirection;
import com.cyrotia.audioguide.ui.components.ArrowPanelHost;

public class ArrowPanel extends RelativeLayout implements ArrowPanelHost {
    /**
     * Last direction accepted by setState; it stays hidden until setState runs with the image
     * found.
     */
    public ArrowDirection state = ArrowDirection.hidden;
    public ImageView arrowImage;

    public ArrowPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.arrow_panel_hotels, this);
        // In the layout editor the image lookup is skipped, so arrowImage stays null and setState
        // later does nothing.
        if (isInEditMode()) return;
        arrowImage = (ImageView) findViewById(R.id.arrow_image);
    }

    @Override
    public MarginLayoutParams getLayoutParams() {
        return (MarginLayoutParams) super.getLayoutParams();
    }

    @Override
    public ArrowDirection getState() {
        return this.state;
    }
    /**
     * Calls setVisibility only when the state would change; INVISIBLE matches neither test, so it
     * is always replaced.
     */
    private void setVisibile(boolean visible){
        if(visible && getVisibility()==View.VISIBLE)
            return;
        if(!visible && getVisibility()==View.GONE)
            return;
        setVisibility(visible? View.VISIBLE : View.GONE);
    }

    @Override
    public void setState(ArrowDirection state) {
        if (arrowImage == null) return;
        this.state = state;
        setVisibile(true);

        // Forward is the fallback for any direction without a case, and hidden also leaves it set
        // while the panel goes GONE.
        int resourceId = R.drawable.ic_arrow_forward;
        switch (state) {
            case back:
                resourceId = R.drawable.ic_arrow_back;
                break;
            case left:
                resourceId = R.drawable.ic_arrow_left;
                break;
            case right:
                resourceId = R.drawable.ic_arrow_right;
                break;
            case hidden:
                setVisibile(false);
                break;
            case slight_left:
                resourceId = R.drawable.ic_arrow_slight_left;
                break;
            case hard_left:
                resourceId = R.drawable.ic_arrow_hard_left;
                break;
            case slight_right:
                resourceId = R.drawable.ic_arrow_slight_right;
                break;
            case hard_right:
                resourceId = R.drawable.ic_arrow_hard_right;
                break;
        }

        arrowImage.setImageResource(resourceId);
    }
}
