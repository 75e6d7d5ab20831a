/*
 * Layout listener that, on each global layout pass, gives the activity's web container and web
 * view the full width and a height equal to the measured view's height minus the top offset and
 * the bottom bar height.
 */
package app.ui.handlers;

import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.WebActivity2;

public class WebLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
{
    public final WebActivity2 activity;
    public final View view;

    public WebLayoutListener(WebActivity2 activity, View view)
    {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public void onGlobalLayout()
    {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // The dp offset becomes pixels through density. A 2000 px view, a 56 dp offset at density
        // 3 (168 px) and a 150 px bar give a height of 1682.
        int activityHeight = view.getHeight() - (int) (activity.topOffsetDp * metrics.density) - (int) activity.getResources().getDimension(R.dimen.btb_height);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, activityHeight);
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Both views receive the same LayoutParams instance, with identical size and horizontal
        // centring.
        activity.webContainer.setLayoutParams(params);
        activity.webView.setLayoutParams(params);
    }
}
