/*
 * Inflates the route filter popup, looks up its list and buttons, and records the screen metrics
 * once at construction. Unlike FilterViewHolder, it creates no adapter: adapter stays null until
 * the caller assigns an ItemsAdapter over items. SubFilterItemClickListener then toggles entries
 * in items and calls notifyDataSetChanged on that adapter. The popup is built with no size, so the
 * caller must set its width and height before showing it.
 */
package app.filter;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cyrotia.audioguide.nuremberg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup with the sub-filters of one map filter: a checkable list, a select-all toggle (applyButton,
 * whose tag holds its background) and a reset button. The caller sizes and shows popup, using
 * mode, density, the screen size and topOffset.
 */
public class RouteViewHolder {

    /**
     * What the caller keeps for the popup's filter.
     */
    public interface RouteItemCallback {
    }

    public final Context context;
    public final View parent;
    public final int mode;
    public final float density;
    public final int screenWidth;
    public final int screenHeight;
    public int topOffset;
    public final View rootView;
    public final PopupWindow popup;
    public final ListView listView;
    public final ImageView applyButton;
    public final ImageView selectAllButton;
    public final ImageView resetButton;
    public final List<FilterItem2> items = new ArrayList<>();
    public ItemsAdapter adapter;
    public RouteItemCallback selectionCallback;

    public RouteViewHolder(Activity activity, View parent, int mode) {
        this.context = activity;
        this.parent = parent;
        this.mode = mode;
        // Width, height and density are read once here and not updated if the screen later
        // rotates.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        density = metrics.density;
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        rootView = LayoutInflater.from(activity).inflate(R.layout.route_filter_popup, null);
        listView = rootView.findViewById(R.id.routeFilterList);
        // applyButton and selectAllButton refer to the same view, so a change made through either
        // one shows on both.
        applyButton = rootView.findViewById(R.id.routeFilterSelectAll);
        selectAllButton = applyButton;
        selectAllButton.setBackgroundResource(R.drawable.ic_background_square);
        // The tag mirrors the background resource id, so a caller can read which background is set
        // without inspecting the drawable.
        selectAllButton.setTag(R.drawable.ic_background_square);
        resetButton = rootView.findViewById(R.id.routeFilterReset);
        // The single-argument constructor gives the popup a size of 0×0 until the caller sets one.
        popup = new PopupWindow(rootView);
    }

    public class ItemsAdapter extends ArrayAdapter<FilterItem2> {
        public ItemsAdapter(Context context, List<FilterItem2> items) {
            super(context, R.layout.filter_child_item, items);
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Inflates only when no recycled row is offered; otherwise the old row is rebound.
            if (view == null) {
                view = LayoutInflater.from(getContext()).inflate(R.layout.filter_child_item, parent, false);
            }
            FilterItem2 item = getItem(position);
            ((TextView) view.findViewById(R.id.filterChildTitle)).setText(item.label);
            // INVISIBLE keeps the check's space, so labels keep the same position whether ticked
            // or not.
            view.findViewById(R.id.filterChildCheck).setVisibility(item.checked ? View.VISIBLE : View.INVISIBLE);
            return view;
        }
    }
}
