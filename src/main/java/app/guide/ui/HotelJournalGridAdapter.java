/*
 * RecyclerView adapter that shows a list of PoiItem entries as cards in a grid for a journal.
 * getItemViewType returns each item's type code, onCreateViewHolder inflates the same layoutId for
 * every type, and the JournalViewHolder constructor sets up one of two cells. Items of type 2 in
 * comments mode get a full-width text cell; every other item gets a picture cell sized from
 * gridLayout.cellWidth. onBindViewHolder passes each position to bindPoi, which sets card margins
 * by row and by the class of the hosting activity, fills the texts and picks an image from the
 * item's URLs or a fallback icon. The holder constructor reads the adapter fields hideMenu,
 * isHotelInfoComments, gridLayout, paddingScale and activity, so these must be set before any
 * holder is created, and the adapter constructor sets them.
 */
package app.guide.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.guide.PoiItem;
import app.settings.AppState;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOICommentsGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIGridActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;

import logging.Logger2;

import java.io.File;
import java.util.List;

public class HotelJournalGridAdapter extends RecyclerView.Adapter {

    /** Pois the adapter works on. */
    public List<PoiItem> pois;

    /** Flag whether certain menu buttons should not be visible. */
    public boolean hideMenu;

    /** The activity which uses this adapter. */
    public Activity activity;

    /** The scaling factor for padding values. */
    public float paddingScale;

    /** The display metrics of the app. */
    public DisplayMetrics dm;

    /** The background color for the poi title. */
    public int titleBackgroundColor;

    /** The text color for the poi title. */
    public int titleTextColor;

    /**
     * Supplies cellWidth, which sizes the picture and title of each cell, and columnCount, which
     * bindPoi uses to find the first and last rows.
     */
    public AGActionBarActivity.GridMetrics gridLayout;

    /**
     * Layout resource inflated for every view type; the holder constructor then looks up the views
     * that its type needs.
     */
    public int layoutId;

    /**
     * Embedded in each cell's group text as "journal_" + journalId + "_" + date + "_" + deviceId.
     */
    public String journalId;

    /**
     * When 1, titles longer than 20 characters are shrunk to 16sp and shorter ones get back their
     * original pixel size; any other value leaves the size as it is.
     */
    public int titleTextMode;

    /**
     * Together with type code 2, selects the text cell; it also chooses which margin rules bindPoi
     * applies for the hosting activity.
     */
    public boolean isHotelInfoComments = false;


    /**
     * Inner class which represents a ViewHolder instance for our RecyclerView.
     */
    public class JournalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public CardView cv;

        public TextView titleText;
        public TextView infoText;
        public TextView idText;
        public TextView positionText;
        public TextView groupText;
        public ImageView pictureView;
        public ImageView menuView;
        public PoiItem item;
        /**
         * Title size captured when the holder is built, so a recycled holder that was shrunk for a
         * long title can be restored for a short one.
         */
        private float titleTextSizePx;

        /**
         * viewType is the item's type code, passed in from getItemViewType through
         * onCreateViewHolder.
         */
        public JournalViewHolder(View itemView, int viewType) {
            super(itemView);
            cv = (CardView) itemView.findViewById(R.id.card_view_outer);
            // A type 2 item outside comments mode falls through to the picture cell below.
            boolean isTextItem = viewType == 2;
            if (isTextItem && isHotelInfoComments) {
                // Text cell: the info text is shown, the picture part is hidden, and the card
                // spans the full width with no background, corner radius or shadow. No click
                // listener is set, so text cells do not report clicks.
                infoText = (TextView) itemView.findViewById(R.id.infoItem);
                infoText.setVisibility(View.VISIBLE);
                RelativeLayout cellPoiRelative = (RelativeLayout) itemView.findViewById(R.id.cellPoiRelative);
                if (cellPoiRelative != null) {
                    cellPoiRelative.setVisibility(View.GONE);
                }
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                cv.setLayoutParams(params);

                cv.setCardBackgroundColor(activity.getResources().getColor(android.R.color.transparent));
                cv.setRadius(0);
                cv.setCardElevation(0);

            }
            else {
                // Picture cell: every view that bindPoi fills later is looked up here, so they
                // must all exist in the layout for non-text types.
                titleText = (TextView) itemView.findViewById(com.cyrotia.audioguide.nuremberg.R.id.title);
                titleTextSizePx = titleText.getTextSize();
                idText = (TextView) itemView.findViewById(R.id.poiId);
                positionText = (TextView) itemView.findViewById(R.id.positionNbr);
                groupText = (TextView) itemView.findViewById(R.id.groupId);
                pictureView = (ImageView) itemView.findViewById(com.cyrotia.audioguide.nuremberg.R.id.picture);
                menuView = (ImageView) itemView.findViewById(R.id.poi_grid_item_menu);
                if (menuView != null) {

                    menuView.setImageResource(R.drawable.menu_grid_128_blue);

                    // The menu icon is shown or hidden once, when the holder is created, so a
                    // later change to hideMenu does not affect existing holders.
                    if (hideMenu) {
                        menuView.setVisibility(View.GONE);
                    }
                    else {
                        menuView.setVisibility(View.VISIBLE);
                    }
                }


                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                cv.setLayoutParams(params);

                // Only picture cells are clickable; the holder itself handles the click.
                cv.setOnClickListener(this);

                final View cperView = itemView.findViewById(com.cyrotia.audioguide.nuremberg.R.id.cellPoi);
                // Multiplying by 0 always gives 0, so the cell gets no padding whatever
                // paddingScale is.
                int padding = (int) (paddingScale * 0);
                cperView.setPadding(padding, padding, padding, padding);
                // The picture is half the cell width high and the title 18 percent of it; for
                // cellWidth 300 the picture is 300x150 and the title 300x54.
                int width = (int) gridLayout.cellWidth;
                pictureView.getLayoutParams().width = width;
                titleText.getLayoutParams().width = width;
                pictureView.getLayoutParams().height = (int) (0.5 * width);
                titleText.getLayoutParams().height = (int) (0.18 * width);
                titleText.setBackgroundColor(titleBackgroundColor);
                titleText.setTextColor(titleTextColor);
                // Before Lollipop the card's corners and shadow are removed.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    cv.setRadius(0);
                    cv.setCardElevation(0);
                }
            }
        }

        /**
         * The view's context must implement ViewTextCallback, and item must already have been set
         * by bindPoi.
         */
        public void onClick(View view) {

            // tell the listener that user has chosen a poi
            ((ViewTextCallback) view.getContext()).onValueChosen(view, this.item.getId());
        }

    }

    /**
     * Constructor for this adapter.
     *
     * @param activity               - the activity which uses this adapter
     * @param pois                   - the pois to display in the list
     * @param hideMenu               - flag, if certain menu buttons should be hidden
     * @param titleTextColor         - the text color for the poi title
     * @param titleBackgroundColor   - the background color for the poi title
     * @param gridLayout             the grid layout parameters
     */
    public HotelJournalGridAdapter(Activity activity, List<PoiItem> pois,
                            boolean hideMenu, float paddingScale,
                            int titleTextColor, int titleBackgroundColor,
                            AGActionBarActivity.GridMetrics gridLayout, int layoutId,
                            String journalId, int titleTextMode, boolean isHotelInfoComments) {

        this.pois = pois;
        this.hideMenu = hideMenu;
        this.activity = activity;
        this.paddingScale = paddingScale;
        this.titleBackgroundColor = titleBackgroundColor;
        this.titleTextColor = titleTextColor;
        this.gridLayout = gridLayout;
        this.layoutId = layoutId;
        this.journalId = journalId;
        this.titleTextMode = titleTextMode;
        // Display metrics are read once; bindPoi uses their density to convert dp values into
        // pixel margins.
        dm = activity.getResources().getDisplayMetrics();
        this.isHotelInfoComments = isHotelInfoComments;
    }

    @Override
    public int getItemCount() {
        // pois must not be null; each entry is one cell.
        return pois.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {
        // The cast holds because onCreateViewHolder only ever creates JournalViewHolder instances.
        JournalViewHolder poiViewHolder = (JournalViewHolder) holder;
        PoiItem item = pois.get(pos);
        bindPoi(item, poiViewHolder, pos, this.activity);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int typePosition) {
        // The view is not attached to parent here; RecyclerView adds it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new JournalViewHolder(view,typePosition);
    }


    /**
     * Sets margins, texts and the image for one cell. Any exception is logged and swallowed, which
     * can leave the cell only partly filled.
     */
    private void bindPoi(PoiItem item, @NonNull JournalViewHolder poiViewHolder, int pos, Context context) {

        try {
            // Stored so that onClick can report this item's id.
            poiViewHolder.item = item;
            // Default margins are set again on every bind, so a recycled holder drops first-row or
            // last-row margins from an earlier position. Half the spacing on each side lets
            // neighbouring cells add up to a full gap; for gridSpacingPx 16 that is 8 on each side
            // and 16 between cards.
            ViewGroup.LayoutParams cvlp = poiViewHolder.cv.getLayoutParams();
            if (cvlp instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) cvlp).leftMargin = AGActionBarActivity.gridSpacingPx / 2;
                ((ViewGroup.MarginLayoutParams) cvlp).topMargin = 0;
                ((ViewGroup.MarginLayoutParams) cvlp).rightMargin = AGActionBarActivity.gridSpacingPx / 2;
                ((ViewGroup.MarginLayoutParams) cvlp).bottomMargin = AGActionBarActivity.gridSpacingPx;
                // The params are changed in place, so a new layout pass has to be requested.
                poiViewHolder.cv.requestLayout();
            }
            // Decided by the item's own type code, which matches the holder's viewType because
            // getItemViewType returns the same code.
            boolean isTextItem = (item.getTypeCode() == 2) && this.isHotelInfoComments;
            if (isTextItem) {
                if (poiViewHolder.infoText != null) {
                    poiViewHolder.infoText.setText(item.getTitle());
                }
                // Text cells also get a full top gap, unlike picture cells.
                ViewGroup.LayoutParams cvlp1 = poiViewHolder.cv.getLayoutParams();
                if (cvlp1 instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) cvlp1).leftMargin = AGActionBarActivity.gridSpacingPx / 2;
                    ((ViewGroup.MarginLayoutParams) cvlp1).topMargin = AGActionBarActivity.gridSpacingPx;
                    ((ViewGroup.MarginLayoutParams) cvlp1).rightMargin = AGActionBarActivity.gridSpacingPx / 2;
                    ((ViewGroup.MarginLayoutParams) cvlp1).bottomMargin = AGActionBarActivity.gridSpacingPx;
                    poiViewHolder.cv.requestLayout();
                }

            } else {
                // Cells in the first row (pos below columnCount) get a 74dp top margin in the
                // comments activity or outside comments mode; at density 2 that is 148px.
                if (pos < gridLayout.columnCount) {
                    if (context instanceof HotelInfoPOICommentsGridActivity || ! this.isHotelInfoComments) {
                        ViewGroup.LayoutParams cvlp1 = poiViewHolder.cv.getLayoutParams();
                        if (cvlp1 instanceof ViewGroup.MarginLayoutParams) {
                            ((ViewGroup.MarginLayoutParams) cvlp1).leftMargin = AGActionBarActivity.gridSpacingPx / 2;
                            ((ViewGroup.MarginLayoutParams) cvlp1).topMargin = (int) (74 * dm.density);
                            ((ViewGroup.MarginLayoutParams) cvlp1).rightMargin = AGActionBarActivity.gridSpacingPx / 2;
                            ((ViewGroup.MarginLayoutParams) cvlp1).bottomMargin = AGActionBarActivity.gridSpacingPx;
                            poiViewHolder.cv.requestLayout();
                        }
                    }
                }

                // In HotelInfoPOIGridActivity in comments mode, the last row is found with counts
                // shifted by one. For size 7 and 3 columns, (7-1)%3 is 0, so positions 4 to 6 get
                // the bottom margin. For size 8, columns is 7/3+1 = 3, and of positions 5 to 7
                // only 7 gives (7-1)/3+1 = 3 > 2.
                if (context instanceof HotelInfoPOIGridActivity && this.isHotelInfoComments) {
                    if (pos >= this.pois.size() - gridLayout.columnCount) {
                        if (((this.pois.size() - 1) % gridLayout.columnCount) == 0) {
                            ViewGroup.LayoutParams cvlp1 = poiViewHolder.cv.getLayoutParams();
                            if (cvlp1 instanceof ViewGroup.MarginLayoutParams) {
                                ((ViewGroup.MarginLayoutParams) cvlp1).bottomMargin = (int) ((float) AGActionBarActivity.gridSpacingDp * dm.density);
                                poiViewHolder.cv.requestLayout();
                            }
                        } else {
                            int columns = ((this.pois.size() - 1) / gridLayout.columnCount) + 1;
                            int currentColumns = (pos - 1) / gridLayout.columnCount + 1;
                            if (currentColumns > columns - 1) {
                                ViewGroup.LayoutParams cvlp1 = poiViewHolder.cv.getLayoutParams();
                                if (cvlp1 instanceof ViewGroup.MarginLayoutParams) {
                                    ((ViewGroup.MarginLayoutParams) cvlp1).bottomMargin = (int) ((float) AGActionBarActivity.gridSpacingDp * dm.density);
                                    poiViewHolder.cv.requestLayout();
                                }
                            }
                        }
                    }
                }
                else if (context instanceof HotelInfoPOICommentsGridActivity || ! this.isHotelInfoComments) {
                        if (pos >= this.pois.size() - gridLayout.columnCount) {
                            // When size is a multiple of columnCount, the last columnCount
                            // positions make up exactly the last row.
                            if ((this.pois.size() % gridLayout.columnCount) == 0) {
                                ViewGroup.LayoutParams cvlp1 = poiViewHolder.cv.getLayoutParams();
                                if (cvlp1 instanceof ViewGroup.MarginLayoutParams) {
                                    ((ViewGroup.MarginLayoutParams) cvlp1).bottomMargin = (int) ((float) AGActionBarActivity.gridSpacingDp * dm.density);
                                    poiViewHolder.cv.requestLayout();
                                }
                            } else {
                                int columns = ((this.pois.size()) / gridLayout.columnCount) + 1;
                                int currentColumns = (pos) / gridLayout.columnCount + 1;
                                if (currentColumns > columns - 1) {
                                    ViewGroup.LayoutParams cvlp1 = poiViewHolder.cv.getLayoutParams();
                                    if (cvlp1 instanceof ViewGroup.MarginLayoutParams) {
                                        ((ViewGroup.MarginLayoutParams) cvlp1).bottomMargin = (int) ((float) AGActionBarActivity.gridSpacingDp * dm.density);
                                        poiViewHolder.cv.requestLayout();
                                    }
                                }
                            }
                        }

                }
                poiViewHolder.titleText.setText(item.getTitle());
                if (titleTextMode == 1) {
                    // getTitle must not be null here, because length() is called on it.
                    if (item.getTitle().length() > 20) {
                        poiViewHolder.titleText.setTextSize(16);
                    } else {
                        poiViewHolder.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, poiViewHolder.titleTextSizePx);
                    }
                }
                // The id text is the plain id, or "id-deviceId" when the poi has a non-empty
                // device id.
                if (item.poi.getDeviceId() == null || item.poi.getDeviceId().isEmpty()) {
                    poiViewHolder.idText.setText(item.getId());
                } else {
                    poiViewHolder.idText.setText(item.getId() + "-" + item.poi.getDeviceId());
                }
                poiViewHolder.idText.setTag("Pos" + item.getId());
                // The adapter position is shown as text in the cell.
                poiViewHolder.positionText.setText("" + pos);
                // A null device id or date is written out as "null" by the string concatenation.
                poiViewHolder.groupText.setText("journal_" + this.journalId + "_" + item.poi.getDate() + "_" + item.poi.getDeviceId());

                // URLs containing "city" are cut to start at the first "city", and tablet is set;
                // for example "img/city/mobile/a.jpg" becomes "city/mobile/a.jpg".
                String urlString = item.getMainImageUrl();
                Drawable image = null;
                boolean tablet = false;
                if (urlString != null) {
                    if (urlString.contains("city")) {
                        int pos1 = urlString.indexOf("city");
                        urlString = urlString.substring(pos1);
                        tablet = true;
                    }
                }
                // getMobileUrls must not return null, because isEmpty is called on it when there
                // is no main URL.
                List<String> mobileUrls = item.getMobileUrls();

                // Without a main image URL the first mobile URL is used, and it goes through the
                // same "city" cut below. A main URL already cut still starts with "city", so the
                // second cut leaves it unchanged.
                if (urlString == null) {
                    if (! mobileUrls.isEmpty())
                        urlString = mobileUrls.get(0);
                }
                if (urlString != null) {
                    if (urlString.contains("city")) {
                        int pos1 = urlString.indexOf("city");
                        urlString = urlString.substring(pos1);
                        tablet = true;
                    }
                }
                if (urlString != null) {
                    // Tablet URLs switch "mobile" to "tablet", as in "city/tablet/a.jpg", and are
                    // fetched with getImageByNameFromREST; if that returns null, the by-name
                    // lookup below is still tried.
                    if (tablet) {
                        urlString = urlString.replace("mobile", "tablet");
                        image = AppData.getInstance().getImageByNameFromREST(urlString);
                    }
                    if (image == null) {
                        // For a user-defined item that is not a tablet URL, only the file name
                        // after the last '/' is kept and looked up in the "comments" folder under
                        // the storage path. A slash at index 0, or no slash, leaves the URL as it
                        // is.
                        if (item.isUserDefined() && !tablet) {
                            int pos1 = urlString.lastIndexOf("/");
                            if (pos1 > 0) {
                                urlString = AppState.getStoragePath() + File.separator +
                                        "comments" + File.separator + urlString.substring(pos1 + 1);
                            }
                            image = AppData.getInstance().
                                    getImageByName(urlString, poiViewHolder.pictureView);
                        } else {
                            image = AppData.getInstance().
                                    getImageByName(urlString, poiViewHolder.pictureView);
                        }
                    }
                }
                // Fallback order when no image was found: video icon, then microphone icon, then a
                // picture chosen by the item id.
                if (image == null) {
                    if (! item.getVideoFiles().isEmpty()) {
                        image = context.getResources().getDrawable(R.drawable.videocam_128_blue);
                        poiViewHolder.pictureView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    } else if (! item.getAudioFiles().isEmpty()) {
                        image = context.getResources().getDrawable(R.drawable.mic_128_blue);
                        poiViewHolder.pictureView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
                    } else {
                        // Only the id compared here gets the unknown_place picture, cropped; every
                        // other id gets the walking-man icon.
                        if (item.getId().equals("000000000000")) {
                            image = context.getResources().getDrawable(R.drawable.unknown_place);
                            poiViewHolder.pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else {
                            image = context.getResources().getDrawable(R.drawable.walking_man_128_orange);
                        }
                    }
                } else {
                    // A loaded picture is cropped to fill the cell.
                    poiViewHolder.pictureView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                poiViewHolder.pictureView.setImageDrawable(image);
                poiViewHolder.pictureView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            Logger2.error("HotelInfoJournalGridAdapter", "Exception in bindPoi()!", e);
        }
    }

    /**
     * The type code returned here becomes viewType in onCreateViewHolder and the holder
     * constructor; code 2 selects the text cell in comments mode.
     */
    public int getItemViewType(int position) {

        PoiItem poiItem = this.pois.get(position);
        return poiItem.getTypeCode();
    }
}
