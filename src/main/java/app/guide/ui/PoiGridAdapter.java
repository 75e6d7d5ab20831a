/*
 * Lays out ad banners as a grid of picture cards, and draws rows whose layoutType is 1 as plain
 * info text instead. The item's layoutType is its view type. onCreateViewHolder picks a layout for
 * each type, the holder constructor looks up and sizes that layout's views, and onBindViewHolder
 * fills in margins, image, title and a label looked up by campaign id. Those labels come from a
 * static map that each new adapter replaces, so every adapter reads whichever map was passed last.
 * Card taps go to the hosting context, which must implement ViewTextCallback.
 */
package app.guide.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;
import com.cyrotia.audioguide.ui.adapters.hotels.RoundedImageView;

import ads.AdBanner;
import ads.AdvertisementManager;
import app.settings.AppState;

import java.util.List;
import java.util.Map;

public class PoiGridAdapter extends RecyclerView.Adapter
{

    /**
     * Used as the Glide context for image loads in onBindViewHolder.
     */
    public Activity activity;
    /**
     * customLayoutId of -1 means none; any other value replaces the built-in picture layouts for
     * rows that are not info rows.
     */
    public int spanCount, imageSpan, customLayoutId = -1;
    public float itemWidth;
    /**
     * mosaicEdges is set only by the constructor, when the custom layout is the mosaic-edges one;
     * it widens the info row on small devices.
     */
    public boolean showTitles, mosaicEdges;
    public AGActionBarActivity.GridMetrics sizeInfo;

    public List<AdBanner> items;
    /**
     * Static, so all instances share it. It maps campaign id to the text shown in the distance
     * label; when it is null every label is hidden.
     */
    public static Map<String, String> titles;

    @Override
    public int getItemViewType(int position) {
        // Returning the item's own layoutType lets RecyclerView keep separate view pools for info
        // rows (1) and picture cards (any other value).
        AdBanner item = items.get(position);
        return item.layoutType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View v;
        PoiGridViewHolder viewHolder;
        if (viewType==1){
            v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.poi_grid_item_info,  viewGroup, false);
            viewHolder = new PoiGridViewHolder(v, viewType, false, showTitles, this.itemWidth, false, mosaicEdges, spanCount, imageSpan, sizeInfo, customLayoutId);
        }else{
            // A custom layout wins over mosaicEdges, and its holder is always built with darkGrid
            // and titles on.
            if (customLayoutId != -1){
                // custom layout
                v = LayoutInflater.from(viewGroup.getContext()).inflate(customLayoutId,  viewGroup, false);
                viewHolder = new PoiGridViewHolder(v, viewType, true, true, this.itemWidth, false, mosaicEdges, spanCount, imageSpan, sizeInfo, customLayoutId);

            }else if (mosaicEdges){
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.poi_grid_item_mosaic,  viewGroup, false);
                viewHolder = new PoiGridViewHolder(v, viewType, false, showTitles, this.itemWidth, false, mosaicEdges, spanCount, imageSpan, sizeInfo, customLayoutId);
            }else{
                v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.poi_grid_item, viewGroup, false);
                viewHolder = new PoiGridViewHolder(v, viewType, false, showTitles, this.itemWidth, false, mosaicEdges, spanCount, imageSpan, sizeInfo, customLayoutId);
            }


        }

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder dayViewHolder, int position)
    {
        PoiGridViewHolder holder = (PoiGridViewHolder) dayViewHolder;
        Activity context = activity;
        holder.item = items.get(position);

        // Info rows only get their text; their holder never looks up the card fields, so those
        // stay null and are not touched here.
        if (holder.item.layoutType == 1){
            if (holder.infoText != null)
                holder.infoText.setText(holder.item.title);
        }else{
            MarginLayoutParams params = null;
            // Margins change only when the parent gives MarginLayoutParams. With gridSpacingPx of
            // 16, each card gets 8 left, 16 top, 8 right and 0 bottom, so neighbouring cards sit
            // 16 apart both across and down.
            ViewGroup.LayoutParams lp = holder.cardView.getLayoutParams();
            if (lp instanceof MarginLayoutParams) {
                params = (MarginLayoutParams) lp;

                params.leftMargin = AGActionBarActivity.gridSpacingPx /2;
                params.topMargin = AGActionBarActivity.gridSpacingPx ;
                params.rightMargin = AGActionBarActivity.gridSpacingPx /2;
                params.bottomMargin = 0;
                holder.cardView.requestLayout();
            }

            Map<String, String> pDist = titles;
            String distance = null;
            if (pDist != null)
                distance = pDist.get(holder.item.campaignId);

            // With no text, the label is cleared and made INVISIBLE rather than GONE, so a
            // recycled card loses old text but keeps its layout.
            if (distance != null && !distance.isEmpty() && (holder.distanceView != null)){
                holder.distanceView.setVisibility(View.VISIBLE);
                holder.distanceView.setText(distance);
            }else if (holder.distanceView != null){
                holder.distanceView.setVisibility(View.INVISIBLE);
                holder.distanceView.setText("");
            }

            String title = holder.item.title;
            // A banner without its own title falls back to the title the AdvertisementManager
            // singleton holds for its campaign id.
            if (title == null){
                title = AdvertisementManager.getInstance().getAdTitle(holder.item.campaignId);
            }

            // Glide loads the banner image by name, center-cropped to fill the picture view, with
            // a spinner frame shown until it arrives.
            Glide.with(context)
                    .load("https://media.example/pub/" + holder.item.bannerImageName )
                    .centerCrop()
                    .placeholder(R.drawable.spinner_frame_transparent)
                    .into(holder.pictureView);
            holder.titleView.setTextColor(holder.textColor);
            holder.titleView.setBackgroundColor(holder.backgroundColor);
            holder.titleView.setMaxLines(2);
            // cornerScale holds the adapter's itemWidth, so an itemWidth of 1.5 gives 12 px of
            // side padding.
            int padd = (int)(holder.cornerScale * 8.0F);
            holder.titleView.setPadding(padd, 0, padd, 0);

            context.getResources().getDisplayMetrics();
            // Titles that are null, empty or contain "::" are hidden with INVISIBLE, so the card
            // keeps the same height either way.
            if (title != null && ! title.contains("::") && !title.isEmpty()){
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(title);
            }else{
                holder.titleView.setVisibility(View.INVISIBLE);
            }
            holder.poiIdView.setText(holder.item.campaignId);
            holder.poiIdView.setTag("Pos" + holder.item.campaignId);
        }

    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }


    public PoiGridAdapter(Activity context, List<AdBanner> items, float itemWidth, int spanCount, int imageSpan, AGActionBarActivity.GridMetrics sizeInfo, Map<String, String> titles,int pCustomLayoutId, String pAdKey)
    {
        this.items = items;
        this.activity = context;
        this.itemWidth = itemWidth;
        this.showTitles = true;
        this.spanCount = spanCount;
        this.imageSpan = imageSpan;
        // Writing the static map replaces it for every other PoiGridAdapter as well.
        PoiGridAdapter.titles = titles;
        this.customLayoutId = pCustomLayoutId;
        mosaicEdges = false;
        this.sizeInfo = sizeInfo;
        // mosaicEdges comes only from the custom layout id, and showTitles is always true here.
        if (customLayoutId == R.layout.poi_grid_item_mosaic_edges)
            mosaicEdges = true;

    }



    public class PoiGridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public CardView cardView;
        public AdBanner item;
        public ImageView pictureView, webView;
        public TextView titleView, distanceView, poiIdView, infoText;
        public float cornerScale;
        public int textColor, backgroundColor ;

        public PoiGridViewHolder(View v, int viewType, boolean darkGrid, boolean pShowTitles, float pItemWidth, boolean pHasAd, boolean mosaicEdges, int textColor, int backgroundColor, AGActionBarActivity.GridMetrics sizeInfo, int pCustomLayoutId)
        {
            super(v);
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;

            // Views are looked up by view type: info rows find only infoText, and picture cards
            // find the card, texts and images. The other group of fields stays null.
            if (viewType == 1){
                infoText = (TextView) v.findViewById(R.id.infoItem);
                if (infoText != null){
                    if (mosaicEdges){
                        // Only on small devices with mosaic edges, the info text is stretched to
                        // the screen width minus two grid spacings and 8 dp, with 14 sp text. At
                        // 1080 px wide, 24 px spacing and density 3, that is 1080 - 48 - 24 = 1008
                        // px.
                        if (AppData.getInstance().isSmallDevice()){
                            DisplayMetrics dm = AGApplication.instance.getResources().getDisplayMetrics();
                            infoText.getLayoutParams().width = dm.widthPixels - AGActionBarActivity.gridSpacingPx * 2 - (int)(dm.density * 8.0f);
                            infoText.setTextSize(14);
                        }

                    }

                }
            }else{
                cardView = (CardView) v.findViewById(R.id.card_view_outer);
                titleView = (TextView) v.findViewById(R.id.title);
                if (cardView != null)
                    cardView.setOnClickListener(this);
                distanceView = (TextView) v.findViewById(R.id.distanceToPoi);
                poiIdView = (TextView) v.findViewById(R.id.poiId);

                pictureView = (ImageView) v.findViewById(R.id.picture);
                if (pictureView instanceof RoundedImageView){
                    ((RoundedImageView)pictureView).setDropShadow(pHasAd);
                }
                webView = (ImageView) v.findViewById(R.id.webAvailability);
                // darkGrid hides the web indicator, but the check below shows it again when titles
                // are off, so that later check wins.
                if (darkGrid && webView != null)
                    webView.setVisibility(View.INVISIBLE);
                // The icon reflects mobile-data state only when the holder is created; bind never
                // refreshes it.
                if (webView != null)
                    if (AppState.isMobileDataConnected())
                        webView.setImageResource(R.drawable.web_available);
                    else
                        webView.setImageResource(R.drawable.web_not_available);
                if (!pShowTitles && webView != null)
                    webView.setVisibility(View.VISIBLE);
                // cornerScale scales the title padding in bind and the offer badge radius below.
                this.cornerScale = pItemWidth;

                // Offer layouts turn the distance label into a badge: a rectangle filled with
                // backgroundColor, with corners of cornerScale * 4 (6 px at 1.5), brought to the
                // front. These layouts must contain distanceToPoi and picture, since neither is
                // null-checked.
                if (pCustomLayoutId == R.layout.poi_grid_item_offers ||pCustomLayoutId == R.layout.poi_grid_item_offers_edges){
                    GradientDrawable bgShape = new GradientDrawable();
                    bgShape.setShape(GradientDrawable.RECTANGLE);
                    bgShape.setCornerRadius(cornerScale * 4);
                    bgShape.setColor(backgroundColor);
                    bgShape.setStroke(0, backgroundColor);
                    distanceView.setBackgroundDrawable(bgShape);
                    distanceView.setTextColor(textColor);
                    distanceView.bringToFront();
                    pictureView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                }

                // Cards are sized from the grid metrics at a fixed 0.7 ratio, so a 300 px cell
                // gives a 300 x 210 card.
                int cellW = (int) sizeInfo.cellWidth;
                if(cardView != null){
                    cardView.getLayoutParams().width = cellW;
                    cardView.getLayoutParams().height = (int) (cellW*0.7f);
                    cardView.setForeground(cardView.getContext().getResources().getDrawable(R.drawable.ripple_effect_4));
                    cardView.setClickable(true);
                    cardView.setOnClickListener(this);
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                        cardView.setRadius(0);

                }

                // Screen width in dp divided by the column count gives a rough column width. At
                // 1080 px, density 3 and 2 columns that is 360 / 2 = 180 dp, below 270, so titles
                // drop to 14 sp. Every picture-card layout must contain a title view here.
                DisplayMetrics m = AGApplication.instance.getResources().getDisplayMetrics();
                int scale = (int) (m.widthPixels / m.density);
                int bWidth = scale / sizeInfo.columnCount;
                if (bWidth < 270){
                    titleView.setTextSize(14);
                }


            }
        }

        @Override
        public void onClick(View v)
        {
            Context context = v.getContext();
            // The view's context must implement ViewTextCallback, or the cast throws; it receives
            // the tapped view and the banner's campaign id.
            ViewTextCallback callback = (ViewTextCallback)context;
            callback.onValueChosen(v, item.campaignId);
        }


    }


}
