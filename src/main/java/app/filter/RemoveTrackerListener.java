/*
 * Detaches a tracker from a journal when a dialog button is pressed, saves the journal and redraws
 * its row and the day editor.
 */
package app.filter;

import android.content.DialogInterface;

import app.database.ObjectDbHelper;

import com.cyrotia.audioguide.ui.components.hotels.PlanningView;
import com.cyrotia.model.Journal;
import com.cyrotia.mtg.model.mobile.Tracker;

public class RemoveTrackerListener implements DialogInterface.OnClickListener {

	public final Journal journal;
	public final PlanningView planningView;
	public final Tracker tracker;

	public RemoveTrackerListener(PlanningView planningView, Journal journal, Tracker tracker) {
		this.planningView = planningView;
		this.journal = journal;
		this.tracker = tracker;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The journal is saved only when the tracker was really in its list.
		if (this.journal.getTrackersList().remove(this.tracker)) {
			ObjectDbHelper.instance.putUserObject(this.journal, 0L);
		}
		int index = this.planningView.plans.indexOf(this.journal);
		// The row is looked up by the journal itself, which stays in the list.
		this.planningView.editDayDialog.refresh();
		this.planningView.adapter.notifyItemChanged(index);
	}

}
