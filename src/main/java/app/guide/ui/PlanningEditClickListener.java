/*
 * Handles a tap on a journal row's title exactly like a day-number tap: it opens the holder's
 * current journal for editing in the PlanningView, and does nothing when the adapter has no
 * listener.
 */
package app.guide.ui;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.hotels.HotelEventListener;
import com.cyrotia.audioguide.ui.components.hotels.PlanningView;
import com.cyrotia.model.Journal;

public class PlanningEditClickListener implements View.OnClickListener {
    public final JournalAdapter.JournalViewHolder holder;

    public PlanningEditClickListener(JournalAdapter.JournalViewHolder holder, JournalAdapter journalAdapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        HotelEventListener listener = holder.adapter.listener;
        if(listener != null) {
            Journal journal = holder.journal;
            // The listener must be a PlanningView, or this cast throws ClassCastException.
            PlanningView planningView = (PlanningView)listener;
            planningView.beginEditJournal(journal);
        }
    }
}
