/*
 * Deletes a journal when a dialog button is pressed, both from local storage and from the list
 * shown in a PlanningView. Storage is changed first, then the list and its adapter, so the screen
 * updates even when the journal is null.
 */
package app.filter;

import android.content.DialogInterface;
import android.util.Log;

import app.database.ObjectDbHelper;
import app.media.Utils2;

import com.cyrotia.audioguide.ui.components.hotels.PlanningView;
import com.cyrotia.model.Journal;
import com.cyrotia.model.ObjBox;

import java.util.ArrayList;
import java.util.Arrays;

public class DeleteJournalListener implements DialogInterface.OnClickListener {

	public final Journal journal;
	public final PlanningView planningView;

	public DeleteJournalListener(PlanningView planningView, Journal journal) {
		this.planningView = planningView;
		this.journal = journal;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		ObjectDbHelper db = ObjectDbHelper.instance;
		Log.d("SQLI", "deleteLocalObject :" + this.journal);
		if (this.journal != null) {
			Class<?> clazz = this.journal.getClass();
			String idAsStr = ObjBox.getIdAsStr(this.journal);
			// The key joins class simple name and id with a hyphen, matching the ukey column of
			// objwatch.
			String ukey = Utils2.joinHyphen(clazz.getSimpleName(), idAsStr);
			Log.d("SQLI", "deleteLocalObject ukey=" + ukey);
			// mark the object as deleted in the watch table
			db.getWritableDatabase().execSQL("update objwatch set status=3, stamp=0 where ukey=?", new String[]{ukey});
			db.delObjParams(ObjBox.typeByClass(this.journal.getClass()), new ArrayList<>(Arrays.asList(this.journal)));
		}
		int index = this.planningView.plans.indexOf(this.journal);
		this.planningView.plans.remove(index);
		this.planningView.adapter.notifyItemRemoved(index);
		// The remove happens first, so for 5 plans and index 2 this rebinds 4 - 2 = 2 rows after
		// the gap.
		this.planningView.adapter.notifyItemRangeChanged(index, this.planningView.plans.size() - index);
		this.planningView.updateEmptyState();
	}

}
