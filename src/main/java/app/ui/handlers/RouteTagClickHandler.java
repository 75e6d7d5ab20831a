/*
 * Click handler that shows the clicked view's tag as a toast, using the tag's toString.
 */
package app.ui.handlers;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.RouteActivity;

public class RouteTagClickHandler implements View.OnClickListener {
    public final RouteActivity activity;
    public RouteTagClickHandler(RouteActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // A view without a tag makes this throw NullPointerException.
        AGActionBarActivity.showToast(v.getTag().toString());
    }
}
