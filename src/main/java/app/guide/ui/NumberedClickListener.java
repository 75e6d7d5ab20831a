package app.guide.ui;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;

/**
 * Reports the row as a 1-based number in text form, e.g. position 0 is sent as "1".
 */
public class NumberedClickListener implements View.OnClickListener {
    public final int position;  // Final: has to be assigned here and does not change later

    // The position is the position of the viewholder
    public NumberedClickListener(RouteListMapAdapter.RouteViewHolder holder, int position) {
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The clicked view's context must implement ViewTextCallback, or this cast throws.
        ViewTextCallback cb = (ViewTextCallback) view.getContext();
        cb.onValueChosen(view, ""+(this.position + 1));
    }
}
