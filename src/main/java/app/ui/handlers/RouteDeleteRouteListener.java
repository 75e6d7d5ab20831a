/*
 * Click handler that closes the route editor menu and shows a two-button dialog with the planning
 * layout. The dialog asks whether to delete the route being edited. Yes removes that route from
 * the favourites, dismisses the dialog and clears the route in the editor panel. The no button
 * gets no listener.
 */
package app.ui.handlers;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.RouteActivity;

import dialogs.AlertDialogBuilder;

public class RouteDeleteRouteListener implements View.OnClickListener
{
    public final RouteActivity activity;

    @Override
    public void onClick(View v)
    {
        activity.routeEditorPanel.hideMenu();
        Dialog questionDialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(
                v.getContext(),
                "",
                activity.getResources().getString(R.string.is_delete) + " " + AppData.getInstance().getEditedUserRoute().getName(),
                v.getContext().getString(R.string.answer_yes),
                v.getContext().getString(R.string.answer_no),
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // The route is fetched from AppData again when yes is pressed, so the
                        // route held at that moment is the one removed.
                        FavoritesHelper.removeFavoriteRoute(AppData.getInstance().getEditedUserRoute());
                        dialog.dismiss();
                        activity.routeEditorPanel.clearRoute();
                    }
                },
                null,
                R.layout.alert_dialog_planning);

        questionDialog.show();

    }

    public RouteDeleteRouteListener( RouteActivity activity )
    {
        this.activity = activity;
    }
}
