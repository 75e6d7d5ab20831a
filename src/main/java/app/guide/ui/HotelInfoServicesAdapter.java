/*
 * Binds a list of hotel or city guide nodes into RecyclerView cards whose size, margins and
 * content depend on a column count taken from the chosen grid layout. getItemViewType picks a
 * holder kind from the node type, onCreateViewHolder inflates one layout and passes that kind to
 * the holder constructor, which sizes the card once, and onBindViewHolder fills the content again
 * for each position. Pictures come from preloaded drawables, from remote loading through Glide or
 * from AppData, chosen by hotel or city mode and by flags read from preferences in the
 * constructor. Taps are forwarded to the hosting context as a ViewTextCallback.
 */
package app.guide.ui;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.ObjectEstimation;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;
import com.cyrotia.mtg.model.hotel.IHotelNode;
import com.cyrotia.mtg.model.hotel.Node;

import app.prefs.AppPreferences;
import app.text.HtmlCleaner;
import logging.Logger2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * All holders share the shape settings kept here, so columnCount and layoutConfig.cellWidth must
 * be final before the first holder is created, because holder sizes are fixed at creation and not
 * recomputed on bind.
 */
public class HotelInfoServicesAdapter extends RecyclerView.Adapter {
    /**
     * Stored by reference, so the item count and view types follow the caller's list; the caller
     * must notify the adapter after changing it.
     */
    public final List<HotelInfoServicesActivity.ListItem> items;

    public final Activity activity;
    public final boolean hotelMode;

    /**
     * True when the "hotelsLoad" preference map holds the string "100" for the current hotel id;
     * in hotel mode it switches picture loading from Glide to AppData.getImageByName.
     */
    public boolean hotelsLoadEnabled;
    /**
     * Same rule as hotelsLoadEnabled, but read from the "citiesViewMode" map keyed by the
     * destination id, and used only when hotelMode is false.
     */
    public boolean citiesViewMode;

    /**
     * A holder is built once per view type by the constructor below and then rebound many times,
     * so onBindViewHolder must reset every visibility it can change, or a recycled card keeps
     * views from its previous item.
     */
    public class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * Explicit reference to the outer adapter, whose columnCount, displayMode and layoutConfig
         * the holder reads while sizing itself.
         */
        public final HotelInfoServicesAdapter adapter = HotelInfoServicesAdapter.this;
        public CardView card;
        public Node node;
        public final FrameLayout mainContent;
        public final FrameLayout newsFrame;
        public final FrameLayout webContainer;
        public final ImageView webAvailabilityIcon;
        public final ImageView feedbackIcon;
        public final ImageView pictureView;
        public final RelativeLayout noNetworkLayout;
        public final TextView titleText;
        public final TextView noNetworkText;
        public final TextView newsCountText;
        public final TextView infoText;
        public final TextView moreInfoText;
        /**
         * Set only for the offline view type (97); it makes updateWebAvailability show the
         * network-off icon and keeps the picture code from loading remotely.
         */
        public boolean offline;
        /**
         * Copied from the list item's unlocked flag on each bind; when true, onClick returns at
         * once and the card is made non-clickable.
         */
        public boolean interactive;

        /**
         * The view type decides the card size once. Example for type 99 with cellWidth 400: one
         * column gives 400 x 400; two columns give a height of 96, or 72 in portrait and 88 in
         * landscape when displayMode is 2; three columns give a height of 480 and a title height
         * of 160; four columns give 400; column count 0 gives 240.
         */
        public ServiceViewHolder(View view, int viewType) {
            super(view);
            card = view.findViewById(R.id.card_view_outer);
            webContainer = view.findViewById(R.id.web_container);
            titleText = view.findViewById(R.id.title);
            pictureView = view.findViewById(R.id.picture);
            infoText = view.findViewById(R.id.information);
            webAvailabilityIcon = view.findViewById(R.id.webAvailability);
            feedbackIcon = view.findViewById(R.id.feedback);
            newsFrame = view.findViewById(R.id.newsFL);
            newsCountText = view.findViewById(R.id.newNbrNewsText);
            mainContent = view.findViewById(R.id.mainContent);

            noNetworkText = view.findViewById(R.id.noNetworkItem);
            noNetworkLayout = view.findViewById(R.id.noNetworkItem_RL);
            moreInfoText = view.findViewById(R.id.hotelNewsMoreInfoLink_TV);

            if (viewType == 99) {
                card.getLayoutParams().width = (int) layoutConfig.cellWidth;

                switch (columnCount){
                    case 1:
                        card.getLayoutParams().height = (int) (layoutConfig.cellWidth);
                        break;
                    case 2: {
                        card.getLayoutParams().height = (int) (0.24f * layoutConfig.cellWidth);
                        if (displayMode == 2) {
                            if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                card.getLayoutParams().height = (int) (0.18f * layoutConfig.cellWidth);
                            } else {
                                card.getLayoutParams().height = (int) (0.22f * layoutConfig.cellWidth);
                            }
                        }
                        break;
                    }
                    case 3: {
                        card.getLayoutParams().height = (int) (1.2f * layoutConfig.cellWidth);
                        titleText.getLayoutParams().height = (int) (0.4f * layoutConfig.cellWidth);
                        break;
                    }
                    case 4:
                        card.getLayoutParams().height = (int) layoutConfig.cellWidth;
                        break;
                    default:
                        card.getLayoutParams().height = (int) (0.6f * layoutConfig.cellWidth);
                }
            } else if (viewType == 98){ //          WebViewHolder
                // Web header cards span the screen width less spacing. Example with 1080 px,
                // density 3 and gridSpacingPx 16: column count 0 gives 1048, one column gives 1086
                // (width plus 2 dp), and more than one column gives 1016.
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                int cardWidth = metrics.widthPixels - 2 * AGActionBarActivity.gridSpacingPx;
                if(columnCount == 1){
                    cardWidth = metrics.widthPixels + (int) (metrics.density * 2);
                }
                else if (columnCount > 1){
                    cardWidth = metrics.widthPixels - 2*(2 * AGActionBarActivity.gridSpacingPx);
                }
                FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(cardWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
                card.setLayoutParams(cardParams);
            } else if (viewType == 97){ //          offline item holder
                // Offline cards use the full width for one column, width minus four spacings for
                // more than one column, and width minus two spacings for column count 0.
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                int cardWidth = metrics.widthPixels;
                if(columnCount != 1){
                    if (columnCount > 1){
                        cardWidth = metrics.widthPixels - 2*(2 * AGActionBarActivity.gridSpacingPx);
                    } else {
                        cardWidth = metrics.widthPixels - 2 * AGActionBarActivity.gridSpacingPx;
                    }
                }
                FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(cardWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
                card.setLayoutParams(cardParams);
                offline = true;
            } else if (viewType == 96){ //          hotelNewsMoreInfoLink link holder
                // The more-info link card hides the normal content and becomes a transparent
                // full-width row that sends its own clicks to onClick.
                card.setBackgroundColor(AGApplication.instance.getResources().getColor(R.color.color_transparent));
                mainContent.setVisibility(View.GONE);
                FrameLayout.LayoutParams cardParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                card.setLayoutParams(cardParams);
                card.setClickable(true);
                card.setFocusable(true);
                card.setOnClickListener(this);
            } else if (viewType == 95){ //          empty auxiliary item holder
                // Empty trailing filler becomes a flat transparent spacer: height is half a
                // spacing for column count 0 and two spacings for more than one column; with one
                // column the inflated layout params stay unchanged.
                FrameLayout.LayoutParams cardParams;

                card.setBackgroundColor(AGApplication.instance.getResources().getColor(R.color.color_transparent));
                card.setRadius(0);
                mainContent.setVisibility(View.GONE);
                if(columnCount == 0){
                    cardParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AGActionBarActivity.gridSpacingPx/2);
                    card.setLayoutParams(cardParams);
                } else if (columnCount > 1){
                    cardParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, AGActionBarActivity.gridSpacingPx * 2);
                    card.setLayoutParams(cardParams);
                }
            }

            // On platform levels below Lollipop the corner radius is forced to 0 for every view
            // type.
            if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                card.setRadius(0);
            }
        }

        public final void updateWebAvailability(String href) {
            if((href.startsWith("https://")) || (href.startsWith("http://"))){
                if (!offline){
                    if (columnCount == 0) {
                        webAvailabilityIcon.setImageResource(R.drawable.web_available);
                    } else {
                        webAvailabilityIcon.setImageResource(R.drawable.link);
                    }
                } else {
                    // The offline icon is sized from the wa_height dimension: shift is 4 x
                    // waHeight, or 3 x waHeight when screenSizeClass is 1. Example: waHeight 10
                    // gives a 60 x 40 icon, centred horizontally. The new params stay on the icon
                    // for later binds of this holder.
                    int waHeight = activity.getResources().getDimensionPixelSize(R.dimen.wa_height);
                    webAvailabilityIcon.setImageResource(R.drawable.network_off);
                    int shift = 4 * waHeight;
                    if(AGActionBarActivity.screenSizeClass == 1){
                        shift = 3 * waHeight;
                    }
                    FrameLayout.LayoutParams params =
                            new FrameLayout.LayoutParams((int) (1.5f * shift), shift);
                    params.gravity = Gravity.CENTER_HORIZONTAL;
                    webAvailabilityIcon.setLayoutParams(params);
                }
                webAvailabilityIcon.setVisibility(View.VISIBLE);
            } else {
                webAvailabilityIcon.setVisibility(View.GONE);
            }
        }

        /**
         * Only card clicks registered for non-interactive items and more-info link cards reach
         * here. The view's context must implement ViewTextCallback, because it is cast without a
         * check.
         */
        @Override
        public void onClick(View v) {
            if (interactive){
                return;
            }
            // The more-info link is recoloured violet to mark it as visited before the chosen node
            // id is passed on.
            if (node != null && node.getId() != null && node.getId().equals("hotelNewsMoreInfoLink")){
                if(moreInfoText != null) {
                    moreInfoText.setTextColor(activity.getResources().getColor(R.color.color_violet));
                    moreInfoText.invalidate();
                }
            }
            ((ViewTextCallback) v.getContext()).onValueChosen(v, node.getId());
        }
    }

    /**
     * Shared with the caller; the constructor can overwrite cellWidth, so the caller sees the
     * value the holders use.
     */
    public final AGActionBarActivity.GridMetrics layoutConfig;

    /**
     * A value of 0 is replaced with the mosaic layout the first time a holder is created.
     */
    public int layoutResId;

    /**
     * 1 to 4 for the four first-page grid layouts and 0 for any other layout; most of the sizing
     * and margin branches depend on it.
     */
    public int columnCount;

    /**
     * A value of 2 selects the shorter two-column cards and the plain 24-size titles.
     */
    public final int displayMode;
    public final int backgroundColor;
    public final int textColor;
    public final boolean showNoNetworkText;
    public final String moreInfoUrl;
    /**
     * Drawables keyed by node id; they take priority over any URL lookup when a node has an image.
     */
    public final Map<String, Drawable> imageDrawables;
    /**
     * A single view shared by all header cards; it is added to a container only while that
     * container is empty, because a view can have only one parent.
     */
    public final WebView webView;



    public HotelInfoServicesAdapter(Activity activity,
                                    List<HotelInfoServicesActivity.ListItem> resultList,
                                    WebView webView,
                                    Map<String, Drawable> imageDrawableMap,
                                    AGActionBarActivity.GridMetrics layoutConfig,
                                    int layout_resid,
                                    int displayMode,
                                    String moreInfoUrl,
                                    int backgroundColor,
                                    int textColor,
                                    boolean showNoNetworkText,
                                    boolean hotelMode) {
        this.items = resultList;
        this.activity = activity;
        this.webView = webView;
        this.imageDrawables = imageDrawableMap;
        this.layoutConfig = layoutConfig;
        this.layoutResId = layout_resid;
        this.displayMode = displayMode;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.showNoNetworkText = showNoNetworkText;
        this.moreInfoUrl = moreInfoUrl;

        this.hotelMode = hotelMode;

        hotelsLoadEnabled = false;
        // Without a stored hotel id, hotelsLoadEnabled stays false and hotel pictures load through
        // Glide.
        String hotelId = AppPreferences.instance.getHotelId();

        if (hotelId != null) {
            final HashMap<String, String> hotelsLoadMap = (HashMap) AppPreferences.instance.getJsonMap("hotelsLoad");
            if (hotelsLoadMap.get(hotelId) != null
                    && hotelsLoadMap.get(hotelId).equals("100")) {
                hotelsLoadEnabled = true;
            }
        }

        citiesViewMode = false;

        String cityId = AppPreferences.instance.getDestinationIdOrEmpty();
        final HashMap<String, String> citiesMap = (HashMap) AppPreferences.instance.getJsonMap("citiesViewMode");
        if (citiesMap.get(cityId) != null && citiesMap.get(cityId).equals("100")) {
            citiesViewMode = true;
        }


        // The column count is found by comparing the layout id with four known grid layouts; any
        // other id leaves 0, which the bind code treats as the single-list style with spacing
        // margins.
        columnCount = 0;
        if (layout_resid == R.layout.grid_item_first_page_p_1) {
            columnCount = 1;
        } else if (layout_resid == R.layout.grid_item_first_page_p_2) {
            columnCount = 2;
        } else if (layout_resid == R.layout.grid_item_first_page_p_3) {
            columnCount = 3;
        } else if (layout_resid == R.layout.grid_item_first_page_p_4) {
            columnCount = 4;
        }

        // For the one-column layout the shared cellWidth is recomputed from the screen width and
        // layoutConfig's own column count, less 2 dp gaps. Example: 1080 px, density 3 and
        // layoutConfig.columnCount 2 give (1080 - 6) / 2 = 537.
        if(columnCount == 1){
            layoutConfig.cellWidth = ((float) AGActionBarActivity.displayMetrics.widthPixels - (layoutConfig.columnCount - 1) * (int) (2 * AGActionBarActivity.displayMetrics.density)) / layoutConfig.columnCount;
        }
    }

    /**
     * Dispatches on node type in the same order as getItemViewType: header, more-info link,
     * offline item, then normal and filler items. Only the last branch sets the picture, title,
     * link icon, news badge and feedback icon.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast succeeds for every holder because onCreateViewHolder always creates
        // ServiceViewHolder.
        ServiceViewHolder viewHolder = null;
        viewHolder = (ServiceViewHolder) holder;

        HotelInfoServicesActivity.ListItem listItem = items.get(position);

        viewHolder.node = listItem.node;

        //      reset card holder from prev holders

        viewHolder.pictureView.setImageResource(0);
        // A recycled holder may still show the previous item's resource, drawable or URI, so all
        // three are cleared before the new picture is chosen.
        viewHolder.pictureView.setImageDrawable(null);
        viewHolder.pictureView.setImageURI(null);

        // These are the same params the constructor gave the card, so margin changes here act on
        // the next layout pass.
        ViewGroup.LayoutParams layoutParams = viewHolder.card.getLayoutParams();

        // Base margins by column count: column count 0 gets half a spacing on each side and a full
        // spacing on top; one column gets 2 dp on top and right, with the left margin unchanged.
        if(columnCount == 0){
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams =
                        (ViewGroup.MarginLayoutParams) layoutParams;
                int margin = AGActionBarActivity.gridSpacingPx / 2;
                marginLayoutParams.leftMargin = margin;
                marginLayoutParams.topMargin = AGActionBarActivity.gridSpacingPx;
                marginLayoutParams.rightMargin = margin;
            }
        } else if(columnCount == 1){
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams marginLayoutParams =
                        (ViewGroup.MarginLayoutParams) layoutParams;
                int margin = (int) (2 * AGActionBarActivity.displayMetrics.density);
                marginLayoutParams.topMargin = margin;
                marginLayoutParams.rightMargin = margin;
            }
        }



        //  ****************************************

        final LinearLayout shadowLL2 = viewHolder.itemView.findViewById(R.id.shadow_LL_2);

        // Header nodes show only the shared WebView; the card's other content is hidden.
        if (viewHolder.node.getType() != null && viewHolder.node.getType().equals("header")) { //            WebViewHolder
            viewHolder.mainContent.setVisibility(View.GONE);
            viewHolder.noNetworkLayout.setVisibility(View.GONE);
            viewHolder.moreInfoText.setVisibility(View.GONE);

            if (webView != null) {
                viewHolder.webContainer.setVisibility(View.VISIBLE);
                if (viewHolder.webContainer.getChildCount() == 0) {
                    viewHolder.webContainer.addView(webView);
                }

                // Margins use a factor of 1 for column count 0 and 2 for more than one column,
                // multiplied before halving. Example with gridSpacingPx 16: factor 1 gives sides 8
                // and top 16, factor 2 gives sides 16 and top 32. One column keeps the margins set
                // above.
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    if(columnCount!=1){
                        int factor = 1;
                        if(columnCount > 1){
                            factor = 2;
                        }
                        ViewGroup.MarginLayoutParams marginLayoutParams =
                                (ViewGroup.MarginLayoutParams) layoutParams;
                        int margin = factor * AGActionBarActivity.gridSpacingPx / 2;
                        marginLayoutParams.leftMargin = margin;
                        marginLayoutParams.topMargin = factor * AGActionBarActivity.gridSpacingPx;
                        marginLayoutParams.rightMargin = margin;
                    }
                }
            } else {
                // A header with no WebView gets the default view type, and its container is
                // hidden.
                viewHolder.webContainer.setVisibility(View.GONE);
            }
        } else if (viewHolder.node.getType() != null && viewHolder.node.getType().equals("hotelNewsMoreInfoLink")
                && moreInfoUrl != null && !moreInfoUrl.isEmpty()) {
            //             hotelNewsMoreInfoLink link holder

            viewHolder.mainContent.setVisibility(View.GONE);
            // Only the link text stays visible; the shown text is the URL followed by three dots,
            // so "abc" becomes "abc...".
            viewHolder.noNetworkLayout.setVisibility(View.GONE);
            viewHolder.webContainer.setVisibility(View.GONE);

            viewHolder.moreInfoText.setVisibility(View.VISIBLE);

            String shortMoreInfoUrl = moreInfoUrl + "...";

            viewHolder.moreInfoText.setText(shortMoreInfoUrl);

        } else if (viewHolder.node.getType() != null && viewHolder.node.getType().equals("noNetworkItem")) {
            //             offline item holder

            viewHolder.noNetworkLayout.setVisibility(View.VISIBLE);

            // The offline card keeps only its message layout visible and uses the same
            // factor-based margins as the header.
            viewHolder.mainContent.setVisibility(View.GONE);
            viewHolder.webContainer.setVisibility(View.GONE);
            viewHolder.moreInfoText.setVisibility(View.GONE);

            if(layoutParams instanceof ViewGroup.MarginLayoutParams){
                if(columnCount != 1){
                    int factor = 1;
                    if(columnCount > 1){
                        factor = 2;
                    }
                    ViewGroup.MarginLayoutParams marginLayoutParams =
                            (ViewGroup.MarginLayoutParams) layoutParams;
                    int margin = factor * AGActionBarActivity.gridSpacingPx / 2;
                    marginLayoutParams.leftMargin = margin;
                    marginLayoutParams.topMargin = factor * AGActionBarActivity.gridSpacingPx;
                    marginLayoutParams.rightMargin = margin;
                }
            }

            // The no-internet text is set first, and the shadow is applied whatever the flag says.
            viewHolder.noNetworkText.setText(activity.getResources().getString(R.string.no_internet));
            viewHolder.noNetworkText.setShadowLayer(10.0f, 5.0f, 5.0f, activity.getResources().getColor(R.color.color_black));

            // When showNoNetworkText is false the no-internet text stays and binding ends here;
            // otherwise it is replaced by the network-unavailable text.
            if (!showNoNetworkText) {
                return;
            }

            viewHolder.noNetworkText.setText(activity.getResources().getString(R.string.network_unavailable));
        } else {

            // empty auxiliary items skip the card setup below
            if (viewHolder.node.getType() == null || !viewHolder.node.getType().equals("emptyAuxiliaryItem")) {

                // Normal cards show the main content and hide the other three containers, because
                // the holder may have been used for a different node type before.
                viewHolder.mainContent.setVisibility(View.VISIBLE);
                viewHolder.noNetworkLayout.setVisibility(View.GONE);
                viewHolder.webContainer.setVisibility(View.GONE);
                viewHolder.moreInfoText.setVisibility(View.GONE);

                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    if(columnCount != 1){
                        int factor = 1;
                        if(columnCount > 1){
                            factor = 2;
                        }
                        ViewGroup.MarginLayoutParams marginLayoutParams =
                                (ViewGroup.MarginLayoutParams) layoutParams;
                        int margin = factor * AGActionBarActivity.gridSpacingPx / 2;
                        marginLayoutParams.leftMargin = margin;
                        marginLayoutParams.topMargin = factor * AGActionBarActivity.gridSpacingPx;
                        marginLayoutParams.rightMargin = margin;
                    }
                }


                // A locked item (unlocked false) gets a ripple foreground and a click listener; an
                // unlocked item is made non-clickable, so taps do nothing.
                viewHolder.interactive = listItem.unlocked;
                // The shadow views are optional in the inflated layout and are looked up on every
                // bind, so each use is null-checked.
                final LinearLayout shadowLL = viewHolder.itemView.findViewById(R.id.shadow_LL);
                ImageView shadowIV = viewHolder.itemView.findViewById(R.id.shadow_IV);
                if (viewHolder.interactive) {
                    // nothing happens on tap
                    viewHolder.card.setClickable(false);
                    viewHolder.card.setFocusable(false);
                } else {
                    // set highlight for the card
                    viewHolder.card.setForeground(activity.getResources().getDrawable(R.drawable.ripple_effect_4));
                    viewHolder.card.setClickable(true);
                    viewHolder.card.setFocusable(true);
                    viewHolder.card.setOnClickListener(viewHolder);
                }

                // The two shadow styles exclude each other: interactive items show shadow_LL and
                // shadow_IV and hide shadow_LL2, and other items do the reverse.
                if (viewHolder.interactive) {
                    if (shadowLL != null) {
                        shadowLL.setVisibility(View.VISIBLE);
                    }
                    if (shadowIV != null) {
                        shadowIV.setVisibility(View.VISIBLE);
                    }
                    if (shadowLL2 != null){
                        shadowLL2.setVisibility(View.GONE);
                    }
                } else {
                    if (shadowLL != null) {
                        shadowLL.setVisibility(View.GONE);
                    }
                    if (shadowIV != null) {
                        shadowIV.setVisibility(View.GONE);
                    }
                    if (shadowLL2 != null){
                        shadowLL2.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Requested after the margin changes so they take effect; filler items reach this line
            // too.
            viewHolder.card.requestLayout();

            //          set picture

            AppDataContainer appDataContainer = AppData.getInstance().getContainer();

            // Only the "show_on_map" node gets its picture name from the hotel info document; for
            // every other node this stays null and the node-image branch below decides.
            String nodePictureName = null;

            if (appDataContainer != null
                    && viewHolder.node.getId() != null && viewHolder.node.getId().equals("show_on_map")) { // processing "show on map"
                nodePictureName = appDataContainer.hotelInfoDoc.mapNodeImage;
            }

            String pictureUrl = null;

            // The URL is the hotel media base for the name followed by the name itself; with no
            // base entry it stays null.
            if (nodePictureName != null && !nodePictureName.isEmpty()
                    && appDataContainer.hotelMediaUrls != null && appDataContainer.hotelMediaUrls.containsKey(nodePictureName)) {
                pictureUrl = appDataContainer.hotelMediaUrls.get(nodePictureName) + nodePictureName;
            }

            if (pictureUrl != null) {
                // The empty drawable is passed to AppData as a fallback; if no drawable is
                // returned, the node's own resource id is used, and 0 means the empty picture.
                Drawable emptyDrawable = activity.getResources().getDrawable(R.drawable.empty);
                Drawable pictureDrawable = AppData.getInstance().getImageByName(pictureUrl, viewHolder.pictureView, activity, emptyDrawable, false);
                if (pictureDrawable != null) {
                    viewHolder.pictureView.setImageDrawable(pictureDrawable);
                } else {
                    int pictureId = viewHolder.node.getImageId();
                    if(pictureId == 0){
                        viewHolder.pictureView.setImageResource(R.drawable.empty);
                    } else {

                        viewHolder.pictureView.setImageResource(pictureId);
                    }
                }
            } else if (AppData.getInstance().checkNodeImage(viewHolder.node)
                    || (AppData.getInstance().checkNodeMainImage(viewHolder.node) && imageDrawables != null)) {

                // A preloaded drawable for this node id wins; the URL path runs only when none is
                // found.
                Drawable pictureDrawable = null;

                if (imageDrawables != null
                        && imageDrawables.get(viewHolder.node.getId()) != null) {
                    pictureDrawable = imageDrawables.get(viewHolder.node.getId());
                    if (pictureDrawable != null) {
                        viewHolder.pictureView.setImageDrawable(pictureDrawable);
                    }
                }

                if (pictureDrawable == null) {
                    // The media name is element 2 of the main images, or of the first entry of the
                    // image list; an empty list or a short array throws, and the exception is
                    // logged while pictureUrl stays null.
                    try {
                        String nodeMediaName = null;
                        if (appDataContainer != null) {
                            if (viewHolder.node.getMainImages() != null) {
                                nodeMediaName = (viewHolder.node.getMainImages()[2] != null) ?
                                        (viewHolder.node.getMainImages()[2]) : null;
                            } else {
                                String[] images = viewHolder.node.getImages().get(0);
                                nodeMediaName = images[2];
                            }
                            // The base URL comes from hotelMediaUrls in hotel mode and from
                            // cityMediaUrls otherwise; a missing entry leaves pictureUrl null.
                            if (hotelMode) {
                                if (appDataContainer.hotelMediaUrls != null && appDataContainer.hotelMediaUrls.containsKey(nodeMediaName)) {
                                    pictureUrl = appDataContainer.hotelMediaUrls.get(nodeMediaName) + nodeMediaName;
                                }
                            } else {
                                if (appDataContainer.cityMediaUrls != null && appDataContainer.cityMediaUrls.containsKey(nodeMediaName)) {
                                    pictureUrl = appDataContainer.cityMediaUrls.get(nodeMediaName) + nodeMediaName;
                                }
                            }
                        }

                    } catch (Exception e) {
                        Logger2.error("HotelInfoRecyclerServicesAdapterFirstPage", "Exception!!!", e);
                    }

                    if (pictureUrl != null) {
                        // In hotel mode hotelsLoadEnabled, and in city mode citiesViewMode,
                        // decides the source: when the flag is false the picture loads remotely
                        // through Glide, centre-cropped, with a spinner placeholder; when it is
                        // true AppData.getImageByName supplies it, and a null result leaves the
                        // picture empty.
                        if(hotelMode) {
                            if (!hotelsLoadEnabled) {
                                // Offline holders never start a remote load; they show the empty
                                // picture on a light gray background.
                                if(!viewHolder.offline) {
                                    ((RequestBuilder) ((RequestBuilder) Glide.with(activity)
                                            .load("https://media.example/pub" + pictureUrl)
                                            .centerCrop())
                                            .placeholder(R.drawable.spinner_frame_transparent))
                                            .into(viewHolder.pictureView);
                                } else {
                                    viewHolder.pictureView.setBackgroundColor(activity.getResources().getColor(R.color.color_light_gray_transparent));
                                    viewHolder.pictureView.setImageResource(R.drawable.empty);
                                }
                            } else {
                                Drawable emptyDrawable = activity.getResources().getDrawable(R.drawable.empty);
                                Drawable pDrawable = AppData.getInstance().getImageByName(pictureUrl, viewHolder.pictureView, activity, emptyDrawable, false);
                                if (pDrawable != null) {
                                    viewHolder.pictureView.setImageDrawable(pDrawable);
                                }
                            }
                        } else {
                            if(!citiesViewMode) {
                                if (!viewHolder.offline) {
                                    ((RequestBuilder) ((RequestBuilder) Glide.with(activity)
                                            .load("https://media.example/pub" + pictureUrl)
                                            .centerCrop())
                                            .placeholder(R.drawable.spinner_frame_transparent))
                                            .into(viewHolder.pictureView);
                                } else {
                                    viewHolder.pictureView.setBackgroundColor(activity.getResources().getColor(R.color.color_light_gray_transparent));
                                    viewHolder.pictureView.setImageResource(R.drawable.empty);
                                }
                            } else {
                                Drawable emptyDrawable = activity.getResources().getDrawable(R.drawable.empty);
                                Drawable pDrawable = AppData.getInstance().getImageByName(pictureUrl, viewHolder.pictureView, activity, emptyDrawable, false);
                                if (pDrawable != null) {
                                    viewHolder.pictureView.setImageDrawable(pDrawable);
                                }
                            }
                        }
                    } else {
                        // Without a URL the spinner frame is shown as a static image.
                        viewHolder.pictureView.setImageResource(R.drawable.spinner_frame_transparent);
                    }
                }

                // The info text is hidden first and shown only when AppData has info for the URL;
                // when the picture came from the preloaded map, pictureUrl is null here.
                if (viewHolder.infoText != null) {
                    viewHolder.infoText.setVisibility(View.GONE);
                    String imgInfo = AppData.getInstance().getImageInfoByName(pictureUrl);
                    if (imgInfo != null) {
                        viewHolder.infoText.setVisibility(View.VISIBLE);
                        viewHolder.infoText.setOnClickListener(new LinkClickListener(viewHolder, imgInfo));
                    }
                }
            } else { // if no image specified
                // With no image data, the node's resource id is used, and 0 falls back to the
                // empty picture.
                int pictureId = viewHolder.node.getImageId();
                if (pictureId == 0) {
                    viewHolder.pictureView.setImageResource(R.drawable.empty);
                } else {
                    viewHolder.pictureView.setImageResource(pictureId);
                }
            }
            viewHolder.pictureView.setVisibility(View.VISIBLE);

            //          **** end setting pic

            viewHolder.titleText.setText(viewHolder.node.getName());
            // The title is set from the node name first, then replaced by the where_we_are string
            // for the map node.
            if (viewHolder.node.getId() != null && viewHolder.node.getId().equals("show_on_map")) {
                viewHolder.titleText.setText(activity.getResources().getString(R.string.where_we_are));
            }
            viewHolder.titleText.setTextColor(textColor);

            // displayMode 2 makes titles plain and 24 scaled pixels; other modes keep the layout's
            // text style.
            if(displayMode == 2){
                viewHolder.titleText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                viewHolder.titleText.setTextSize(24);
            }

            // The background colour goes to the translucent shadow_LL2 layer at alpha 0.4 for one
            // and four columns, and behind the title for column counts 0, 2 and 3.
            switch (columnCount){
                case 1:
                case 4:
                    if(shadowLL2!= null){
                        shadowLL2.setBackgroundColor(backgroundColor);
                        shadowLL2.setAlpha(0.4f);
                    }
                    break;
                case 0:
                case 2:
                case 3: {
                    viewHolder.titleText.setBackgroundColor(backgroundColor);
                    break;
                }
                default:
                    break;
            }

            //          whether web link is available

            if (viewHolder.node.getType() != null && viewHolder.node.getType().equals(IHotelNode.NODE_TYPE.LINK.name())){
                // For links with an activity, only HREF links with an href and no mgc_href can
                // show the icon; a "weather" param set to anything other than "false" hides it.
                if (viewHolder.node.getLink() != null && viewHolder.node.getLink().getActivity() != null){
                    if (viewHolder.node.getLink().getActivity().equals("HREF")){
                        if (viewHolder.node.getLink().getParams() != null
                                && viewHolder.node.getLink().getParams().get("href") != null
                                && viewHolder.node.getLink().getParams().get("mgc_href") == null){

                            boolean cancel = false;
                            if (viewHolder.node.getLink().getParams().get("weather") != null
                                    && !viewHolder.node.getLink().getParams().get("weather").equals("false")){
                                cancel = true;
                            }

                            if(cancel){
                                viewHolder.webAvailabilityIcon.setVisibility(View.GONE);
                            } else {
                                // The href is cleaned with HtmlCleaner before the scheme check;
                                // any exception hides the icon instead of failing the bind.
                                try {
                                    String hrefString = viewHolder.node.getLink().getParams().get("href").toString();

                                    hrefString = HtmlCleaner.clean(hrefString);
                                    viewHolder.updateWebAvailability(hrefString);
                                } catch (Exception e) {
                                    viewHolder.webAvailabilityIcon.setVisibility(View.GONE);
                                }
                            }
                        } else {
                            viewHolder.webAvailabilityIcon.setVisibility(View.GONE);
                        }
                    } else {
                        viewHolder.webAvailabilityIcon.setVisibility(View.GONE);
                    }

                } else {
                    // Links without an activity fall back to the node's own href map, following
                    // the same cleaning and scheme rule.
                    Map<String, Object> hrefItem = viewHolder.node.getHref();
                    if (hrefItem != null && hrefItem.get("href")!= null){
                        String hrefString = hrefItem.get("href").toString();
                        hrefString = HtmlCleaner.clean(hrefString);
                        viewHolder.updateWebAvailability(hrefString);
                    } else {
                        viewHolder.webAvailabilityIcon.setVisibility(View.GONE);
                    }
                }
            } else {
                viewHolder.webAvailabilityIcon.setVisibility(View.GONE);
            }




            //  ***************

            if(viewHolder.node.getType() != null && viewHolder.node.getType().equals(IHotelNode.NODE_TYPE.NEWS.name())) {

                // The unread count is the number of news ids missing from the last-read set.
                // Example: 5 news ids with 3 read shows "2"; 0 hides the badge frame.
                Set<String> lastReadIds = AppData.getInstance().getLastReadNews();
                int unreadNewsNbr = 0;
                for(final String nodeId: AppData.getInstance().getAllNewsNodesIds()){
                    if(!lastReadIds.contains(nodeId)){
                        unreadNewsNbr += 1;
                    }
                }

                if(unreadNewsNbr > 0) {
                    viewHolder.newsFrame.setVisibility(View.VISIBLE);
                    String newText = unreadNewsNbr+"";
                    viewHolder.newsCountText.setText(newText);
                } else {
                    viewHolder.newsFrame.setVisibility(View.GONE);
                }

            }  else  {
                viewHolder.newsFrame.setVisibility(View.GONE);
            }






            //  **********  estimation feature

            if (viewHolder.node.getType() != null && viewHolder.node.getType().equals(IHotelNode.NODE_TYPE.FEEDBACK.name())
            && UserDb.getInstance(activity) != null) {

                // The current hotel counts as rated once any stored answer is non-null, non-empty
                // and not "0"; the loop stops at the first such answer. Rated shows the green
                // check, otherwise the question icon.
                boolean rated = false;

                ObjectEstimation userEstimation = null;
                userEstimation = UserDb.getInstance(activity).getObjectEstimation(AppPreferences.instance.getHotelId());

                if (userEstimation != null && userEstimation.getEstimations() != null
                        && !userEstimation.getEstimations().isEmpty()) {

                    for(final String questionId: userEstimation.getEstimations().keySet()) {
                        String score = userEstimation.getEstimations().get(questionId);
                        if(score == null || score.isEmpty() || score.equals("0")){
                            continue;
                        }
                        rated = true;
                        break;
                    }
                }
                viewHolder.feedbackIcon.setImageResource(rated ? R.drawable.check_green_small : R.drawable.question3);
                viewHolder.feedbackIcon.setVisibility(View.VISIBLE);

            } else {
                viewHolder.feedbackIcon.setVisibility(View.GONE);
            }

            //  **********  end   estimation feature
        }
    }


    /**
     * Every view type inflates the same layout; only the view type passed to the holder sets the
     * size and behaviour that differ.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (layoutResId == 0) {
            layoutResId = R.layout.poi_grid_item_mosaic;
        }

        // Inflated against the parent without attaching, because RecyclerView attaches the view
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutResId, parent, false);
        return new ServiceViewHolder(view, viewType);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Checks run in a fixed order and the first match wins. The web header needs a non-null
     * WebView, the link needs a URL that is not blank after trimming, and filler becomes type 95
     * only in the last position. Example: an emptyAuxiliaryItem at position 3 of 5 gets 99, as do
     * nodes with a null type.
     */
    @Override
    public int getItemViewType(int position) {
        String type = items.get(position).node.getType();

        if(type != null) {
            if (webView != null
                    && type.equals("header")
            ) { //            WebViewHolder
                return 98;
            }
            //            hotelNewsMoreInfoLink link holder
            if (moreInfoUrl != null && !moreInfoUrl.trim().isEmpty()
                    && type.equals("hotelNewsMoreInfoLink")
            ) {
                return 96;
            }
            if (type.equals("noNetworkItem")) { //          offline item holder
                return 97;
            }
            if (position == items.size() - 1
                    && type.equals("emptyAuxiliaryItem")) { //          empty auxiliary item holder
                return 95;
            }
        }
        return 99;
    }
}
