/*
 * Handles a click on the fast map's delete-route control. It first closes the route editor menu,
 * then shows a yes/no dialog naming the route being edited. Only the yes button removes that route
 * from favorites and clears the editor; the no button has no listener of its own.
 */
package app.ui.handlers;

import android.content.DialogInterface;
import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;

import dialogs.AlertDialogBuilder;

public class DeleteRouteClickListener implements View.OnClickListener {
	
	public final FastMapActivity activity;

	public DeleteRouteClickListener(FastMapActivity activity) {
		this.activity = activity;
	}
	
	@Override
    public void onClick(final View view) {
      	// The menu is closed before the dialog opens, so it stays closed whether or not the user
      	// confirms.
      	activity.routeEditor.hideMenu();

		((AlertDialogBuilder.Holder.AlertDialogFactory).createDialogWithTwoButtons(
				view.getContext(),
                "",
                activity.getResources().getString(R.string.is_delete) + " " + AppData.getInstance().getEditedUserRoute().getName(),
                view.getContext().getString(R.string.answer_yes),
                view.getContext().getString(R.string.answer_no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The edited route is read again when the user confirms. The editor is
                        // cleared only after the dialog is dismissed, so the map stops showing the
                        // removed route.
                        FavoritesHelper.removeFavoriteRoute(AppData.getInstance().getEditedUserRoute());
                        dialog.dismiss();
                        activity.routeEditor.clearRoute();
                    }
                },
                null,
                R.layout.alert_dialog_planning
        )).show();
    }
}
