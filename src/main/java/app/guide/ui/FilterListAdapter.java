/*
 * Shows filter options in a RecyclerView, each row with an icon, a name and a checkbox, all from
 * one row layout. The selection lives in selectedIds, which is the list object the caller passes
 * in. Binding draws each checkbox from that list and attaches a FilterItemClickListener2. That
 * listener adds or removes the row's id in the same list and reports the tap to listener. As a
 * result, the caller's list always reflects the taps.
 */
package app.guide.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.ArrayList;
import java.util.List;

public class FilterListAdapter extends RecyclerView.Adapter {

    public List<ILabelledImage> items;
    /**
     * The empty initial list is replaced in the constructor, so taps add to and remove from the
     * caller's own list object.
     */
    public ArrayList<String> selectedIds = new ArrayList<>();
    public ViewTextCallback listener;

    public FilterListAdapter(List<ILabelledImage> items, ViewTextCallback listener, ArrayList<String> selectedIds) {
        this.items = items;
        this.listener = listener;
        this.selectedIds = selectedIds;
    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so the type is always 0 and onCreateViewHolder ignores
        // it.
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view;
            view = inflater.inflate(R.layout.map_hotels_filters_full_screen_sub_item,
                    parent, false);
            return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        FilterViewHolder holder = (FilterViewHolder) viewHolder;
        ILabelledImage filterGroupsItem = items.get(position);

        // icon
        String icon = filterGroupsItem.getImg();
        // The image name's "-mobile" part becomes "-thumb", so "x-mobile.png" loads "x-thumb.png".
        // Names without "-mobile" pass through unchanged.
        String iconNewUrl = icon.replace("-mobile", "-thumb");
        holder.iconView.setImageDrawable(AppData.getInstance().getImageByName(iconNewUrl, holder.iconView));

        // title
        String title = filterGroupsItem.getName();
        holder.titleView.setText(title);

        // check box
        holder.checkboxView.setBackgroundResource(selectedIds.contains(filterGroupsItem.getId()) ?
                R.drawable.ic_background_square_2 : R.drawable.ic_background_square);
        // A new listener is made on every bind, so a recycled row's tap always acts on the item it
        // now shows.
        FilterItemClickListener2 clickListener = new FilterItemClickListener2(holder, filterGroupsItem);
        holder.itemLayout.setOnClickListener(clickListener);

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Looks up the row views once per inflated row. The adapter field gives the click listener
     * access to selectedIds and listener.
     */
    public class FilterViewHolder extends RecyclerView.ViewHolder {
        // outer adapter, used by the click listener
        final FilterListAdapter adapter = FilterListAdapter.this;

        public RelativeLayout itemLayout;

        public ImageView iconView;
        public TextView titleView;
        public ImageView checkboxView;

        public FilterViewHolder(View itemView) {
            super(itemView);
            itemLayout = itemView.findViewById(R.id.item);
            iconView = itemView.findViewById(R.id.icon);
            titleView = itemView.findViewById(R.id.title);
            checkboxView = itemView.findViewById(R.id.checkbox);
        }

    }
}
