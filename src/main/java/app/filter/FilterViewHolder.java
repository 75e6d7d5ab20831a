/*
 * Inflates a popup with a title, a RecyclerView list and three image buttons, and exposes each
 * view as a public field for the caller to wire up. The caller fills items, sets one of the two
 * listeners and then calls showAt. ItemsAdapter reads the shared items list on every bind, so
 * edits to items show at the next notify. Before the popup opens, showAt refreshes the list, so
 * rows match the current selection flags.
 */
package app.filter;

import android.app.Activity;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nuremberg.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Popup listing the children of one filter category, with select-all, reset and close buttons.
 * A tap on a row goes to toggleListener when set, else to listener; the list is then redrawn.
 */
public class FilterViewHolder {

    public interface Listener {
        boolean onItemPressed(FilterItem item, Rect rect);

        boolean onItemClicked(FilterItem item, Rect rect);
    }

    public interface ToggleListener {
        boolean onToggle(FilterItem item);
    }

    public final Activity activity;
    public final float density;
    public final View rootView;
    public final PopupWindow popupWindow;
    public final TextView titleView;
    public final RecyclerView recyclerView;
    public final ImageView resetButton;
    public final ImageView selectAllButton;
    public final ImageView dismissButton;
    public final List<FilterItem> items = new ArrayList<>();
    public final ItemsAdapter adapter = new ItemsAdapter();
    public Listener listener;
    public ToggleListener toggleListener;

    /**
     * mode above 0 is the large-screen size; variant is kept for the callers' signature.
     */
    public FilterViewHolder(Activity activity, String title, int mode, int variant) {
        this.activity = activity;
        density = activity.getResources().getDisplayMetrics().density;
        // Inflated with no parent, so the root's own layout params are ignored; the PopupWindow
        // below sets the size instead.
        rootView = LayoutInflater.from(activity).inflate(R.layout.filter_children_popup, null);
        titleView = rootView.findViewById(R.id.filterChildrenTitle);
        titleView.setText(title);
        // setTextSize(float) takes scaled pixels: 19sp when mode is above 0, else 17sp.
        titleView.setTextSize(mode > 0 ? 19 : 17);
        recyclerView = rootView.findViewById(R.id.filterChildrenList);
        // Without a layout manager the RecyclerView lays out no rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        resetButton = rootView.findViewById(R.id.filterChildrenReset);
        selectAllButton = rootView.findViewById(R.id.filterChildrenSelectAll);
        dismissButton = rootView.findViewById(R.id.filterChildrenClose);
        // The window is full width and as tall as its content; passing true makes it focusable, so
        // it takes key input such as back.
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    /**
     * Shows the popup below the tapped category, or at the anchor's top when no rectangle is given.
     */
    public void showAt(View anchor, Rect rect) {
        // Rebinds every row so flags changed since the last show are drawn before the window
        // appears.
        adapter.notifyDataSetChanged();
        // Gravity top-start with x 0 puts the popup's top edge at rect.bottom; for a rect with
        // bottom 480 the popup starts at y 480, just under the tapped category.
        popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.START, 0, rect != null ? rect.bottom : 0);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    public class ItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // ViewHolder is abstract, hence the empty anonymous subclass; it caches no child
            // views, so each bind looks them up again.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.filter_child_item, parent, false)) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            FilterItem item = items.get(position);
            ((TextView) holder.itemView.findViewById(R.id.filterChildTitle)).setText(item.title != null ? item.title : item.name);
            // INVISIBLE rather than GONE keeps the check's space, so titles stay aligned whether
            // ticked or not.
            holder.itemView.findViewById(R.id.filterChildCheck).setVisibility(item.selected ? View.VISIBLE : View.INVISIBLE);
            // The lambda captures this bind's item; a rebind replaces the click listener, so a
            // recycled row never acts on an older item.
            holder.itemView.setOnClickListener(v -> {
                if (toggleListener != null) {
                    toggleListener.onToggle(item);
                } else if (listener != null) {
                    // Screen coordinates of the row: at (0, 300) with size 1080×120 the rectangle
                    // is (0, 300, 1080, 420).
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    listener.onItemClicked(item, new Rect(location[0], location[1], location[0] + v.getWidth(), location[1] + v.getHeight()));
                }
                // Runs after either branch, and also when neither listener is set; the listeners'
                // boolean results are ignored.
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}
