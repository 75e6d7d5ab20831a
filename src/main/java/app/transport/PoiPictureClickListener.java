/*
 * Accepts a PoiPictureView at construction without keeping it, and its click handler contains no
 * statements.
 */
package app.transport;

import android.view.View;

import com.cyrotia.audioguide.ui.components.PoiPictureView;

public class PoiPictureClickListener implements View.OnClickListener {

    public PoiPictureClickListener(final PoiPictureView transport) {
    }

    @Override
    public void onClick(final View v) {
    }
}
