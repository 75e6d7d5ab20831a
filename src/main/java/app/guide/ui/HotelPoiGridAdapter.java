/*
 * Shows PoiItem entries as a grid of cards in a RecyclerView, plus full-width rows for an info
 * text, a no-network notice and an underlined footer link, chosen by each item's type code. The
 * constructor records connectivity and a per-destination view-mode preference (compactMode).
 * Together with the type code, these decide which layout onCreateViewHolder inflates, how
 * PoiViewHolder sizes the card, and whether onBindViewHolder takes images from local data, from
 * Glide or from an empty drawable. Binding also fills in distance text, the title, the video icon,
 * the id and image info. A footer click opens the host activity's more-info link, and every other
 * click reports the item id to the context as a ViewTextCallback.
 */
package app.guide.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.WebActivity2;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIStaticGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.text.StringEscapeUtils;

import app.guide.PoiItem;
import logging.Logger2;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.media.GeneralUtils;

public class HotelPoiGridAdapter extends RecyclerView.Adapter {
    public final List<PoiItem> items;
    /**
     * Supplies cellWidth, used to size the cards, and columnCount, used for the title size and the
     * top margin of the first row.
     */
    public final AGActionBarActivity.GridMetrics layoutConfig;
    public int layoutId;
    public Map<String, String> distances;
    public final Activity activity;
    public final int backgroundColor;
    public final int textColor;
    public final boolean showFooter;
    public final String viewMode;
    /**
     * Final and set only in the constructor. It picks layouts and image sources for the adapter's
     * whole life, whatever the connection later becomes.
     */
    public final boolean online;
    /**
     * True when the destination's stored view mode equals "100". Like online, it changes layouts,
     * card height and image loading.
     */
    public boolean compactMode;
    /**
     * Shared by every bind and cleared before each use, so it holds only the current item's
     * address.
     */
    public final StringBuilder addressBuilder;
    public final DisplayMetrics metrics;
    /**
     * Starts at -1 and takes the position of the first type 0 item that gets bound. It is never
     * reset, and it marks which cards get a top margin.
     */
    public int firstPosition;

    public class PoiViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        public final HotelPoiGridAdapter adapter = HotelPoiGridAdapter.this;
        public TextView titleView;
        public TextView footerView;
        public final TextView infoView;
        public TextView infoItemView;
        public TextView noNetworkView;
        public TextView distanceView;
        public final TextView idView;
        public ImageView imageView;
        public CardView cardView;
        public ImageView videoIcon;
        public RelativeLayout noNetworkLayout;
        public LinearLayout footerLayout;
        public boolean distanceEnabled = false;
        public PoiItem item;

        /**
         * The views common to all types are looked up first. Types 1, 8 and 6 (6 only with
         * showFooter) become full-width, wrap-height rows with no elevation, hiding the picture
         * and title. All other types become clickable grid cards.
         */
        public PoiViewHolder(View view, int viewType, AGActionBarActivity.GridMetrics layoutConfig) {
            super(view);

            cardView = view.findViewById(R.id.card_view_outer);
            titleView = view.findViewById(R.id.title);
            distanceView = view.findViewById(R.id.distanceToPoi);
            idView = view.findViewById(R.id.poiId);
            imageView = view.findViewById(R.id.picture);
            infoView = view.findViewById(R.id.information);
            videoIcon = view.findViewById(R.id.videoIcon);

            if (viewType == 1) {
                infoItemView = view.findViewById(R.id.infoItem);
                infoItemView.setVisibility(View.VISIBLE);

                imageView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                cardView.setCardElevation(0f);

                cardView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                cardView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            else if (viewType == 8) {
                noNetworkLayout = view.findViewById(R.id.noNetworkItem_RL);
                noNetworkLayout.setVisibility(View.VISIBLE);

                noNetworkView = view.findViewById(R.id.noNetworkItem);

                imageView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                cardView.setCardElevation(0f);

                cardView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                cardView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            else if (viewType == 6 && showFooter) {
                footerLayout = view.findViewById(R.id.footerLL);
                footerLayout.setVisibility(View.VISIBLE);

                footerView = view.findViewById(R.id.footer);

                imageView.setVisibility(View.GONE);
                titleView.setVisibility(View.GONE);
                cardView.setCardElevation(0f);

                cardView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                cardView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                footerLayout.setOnClickListener(this);
            }
            else {
                // Type 7 sets the root view's height, not the card's: 30% of the cell width when
                // screenSizeClass is not 0, otherwise 23%. A 500 px cell gives 150 px or 115 px.
                int widthPixels = (int) layoutConfig.cellWidth;

                cardView.getLayoutParams().width = widthPixels;
                cardView.setOnClickListener(this);

                cardView.setClickable(true);
                if (viewType == 7) {
                    distanceEnabled = true;
                    if (AGActionBarActivity.screenSizeClass != 0) {
                        view.getLayoutParams().height = (int) (widthPixels * 0.3f);
                    } else {
                        view.getLayoutParams().height = (int) (widthPixels * 0.23f);
                    }
                } else if (online || compactMode) {
                    cardView.getLayoutParams().height = (int) (layoutConfig.cellWidth * 0.7f);
                }
                else {
                    // The offline, non-compact layout is a short strip like type 7.
                    // distanceEnabled lets binding split the distance text and pad titles in these
                    // strips.
                    distanceEnabled = true;
                    if (AGActionBarActivity.screenSizeClass != 0) {
                        cardView.getLayoutParams().height = (int) (layoutConfig.cellWidth * 0.3f);
                    }
                    else {
                        cardView.getLayoutParams().height = (int) (layoutConfig.cellWidth * 0.23f);
                    }
                }

                cardView.setForeground(
                        ResourcesCompat.getDrawable(activity.getResources(),
                                R.drawable.ripple_effect_4, null));
            }

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cardView.setRadius(0f);
            }

            // The title shrinks to 14 sp when one column is under 270 dp. For example, 411 dp
            // split over 2 columns gives 205 dp.
            int dpWidth = (int) (metrics.widthPixels / metrics.density);
            int width = (int) (dpWidth / (float) layoutConfig.columnCount);
            if (width < 270) {
                titleView.setTextSize(14);
            }
        }

        @Override
        public void onClick(View view) {
            Context context = view.getContext();
            // The footer path needs the clicked view's string form to contain "footer", a footer
            // view on this holder and a HotelInfoPOIStaticGridActivity host. Any other click goes
            // to ViewTextCallback with the item id.
            if (view.toString().contains("footer") && footerView != null && context instanceof HotelInfoPOIStaticGridActivity) {
                footerView.setTextColor(activity.getResources().getColor(R.color.color_violet));
                HotelInfoPOIStaticGridActivity gridActivity = (HotelInfoPOIStaticGridActivity) context;
                // The link opens only while mobile data is connected, otherwise a toast says the
                // network is unavailable. AppData.useEmbededBrowser chooses between WebActivity2
                // and a plain VIEW intent.
                if (AppState.isMobileDataConnected()) {
                    Intent intent;
                    if (AppData.useEmbededBrowser(gridActivity.node.getMoreInfoLink())) {
                        intent = new Intent(gridActivity, WebActivity2.class);
                        intent.putExtra("key_url", gridActivity.node.getMoreInfoLink());
                    } else {
                        intent = new Intent("android.intent.action.VIEW",
                                GeneralUtils.parseUri(gridActivity.node.getMoreInfoLink()));
                    }
                    gridActivity.startActivity(intent);
                    gridActivity.overridePendingTransition(R.anim.move_in, R.anim.move_out);
                }
                else {
                    AGActionBarActivity.showToast(
                            gridActivity.getResources().getString(R.string.network_unavailable));
                }
            }
            else {
                ViewTextCallback callback = (ViewTextCallback) context;
                callback.onValueChosen(view, item.getId());
            }
        }
    }

    public HotelPoiGridAdapter(Activity activity, List<PoiItem> items, AGActionBarActivity.GridMetrics layoutConfig, int layoutId,
                               Map<String, String> distances, int bgColor, int textColor, boolean showFooter, String viewMode) {
        this.items = items;
        this.layoutConfig = layoutConfig;
        this.layoutId = layoutId;
        this.distances = distances;
        this.activity = activity;
        this.backgroundColor = bgColor;
        this.textColor = textColor;
        this.showFooter = showFooter;
        this.viewMode = viewMode;

        // online and compactMode must be set here, before any holder is created, because
        // onCreateViewHolder and PoiViewHolder read them.
        online = AppState.isMobileDataConnected();
        compactMode = false;

        String destId = AppPreferences.instance.getDestinationIdOrEmpty();
        // The preference map is keyed by destination id. Only an exact value of "100" turns
        // compactMode on; a missing entry leaves it off.
        HashMap<String, String> cityViewModes = (HashMap<String, String>)
                AppPreferences.instance.getJsonMap("citiesViewMode");
        if (cityViewModes.get(destId) != null &&
                Objects.requireNonNull(cityViewModes.get(destId)).equals("100")){
            compactMode = true;
        }

        addressBuilder = new StringBuilder();

        metrics = activity.getResources().getDisplayMetrics();
        firstPosition = -1;
    }

    @Override
    public int getItemViewType(int position) { return items.get(position).getTypeCode(); }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        PoiViewHolder poiHolder = (PoiViewHolder) holder;
        PoiItem item = items.get(position);
        try {
            // A recycled holder may still show the previous item's image, so the image is cleared
            // before anything else.
            if (poiHolder.imageView != null) {
                poiHolder.imageView.setImageResource(0);
                poiHolder.imageView.setImageDrawable(null);
                poiHolder.imageView.setImageURI(null);
            }

            ViewGroup.LayoutParams layoutParams = poiHolder.cardView.getLayoutParams();

            // Half the spacing on each side plus a full bottom margin gives gridSpacingPx between
            // neighbours. With 16 px spacing, two adjacent cards are 8 + 8 = 16 px apart.
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = AGActionBarActivity.gridSpacingPx / 2;
                ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = 0;
                ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = AGActionBarActivity.gridSpacingPx / 2;
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = AGActionBarActivity.gridSpacingPx;
                poiHolder.cardView.requestLayout();
            }

            // The item is stored before the early returns, so clicks on any row type resolve to
            // this item.
            poiHolder.item = item;
            boolean gotDist = false;
            if (item.getTypeCode() == 1) {
                poiHolder.infoItemView.setText(item.getTitle());
                return;
            }
            else if (item.getTypeCode() == 8) {
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).leftMargin = AGActionBarActivity.gridSpacingPx / 2;
                    ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = 0;
                    ((ViewGroup.MarginLayoutParams) layoutParams).rightMargin = AGActionBarActivity.gridSpacingPx / 2;
                }

                // The no-network row shows only at position 0 while offline and not compact. It
                // gets a doubled top and bottom margin, such as 32 px for 16 px spacing.
                if (position == 0 && !online && !compactMode){
                    poiHolder.cardView.setVisibility(View.VISIBLE);
                    poiHolder.noNetworkLayout.setVisibility(View.VISIBLE);
                    poiHolder.noNetworkView
                            .setText(activity.getResources().getString(R.string.no_internet));
                    poiHolder.noNetworkView.setShadowLayer(10, 5, 5,
                            activity.getResources().getColor(R.color.color_black));
                    poiHolder.cardView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        int extraH = 2 * AGActionBarActivity.gridSpacingPx;
                        ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = extraH;
                        ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = extraH;
                    }
                }
                else{
                    // In every other case the row is collapsed with GONE, zero height and no
                    // bottom margin, so it takes up no space in the grid.
                    poiHolder.cardView.setVisibility(View.GONE);
                    poiHolder.noNetworkLayout.setVisibility(View.GONE);
                    poiHolder.cardView.getLayoutParams().height = 0;

                    if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                        ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 0;
                    }
                }

                poiHolder.cardView.requestLayout();
                return;
            }
            else if (item.getTypeCode() == 6 && showFooter) {
                String footerText = item.getTitle();
                // The underline spans the whole footer text.
                SpannableString content = new SpannableString(footerText);
                content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
                poiHolder.footerView.setText(content);
                return;
            }

            // Type 0 cards from firstPosition up to columnCount positions after it get a top
            // margin in online or compact mode. With firstPosition 1 and 3 columns, positions 1 to
            // 3 get the gap, which separates the first row from the top.
            if (item.getTypeCode() == 0) {
                if (firstPosition == -1){
                    firstPosition = position;
                }
                if (firstPosition > -1
                        && position < (firstPosition + layoutConfig.columnCount)
                        && layoutParams instanceof ViewGroup.MarginLayoutParams
                        && (online || compactMode)) {
                    ((ViewGroup.MarginLayoutParams) layoutParams).topMargin = AGActionBarActivity.gridSpacingPx;
                }
            }

            // When distances is null, the distance view's visibility is left unchanged.
            if (distances != null) {
                String distance = distances.get(item.getId());
                // The distance is hidden for type 5 items and for missing or empty entries.
                // Otherwise it is shown under the distance caption.
                if (poiHolder.item.getTypeCode() != 5
                        && (distance != null && !distance.isEmpty())
                        && poiHolder.distanceView != null) {
                    gotDist = true;
                    poiHolder.distanceView.setVisibility(View.VISIBLE);
                    String distText =
                            activity.getString(R.string.distance_caption)
                                    + "\n" + distance.trim();

                    poiHolder.distanceView.setText(distText);

                    // On screen size classes 1 and 2, strip cards split a two-word distance across
                    // lines, so "1.2 km" becomes the caption, then "1.2", then "km". Other word
                    // counts keep the single-line form.
                    if (AGActionBarActivity.screenSizeClass == 1
                            || AGActionBarActivity.screenSizeClass == 2) {
                        if (poiHolder.distanceEnabled) {
                            String[] tokens =  distance.trim().split(" ");
                            if (tokens.length == 2) {
                                String toInsert = tokens[0] + "\n" + tokens[1];
                                distText = activity.getString(R.string.distance_caption) + "\n" + toInsert;
                                poiHolder.distanceView.setText(distText);
                            }
                        }
                    }
                }
                else if (poiHolder.distanceView != null) {
                    poiHolder.distanceView.setVisibility(View.GONE);
                }
            }

            String title = item.getTitle();
            // In MAPONLY mode, strip cards show "city, street" instead of the title. String
            // concatenation writes a null part as "null", so such an address is rejected and the
            // title is kept. Any exception, such as a missing contact, also keeps the title.
            if (poiHolder.distanceEnabled && viewMode != null &&
                    viewMode.equals("MAPONLY")) {
                try {
                    addressBuilder.delete(0, addressBuilder.length());
                    addressBuilder.append(item.getContact().getCity());
                    addressBuilder.append(", ");
                    addressBuilder.append(item.getContact().getStreet());

                    String address = addressBuilder.toString();

                    if (!address.trim().isEmpty()
                            && !address.trim().contains("null")) {
                        title = address;
                    }
                }
                catch (Exception ignored) {}
            }

            // Titles may carry Java-style escape sequences
            String displayTitle = title.trim();
            // Escape sequences such as \n in the title become real characters before display.
            displayTitle = StringEscapeUtils.unescapeJava(displayTitle);

            poiHolder.titleView.setText(displayTitle);
            poiHolder.titleView.setBackgroundColor(backgroundColor);
            poiHolder.titleView.setTextColor(textColor);

            // With no distance shown, the strip's title gets equal start and end padding.
            if (!gotDist && poiHolder.distanceEnabled) {
                int startPadding = activity.getResources().getDimensionPixelSize(R.dimen.services_pad_start);
                poiHolder.titleView.setPadding(startPadding, 0, startPadding, 0);
            }

            /**
             * Video icon, shown when the POI has a video URL
             */
            if (poiHolder.videoIcon != null) {
                // The icon shows only when the POI has a non-empty video URL. It is tinted with
                // textColor to match the title.
                poiHolder.videoIcon.setVisibility(
                        item.poi != null && item.poi.getVideoUrl() != null &&
                                !item.poi.getVideoUrl().isEmpty() ? View.VISIBLE : View.GONE);

                poiHolder.videoIcon.setOnClickListener(new VideoClickListener(poiHolder, item));

                Drawable unwrappedDrawable = ResourcesCompat.getDrawable(
                        activity.getResources(), R.drawable.ic_videocam_wrapper, null);
                Objects.requireNonNull(unwrappedDrawable);
                unwrappedDrawable = DrawableCompat.wrap(unwrappedDrawable);
                DrawableCompat.setTint(unwrappedDrawable, textColor);
                poiHolder.videoIcon.setImageDrawable(unwrappedDrawable);
            }

            // The id view shows "id-deviceId" only when a non-empty device id exists; for example
            // id 12 and device A3 give "12-A3". Otherwise it shows just the id.
            String idInfo = item.getId() + "-" + (item.poi != null ? item.poi.getDeviceId() : null);
            if (item.poi != null && item.poi.getDeviceId() != null && !item.poi.getDeviceId().isEmpty()){
                poiHolder.idView.setText(idInfo);
            }
            else {
                poiHolder.idView.setText(item.getId());
            }
            poiHolder.idView.setTag("Pos" + item.getId());

            // A local image is preferred when the POI has exactly three main photos and the
            // container's cityMediaUrls holds the third one as a key. The image name is then that
            // entry's prefix followed by the photo name.
            String imageName = null;
            if (AppData.getInstance().getContainer() != null
                    && item.poi != null
                    && item.poi.getMainPhotos() != null
                    && item.poi.getMainPhotos().length == 3
                    && AppData.getInstance().getContainer().cityMediaUrls != null) {
                String[] tokens = item.poi.getMainPhotos();
                String preCacheImage = tokens[2];
                if (AppData.getInstance().getContainer().cityMediaUrls.containsKey(preCacheImage)) {
                    imageName = AppData.getInstance().getContainer().cityMediaUrls.get(preCacheImage) + preCacheImage;
                }
            }

            if (imageName == null) {
                imageName = item.getMainImageUrl();
            }

            // Keep only the part starting at "city"
            if (imageName != null && imageName.contains("city")) {
                int index = imageName.indexOf("city");
                imageName = imageName.substring(index);
            }

            if (imageName != null && poiHolder.imageView != null) {
                // Compact mode asks AppData for the image and passes an empty drawable as
                // fallback. Online mode loads from a fixed base address plus the name through
                // Glide. Offline mode shows a gray background with the empty drawable.
                if (compactMode) {
                    Drawable empty = ResourcesCompat
                            .getDrawable(activity.getResources(), R.drawable.empty, null);

                    Drawable original =
                            AppData.getInstance().getImageByName(imageName, poiHolder.imageView, activity, empty, false);
                    if (original != null)
                        poiHolder.imageView.setImageDrawable(original);
                }
                else if (online) {
                    Glide
                            .with(activity)
                            .load("https://media.example/pub" + imageName)
                            .centerCrop()
                            .placeholder(R.drawable.spinner_frame_transparent)
                            .into(poiHolder.imageView);
                } else {
                    poiHolder.imageView.setBackgroundColor(
                            activity.getResources().getColor(R.color.color_light_gray_transparent));
                    poiHolder.imageView.setImageResource(R.drawable.empty);
                }
            }
            else if (poiHolder.imageView != null) {
                // Clearing Glide cancels any earlier request, so a late load cannot fill this
                // recycled view with another item's image.
                Glide.with(activity).clear(poiHolder.imageView);
                poiHolder.imageView.setImageResource(R.drawable.spinner_frame_transparent);
            }

            // The info button is hidden first and shown only when AppData has info text for this
            // image name.
            if (imageName != null && poiHolder.infoView != null) {
                poiHolder.infoView.setVisibility(View.GONE);
                String info = AppData.getInstance().getImageInfoByName(imageName);
                if (info != null) {
                    poiHolder.infoView.setVisibility(View.VISIBLE);
                    poiHolder.infoView.setOnClickListener(new ImageInfoClickListener(poiHolder, info));
                }
            }
        }
        catch (Exception e) {
            // Any failure while binding is logged and the holder is left as far as it got.
            Logger2.error("HotelInfoPoiStaticGridAdapterND",
                    "Exception!!!", e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Type 5 uses its own mosaic layout. Type 7, and any type other than 8 or 6 while offline
        // and not compact, uses the web mosaic layout. Everything else uses layoutId.
        View view = viewType == 5 ?
                        LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.poi_grid_item_mosaic_no_money_2, viewGroup, false)
                : viewType == 7
                || (viewType != 8 && viewType != 6 && !online && !compactMode) ?
                        LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.poi_grid_item_mosaic_web, viewGroup, false)

                : LayoutInflater.from(viewGroup.getContext()).inflate(layoutId, viewGroup, false);

        return new PoiViewHolder(view, viewType, layoutConfig);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
