/*
 * Banner that says which base point distances or routes are measured from, with a button that
 * switches between that POI and GPS. updateDistanceInfo reads the distance POI and the
 * calcFromDistancePoi flag from AppData. It words the caption as a route inside FastMapActivity
 * and as a distance elsewhere, and the button offers the opposite mode. A click flips the flag in
 * AppData, notifies changeListener and redraws. The view hides itself when there is no distance
 * POI.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;

import app.guide.PoiItem;
import listeners.DistancePoiChangeListener;

public class DistancePoiNotificationView extends LinearLayout {
    public LinearLayout mainLayout;
    public TextView captionView;
    public LinearLayout buttonLayout;
    public TextView buttonText;
    public ImageView buttonIcon;
    public DistancePoiChangeListener changeListener;
    
    public DistancePoiNotificationView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.distance_poi_notification_layout, this);
        if (isInEditMode()) return;

        mainLayout = (LinearLayout) findViewById(R.id.mainLayout);
        captionView = (TextView) findViewById(R.id.captionTextView);
        buttonLayout = (LinearLayout) findViewById(R.id.button_LL);
        buttonIcon = (ImageView) findViewById(R.id.button_IV);
        buttonText = (TextView) findViewById(R.id.button_TV);
    }
    
    public void setDistancePoiChangeListener(DistancePoiChangeListener listener) {
        changeListener = listener;    
    }

    public void updateDistanceInfo() {
        final PoiItem distancePoi = AppData.getInstance().getDistancePoi();
        final boolean calcFromDistancePoi = AppData.getInstance().isCalcFromDistancePoi();
        if (distancePoi != null) {
            if (getContext() instanceof FastMapActivity) {
                // The POI title fills the format argument of the chosen string resource.
                captionView.setText(getResources().getString(calcFromDistancePoi ? R.string.route_from_base_point : R.string.route_from_gps, distancePoi.getTitle()));
            } else {
                captionView.setText(getResources().getString(calcFromDistancePoi ? R.string.distance_from_base_point : R.string.distance_from_gps, distancePoi.getTitle()));
            }
            // The button shows the mode to switch to: while measuring from the POI, it offers GPS,
            // and the other way round.
            buttonIcon.setImageDrawable(getResources().getDrawable(calcFromDistancePoi ? R.drawable.ic_base_point_gps_toolbar_wrapper : R.drawable.ic_base_point_toolbar_wrapper));
            buttonText.setText(calcFromDistancePoi ? R.string.from_gps : R.string.from_base_point);
            // Each call replaces the click listener, which captures the flag value read at this
            // call.
            buttonLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppData.getInstance().setCalcFromDistancePoi(!calcFromDistancePoi);
                    // changeListener is called without a null check, so
                    // setDistancePoiChangeListener must run before the first click.
                    changeListener.onDistancePoiChanged();
                    // The redraw reads the flipped flag back from AppData and installs a listener
                    // for the new state.
                    updateDistanceInfo();
                }
            });
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }
}
