/*
 * Removes the holder's visitor through FootprintHelper, then redraws the list by installing a new
 * VisitorAdapter over FootprintHelper.getVisitors() instead of removing one row from the current
 * adapter. Nothing happens when the adapter has no host.
 */
package app.guide.ui;

import android.view.View;

import com.cyrotia.audioguide.data.footprint.FootprintHelper;
import com.cyrotia.audioguide.ui.activities.hotels.MyVisitorsActivity;
import com.cyrotia.model.Visitor;

import listeners.SelectionListener;

public class VisitorDeleteClickListener implements View.OnClickListener {
    public final VisitorAdapter.VisitorViewHolder holder;

    public VisitorDeleteClickListener(VisitorAdapter.VisitorViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        SelectionListener listener = holder.adapter.host;
        if(listener != null) {
            Visitor visitor = holder.visitor;
            MyVisitorsActivity activity = (MyVisitorsActivity)listener;
            FootprintHelper.removeVisitor(visitor.getId());
            // The activity serves as context, callback and host. showDeleteButtons is set to
            // !editMode, and the adapter shows delete icons when that flag is false, so edit mode
            // shows delete icons.
            VisitorAdapter adapter = new VisitorAdapter(activity, FootprintHelper.getVisitors(), activity, activity, !activity.editMode);
            activity.visitorsRecyclerView.setAdapter(adapter);
        }
    }
}
