/*
 * Fragment for a route picker panel with two vertical lists. The first list holds the
 * destination's routes, preceded by a built "free_walk" entry. The second list holds the user's
 * favourite routes, followed by a built "plusRoute" entry. Taps on the close button or on the
 * background hide the panel through the host activity, either RouteActivity or FastMapActivity.
 * routeListener handles the user-route entries: it can delete a favourite after a confirmation
 * dialog, start a new route, or open an existing one in the host's route editor. userRoutes and
 * userRoutesAdapter are replaced by every loadUserRoutes call.
 */
package app.ui.handlers;

import mapui.RouteSelectionListener;
import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.guide.ui.PoiGridAdapter3;
import app.guide.ui.RouteListMapAdapter;
import app.prefs.AppPreferences;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ItemClickCallback;
import com.cyrotia.mtg.model.mobile.Route;
import com.cyrotia.mtg.model.mobile.favorites.UserRoute;
import dialogs.AlertDialogBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class RouteListFragment extends Fragment {
    /**
     * This class never assigns it; it is only read when loadUserRoutes builds the user-route
     * adapter.
     */
    public Activity activity;
    public RouteListMapAdapter routeAdapter;
    public PoiGridAdapter3 userRoutesAdapter;
    public RecyclerView routesRecyclerView;
    public RecyclerView userRoutesRecyclerView;
    /**
     * A copy of the favourite routes plus a trailing "plusRoute" entry, rebuilt by loadUserRoutes.
     */
    public ArrayList<UserRoute> userRoutes;
    public RouteSelectionListener listener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.fragment_route_list, null);


        routesRecyclerView = view.findViewById(R.id.recyclerView);
        userRoutesRecyclerView = view.findViewById(R.id.userRoutesRecyclerView);

        final LinearLayout userRoutesLayout = view.findViewById(R.id.userRoutesLayout);
        final TextView userRoutesTextView = view.findViewById(R.id.userRoutesTextView);

        // Both user-route views start hidden, and only showUserRoutes makes them visible.
        userRoutesLayout.setVisibility(View.GONE);
        userRoutesTextView.setVisibility(View.GONE);

        ImageView closeButton = view.findViewById(R.id.closeButton);
        closeButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        closeRoutes(RouteListFragment.this);
                    }
                }
        );

        // A synthetic route, not taken from the destination, that always heads the first list
        // under the fixed id "free_walk".
        Route bestTour = new Route();

        bestTour.setId("free_walk");

        bestTour.setName(ResourceProvider.getStringForCurrentLocale(R.string.free_walk));
        bestTour.setSummary(ResourceProvider.getStringForCurrentLocale(R.string.free_walk_description));

        String photoSmall = null;

        // With a loaded destination and a non-null logo array, the first logo is used, and the
        // photo stays null if the array is empty. Otherwise the destination image stored in
        // preferences is used.
        if ((AppData.getInstance().getDestination() != null) && (DestinationLogos.getLogo2() != null))
        {
            String[] viewLogo = DestinationLogos.getLogo2();
            if ((viewLogo != null) && (viewLogo.length > 0))
            {
                photoSmall = viewLogo[0];
            }

        }
        else
        {
            photoSmall = AppPreferences.instance.getDestinationImage();
        }

        // String.replace changes every occurrence, so ".../mobile/a.png" becomes
        // ".../tablet/a.png".
        if(photoSmall != null && !photoSmall.isEmpty())
            photoSmall = photoSmall.replace("mobile", "tablet");

        // The same image fills all three photo slots.
        bestTour.setPhoto(new String[]{photoSmall, photoSmall, photoSmall});

        // Without a loaded destination the panel lists only the free walk entry.
        final List<Route> routes = AppData.getInstance().getDestination() != null
                ? AppData.getInstance().getDestination().getRoutes()
                : new ArrayList<Route>();

        // Copied into a new list so that the insertion below works on the panel's own list.
        final ArrayList<Route> list = new ArrayList<>(routes);


        // free walk action, first in the panel's list (the destination's routes stay as they are)
        list.add(0, bestTour);

        routeAdapter = new RouteListMapAdapter(list);
        final int rows = list.size();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        routesRecyclerView.setLayoutManager(layoutManager);
        routesRecyclerView.setAdapter(routeAdapter);


        // Taps on the panel background, outside children that handle clicks, close the panel.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeRoutes(RouteListFragment.this);
            }
        });

        // Must come after userRoutesRecyclerView is found above, because loadUserRoutes sets its
        // adapter.
        loadUserRoutes();

        return view;
    }

    /**
     * Dispatches on the host type, and any other host is left untouched. A detached fragment has a
     * null activity, which fails both instanceof tests, so the call does nothing.
     */
    public static void closeRoutes(RouteListFragment fragment) {
        if (fragment.getActivity() instanceof RouteActivity)
        {
            ((RouteActivity) fragment.getActivity()).hideRoutes();
        }else if (fragment.getActivity() instanceof FastMapActivity)
        {
            ((FastMapActivity) fragment.getActivity()).hideToursPanel();
        }

    }

    /** Shows or hides the user-route section and its heading. */
    public void showUserRoutes(boolean show) {
        // getView() is null until onCreateView has returned, so calling this earlier throws
        // NullPointerException.
        getView().findViewById(R.id.userRoutesLayout).setVisibility(show ? View.VISIBLE : View.GONE);
        getView().findViewById(R.id.userRoutesTextView).setVisibility(show ? View.VISIBLE : View.GONE);
    }

    public void setRoutesHidden(boolean hidden) {
          // routesRecyclerView is assigned in onCreateView, so this works only after the view
          // exists.
          routesRecyclerView.setVisibility(hidden ? View.GONE : View.VISIBLE);
    }


    /**
     * Callback handed to PoiGridAdapter3 for every user-route entry, including the trailing
     * "plusRoute" entry.
     */
    public final ItemClickCallback routeListener = new ItemClickCallback()
    {

        @Override
        public void onItemClick(View view, final String poi) {
            final DialogInterface.OnClickListener DialogListener = new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {

                     // The route is removed from the local list and from the favourites store.
                     // loadUserRoutes then rebuilds the list and adapter from the store.
                     userRoutes.remove(FavoritesHelper.getFavoriteRoute(poi));
                    FavoritesHelper.removeFavoriteRoute(FavoritesHelper.getFavoriteRoute(poi));


                    dialog.dismiss();
                    loadUserRoutes();
                    // This notifies the adapter that loadUserRoutes has just created and attached.
                    userRoutesAdapter.notifyDataSetChanged();

                }
            };
            final String alertDialogTitle = "";
            // The message is the is_delete text, a space and the route's name, looked up by id
            // when the dialog opens.
            final String text = getResources().getString(R.string.is_delete) + " "
                    + FavoritesHelper.getFavoriteRoute(poi).getName();
            final String yesAnswer = getContext().getString(R.string.answer_yes);
            final String noAnswer = getContext().getString(R.string.answer_no);
            // The "no" button has no listener.
            AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(getContext(), alertDialogTitle, text, yesAnswer, noAnswer, DialogListener, null, R.layout.alert_dialog_planning).show();

        }

        @Override
        public void onValueChosen(View view, final String id) {


            // "plusRoute" is the id given to the add entry by loadUserRoutes.
            if ("plusRoute".equals(id))
            {
                // RouteActivity handles creation itself, while FastMapActivity has its editor
                // prepared here.
                if (getActivity() instanceof RouteActivity) {
                    ((RouteActivity) getActivity()).hideRoutes();
                    ((RouteActivity) getActivity()).createRoute();
                }
                else if (getActivity() instanceof FastMapActivity)
                {
                    ((FastMapActivity) getActivity()).hideToursPanel();
                    FastMapActivity activity = ((FastMapActivity) getActivity());
                    activity.editPanel.reset();
                    activity.editPanel.hideMenu();
                    activity.routeEditor.setCloseListener(activity.closeRouteListener);
                   activity.showInfoDialog(5000L, activity.getString(R.string.my_routes_help));
                    UserRoute newRoute = new UserRoute();

                    // A random UUID keeps the new route's id distinct from existing ones.
                    String newId = UUID.randomUUID().toString();
                    newRoute.setId(newId);

                    // Numbered from the current favourite count, so with two saved routes the name
                    // is the my_route text followed by "3".
                    int names = FavoritesHelper.getFavoriteRoutes().size() + 1;
                    newRoute.setName(activity.getResources().getString(R.string.my_route) + names);
                    activity.routeEditor.showRoute(newRoute);
                    activity.routeEditor.setEditMode(true);
                    activity.routeEditor.setVisibility(View.VISIBLE);
                    activity.addFavoriteButton.setVisibility(View.VISIBLE);

                    // The menu is cleared before the two entries are added, so repeated openings
                    // do not stack duplicate items.
                    activity.routeEditor.menuLayout.removeAllViews();

                    activity.routeEditor.addMenuItem(R.drawable.ic_fav_remove_point_wrapper, R.string.menu_delete, new DeleteRouteClickListener(activity));
                    activity.routeEditor.addMenuItem(R.drawable.ic_fav_edit_point_wrapper, R.string.menu_rename, new EditModeClickListener(activity));



                }
            }
            else
            {




                // Any other id is an existing favourite route.
                if (getActivity() instanceof RouteActivity) {

                    ((RouteActivity) getActivity()).hideRoutes();

                    final RouteActivity activity = (RouteActivity) getActivity();
                    final UserRoute userRoute = FavoritesHelper.getFavoriteRoute(id);
                    activity.editPanel.reset();
                    activity.editPanel.hideMenu();
                    activity.onValueChosen(null, "0");

                    // The route opens read-only with its menu shown; the rename entry's listener
                    // handles switching into editing.
                    activity.routeEditorPanel.showRoute(userRoute);
                    activity.routeEditorPanel.setEditMode(false);
                    activity.routeEditorPanel.setShowMenu(true);

                    // Same clearing as above, so the delete and rename entries appear once.
                    activity.routeEditorPanel.menuLayout.removeAllViews();

                    activity.routeEditorPanel.addMenuItem(R.drawable.ic_fav_remove_point_wrapper, R.string.menu_delete, new RouteDeleteRouteListener(activity));
                    activity.routeEditorPanel.addMenuItem(R.drawable.ic_fav_edit_point_wrapper, R.string.menu_rename, new RouteStartEditListener(activity));

                    activity.routeEditorPanel.setVisibility(View.VISIBLE);
                    activity.addFavoriteButton.setVisibility(View.VISIBLE);

                }
                else if (getActivity() instanceof FastMapActivity)
                {
                    ((FastMapActivity) getActivity()).hideToursPanel();
                    ((FastMapActivity) getActivity()).showEditedRoute( FavoritesHelper.getFavoriteRoute(id));


                }


            }





        }

    };



    /**
     * Builds a fresh list, adapter and layout manager on each call and attaches them to
     * userRoutesRecyclerView. That view must already be set by onCreateView.
     */
    public final void loadUserRoutes() {
        userRoutes = new ArrayList<>(FavoritesHelper.getFavoriteRoutes());

        final UserRoute route3 = new UserRoute();

        route3.setId("plusRoute");

        route3.setName(ResourceProvider.getStringForCurrentLocale(R.string.nb_add_route));

        // Added last, so the add entry ends the list, and its id tells routeListener to create a
        // route.
        userRoutes.add(route3);

        userRoutesAdapter = new PoiGridAdapter3(this.activity, userRoutes, R.layout.user_route_grid_item, routeListener);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        userRoutesRecyclerView.setLayoutManager(layoutManager);
        userRoutesRecyclerView.setAdapter(userRoutesAdapter);


    }


}
