/*
 * Binds a list of ILabelledImage items to grid cells, each showing the item's image and name plus
 * an optional delete icon. A tap on a cell sends the item's id to onValueChosen on the adapter's
 * listener or, when there is no listener, on the view's context. The delete icon gets its own
 * click handler only when the listener is an ItemClickCallback. An item whose id is plusRoute is
 * drawn as an add button on a blue card. Every other item has the normal colours and icon
 * visibility set back on each bind, because holders are reused across positions.
 */
package app.guide.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.ItemClickCallback;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.List;

public class PoiGridAdapter3 extends RecyclerView.Adapter {

    public Context context;

    public List<? extends ILabelledImage> items;

    /**
     * A null layoutId selects the default poi_grid_item layout in onCreateViewHolder.
     */
    public Integer layoutId = null;

    public ViewTextCallback listener = null;

    public PoiGridAdapter3(Context ctx, List<? extends ILabelledImage> items, int layoutId, ViewTextCallback listener) {
        this.context = ctx;
        this.items = items;
        this.layoutId = layoutId;
        this.listener = listener;
    }

    /**
     * Leaves listener null, so cell taps go to the view's context, which must then implement
     * ViewTextCallback.
     */
    public PoiGridAdapter3(Context ctx, List<? extends ILabelledImage> items, int layoutId) {
        this.context = ctx;
        this.items = items;
        this.layoutId = layoutId;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        if (this.layoutId != null) {
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(this.layoutId, parent, false);
            return new PoiViewHolder(v);

        } else {
            // layoutId == null means we have to use the default layout
            View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.poi_grid_item, parent, false);
            return new PoiViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        final Context ctx = this.context;
        PoiViewHolder item = (PoiViewHolder) holder;

        item.item = items.get(position);
        // The image is looked up by the item's img name and shown only when both the view and the
        // drawable exist; the d == null case gets a placeholder further down.
        final Drawable d = AppData.getInstance().getImageByName(item.item.getImg(), item.picture);
        if (item.picture != null && d != null) {
            item.picture.setImageDrawable(d);
            item.picture.setVisibility(View.VISIBLE);
        }

        if (item.title != null) {
            item.title.setText(item.item.getName());
        }

        if (item.cell != null) {
            // The holder itself handles the click and reads its item field, which was set above.
            item.cell.setOnClickListener(item);
        }

        if (item.delete != null && item.item != null) {
            // Delete taps are wired only for an ItemClickCallback listener; with any other
            // listener no handler is set here.
            if (listener instanceof ItemClickCallback) {
                item.delete.setOnClickListener(new HotelItemClickListener(item));
            }
        }

        // the "plusRoute" item is rendered as an add button on a blue background
        if (item.delete != null && item.picture != null && item.cell != null && item.title != null
                && item.item != null
                && "plusRoute".equals( item.item.getId() )) {

            // Only a CardView cell can take a card background colour.
            if (item.cell instanceof CardView) {
                ((CardView)item.cell).setCardBackgroundColor(ctx.getResources().getColor(R.color.color_blue));
            }
            item.title.setTextColor(ctx.getResources().getColor(R.color.color_white_true));
            item.picture.setImageResource(R.drawable.ic_add_white_24dp);
            // The add button shows no delete icon.
            item.delete.setVisibility(View.GONE);
        } else {

            // Resets every style the plusRoute branch may have changed, because a recycled holder
            // that last showed that item would otherwise keep the blue card, white title, add icon
            // and hidden delete icon.
            if (item.cell != null && item.cell instanceof CardView ) {
                ((CardView)item.cell).setCardBackgroundColor(ctx.getResources().getColor(R.color.color_white_true));
            }
            if (item.title != null) {
                item.title.setTextColor(ctx.getResources().getColor(R.color.color_black));
            }
            // Items with no stored image get the placeholder icon.
            if (item.picture != null && d == null) {
                item.picture.setImageResource(R.drawable.ic_fav_create_route_wrapper);
            }
            if (item.delete != null) {
                item.delete.setVisibility(View.VISIBLE);
            }

        }

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class PoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final PoiGridAdapter3 adapter = PoiGridAdapter3.this;

        public View cell;
        public ImageView picture;
        public TextView title;
        public ImageView delete;

        public ILabelledImage item;

        public PoiViewHolder(View v) {
            super(v);

            cell = v.findViewById(R.id.cellPoi);
            title = (TextView) v.findViewById(R.id.title);
            picture = (ImageView) v.findViewById(R.id.picture);
            delete = (ImageView) v.findViewById(R.id.delete);

        }

        @Override
        public void onClick(View view) {
            if (PoiGridAdapter3.this.listener != null) {
                PoiGridAdapter3.this.listener.onValueChosen(view, this.item.getId());
            } else {
                // Without a listener the context is cast to ViewTextCallback, so a context that
                // does not implement it throws ClassCastException here.
                ViewTextCallback cb = (ViewTextCallback)view.getContext();
                cb.onValueChosen(view, this.item.getId());
            }
        }
    }
}
