/*
 * When a row's goToServiceCard is tapped, passes that row's ServiceData, captured at bind time, to
 * the adapter's CommonServicesListFragment.
 */
package app.guide.ui;

import android.view.View;

import com.cyrotia.audioguide.data.hotels.ServiceData;

public class ServiceInfoClickListener implements View.OnClickListener {

    private final ServiceListAdapter.ServiceViewHolder holder;
    private final ServiceData data;

    public ServiceInfoClickListener(ServiceListAdapter.ServiceViewHolder holder, ServiceData data) {
        this.holder = holder;
        this.data = data;
    }

    @Override
    public void onClick(View v) {
        holder.adapter.listener.onServiceClicked(data);
    }
}
