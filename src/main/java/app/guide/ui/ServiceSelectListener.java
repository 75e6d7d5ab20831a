/*
 * When a service card's main layout is tapped, plays a click animation on older Android versions
 * and then reports the captured ServiceData to the adapter's fragment.
 */
package app.guide.ui;

import android.os.Build;
import android.view.View;

import com.cyrotia.audioguide.data.hotels.ServiceData;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public class ServiceSelectListener implements View.OnClickListener {

    private final ServiceListAdapter.ServiceViewHolder holder;
    private final ServiceData data;

    public ServiceSelectListener(ServiceListAdapter.ServiceViewHolder holder, ServiceData data) {
        this.holder = holder;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        // The animation runs only below API 23 (M); on newer versions nothing is played here
        // before the callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            holder.mainLayout.startAnimation(AGActionBarActivity.clickAnimation);
        }
        holder.adapter.listener.onServiceClicked(data);
    }
}
