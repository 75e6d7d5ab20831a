/*
 * Handles a save tap on an EditPanelLight: it reads the title field and writes it to the user
 * database under the panel's resourceId, choosing the resource kind from the host activity's type.
 * After a successful write, the host's cancel(null) runs, then its reload. Any exception is logged
 * and shown as a generic error toast.
 */
package listeners;

import android.content.Context;
import android.view.View;

import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOICommentsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;
import com.cyrotia.audioguide.ui.components.hotels.EditPanelLight;

import logging.Logger2;

/**
 * Saves the title typed in an EditPanelLight as the title of the item's text resource ("journal"
 * in the journal grid, "comment" in a day's comments), then closes the panel and reloads the grid.
 * Other hosts get nothing.
 */
public class LightPanelClickListener implements View.OnClickListener {

    public final EditPanelLight panel;
    public final Context context;
    public final int mode;

    public LightPanelClickListener(EditPanelLight panel, Context context, int mode) {
        this.panel = panel;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void onClick(View v) {
        String title = panel.titleEditText.getText().toString();
        try {
            // The host's type, not mode, selects the resource kind; the two checks exclude each
            // other, so at most one branch runs.
            if (context instanceof HotelInfoPOIGridActivity) {
                // The write comes before cancel, so a failing write jumps to the catch and leaves
                // the panel open and the grid not reloaded.
                UserDb.getInstance(null).insertOrUpdateTextResource(panel.resourceId, "journal", title, "", "title");
                ((HotelInfoPOIGridActivity) context).cancel(null);
                ((HotelInfoPOIGridActivity) context).loadPoiGrid();
            } else if (context instanceof HotelInfoPOICommentsGridActivity) {
                // The same order applies here: write, then close, then reload the comments.
                UserDb.getInstance(null).insertOrUpdateTextResource(panel.resourceId, "comment", title, "", "title");
                ((HotelInfoPOICommentsGridActivity) context).cancel(null);
                ((HotelInfoPOICommentsGridActivity) context).loadComments();
            }
        } catch (Exception e) {
            // A failure in the write, the close or the reload all end here.
            Logger2.error("LightPanelClickListener", "Exception!!!", e);
            AGActionBarActivity.showToast(context.getString(R.string.something_went_wrong));
        }
    }
}
