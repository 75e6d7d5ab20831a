/*
 * Lists the routes from AppData and reports the selected row, as a decimal position string, to its
 * host, which must implement OnRouteSelectedListener. A selection comes from a click, from the
 * saved "activated_position", from an "item_id" argument, or from a first-row default when
 * single-choice mode has nothing checked. activatePosition keeps the checked row and
 * activatedPosition in step and notifies the listener.
 */
package com.cyrotia.audioguide.ui.activities;

import android.app.Activity;
import android.app.ListFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.cyrotia.audioguide.data.AppData;

import app.slideshow.RouteListAdapter;
import app.guide.MapItem;

import java.util.List;

public class RouteListFragment extends ListFragment {
    /**
     * Outside attach and detach the no-op listener is used, so stray callbacks are dropped instead
     * of reaching a detached activity.
     */
    public OnRouteSelectedListener listener = NO_OP_LISTENER;
    /**
     * -1 means nothing is activated, and only other values are saved.
     */
    public int activatedPosition = -1;

    public interface OnRouteSelectedListener {
        public void onRouteSelected(String id);
    }

    public static OnRouteSelectedListener NO_OP_LISTENER = new OnRouteSelectedListener() {
        @Override
        public void onRouteSelected(String id) {
        }
    };

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        int position = -1;
        // The saved position takes precedence over the arguments, and the default applies only
        // when neither is present.
        if (savedInstanceState != null && savedInstanceState.containsKey("activated_position")) {
            position = savedInstanceState.getInt("activated_position");
        } else if (getArguments() != null && getArguments().containsKey("item_id")) {
            position = Integer.parseInt(getArguments().getString("item_id"));
        } else {
            // The default applies only in single-choice mode, which RouteListActivity sets in its
            // two-pane layout; the return skips activatePosition(-1).
            if (getListView().getCount() > 0 && getListView().getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
                if (getListView().getCheckedItemPosition() == -1) {
                    activatePosition(0);
                }
            }
            return;
        }
        activatePosition(position);
    }

    public final void activatePosition(int position) {
        // -1 unchecks the previously activated row and sends no callback.
        if (position == -1) {
            getListView().setItemChecked(this.activatedPosition, false);
        } else {
            getListView().setItemChecked(position, true);
            // The position is sent as a string, and RouteListActivity parses it back with
            // Integer.parseInt.
            this.listener.onRouteSelected(String.valueOf(position));
        }
        this.activatedPosition = position;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (activity instanceof OnRouteSelectedListener) {
            this.listener = (OnRouteSelectedListener) activity;
            return;
        }
        // A host without the callback interface is rejected at attach time.
        throw new IllegalStateException("Activity must implement fragment's callbacks.");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // The order of this list defines the positions that are used as route ids.
        List<MapItem> list = AppData.getInstance().getRoutes();
        RouteListAdapter adapter = new RouteListAdapter(getActivity(),list);
        setListAdapter(adapter);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = NO_OP_LISTENER;
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        activatePosition(position);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (this.activatedPosition != -1) {
            outState.putInt("activated_position", this.activatedPosition);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getView().setBackgroundColor(Color.BLACK);
    }
}
