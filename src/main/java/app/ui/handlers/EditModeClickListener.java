/*
 * Switches the fast map screen's route editor into edit mode when clicked, then closes the editor
 * menu.
 */
package app.ui.handlers;

import android.view.View;

import com.cyrotia.audioguide.ui.activities.FastMapActivity;

public class EditModeClickListener implements View.OnClickListener {
	
	public final FastMapActivity activity;

	public EditModeClickListener(FastMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onClick(View v) {
        activity.routeEditor.setEditMode(true);
        activity.routeEditor.hideMenu();
    }
}
