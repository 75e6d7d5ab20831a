/*
 * Shows a list of AdBanner entries in a RecyclerView and picks each row's layout from the banner's
 * layoutType. The constructor reads the display metrics and derives a column count from the screen
 * width in dp. onCreateViewHolder inflates the layout for the type, and BannerViewHolder looks up
 * only the views that type uses; for type 9 it also sizes the card to one grid cell.
 * onBindViewHolder fills those views from the banner. A tap passes the banner's campaignId to the
 * view's context, which is cast to ViewTextCallback.
 */
package app.guide.ui;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

import java.util.List;

import ads.AdBanner;
import ads.AdvertisementManager;

public class HotelBannerAdapter extends RecyclerView.Adapter {
    public List<AdBanner> items;
    /**
     * Starts at 2 and is raised by the constructor on wider screens; it sets the card width for
     * type 9 rows and the text size choice at bind time.
     */
    public int spanCount = 2;
    public DisplayMetrics metrics;
    /**
     * Screen width in dp, computed once in the constructor and compared per column at bind time.
     */
    public float widthDp;

    /**
     * Each view type fills only its own fields and leaves the rest null, so binding must touch
     * only the fields that belong to the item's layoutType.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView titleView;
        public ImageView pictureView;
        public CardView cardView;
        public ImageView imageView;
        public TextView nameView;
        public TextView idView;
        public AdBanner item;

        public BannerViewHolder(View view, int viewType) {
            super(view);

            // Type 1 rows get no click listener, so tapping them reports nothing.
            if (viewType == 1) {
                titleView = view.findViewById(R.id.infoItem);
            }
            else if (viewType == 8) {
                titleView = itemView.findViewById(R.id.title);
                imageView = itemView.findViewById(R.id.picture);
                view.setOnClickListener(this);
            }
            else if (viewType == 9) {
                cardView = itemView.findViewById(R.id.card_view_outer);
                nameView = itemView.findViewById(R.id.title);
                if (cardView != null)
                    cardView.setOnClickListener(this);
                idView = itemView.findViewById(R.id.poiId);
                pictureView = itemView.findViewById(R.id.picture);

                // The outer adapter's metrics and spanCount are set in the constructor, before any
                // holder exists. Example with a 1080 px screen, a 16 px gridSpacingPx and 2 spans:
                // maxWidth is 1064, the cell is 532 - 16 = 516 px wide, and the card is set to 361
                // px high.
                float maxWidth = metrics.widthPixels - AGActionBarActivity.gridSpacingPx;
                int cellWidth = (int) (maxWidth / spanCount) - AGActionBarActivity.gridSpacingPx;

                if (cardView != null) {
                    cardView.getLayoutParams().width = cellWidth;
                    cardView.getLayoutParams().height = (int) (cellWidth * 0.7f);

                    cardView.setForeground(
                            cardView.getContext().getResources()
                                    .getDrawable(R.drawable.ripple_effect_4));

                    cardView.setClickable(true);
                    cardView.setOnClickListener(this);
                }

                // Below Lollipop the card's corner radius is set to zero.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    if (cardView != null)
                        cardView.setRadius(0f);
                }
            }
            else {
                imageView = itemView.findViewById(R.id.picture);
                view.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // The view's context is cast to ViewTextCallback. item is the banner last bound to
            // this holder, so after recycling the id reported follows the current row.
            ViewTextCallback callback = (ViewTextCallback) view.getContext();
            callback.onValueChosen(view, item.campaignId);
        }
    }

    /**
     * The thresholds are checked in order, so a later, larger one overrides an earlier one. Widths
     * of 411 dp, 600 dp, 1000 dp and 1400 dp give 2, 3, 4 and 5 columns.
     */
    public HotelBannerAdapter(List<AdBanner> items ) {
        this.items = items;

        metrics = AGApplication.instance.getResources().getDisplayMetrics();
        widthDp = metrics.widthPixels / metrics.density;

        if (widthDp > 500)
            spanCount = 3;

        if (widthDp > 900)
            spanCount = 4;

        if (widthDp > 1300)
            spanCount = 5;
    }

    @Override
    public int getItemViewType(int position) {
        // Using layoutType as the view type means RecyclerView reuses a holder only for rows of
        // the same type, which keeps the type-specific fields valid.
        return items.get(position).layoutType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder comes from onCreateViewHolder, which only builds BannerViewHolder.
        BannerViewHolder bannerHolder = (BannerViewHolder) holder;
        AdBanner item = items.get(position);
        // The item is stored before any branch, so a click reports this banner's id whatever its
        // type.
        bannerHolder.item = item;
        if (item.layoutType == 1) {
            bannerHolder.titleView.setText(item.title);
            return;
        }

        if (item.layoutType == 8) {
            bannerHolder.titleView.setText(item.title);

            // Type 8 rows show a drawable that AppData keeps per campaignId.
            Drawable drawable =
                    AppData.getInstance().getBannerAdById(bannerHolder.item.campaignId);
            // If there is no drawable, the image view is cleared and binding stops.
            if (drawable == null) {
                bannerHolder.imageView.setImageDrawable(null);
                return;
            }

            bannerHolder.imageView.setImageDrawable(drawable);
        }
        else if (item.layoutType == 9) {
            // The margins are reset on every bind, so a recycled card always gets a top gap of
            // gridSpacingPx and no side or bottom margin.
            ViewGroup.LayoutParams layoutParams = bannerHolder.cardView.getLayoutParams();
            if(layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = 0;
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = AGActionBarActivity.gridSpacingPx;
                ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = 0;
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
                bannerHolder.cardView.requestLayout();
            }

            String name = item.title;
            if (name == null){
                // When the banner has no title, the title comes from AdvertisementManager by
                // campaignId; that can still be null.
                name = AdvertisementManager.getInstance().getAdTitle(item.campaignId);
            }

            // The picture is loaded by Glide from a fixed base address plus bannerImageName,
            // center-cropped, with a spinner frame shown until it arrives.
            Glide
                    .with(AGApplication.instance)
                    .load("https://media.example/pub/" + item.bannerImageName)
                    .centerCrop()
                    .placeholder(R.drawable.spinner_frame_transparent)
                    .into(bannerHolder.pictureView);

            bannerHolder.nameView
                    .setTextColor(Color.WHITE);
            bannerHolder.nameView
                    .setBackgroundColor(AGApplication.instance.getResources()
                            .getColor(R.color.color_blue_poi_top));

            bannerHolder.nameView.setMaxLines(2);

            int padding = (int) (8 * metrics.density);
            bannerHolder.nameView.setPadding(padding, 0, padding, 0);

            // A name that is null, empty or contains "::" is hidden with INVISIBLE, which keeps
            // its space so the card layout does not shift. A shown name is limited to one line.
            if (name != null && !name.contains("::")
                    && !name.isEmpty()) {
                bannerHolder.nameView.setVisibility(View.VISIBLE);
                bannerHolder.nameView.setText(name);
                bannerHolder.nameView.setMaxLines(1);

                // With widthDp 411 and 2 spans, each column is about 205 dp, below 270, so the
                // name drops to 14 sp.
                if (widthDp / spanCount < 270)
                    bannerHolder.nameView.setTextSize(14);

            } else {
                bannerHolder.nameView.setVisibility(View.INVISIBLE);
            }

            // The id text is the campaignId, and the tag "Pos" plus the id makes the view findable
            // by tag.
            bannerHolder.idView.setText(item.campaignId);
            bannerHolder.idView.setTag("Pos" + item.campaignId);
        }
        else {
            // All other types show only the campaign drawable, with the same clearing when none is
            // found.
            Drawable drawable =
                    AppData.getInstance().getBannerAdById(bannerHolder.item.campaignId);
            if (drawable == null) {
                bannerHolder.imageView.setImageDrawable(null);
                return;
            }

            bannerHolder.imageView.setImageDrawable(drawable);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Types 1, 8 and 9 each have their own layout, and every other type uses the hotel banner
        // list item.
        View view =
                viewType == 1 ?
                        LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.banner_grid_item_info, viewGroup, false) :
                        viewType == 8
                                ? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.poi_grid_item, viewGroup, false) :
                                viewType == 9 ?
                                LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.grid_item_nd, viewGroup, false) :

                        LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.hotel_info_banners_list_item, viewGroup, false);

        return new BannerViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
