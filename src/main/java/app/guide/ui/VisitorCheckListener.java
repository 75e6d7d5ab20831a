/*
 * Saves a visitor's checked state when its check box toggles: it sets the flag on the holder's
 * current visitor, persists it through FootprintHelper, then asks MyVisitorsActivity to refresh
 * its select-all state.
 */
package app.guide.ui;

import android.widget.CompoundButton;

import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.ui.activities.hotels.MyVisitorsActivity;
import com.cyrotia.model.Visitor;

import listeners.SelectionListener;

public class VisitorCheckListener implements CompoundButton.OnCheckedChangeListener {
    public final VisitorAdapter.VisitorViewHolder holder;

    public VisitorCheckListener(VisitorAdapter.VisitorViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SelectionListener listener = holder.adapter.host;
        if(listener != null) {
            Visitor visitor = holder.visitor;
            // host must be a MyVisitorsActivity; the cast comes before the visitor is changed, so
            // a wrong host throws without saving anything.
            MyVisitorsActivity activity = (MyVisitorsActivity)listener;
            visitor.setChecked(isChecked);
            FootprintHelper.updateVisitor(visitor);
            activity.refreshSelectAllState();
        }
    }
}
