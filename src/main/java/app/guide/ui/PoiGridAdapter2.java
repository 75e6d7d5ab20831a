/*
 * Binds a list of ILabelledImage items into a RecyclerView grid. GlobalSearchHeader entries are
 * drawn as styled header rows and every other item as an image card with a title and an optional
 * info label. Clicks go through PoiViewHolder.onClick, which hands the item to the
 * ItemImageCallback given at construction or, when that is null, to the hosting context as a
 * ViewTextCallback. The layout is chosen once per holder in onCreateViewHolder. onBindViewHolder
 * restyles each holder from scratch because a holder can be reused for headers and for cards. When
 * mode is set, cell sizes come from mode.cellWidth.
 */
package app.guide.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import androidx.core.content.ContextCompat;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.GlobalSearchHeader;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;
import com.cyrotia.audioguide.ui.activities.hotels.ItemImageCallback;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.Poi;

import java.util.List;

public class PoiGridAdapter2 extends RecyclerView.Adapter<PoiGridAdapter2.PoiViewHolder> {

    public Context context;
    public List<? extends ILabelledImage> items;
    /**
     * A null value makes onCreateViewHolder pick a layout from mode. The constructor shown takes
     * an int, so the field is non-null unless it is reassigned later.
     */
    public Integer layoutRes = null;
    /**
     * When non-null, selects the mosaic layout and the fixed cell sizing in onBindViewHolder.
     */
    public AGActionBarActivity.GridMetrics mode;
    /**
     * When null, clicks fall back to casting the view's context to ViewTextCallback.
     */
    public ItemImageCallback itemListener = null;

    /**
     * The holder is its own click listener; bind attaches it to the card for headers and to
     * poiCell for other items.
     */
    public class PoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public final CardView card;
        public TextView infoText;
        /**
         * Set on every bind, so onClick always reports the item currently shown in this row.
         */
        public ILabelledImage item;
        public TextView informationText;
        public ImageView mapIcon;
        public View innerLayout;
        public View poiCell;
        public ImageView picture;
        public TextView titleText;
        public TextView mapButtonTitle;

        /**
         * card, infoText, mapIcon and mapButtonTitle are used without null checks in bind, so
         * every layout given to this adapter must contain those ids.
         */
        public PoiViewHolder(View itemView) {
            super(itemView);
            card = (CardView) itemView.findViewById(R.id.card_view_outer);
            infoText = (TextView) itemView.findViewById(R.id.infoItem);
            mapIcon = (ImageView) itemView.findViewById(R.id.mapIcon);
            innerLayout = itemView.findViewById(R.id.innerLayout);
            poiCell = itemView.findViewById(R.id.cellPoi);
            titleText = (TextView) itemView.findViewById(R.id.title);
            picture = (ImageView) itemView.findViewById(R.id.picture);
            mapButtonTitle = (TextView) itemView.findViewById(R.id.mapButtonTitle);
            informationText = (TextView) itemView.findViewById(R.id.information);
        }

        @Override
        public void onClick(View v) {
            // Without a listener, the view's context is cast to ViewTextCallback, so the hosting
            // activity must implement it or a ClassCastException is thrown.
            if (itemListener != null) {
                String type;
                // The type tag comes from the item's class; classes other than Poi, Node and
                // GlobalSearchHeader get an empty tag.
                if (item instanceof Poi) {
                    type = "poi";
                } else if (item instanceof Node) {
                    type = "node";
                } else if (item instanceof GlobalSearchHeader) {
                    type = "header";
                } else
                    type = "";

                itemListener.onImageChosen(v, item.getId(), type, item);
            } else
                ((ViewTextCallback) v.getContext()).onValueChosen(v, item.getId());
        }
    }

    public PoiGridAdapter2(Context context, List<? extends ILabelledImage> items,
                           int layoutRes, AGActionBarActivity.GridMetrics mode,
                           ItemImageCallback listener) {
        this.context = context;
        this.items = items;
        this.layoutRes = layoutRes;
        this.mode = mode;
        this.itemListener = listener;
    }

    @Override
    public PoiViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // An explicit layoutRes takes priority over mode.
        if (layoutRes != null) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
            PoiViewHolder vh = new PoiViewHolder(itemView);
            return vh;
        }

        View itemView = null;
        if (this.mode != null) {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.hotel_grid_item_mosaic, parent, false);
        } else {
            itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.poi_grid_item, parent, false);
        }
        PoiViewHolder vh = new PoiViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(PoiViewHolder holder, int position) {

        // Elevation, radius and both map-button views are reset on every bind, because the header
        // branch changes them and a reused holder would otherwise keep them.
        Resources res = context.getResources();
        holder.item = items.get(position);
        holder.card.setCardElevation(res.getDimension(R.dimen.card_elevation));
        holder.card.setRadius(res.getDimension(R.dimen.corner_radius));
        holder.mapButtonTitle.setVisibility(View.GONE);
        holder.mapIcon.setVisibility(View.GONE);

        if (holder.item instanceof GlobalSearchHeader) {
            holder.infoText.setVisibility(View.VISIBLE);
            // Header rows are clickable on the whole card and drawn flat with no corner radius.
            holder.card.setOnClickListener(holder);
            holder.card.setCardElevation(0);
            holder.card.setRadius(0);
            GlobalSearchHeader gsh = (GlobalSearchHeader) holder.item;
            // header types 0 and 3 are plain section headers, type 1 is an expandable one
            if (gsh.getHeaderType() == 0
                    || gsh.getHeaderType() == 3) {
                holder.card.setCardBackgroundColor(res.getColor(R.color.color_transparent));
                holder.card.setCardElevation(0);
                holder.infoText.setGravity(Gravity.START);
                if (gsh.getHeaderType() == 0) {
                    holder.infoText.setTextAppearance(context, R.style.search_header_pois_and_nodes);
                } else {
                    holder.infoText.setTextAppearance(context, R.style.search_header_destination_and_partner);
                }
                // The map button appears only on a section header that has child items.
                if (!gsh.getChildItems().isEmpty()) {
                    holder.mapIcon.setVisibility(View.VISIBLE);
                    holder.mapButtonTitle.setVisibility(View.VISIBLE);
                    holder.mapIcon.setImageDrawable(res.getDrawable(R.drawable.map_button_background));
                    holder.mapIcon.setColorFilter(null);
                }
            } else if (gsh.getHeaderType() == 1) {
                holder.mapIcon.setVisibility(View.VISIBLE);
                // The arrow points up when the header is expanded and down otherwise; it is tinted
                // with SRC_IN so only its shape takes the toolbar red.
                holder.mapIcon.setImageDrawable(res.getDrawable(gsh.isExpanded()
                        ? R.drawable.ic_keyboard_arrow_up_black_48dp
                        : R.drawable.ic_keyboard_arrow_down_black_48dp));
                holder.mapIcon.setColorFilter(ContextCompat.getColor(context, R.color.color_toolbar_red), PorterDuff.Mode.SRC_IN);
                holder.infoText.setTextAppearance(context, R.style.search_header_destination_and_partner);
                holder.card.setCardBackgroundColor(res.getColor(R.color.color_gray_border));
            }

            // Headers hide the image part of the card and show their name in infoText instead.
            holder.innerLayout.setVisibility(View.GONE);
            holder.infoText.setText(holder.item.getName());
        } else {
            // The card branch undoes the header styling: it restores the text appearance, the
            // white background, the elevation and the centred gravity.
            holder.infoText.setTextAppearance(context, R.style.search_main_item);
            holder.infoText.setVisibility(View.GONE);
            holder.innerLayout.setVisibility(View.VISIBLE);
            holder.card.setCardBackgroundColor(res.getColor(R.color.color_white));
            holder.card.setCardElevation(res.getDimension(R.dimen.card_elevation));
            holder.infoText.setGravity(Gravity.CENTER);

            // actually fill the image that we fetch
            Drawable imageDrawable = AppData.getInstance().getImageByName(holder.item.getImg(), holder.picture);
            // The picture is replaced and shown only when the view exists and the lookup returned
            // a drawable.
            if (holder.picture != null && imageDrawable != null) {
                holder.picture.setImageDrawable(imageDrawable);
                holder.picture.setVisibility(View.VISIBLE);
            }

            if (holder.titleText != null)
                holder.titleText.setText(holder.item.getName());

            // Card taps are caught on poiCell, not on the outer card.
            if (holder.poiCell != null)
                holder.poiCell.setOnClickListener(holder);

            String info = AppData.getInstance().getImageInfoByName(holder.item.getImg());
            // The label is shown with a new InfoClickListener when info exists. Otherwise it is
            // hidden and its listener cleared, so a reused holder does not keep the previous
            // item's info.
            if (holder.informationText != null && info != null) {
                holder.informationText.setVisibility(View.VISIBLE);
                holder.informationText.setOnClickListener(new InfoClickListener(holder, context, info));
            } else if (holder.informationText != null) {
                holder.informationText.setVisibility(View.GONE);
                holder.informationText.setOnClickListener(null);
            }

            // offset is set to zero right now
            if (mode != null) {
                int offset = 0;
                int width = ((int) mode.cellWidth) - offset;
                // Example: a cellWidth of 300 gives a width of 300 and a height of 210. The text
                // takes (int) (210 * 0.23) = 48, the picture gets 162 and the cell 210.
                int height = (int) (mode.cellWidth * 0.7f);
                int textHeight = (int) (((float) height) * 0.23f);
                // The layout params are changed in place; titleText, picture and poiCell must be
                // non-null in the mosaic layout because nothing checks them here.
                holder.titleText.getLayoutParams().width = width;
                holder.titleText.getLayoutParams().height = textHeight;
                holder.picture.getLayoutParams().width = width;
                holder.picture.getLayoutParams().height = height - textHeight;
                holder.poiCell.getLayoutParams().width = width;
                holder.poiCell.getLayoutParams().height = height;
            }
        }
    }

    @Override
    public int getItemCount() {
        // The count follows items.size() on every call, so changes to the list show after a
        // notify.
        return items.size();
    }
}
