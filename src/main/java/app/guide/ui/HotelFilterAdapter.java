/*
 * Shows filter items in a RecyclerView. The constructor splits them into unchecked ones, which
 * become rows, and checked ones, which are only recorded by key. Both key collections index into
 * one key-to-item map, so binding looks up each row's item through the key at its position. Rows
 * below firstItemCount get a larger top margin chosen by headerStyle. Icons come from each item's
 * loadImage with a shared cache, and fixed drawables are used when that yields nothing.
 */
package app.guide.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nuremberg.R;

import app.filter.FilterItem2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class HotelFilterAdapter extends RecyclerView.Adapter<HotelFilterAdapter.FilterViewHolder> {
    public List<FilterItem2> items;
    public Map<String, FilterItem2> itemsByKey;
    public List<String> visibleKeys;
    public Set<String> checkedKeys;
    public Activity activity;

    public int headerStyle = 0;
    public int firstItemCount;

    /**
     * Drawables shared by all binds and handed to each item's loadImage; it starts empty at
     * construction.
     */
    public Map<String, Drawable> iconCache;

    /**
     * Each item's key is copied into a new String and goes into either visibleKeys or checkedKeys,
     * never both. The order of visibleKeys follows the input list, which fixes the row positions.
     * When a key repeats, the map keeps only the last item, so every row for that key binds that
     * item.
     */
    public HotelFilterAdapter(Activity activity, List<FilterItem2> items_, int firstItemCount, int headerStyle) {
        this.activity = activity;
        this.items = items_;
        this.firstItemCount = firstItemCount;
        this.headerStyle = headerStyle;
        this.visibleKeys = new ArrayList<>();
        this.checkedKeys = new HashSet<>();
        this.itemsByKey = new HashMap<>();
        for (FilterItem2 item : items_) {
            String key = new String(item.key);
            // An item counts as checked if it is checked itself or, for a group, any of its children is
            boolean isChecked = false;
            // A group's own checked flag is ignored. For example, a group with one unchecked and
            // one checked child counts as checked, so it is left out of the rows.
            if (item.getChildren().size() > 0) {
                for (FilterItem2 child : item.getChildren()) {
                    if (child.checked) {
                        isChecked = true;
                        break;
                    }
                }
            } else
                isChecked = item.checked;
            if (!isChecked) {
                this.visibleKeys.add(key);
            } else {
                this.checkedKeys.add(key);
            }
            // Every item is indexed by key, checked or not, so checked keys still map to their
            // items.
            this.itemsByKey.put(key, item);
        }
        this.iconCache = new HashMap<>();
    }

    @NonNull
    @Override
    public FilterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_hotels_filters_full_screen_item, parent, false);
        return new FilterViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull FilterViewHolder holder, int position) {
        // Positions index visibleKeys, not items, so they skip checked items. For example, items A
        // (checked), B and C give B at position 0 and C at position 1.
        String key = visibleKeys.get(position);
        FilterItem2 item = itemsByKey.get(key);
        // Header rows replace the layout params outright with wrap-content ones and a top margin
        // of 40 pixels, or 60 when headerStyle is nonzero. Other rows only zero the existing top
        // margin, because a recycled holder may still carry a header margin.
        if (position < firstItemCount) {
            int topMargin = 40;
            if (headerStyle != 0) {
                topMargin = 60;
            }
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParam.setMargins(0, topMargin, 0, 0);
            holder.itemLayout.setLayoutParams(layoutParam);
        } else if (holder.itemLayout.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) holder.itemLayout.getLayoutParams()).topMargin = 0;
            holder.itemLayout.requestLayout();
        }

        // When loadImage returns null, the userThisDayComments key gets the walking-man drawable
        // and every other key gets the launcher icon.
        Drawable iconDrawable = item.loadImage(holder.iconView, this.iconCache);
        if (iconDrawable != null) {
            holder.iconView.setImageDrawable(iconDrawable);
        } else {
            if (item.key.equals("userThisDayComments")) {
                holder.iconView.setImageResource(R.drawable.walking_man_128_orange);
            } else {
                holder.iconView.setImageResource(R.drawable.ic_launcher_any);
            }
        }
        holder.titleView.setText(item.label);
        // A new listener is built on each bind so that it holds the item now shown in this
        // recycled holder.
        HotelRouteClickListener listener = new HotelRouteClickListener(holder, item);
        holder.itemLayout.setOnClickListener(listener);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return this.visibleKeys.size();
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {

        /**
         * Reference to the enclosing adapter, for code that is given only the holder.
         */
        public final HotelFilterAdapter adapter = HotelFilterAdapter.this;
        public LinearLayout itemLayout;
        public ImageView iconView;
        public TextView titleView;

        public FilterViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.item);
            iconView = view.findViewById(R.id.icon);
            titleView = view.findViewById(R.id.itemTitle);
        }
    }
}
