/*
 * Runnable that hides a RelativeLayout with GONE; HotelRequestTask posts it through runOnUiThread,
 * and the activity argument isn't stored.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.RelativeLayout;

import com.cyrotia.audioguide.ui.activities.WebActivity2;

public class HideLayoutTask implements Runnable {
    public final RelativeLayout layout;

    public HideLayoutTask(WebActivity2 activity, RelativeLayout layout) {
        this.layout = layout;
    }

    @Override
    public void run() {
        this.layout.setVisibility(View.GONE);
    }
}
