/*
 * Inflates a block of white, selectable text whose links are blue and clickable, and setInfo fills
 * it in and makes its container visible.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.nuremberg.R;

import app.transport.LinkMovementHandler;

public class InfoView extends LinearLayout {

    public TextView infoText;
    public LinearLayout infoLayout;

    public InfoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_info_view, this);

        if (this.isInEditMode())
            return;

        this.infoText = (TextView) this.findViewById(R.id.infoText);
        this.infoText.setLinksClickable(true);
        this.infoText.setTextIsSelectable(true);
        this.infoText.setFocusable(true);
        this.infoText.setLongClickable(true);
        // This context is static, so it always refers to the most recently constructed InfoView.
        LinkMovementHandler.context = this.getContext();
        this.infoText.setMovementMethod(LinkMovementHandler.instance);
        this.infoLayout = (LinearLayout) this.findViewById(R.id.infoLayout);
        this.infoText.setTextColor(Color.WHITE);
        this.infoText.setLinkTextColor(getResources().getColor(R.color.color_blue_true));
    }

    /**
     * Null or empty text leaves the current text and visibility unchanged.
     */
    public void setInfo(CharSequence text) {
        if(text != null && text.length() != 0) {
            this.infoText.setText(text);
            this.infoLayout.setVisibility(LinearLayout.VISIBLE);
        }
    }

}
