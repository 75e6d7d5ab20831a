/*
 * Click listener bound to one RateView that sets its rating to 3 when clicked.
 */
package app.transport;

import android.view.View;

import com.cyrotia.audioguide.ui.components.RateView;

public final class RateThreeClickListener implements View.OnClickListener {

    public final RateView rateView;

    public RateThreeClickListener(RateView rateView) {
        this.rateView = rateView;

    }

    @Override
    public final void onClick(View v) {
        // Each sibling listener passes its own fixed value, 1 through 5.
        this.rateView.setRating(3);
    }
}
