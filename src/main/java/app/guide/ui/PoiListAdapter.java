/*
 * Shows labelled images, such as POIs, nodes and search headers, as cards with a picture, a title,
 * an optional distance and an optional info button. onCreateViewHolder picks the layout from
 * layoutResId, or else from whether grid metrics are set. onBindViewHolder resets each view's
 * state on every bind, because holders are recycled. Distances are read from a map keyed by item
 * id, and images load only while mobile data is connected. Taps go to the ItemImageCallback when
 * one is set, otherwise to the hosting context as a ViewTextCallback.
 */
package app.guide.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.GlobalSearchHeader;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ItemImageCallback;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.Poi;

import app.settings.AppState;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PoiListAdapter extends RecyclerView.Adapter 
{

    public Context context;
    public List<? extends ILabelledImage> items;
    public ItemImageCallback listener = null;
    public AGActionBarActivity.GridMetrics sizeInfo;
    /**
     * Boxed, so null can select the fallback layouts; the constructor takes an int, so it is
     * always set when built that way.
     */
    public Integer layoutResId = null;
    /**
     * Keyed by item id, with values shown in the unit of the distance_m string. It starts empty,
     * so no distance shows until entries are added.
     */
    public Map<String, Double> distances = new HashMap<String, Double>();

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View v;
        PoiViewHolder viewHolder;
        if (layoutResId!=null){
            v = LayoutInflater.from(viewGroup.getContext()).inflate(layoutResId,  viewGroup, false);
            viewHolder = new PoiViewHolder(v);
        }else{
            // Without a fixed layout, grid metrics select the hotel mosaic layout, and their
            // absence selects the plain grid item.
            if (sizeInfo != null){
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hotel_grid_item_mosaic,  viewGroup, false);
            }else{
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.poi_grid_item, viewGroup, false);
            }
            viewHolder = new PoiViewHolder(v);
        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder dayViewHolder, int position) 
    {
        PoiViewHolder holder = (PoiViewHolder) dayViewHolder;
        holder.item = items.get(position);
        holder.cardView.setCardElevation(context.getResources().getDimension(R.dimen.card_elevation));
        holder.cardView.setRadius(context.getResources().getDimension(R.dimen.corner_radius));
        
        // The map button and icon are always hidden here, so every layout used must contain both
        // views.
        holder.mapButton.setVisibility(View.GONE);
        holder.mapIcon.setVisibility(View.GONE);

        Map<String, Double> pDist = distances;
        // show the distance to the item if it is known
        if(pDist != null && pDist.get(holder.item.getId()) != null){
            holder.distanceText.setVisibility(View.VISIBLE);
            long res = Math.round(pDist.get(holder.item.getId()));
            if (res < 1){
                holder.distanceText.setText("<1"+ context.getString(R.string.distance_m));
            }else{
                holder.distanceText.setText(""+res+context.getString(R.string.distance_m));
            }
        }else{
            holder.distanceText.setVisibility(View.GONE);
        }

        // Style, visibility, colour and gravity are reset on every bind, so a recycled holder
        // carries nothing over from its previous item.
        holder.infoText.setTextAppearance(context, R.style.search_main_item);
        holder.infoText.setVisibility(View.GONE);
        holder.innerLayout.setVisibility(View.VISIBLE);
        holder.cardView.setCardBackgroundColor(context.getResources().getColor(R.color.color_white));
        holder.cardView.setCardElevation(context.getResources().getDimension(R.dimen.card_elevation));
        holder.infoText.setGravity(Gravity.CENTER);

        holder.item.getImg();

        // Without mobile data, the picture view is cleared, so a recycled card does not keep a
        // previous item's image.
        if (AppState.isMobileDataConnected())
            Glide.with(context)
                    .load("https://media.example/pub" + holder.item.getImg() )
                    .centerCrop()
                    .placeholder(R.drawable.spinner_frame_transparent)
                    .into(holder.pictureView);
        else
            Glide.with(context).clear(holder.pictureView);

        if (holder.titleText != null){
            holder.titleText.setText(holder.item.getName());
        }

        // The click handler goes on the cell, not the card, so layouts without cellPoi get no tap
        // handling.
        if (holder.cellView != null){
            holder.cellView.setOnClickListener(holder);
        }

        // check if this image requires an info button
        String info = AppData.getInstance().getImageInfoByName(holder.item.getImg());
        // Images that have an info entry, found by image name, get a visible info button wired to
        // a LaunchClickListener with that info; all others hide the button.
        if (holder.infoButton != null && info != null){
            holder.infoButton.setVisibility(View.VISIBLE);
            holder.infoButton.setOnClickListener(new LaunchClickListener(holder, context, info));
        }else if (holder.infoButton != null){
            holder.infoButton.setVisibility(View.GONE);
        }
        
        // now also set the layout params of the cell view
        if(sizeInfo != null){
            // Cell geometry comes from the cell width: 300 px gives a 300 x 210 cell, a 48 px
            // title band (210 * 0.23 = 48.3, truncated) and a 162 px picture. This branch uses
            // titleText, pictureView and cellView without null checks.
            float cellW = sizeInfo.cellWidth;
            int c_width = (int) (cellW*1.0f) - (int)0.0f;
            int c_height = (int) (cellW*0.7f);
            int textHeight = (int) (c_height*0.23f);
            holder.titleText.getLayoutParams().width = c_width;
            holder.titleText.getLayoutParams().height = textHeight;
            holder.pictureView.getLayoutParams().width = c_width;
            holder.pictureView.getLayoutParams().height = c_height-textHeight;
            holder.cellView.getLayoutParams().width = c_width;
            holder.cellView.getLayoutParams().height = c_height;
        
        }
        
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }


    public PoiListAdapter(Context context, List<? extends ILabelledImage> items, int layoutResId, AGActionBarActivity.GridMetrics sizeInfo, ItemImageCallback listener)
    {
        this.context = context;
        this.items = items;
        this.layoutResId = layoutResId;
        this.sizeInfo = sizeInfo;
        this.listener = listener;
    }



    public class PoiViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final CardView cardView;
        public ILabelledImage item;
        public View cellView;
        public ImageView pictureView, mapIcon;
        public TextView mapButton, titleText, infoButton, infoText;
        public View innerLayout;
        public final TextView distanceText;


        public PoiViewHolder(View v)
        {
            super(v);
            cardView = (CardView) v.findViewById(R.id.card_view_outer);
            infoText = (TextView) v.findViewById(R.id.infoItem);
            mapIcon = (ImageView) v.findViewById(R.id.mapIcon);
            innerLayout = v.findViewById(R.id.innerLayout);
            cellView = v.findViewById(R.id.cellPoi);
            titleText = (TextView) v.findViewById(R.id.title);

            pictureView = (ImageView) v.findViewById(R.id.picture);

            mapButton = (TextView) v.findViewById(R.id.mapButtonTitle);
            infoButton = (TextView) v.findViewById(R.id.information);
            distanceText = (TextView) v.findViewById(R.id.distanceToPoi);

        }

        @Override
        public void onClick(View v)
        {
            // The type string comes from the item's class; items of any other class are reported
            // with an empty type.
            if (listener!=null){
                // determine type
                String type = "";
                if (item instanceof Poi)
                    type = "poi";
                else if (item instanceof Node)
                    type = "node";
                else if (item instanceof GlobalSearchHeader)
                    type = "header";
                listener.onImageChosen(v, item.getId(), type, item);

            }else{
                // Without a listener, the view's context must implement ViewTextCallback, and it
                // gets only the item id.
                ViewTextCallback callback = (ViewTextCallback)v.getContext();
                callback.onValueChosen(v, item.getId());

            }
        }

    }

}
