/*
 * Shows the user's journal as a grid that drills down from destinations to years, months and
 * finally the days of one month, or shows favourite POIs when opened with the my-points extra.
 * onCreate reads the extras into the mode fields and either lays out the empty-journal/login
 * screen or calls loadPoiGrid, which rebuilds pois and a new adapter for the current level.
 * Tapping a cell calls onValueChosen, which starts this same activity (or the comments screen at
 * day level) with one more level fixed in the extras. The popup from itemMenu stores the pressed
 * day's poiDate and poiDeviceId, and its delete, open, rename, comment and make-public actions all
 * read those two fields, so itemMenu must run before any of them. Help tips chain through
 * showHelpTip, and onStart submits a polling task to a small executor that onDestroy shuts down.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.guide.ui.HotelJournalGridAdapter;
import app.bus.RouteController;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.data.hotels.ResponseData;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.json.NodeDocWrapper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.hotels.EditPanelLight;
import com.cyrotia.mtg.model.hotel.Node;
import com.cyrotia.mtg.model.mobile.ActionLog;
import com.cyrotia.utils.hotels.HttpRequestHelper;

import dialogs.AlertDialogBuilder;
import events.MusicEvent;
import app.filter.FilterItem;
import app.filter.HotelPopupMenu;
import app.filter.MenuItem2;
import app.ui.handlers.IconProvider;
import app.ui.handlers.ShowOnMapListener;
import app.transport.SpanConfig;
import logging.Logger2;
import hints.HintOverlay;
import ui.overlay.HintTarget;
import audio.playback.PlaybackController;
import audio.playback.PlaybackQueue;
import app.guide.PoiItem;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.hotels.tasks.GoJournalTask;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HotelInfoPOIGridActivity extends AGActionBarActivity implements ViewTextCallback, ShowOnMapListener, IconProvider {

    private static final String TAG = HotelInfoPOIGridActivity.class.getSimpleName();

    // External Key names
    static final String USER_DATE = "userPoiDate";
    /**
     * onValueChosen and loadPoiGrid write extras under these exact strings and onCreate reads them
     * back, so a renamed key must change on both sides.
     */
    static final String USER_POI_DEVICE_ID = "deviceId";
    static final String EXTRA_YEAR = "jurnal_year";
    static final String EXTRA_MONTH = "journal_month";
    static final String EXTRA_TITLE = "activityTitle";
    static final String EXTRA_DELETE_COMMENT_POSITION = "deleteCommentPosition";
    static final String EXTRA_NODE_ID = "nodeId";
    static final String EXTRA_MY_POINTS = "my_points_key";
    // Internal Key names
    private static final String CITY = "destinationId";
    
    /**
     * Static, so it keeps its value across the restart done by enterJournal and across all later
     * instances in the process; onCreate reads it to decide between the empty-journal layout and
     * the grid.
     */
    public static boolean journalEntered = false;
    /**
     * Backs the adapter; the span lookup and showEditPanel index into it by position, so it must
     * stay the same list the current adapter was built from.
     */
    public List<PoiItem> pois;
    public String nodeId;
    public String activityTitle = null;
    /**
     * Column count taken from getGridMetrics in loadPoiGrid; rows whose type code is 2 or 3 span
     * all of these columns.
     */
    public int spanCount = 1;
    public RecyclerView recyclerView;
    public HotelJournalGridAdapter adapter;
    /**
     * At most one of the three list-mode flags drives onValueChosen, which checks destination,
     * then year, then month mode and treats the rest as day level.
     */
    public boolean destinationListMode = false;
    public boolean yearListMode = false;
    public boolean monthListMode = false;
    public boolean favoritesMode = false;
    public String destinationId;
    /**
     * Year and month ids are kept as strings and parsed with Integer.valueOf or Integer.parseInt
     * wherever a number is needed, so they must hold digits.
     */
    public String journalYear;
    public String journalMonth;
    /**
     * Read from the "t1" and "d1" extras and only forwarded when loadPoiGrid reopens the comments
     * screen after a delete.
     */
    public String commentsTitle = null;
    public String deviceId = null;
    public long userPoiDate = 0;
    /**
     * Both this and userPoiDate default to 0 when their extras are absent, and the reopen step in
     * loadPoiGrid runs only when both are positive.
     */
    public int deleteCommentPosition;
    /**
     * Set by itemMenu from the pressed row and read later by delete, open, link and make-public; 0
     * means the row's id could not be parsed and no day actions are offered.
     */
    public long poiDate = 0;
    public String poiDeviceId = null;
    public boolean journalInfo;
    public boolean showSingleCity = false;
    public EditPanelLight editPanel;
    public HotelPopupMenu popupMenu;
    public List<SpanConfig> helpItems;
    /**
     * reloadOnStart asks onStart to rebuild the grid; refreshOnStart decides whether onStart
     * instead submits the polling task, and the navigation paths in this class set it to false
     * before leaving.
     */
    public boolean reloadOnStart;
    public boolean refreshOnStart = true;
    /**
     * Created lazily in onStart with two threads and shut down in onDestroy.
     */
    public ExecutorService executor;
    
    // position 0 edits the title, position 1 edits the note
    public static void showEditPanel(HotelInfoPOIGridActivity activity, View view, int position) {
        // Both stay at their "not found" values unless the row carries a readable group id and a
        // numeric position.
        String groupIdTemp = null;
        int posTemp = -1;
        // Without a UserDb instance nothing happens at all, not even the toast below.
        if (UserDb.getInstance(null) != null) {
            try {
                // The menu button sits two levels below the row layout; the row's hidden TextViews
                // are found by their id names, which appear in View.toString().
                ViewGroup viewGroup = (ViewGroup) (view.getParent().getParent());
                TextView groupIdTV = null;
                TextView positionNbrTV = null;
                for (int i = 0; i < viewGroup.getChildCount(); i++) {
                    View child = viewGroup.getChildAt(i);
                    if ((child instanceof TextView) && child.toString().contains("groupId")) {
                        groupIdTV = (TextView) child;

                    } else if ((child instanceof TextView) && child.toString().contains("positionNbr")) {
                        positionNbrTV = (TextView) child;
                    }
                }

                if (groupIdTV != null && groupIdTV.getText() != null){
                    groupIdTemp = groupIdTV.getText().toString();
                }
                
                if (positionNbrTV != null && positionNbrTV.getText() != null){
                    // A non-numeric position throws here; the catch logs it and posTemp stays -1,
                    // which leads to the toast below.
                    posTemp = Integer.parseInt(positionNbrTV.getText().toString());
                }
            } catch (Exception e) {
                Logger2.error(TAG, "Exception!!!", e);
            }
                
            // Any position other than 0 or 1 passes this check but shows nothing.
            if (groupIdTemp != null && posTemp > -1) {
                if (position == 0) {
                    activity.editPanel.setVisibility(View.VISIBLE);
                    activity.editPanel.notePanel.setVisibility(View.GONE);
                    activity.editPanel.titlePanel.setVisibility(View.VISIBLE);
                    activity.editPanel.titlePanel.setBackgroundColor(0xFF0080FF);
                    // The panel is bound to the POI at the row's stored position, which is only
                    // correct while pois matches the adapter that drew the row.
                    activity.editPanel.bind(activity.pois.get(posTemp), 0, groupIdTemp, posTemp);
                }
                if (position == 1) {
                    activity.editPanel.setVisibility(View.VISIBLE);
                    activity.editPanel.notePanel.setVisibility(View.VISIBLE);
                    activity.editPanel.notePanel.setBackgroundColor(0xFF0080FF);
                    activity.editPanel.titlePanel.setVisibility(View.GONE);
                    activity.editPanel.bind(activity.pois.get(posTemp), 1, groupIdTemp, posTemp);
                }
            } else {
                AGActionBarActivity.showToast(activity.getResources().getString(R.string.failed_delete_comment));
            }
        }
    }

    /**
     * In favourites mode pois is the list built in onCreate and is kept; otherwise it is rebuilt
     * from AppData for the current level, and a new layout manager and adapter are installed each
     * call.
     */
    public final void loadPoiGrid() {
        List<PoiItem> filteredPois;
        // false only when the grid lists the days of a month
        boolean groupedList = true;
        
        if (!favoritesMode) {
            if (recyclerView == null) {
                // Returns before any layout work when the grid view is not set, leaving the
                // previous adapter in place.
                return;
            }
            
            pois = new ArrayList<>();
            
            // No destination in the extras means the top level: one cell per destination of the
            // user.
            if (destinationId == null) {
                destinationListMode = true;
                // my cities
                pois.addAll(AppData.getInstance().getUserDestinationsAGPois());
                
            } else if (showSingleCity) {
                // Lists only the destination whose id matches; if none matches, pois stays empty
                // and the no-records label appears.
                destinationListMode = true;
                for (PoiItem user: AppData.getInstance().getUserDestinationsAGPois()) {
                    if (user.getId().equals(destinationId)) {
                        pois.add(user);
                        break;
                    }
                }
                
            } else {
                // A level with a single entry is skipped: if getUserYearsAGPois returns one item,
                // its id becomes journalYear and the code falls through to months, and a single
                // month likewise falls through to the day timeline.
                if (journalYear == null) {
                    // years
                    filteredPois = AppData.getInstance().getUserYearsAGPois(destinationId, true);
                    if (filteredPois.size() == 1) {
                        journalYear = filteredPois.get(0).getId();
                        yearListMode = false;
                    } else {
                        pois.addAll(filteredPois);
                        yearListMode = true;
                    }
                }

                // yearListMode is still false when journalYear came in through the extras, so a
                // given year goes straight to the month step.
                if (!yearListMode && journalMonth == null) {
                    // months
                    filteredPois = AppData.getInstance().getUserMonthsAGPois(destinationId, Integer.valueOf(journalYear), true);
                    if (filteredPois.size() == 1) {
                        journalMonth = filteredPois.get(0).getId();
                        monthListMode = false;
                    } else {
                        pois.addAll(filteredPois);
                        monthListMode = true;
                    }
                }

                // Reached when both year and month are fixed; the day timeline is the only
                // ungrouped list.
                if (!yearListMode && !monthListMode) {
                    // time line
                    filteredPois = AppData.getInstance().getUserDateAGPois(destinationId, Integer.valueOf(journalYear), Integer.valueOf(journalMonth), true);
                    pois.addAll(filteredPois);
                    groupedList = false;
                }
            }

            // reopen the day's comments after a comment was deleted there
            if (deleteCommentPosition > 0 && userPoiDate > 0) {
                // A day cell's id is its date in ms as text, so it is compared with the string
                // form of userPoiDate, and the device id must match too.
                for (PoiItem item: pois) {
                    if (item.getId() != null && item.getId().equals("" + userPoiDate) && item.poi.getDeviceId().equals(deviceId)) {
                        // Keeps the next onStart from submitting the polling task when the user
                        // comes back from the comments screen.
                        refreshOnStart = false;

                        Intent intent = new Intent(this, HotelInfoPOICommentsGridActivity.class);
                        Bundle data = new Bundle();
                        // Forwards the deleted position and the day's keys so the comments screen
                        // can reopen where the user was, including the "t1" title under
                        // EXTRA_TITLE.
                        data.putInt(EXTRA_DELETE_COMMENT_POSITION, deleteCommentPosition);
                        data.putLong(USER_DATE, userPoiDate);
                        data.putString(EXTRA_YEAR, journalYear);
                        data.putString(CITY, destinationId);
                        data.putString(EXTRA_MONTH, journalMonth);
                        data.putString(EXTRA_TITLE, commentsTitle);
                        data.putString(USER_POI_DEVICE_ID, deviceId);
                        intent.putExtras(data);
                        startActivity(intent);
                        break;
                    }
                }
                
                // The extras are removed because enterJournal restarts with this same intent, and
                // they would reopen the comments screen again; the field is cleared so a later
                // reload does not either.
                getIntent().removeExtra(EXTRA_DELETE_COMMENT_POSITION);
                getIntent().removeExtra(USER_DATE);
                getIntent().removeExtra("t1");
                getIntent().removeExtra("d1");
                deleteCommentPosition = 0;
            }
        }
        
        AGActionBarActivity.GridMetrics metrics = getGridMetrics();
        // Column count comes from the base class metrics, which depend on screen and orientation.
        spanCount = metrics.columnCount;

        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setPadding(AGActionBarActivity.gridSpacingPx / 2, 0, AGActionBarActivity.gridSpacingPx / 2, 0);
        
        GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        // Header cells (type code 2 or 3) fill the whole row, others take one column; with
        // spanCount 3, a header uses 3 spans and three day cells share the next row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Reads the pois field at layout time, so replacing pois without a new adapter
                // would make spans and cells disagree.
                return (pois.get(position).getTypeCode() == 2 || pois.get(position).getTypeCode() == 3) ? spanCount : 1;
            }
        });
        recyclerView.setLayoutManager(layoutManager);
        
        TextView nf = (TextView) findViewById(R.id.no_records_found_TV);
        // The no-records label is shown only for an empty list and hidden otherwise.
        nf.setVisibility(pois.isEmpty() ? View.VISIBLE : View.GONE);

        // groupedList is false only at the day level; the other arguments come from the base class
        // and the metrics computed above.
        adapter = new HotelJournalGridAdapter(this, pois, groupedList, AGActionBarActivity.displayMetrics.density, -1, 0xFF0080FF, metrics, R.layout.journal_grid_item, destinationId, AGActionBarActivity.screenSizeClass, false);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows one tip and, when the user finishes it without skipping, the next; out-of-range
     * indexes end the chain, so helpItems.size() is the stop condition.
     */
    public final void showHelpTip(final int index) {
        if (helpItems != null && index > -1 && index < helpItems.size()) {
            try {
                View view = findViewById(helpItems.get(index).baseValue);
                
                // Missing, gone or invisible targets are passed over by moving straight to the
                // next index.
                if (view != null && view.getVisibility() != View.GONE && view.getVisibility() != View.INVISIBLE) {

                    // Text sizes by size class: 0 gives 20 and 16, 1 gives 22 and 18, any other
                    // class 24 and 20.
                    int titleFontSize = 24;
                    int captionFontSize = 20;
                    if (AGActionBarActivity.screenSizeClass == 1) {
                        titleFontSize = 22;
                        captionFontSize = 18;
                        
                    } else if (AGActionBarActivity.screenSizeClass == 0) {
                        titleFontSize = 20;
                        captionFontSize = 16;
                    }
                    
                    // Offsets in helpItems are in dp; at density 2.0 an offset of -3 becomes -6
                    // px.
                    float scale = AGActionBarActivity.displayMetrics.density;
                    
                    // The per-size-class entry of the tip supplies the target radius and the x and
                    // y offsets.
                    int gravity = helpItems.get(index).levels.get(AGActionBarActivity.screenSizeClass)[0];
                    int gravityX = helpItems.get(index).levels.get(AGActionBarActivity.screenSizeClass)[1];
                    int gravityY = helpItems.get(index).levels.get(AGActionBarActivity.screenSizeClass)[2];

                    // The first string is the tip title and the second its description, both
                    // resource ids stored in the SpanConfig.
                    HintTarget target = HintTarget.forView(view, getString(helpItems.get(index).minValue),
                            getString(helpItems.get(index).maxValue), (int) (gravityX * scale), (int) (gravityY * scale));

                    target.outerCircleColor = R.color.color_blue_true;
                    target.outerCircleAlpha(0.96f);
                    target.targetCircleColor = R.color.color_white_true;
                    target.titleTextSize(titleFontSize);
                    target.titleTextColor = R.color.color_white_true;
                    target.textTypeface(Typeface.SANS_SERIF);
                    target.descriptionTextSize(captionFontSize);
                    target.descriptionTextColor = R.color.color_white_true;
                    target.drawShadow = true;
                    target.cancelable = false;
                    target.tintTarget = true;
                    target.transparentTarget = true;
                    target.targetRadius = gravity;
                    
                    HintOverlay.show(HotelInfoPOIGridActivity.this, target, new HintOverlay.Listener() {

                        @Override
                        public void onFinished(HintOverlay hintOverlay, boolean wasSkipped) {
                            // A skipped tip ends the chain; a finished one moves on to index + 1.
                            hintOverlay.dismiss(true);
                            if (!wasSkipped) {
                                showHelpTip(index + 1);
                            }
                        }
                    });

                } else {
                    showHelpTip(index + 1);
                }

            } catch (Exception e) { 
                Logger2.error(TAG, "Exception!!!", e);
                // A failure in one tip moves on to the next instead of ending the whole chain.
                showHelpTip(index + 1);
            }
        }
    }

    /**
     * Builds the popup for one day cell; the anchor is the cell's menu button, used both to find
     * the row data and to position the popup.
     */
    public void itemMenu(final View anchor) {

        if (anchor == null) {
            return;
        }
        //get poi date in ms and poi deviceId

        popupMenu = new HotelPopupMenu(this, AGActionBarActivity.screenSizeClass, true, R.layout.layout_toolbar_grey_popup_menu, null);
        
        // Item height grows by 10 per size class: 50, 60 or 70.
        int itemHeight = 50 + AGActionBarActivity.screenSizeClass * 10;
        // Same two-level climb as showEditPanel, here looking for the TextView holding the day id.
        ViewGroup viewGroup = (ViewGroup) (anchor.getParent().getParent());
        TextView poiId = null;
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            View child = viewGroup.getChildAt(i);
            if ((child instanceof TextView) && child.toString().contains("poiId")) {
                poiId = (TextView) child;
                break;
            }
        }
        
        // Cleared first so a row without a readable id cannot reuse the date and device of an
        // earlier row.
        poiDate = 0;
        poiDeviceId = null;
        
        if (poiId != null && poiId.getText() != null) {
            try {
                String textPoiId = poiId.getText().toString();
                // Ids look like "date-device": "1500-abc" gives poiDate 1500 and poiDeviceId
                // "abc", a plain "1500" gives only the date, and text that splits into more than
                // two parts leaves poiDate at 0.
                if (textPoiId.contains("-")) {
                    String[] tempArr = textPoiId.split("-");
                    if (tempArr.length == 2) {
                        poiDate = Long.parseLong(tempArr[0].trim());
                        poiDeviceId = tempArr[1].trim();
                    }
                } else {
                    poiDate = Long.parseLong(poiId.getText().toString());
                }
            } catch (Exception e) { 
                Logger2.error(TAG, "Exception!!!", e);
            }
        }
        // Day actions are only added when a date was parsed; otherwise no items are added here.
        if (poiDate > 0) {
        //comments menu
        Drawable deleteDrawable = getResources().getDrawable(R.drawable.delete2);
        Drawable commBmp = DrawableCompat.wrap(deleteDrawable);
        // The wrapped drawable is tinted opaque red for the delete entry.
        DrawableCompat.setTint(commBmp, 0xFFFF0000);
        popupMenu.addItem(2, popupMenu.context.getString(R.string.delete), commBmp, itemHeight, itemHeight, Menu.NONE);
        
        popupMenu.addStringItem(4, R.string.open, R.drawable.play_red_128, itemHeight, itemHeight, Menu.NONE);
        //edit comments
        popupMenu.addStringItem(7, R.string.rename, R.drawable.pencil_red, itemHeight, itemHeight, Menu.NONE);
        popupMenu.addStringItem(8, R.string.comment, R.drawable.speech_bubble_128, itemHeight, itemHeight, Menu.NONE);
        popupMenu.addStringItem(3, R.string.journal_make_public, R.drawable.ic_share_wrapper, itemHeight, itemHeight, Menu.NONE);
        }

        // Each branch dismisses the popup before acting; the ids match those passed to addItem and
        // addStringItem above.
        popupMenu.itemClickListener = new HotelPopupMenu.ItemClickListener() {

            @Override
            public boolean onItemClick2(MenuItem2 item, final View view) {
                switch (item.itemId) {
                case 7:
                    popupMenu.popupWindow.dismiss();
                    // Passes the original anchor, not the clicked menu row, because showEditPanel
                    // climbs from the grid cell.
                    showEditPanel(HotelInfoPOIGridActivity.this, anchor, 0);
                    break;
                case 8:
                    popupMenu.popupWindow.dismiss();
                    showEditPanel(HotelInfoPOIGridActivity.this, anchor, 1);
                    break;
                case 4:
                    item.backgroundRes = R.color.color_very_light_gray;
                    popupMenu.popupWindow.dismiss();
                    Bundle data = new Bundle();
                    Intent intent = new Intent(HotelInfoPOIGridActivity.this, SlideShowCommentActivity.class);
                    data.putBoolean("autoPlay", true);
                    data.putString(EXTRA_YEAR, journalYear);
                    data.putString(CITY, destinationId);
                    data.putString(EXTRA_MONTH, journalMonth);

                    List<PoiItem> poiList;
                    // With a device id the day's POIs are looked up by date and device, otherwise
                    // by date alone.
                    if (poiDeviceId != null) {
                        poiList = AppData.getInstance().getUserPOIByDateAndDeviceId(poiDate, poiDeviceId, destinationId);
                    } else {
                        poiList = AppData.getInstance().getUserPOIByDate(poiDate, destinationId);
                    }
                    ArrayList<String> imageIds = new ArrayList<>();
                    // The slideshow receives only the POI ids, starting at index 0 with autoplay
                    // on.
                    for (int i = 0; i < poiList.size(); i++) {
                        imageIds.add(poiList.get(i).getId());
                    }
                    data.putInt("KEY_IMAGEINDEX", 0);
                    data.putStringArrayList("poiList", imageIds);
                    intent.putExtras(data);
                    startActivity(intent);
                    overridePendingTransition(R.anim.move_in, R.anim.move_out);
                    break;
                    
                case 3:
                    item.backgroundRes = R.color.color_very_light_gray;
                    popupMenu.popupWindow.dismiss();
                    sendLink(anchor);
                    break;
                    
                case 1:
                    item.backgroundRes = R.color.color_very_light_gray;
                    popupMenu.popupWindow.dismiss();
                    onLinkMenuItem(HotelInfoPOIGridActivity.this, anchor);
                    break;
                    
                case 2:
                    item.backgroundRes = R.color.color_very_light_gray;
                    popupMenu.popupWindow.dismiss();
                    onDeleteMenuItem(HotelInfoPOIGridActivity.this, anchor);
                    break;
                }
                // Every id, handled or not, is reported as consumed.
                return true;
            }
        };
        popupMenu.showCentered(anchor, AGActionBarActivity.screenSizeClass, getResources().getConfiguration().orientation, R.color.color_white_true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_journal_recycle_grid);
        // Refreshed before any of the size calculations below use it.
        displayMetrics = getResources().getDisplayMetrics();

        Bundle data = getIntent().getExtras();

        if (data != null) {
            // Favourites mode fills pois from the favourite POIs and clears journalInfo and
            // notLoggedIn, so the grid branch below is taken.
            if (data.getBoolean(EXTRA_MY_POINTS)) {
                favoritesMode = true;
                journalInfo = false;
                notLoggedIn = false;
                pois = new ArrayList<>(FavoritesHelper.getFavoritePois().values());
                nodeId = data.getString(EXTRA_NODE_ID);
                // getNodeById must return a node for the given id, since getName is called on it
                // directly.
                activityTitle = AppData.getInstance().getNodeById(nodeId).getName();

            } else {
                activityTitle = data.getString(EXTRA_TITLE);

                nodeId = data.getString(EXTRA_NODE_ID);
                journalYear = data.getString(EXTRA_YEAR);
                journalMonth = data.getString(EXTRA_MONTH);
                destinationId = data.getString(CITY);

                // The extra name is read exactly as written, so senders must use this spelling.
                journalInfo = data.getBoolean("jurnal_info", false);
                showSingleCity = data.getBoolean("showSingleCity", false);
                // When a node id is given its name replaces the title, and an Open action for that
                // node is logged with the current time.
                if (nodeId != null) {
                    activityTitle = AppData.getInstance().getNodeById(nodeId).getName();
                    // log record
                    ActionLog userAction = new ActionLog();
                    userAction.setDate(new Date().getTime());
                    userAction.setObjecttype(ActionLog.ObjectType.Node);
                    userAction.setObjectAction(ActionLog.ObjectAction.Open);
                    userAction.setObjectId(nodeId);
                    UserCacheDb.getInstance(this).saveActionLog(userAction);
                }

                // getInt and getLong return 0 for missing keys, which leaves the reopen step in
                // loadPoiGrid inactive.
                deleteCommentPosition = data.getInt(EXTRA_DELETE_COMMENT_POSITION);
                userPoiDate = data.getLong(USER_DATE);

                commentsTitle = data.getString("t1");
                deviceId = data.getString("d1");
            }
        }

        // Without a title, one is built from the destination's city; if the city is unknown, the
        // cities are reloaded from the cached JSON file and looked up again.
        if (activityTitle == null && destinationId != null) {
            City city = AppData.getInstance().getCityInfoById(destinationId);
            if (city == null) {
                // Held while the cached cities file is parsed and installed, so other users of the
                // cities data under the same monitor wait for it.
                synchronized (AppData.CITIES_MONITOR) {
                    File citySrcZip = new File(AppState.getStoragePath() + File.separator + "placesCache.json");
                    if (citySrcZip.exists()) {
                        try {
                            FileInputStream fis = new FileInputStream(citySrcZip);
                            CitiesContainer citiesContainer = ResourceProvider.getInstance().parseJson(fis, CitiesContainer.class);
                            AppData.getInstance().setCitiesInfo(citiesContainer);
                            city = AppData.getInstance().getCityInfoById(destinationId);
                        
                        } catch (Exception e) { 
                            Logger2.error(TAG, "Exception!!!", e);
                        }
                    }
                }
            }
            if (city != null) {
                // A city with country "X" and name "Y" gives "X - Y", and the final title is the
                // journal string followed by " (X - Y)".
                String destinationTitle = city.getCountryName() + " - " + city.getName();
                if (city.getId().equals("000000000000")) {
                    destinationTitle = ResourceProvider.getStringForCurrentLocale(R.string.unknown_place);
                }
                activityTitle = this.getResources().getString(R.string.city_services_jourlal) + " (" + destinationTitle + ")";
            }
        }
        
        // The services fragment is created only on a fresh start; after recreation the retained
        // fragment is looked up by the same tag and pointed at this new activity.
        if (savedInstanceState == null) {
            File citySrcZip = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");

            // Reads as (cache exists and is non-empty) or online, so either condition alone is
            // enough to add the fragment.
            if (citySrcZip.exists() && citySrcZip.length() != 0 || AppState.isMobileDataConnected()) {
                serviceListFragment = new CommonServicesListFragment();
                serviceListFragment.activity = this;
                serviceListFragment.setRetainInstance(true);
                serviceListFragment.cacheFile = citySrcZip;

                FragmentManager supportFragmentManager = getSupportFragmentManager();
                FragmentTransaction addTransaction = supportFragmentManager.beginTransaction();
                addTransaction.add(R.id.serviceListContainer, serviceListFragment, "777");
                addTransaction.commit();
            } else {
                // With no cache and no connection the fragment is not added and the services
                // button is turned off.
                showServicesButton = false;
            }
        } else {
            try {
                // If no fragment has this tag, the access on the next line throws and the empty
                // catch leaves serviceListFragment null.
                serviceListFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                serviceListFragment.activity = this;
            } catch (Exception e) { 
            }
        }

        // Falls back to the generic journal string when no title could be built.
        setupToolbar(activityTitle == null ? getResources().getString(R.string.city_services_jourlal) : activityTitle);
        toolbarEnabled = true;

        recyclerView = (RecyclerView) findViewById(R.id.journalGridRecyclerView);
        
        // The empty-journal screen is shown when not logged in and not yet entered through
        // enterJournal, or whenever journalInfo is set; in every other case the grid loads.
        if ((notLoggedIn && !journalEntered) || journalInfo) {

            CardView cv = (CardView) findViewById(R.id.videoImageCV);

            // Below Lollipop the card's elevation and corner radius are cleared.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                cv.setCardElevation(0f);
                cv.setRadius(0f);
            }

            int orientation = getResources().getConfiguration().orientation;

            // The side-by-side layout is only used in landscape on size class 1 or 2; landscape on
            // class 0 uses the stacked layout.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE && screenSizeClass > 0) {
                // emptyJournalSV_H is for the landscape orientation

                ScrollView emptyJournalSV_H = (ScrollView) findViewById(R.id.emptyJournalSV_H);
                emptyJournalSV_H.setVisibility(View.VISIBLE);

                LinearLayout emptyJournalLayout_H = (LinearLayout) findViewById(R.id.emptyJournalLayout_H);
                // 24 dp of padding; at density 2.0 this is 48 px.
                int padding = (int) (AGActionBarActivity.displayMetrics.density * 24);
                emptyJournalLayout_H.setPadding(padding, padding, padding, padding);

                LinearLayout emptyJournalLayout_H_Left = (LinearLayout) findViewById(R.id.emptyJournalLayout_H_Left);
                emptyJournalLayout_H_Left.setPadding(0, 0, padding / 2, 0);

                LinearLayout emptyJournalLayout_H_Right = (LinearLayout) findViewById(R.id.emptyJournalLayout_H_Right);
                emptyJournalLayout_H_Right.setPadding(padding / 2, (int) (AGActionBarActivity.displayMetrics.density * 60), 0, 0);

                ImageView logoImage_H = (ImageView) findViewById(R.id.cyroTiaLogo_H);
                logoImage_H.setPadding(0, 0, padding / 2, padding / 3);

                TextView emptyJournalText_H = (TextView) findViewById(R.id.emptyJournalText_H);
                emptyJournalText_H.setText(Html.fromHtml(getString(R.string.journal_caption_logged_html)));

                ImageView videoImage_H = (ImageView) findViewById(R.id.videoImage_H);
                // Each column gets half the width left after three paddings: at 1920 px and
                // density 2.0, w = (1920 - 144) / 2 = 888 and the image height is 888 / 2.2 = 403.
                int w = (AGActionBarActivity.displayMetrics.widthPixels - padding * 3) / 2;
                videoImage_H.getLayoutParams().height = (int) (w / 2.2f);

                // Logo and play icon are 120 dp squares; the smaller icon is k / 2.3, e.g. 240 /
                // 2.3 = 104 px at density 2.0.
                int k = (int) (displayMetrics.density * 120);
                ImageView videoImagePB_H = (ImageView) findViewById(R.id.videoImagePB_H);
                videoImagePB_H.getLayoutParams().width = k;
                videoImagePB_H.getLayoutParams().height = k;

                logoImage_H.getLayoutParams().width = k;
                logoImage_H.getLayoutParams().height = k;

                ImageView videoImagePB2_H = (ImageView) findViewById(R.id.videoImagePB2_H);
                videoImagePB2_H.getLayoutParams().width = (int) (k / 2.3f);
                videoImagePB2_H.getLayoutParams().height = (int) (k / 2.3f);
                videoImagePB2_H.setPadding((int) (displayMetrics.density * 5), 0, 0, (int) (displayMetrics.density * 8));

                TextView exampleText_H = (TextView) findViewById(R.id.exampleText_H);
                exampleText_H.setPadding(0, 0, 0, padding / 3);

                TextView loginButton_H = (TextView) findViewById(R.id.loginButton_H);
                TextView enterButton_H = (TextView) findViewById(R.id.enterButton_H);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    loginButton_H.setBackgroundResource(R.drawable.ripple_effect);
                    enterButton_H.setBackgroundResource(R.drawable.ripple_effect);
                }

                // Button padding is 18 dp on size class 2 and 12 dp otherwise; login keeps a
                // half-size bottom and enter a half-size top so they sit close together.
                int buttonPad_H = (int) ((AGActionBarActivity.screenSizeClass == 2 ? 18 : 12) * displayMetrics.density);
                loginButton_H.setPadding(buttonPad_H * 2, buttonPad_H, buttonPad_H * 2, buttonPad_H / 2);
                enterButton_H.setPadding(buttonPad_H * 2, buttonPad_H / 2, buttonPad_H * 2, buttonPad_H);

                // Logged-in users don't see the login button, and journalInfo hides the enter
                // button.
                if (!notLoggedIn) {
                    loginButton_H.setVisibility(View.GONE);
                }

                if (journalInfo) {
                    enterButton_H.setVisibility(View.GONE);
                }

            } else {
                // emptyJournalSV is for the "Signup to access" layout

                ScrollView emptyJournalSV = (ScrollView) findViewById(R.id.emptyJournalSV);
                emptyJournalSV.setVisibility(View.VISIBLE);

                // Padding grows with size class: 16, 20 or 24 dp.
                float paddingDp = screenSizeClass == 2 ? 24f : (screenSizeClass == 1 ? 20f : 16f);
                int padding = (int) (paddingDp * displayMetrics.density);
                int topPadding = 0;
                // Only portrait phones (class 0) get an extra 68 dp at the top.
                if (orientation == Configuration.ORIENTATION_PORTRAIT && screenSizeClass == 0) {
                    topPadding = (int) (68f * displayMetrics.density);
                }

                LinearLayout emptyJournalLayout = (LinearLayout) findViewById(R.id.emptyJournalLayout);
                emptyJournalLayout.setPadding(padding, topPadding + padding, padding, padding);

                ImageView logoImage = (ImageView) findViewById(R.id.cyroTiaLogo);
                logoImage.setPadding(0, 0, padding / 2, padding / 2);

                TextView emptyJournalText = (TextView) findViewById(R.id.emptyJournalText);
                emptyJournalText.setText(Html.fromHtml(getString(R.string.journal_caption_logged_html)));
                emptyJournalText.setPadding(0, 0, 0, padding);
                
                ImageView videoImage = (ImageView) findViewById(R.id.videoImage);
                // The video image takes the width minus two paddings, with its height at width /
                // 2.2.
                videoImage.getLayoutParams().height = (int) ((AGActionBarActivity.displayMetrics.widthPixels - padding * 2) / 2.2f);
                
                TextView loginButton = (TextView) findViewById(R.id.loginButton);
                TextView enterButton = (TextView) findViewById(R.id.enterButton);
                
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    loginButton.setBackgroundResource(R.drawable.ripple_effect);
                    enterButton.setBackgroundResource(R.drawable.ripple_effect);
                }
                
                // Larger icons, text and button margins are applied only on size class 1 and 2;
                // class 0 keeps the layout's own sizes.
                if (AGActionBarActivity.screenSizeClass > 0) {
                    int k = (int) (displayMetrics.density * 120);
                    ImageView videoImagePB = (ImageView) findViewById(R.id.videoImagePB);
                    videoImagePB.getLayoutParams().width = k;
                    videoImagePB.getLayoutParams().height = k;

                    logoImage.getLayoutParams().width = k;
                    logoImage.getLayoutParams().height = k;
                    
                    ImageView videoImagePB2 = (ImageView) findViewById(R.id.videoImagePB2);
                    videoImagePB2.getLayoutParams().width = (int) (k / 2.3f);
                    videoImagePB2.getLayoutParams().height = (int) (k / 2.3f);
                    videoImagePB2.setPadding((int) (displayMetrics.density * 5), 0, 0, (int) (displayMetrics.density * 8));

                    TextView tv = (TextView) findViewById(R.id.cyroTiaLogoText);
                    tv.setTextSize(32);

                    emptyJournalText.setTextSize(20);
                    
                    TextView exampleText = (TextView) findViewById(R.id.exampleText);
                    exampleText.setTextSize(22);
                    exampleText.setPadding(0, 0, 0, padding / 2);

                    loginButton.setTextSize(28);
                    enterButton.setTextSize(28);

                    int buttonPad = (int) ((AGActionBarActivity.screenSizeClass == 2 ? 18 : 12) * displayMetrics.density);
                    // Right padding is 0 on both buttons, unlike the landscape layout.
                    loginButton.setPadding(buttonPad * 2, buttonPad, 0, buttonPad);
                    enterButton.setPadding(buttonPad * 2, buttonPad, 0, buttonPad);
                    
                    LinearLayout.LayoutParams loginParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    loginParams.setMargins((int) (displayMetrics.density * 32), (int) (displayMetrics.density * 24), 0, 0);
                    loginButton.setLayoutParams(loginParams);

                    LinearLayout.LayoutParams enterParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    enterParams.setMargins((int) (displayMetrics.density * 32), 0, 0, 0);
                    enterButton.setLayoutParams(enterParams);
                }
                
                if (!notLoggedIn) {
                    loginButton.setVisibility(View.GONE);
                }
                
                if (journalInfo) {
                    enterButton.setVisibility(View.GONE);
                }
            }

        } else {
            // When reloadOnStart is set, loading is left to onStart instead of doing it here.
            if (!reloadOnStart) {
                loadPoiGrid();
            }
            toolbarEnabled = true;
        }

        editPanel = (EditPanelLight) findViewById(R.id.editPanelLight);

        // Three tips, one for each of the photo, video and audio buttons, each with its target
        // view id, sizes, per-size-class offsets and title and text resources.
        if (helpItems == null || helpItems.isEmpty()) {
            helpItems = new ArrayList<>();
            
            helpItems.add(new SpanConfig(R.id.comment_photo_button, 24, 24, 24, new int[][] {
                    {0, -3}, {0, -3}, {0, -3}}, 
                    R.string.geo_map_photo_help_title, R.string.geo_map_photo_help_text)
            );
            
            helpItems.add(new SpanConfig(R.id.comment_video_button, 24, 24, 24, new int[][] {
                    {0, -3}, {0, -3}, {0, -3}}, 
                    R.string.geo_map_video_help_title, R.string.geo_map_video_help_text)
            );
    
            helpItems.add(new SpanConfig(R.id.comment_audio_button, 24, 24, 24, new int[][] {
                    {0, -3}, {0, -3}, {0, -3}},
                    R.string.geo_map_audio_help_title, R.string.geo_map_audio_help_text)
            );
        }

        
        // journal help TIP
        boolean wasOpenMapHelpShown = AppPreferences.instance.preferences.getBoolean("was_journal_help_shown", false);
        // The flag is written before the first tip is shown, so the automatic tour appears once
        // even if the user leaves halfway; runJournalHelp can still start it again.
        if (!wasOpenMapHelpShown && !favoritesMode) {
            AppPreferences.instance.preferences.edit().putBoolean("was_journal_help_shown", true).commit();
            showHelpTip(0);
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if (executor != null) {
            // shutdown stops new submissions; a polling task already running is left to finish.
            executor.shutdown();
        }
        
        // Stores this screen as the last page opened.
        AppPreferences.instance.setLastPageIdValue("class:.hotels.HotelInfoPOIGridActivity");
    }

    @Override
    public void onStart() {
        super.onStart();
        
        // Each start submits a new polling task while refreshOnStart holds; once a navigation path
        // has set it to false, onStart only reloads the grid when reloadOnStart asks for it and
        // then clears that flag.
        if (refreshOnStart) {
            if (executor == null) {
                executor = Executors.newFixedThreadPool(2);
            }
            executor.execute(new PoiCommentPollingTask(this));
        } else {
            if (reloadOnStart) {
                loadPoiGrid();
            }
            reloadOnStart = false;
        }
    }

    @Override
    public void showOnMap(View view) {
        // Offline, the map opens only if the current destination's view mode is "100"; with no
        // destination set in preferences the check is skipped.
        if (!AppState.isMobileDataConnected()) {
            // This local destinationId comes from preferences and hides the field of the same name
            // within this method.
            String destinationId = AppPreferences.instance.getDestinationId();
            Map<String, String> citiesViewMode = AppPreferences.instance.getJsonMap("citiesViewMode");

            if (destinationId != null) {
                if (citiesViewMode.get(destinationId) == null || !citiesViewMode.get(destinationId).equals("100")) {
                    AGActionBarActivity.showToast(getResources().getString(R.string.network_unavailable));
                    return;
                }
            }
        }

        // Asks for a grid reload on return, which onStart honours only while refreshOnStart is
        // false.
        reloadOnStart = true;
        // Audio is stopped by clearing the queue and skipping the current track before the map
        // opens.
        PlaybackQueue.getInstance().queue.clear();
        PlaybackController.getInstance().skip();

        Intent intent = new Intent(HotelInfoPOIGridActivity.this, FastMapActivity.class);

        Bundle data = new Bundle();

        if (isSearchItem) {
            data.putBoolean("search_item", true);
        }
        
        AppData.getInstance().setSelectedPoiId(null);
        Node proxy = AppData.getInstance().getNodeById(nodeId);
        // Clustering is requested only for nodes backed by NodeDocWrapper that have it enabled.
        if (proxy instanceof NodeDocWrapper) {
            NodeDocWrapper nodeDocWrapper = (NodeDocWrapper) proxy;
            if (nodeDocWrapper.getMapClustering()) {
                data.putBoolean("map_clustering_key", true);
            }
        }
        data.putBoolean("zoomToPoi", true);
        
        data.putInt("key_route_id", 0);
        
        intent.putExtras(data);
        startActivity(intent);
        // Sent after the map activity has been started.
        RouteController.getInstance().dispatchEvent(new MusicEvent(false));
    }

    public static void onLinkMenuItem(HotelInfoPOIGridActivity activity, View anchor) {
        activity.linkToWeb(anchor);
    }

    public static void onDeleteMenuItem(HotelInfoPOIGridActivity activity, View anchor) {
        activity.deleteComment(anchor);
    }
    
    /**
     * Asks for confirmation, then deletes every document of the day in poiDate and poiDeviceId for
     * this destination; the grid is reloaded after either outcome.
     */
    private void deleteComment(View anchor) {
        Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(
                this, 
                getString(R.string.about_day_delete),
                getString(R.string.are_you_sure), 
                getString(R.string.answer_yes), 
                getString(R.string.answer_no), 
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (UserDb.getInstance(null) != null) {
                            // deleteDayDocuments returning false shows the failure toast but still
                            // falls through to the reload.
                            if (UserDb.getInstance(null).deleteDayDocuments(poiDate, poiDeviceId, destinationId) == false) {
                                AGActionBarActivity.showToast(getString(R.string.failed_delete_day));
                            } else {
                                AGActionBarActivity.showToast(getString(R.string.complete_delete_comment));
                                if (AppData.getInstance().getMapFilter() != null) {
                                    // the deleted day is today: drop the "today's comments" map filter
                                    if (UserDb.getInstance(AGApplication.context) != null
                                            && UserDb.getDateInUTC(new Date().getTime()).longValue() == poiDate) {
                                        FilterItem item = new FilterItem();
                                        item.key = "userThisDayComments";
                                        AppData.getInstance().getMapFilter().remove(item);
                                    }
                                }
                            }
                            // Rebuilding the grid drops the deleted day; this runs only when
                            // UserDb exists.
                            loadPoiGrid();
                        }
                    }
        }, new DialogInterface.OnClickListener() {
            // The No button only closes the dialog.
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, R.layout.alert_dialog_3);
        // Touches outside the dialog don't dismiss it, so the user must pick Yes or No.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void linkToWeb(View anchor) {
        // Offline, nothing happens and no message is shown.
        if (AppState.isMobileDataConnected()) {
            // The external id is looked up from destination, day and device, and the task is built
            // with it.
            String extId = UserDb.getInstance(this).getJournalExtId(destinationId, String.valueOf(poiDate), poiDeviceId);
            new GoJournalTask(this, extId);
        }
    }

    @Override
    public Drawable getIcon() {
        Drawable drawable = null;
        // Only the not-logged-in screen has an icon; an OutOfMemoryError while loading it is
        // swallowed and null is returned.
        if (notLoggedIn) {
            try {
                drawable = getResources().getDrawable(R.drawable.journal_background);
            } catch (OutOfMemoryError e) {
            }
        }
        return drawable;
    }

    public void cancel(View view) {
        // Hides the panel without saving anything typed into it.
        editPanel.setVisibility(View.GONE);
    }

    public void enterJournal(View view) {
        // Because journalEntered is static, the new instance started with the same intent skips
        // the empty-journal screen and loads the grid.
        journalEntered = true;
        finish();
        startActivity(getIntent());
        // Zero animations make the restart look like an in-place refresh.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onValueChosen(View view, String parameter) {
        long t = SystemClock.elapsedRealtime();
        // Taps within 1000 ms of the last accepted one are ignored: a second tap 600 ms later does
        // nothing, one 1200 ms later is handled.
        if (t - lastClickTime > 1000) {
            lastClickTime = t;
            if (parameter != null) {
                Intent intent;
                Bundle data = new Bundle();
                String title = parameter;

                // Each list level opens this same activity with one more extra fixed, so the next
                // instance shows the level below.
                if (destinationListMode) {
                    refreshOnStart = false;
                    intent = new Intent(this, HotelInfoPOIGridActivity.class);
                    data.putString(CITY, parameter);

                } else if (yearListMode) {
                    refreshOnStart = false;
                    intent = new Intent(this, HotelInfoPOIGridActivity.class);
                    data.putString(EXTRA_YEAR, parameter);
                    data.putString(CITY, destinationId);
                    data.putString(EXTRA_TITLE, title);

                } else if (monthListMode) {
                    refreshOnStart = false;
                    intent = new Intent(this, HotelInfoPOIGridActivity.class);
                    data.putString(EXTRA_YEAR, journalYear);
                    data.putString(CITY, destinationId);
                    data.putString(EXTRA_MONTH, parameter);

                    // Calendar.MONTH is zero-based, so month ids are taken as such: parameter "2"
                    // gives March, and "LLLL yyyy" formats the full standalone month name and year
                    // in the default locale.
                    Calendar cal = Calendar.getInstance();
                    cal.set(Calendar.YEAR, Integer.parseInt(journalYear));
                    cal.set(Calendar.MONTH, Integer.parseInt(parameter));
                    SimpleDateFormat sdf = new SimpleDateFormat("LLLL yyyy");
                    sdf.setCalendar(cal);
                    title = sdf.format(cal.getTime());

                    data.putString(EXTRA_TITLE, title);

                } else {
                    // Day level opens the comments screen with the day's date in ms parsed from
                    // the cell value.
                    refreshOnStart = false;
                    intent = new Intent(this, HotelInfoPOICommentsGridActivity.class);

                    data.putLong(USER_DATE, Long.parseLong(parameter));
                    data.putString(EXTRA_YEAR, journalYear);
                    data.putString(CITY, destinationId);
                    data.putString(EXTRA_MONTH, journalMonth);

                    // get deviceId
                    try {
                        // The tapped view is the cell itself, so its TextViews are direct
                        // children; a day id of "date-device" supplies the device id.
                        ViewGroup viewGroup = (ViewGroup) (view);
                        for (int i = 0; i < viewGroup.getChildCount(); i++) {
                            View child = viewGroup.getChildAt(i);
                            if ((child instanceof TextView) && child.toString().contains("poiId")) {
                                TextView poiIdTV = (TextView) child;
                                if (poiIdTV.getText() != null) {
                                    String[] tempArr = poiIdTV.getText().toString().split("-");
                                    if (tempArr.length == 2) {
                                        data.putString("deviceId", tempArr[1].trim());
                                    }
                                    // Stops at the first poiId TextView with text, whether or not
                                    // it held a device part.
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) { 
                        Logger2.error(TAG, "Exception!!!", e);
                    }

                    // get title
                    try {
                        ViewGroup viewGroup = (ViewGroup) (view);
                        for (int i = 0; i < viewGroup.getChildCount(); i++) {
                            View child = viewGroup.getChildAt(i);
                            // Takes the first child TextView whose id name contains "title" as the
                            // comments screen title.
                            if ((child instanceof TextView) && child.toString().contains("title")) {
                                TextView poiIdTV = (TextView) child;
                                if (poiIdTV.getText() != null) {
                                    data.putString(EXTRA_TITLE, poiIdTV.getText().toString());
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) { 
                        Logger2.error(TAG, "Exception!!!", e);
                    }
                }

                intent.putExtras(data);
                startActivity(intent);
                overridePendingTransition(R.anim.move_in, R.anim.move_out);
            }
        }
    }

    public void login(View view) {

        if (AppState.isMobileDataConnected()) {
            // Opens login rather than registration; this screen is finished so back from login
            // does not return here.
            AppData.getInstance().setRegisterMode(false);
            Intent intent = new Intent(HotelInfoPOIGridActivity.this, HotelInfoLoginActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.move_in, R.anim.move_out);
            finish();
        } else {
            // Offline, login is refused with a toast.
            AGActionBarActivity.showToast(getResources().getString(R.string.network_unavailable));
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back closes, in this order, the visible services list, then an open edit panel, and only
        // then leaves the screen with the back animation.
        FrameLayout serviceListContainer = (FrameLayout) findViewById(R.id.serviceListContainer);
        if (serviceListFragment != null && serviceListFragment.getView() != null && serviceListFragment.getView().getVisibility() == View.VISIBLE && serviceListContainer != null) {
            hideServiceList();

        } else if (editPanel != null && editPanel.getVisibility() == View.VISIBLE) {
            cancel(null);

        } else {
            super.onBackPressed();
            overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
        }
    }
    


    /**
     * Restarts the tips from the first one regardless of the once-only preference.
     */
    public void runJournalHelp(View view) {
        showHelpTip(0);
    }

    /**
     * After confirmation, asks the server to make the pressed day public and, only if the reply is
     * 200 with access "pub", opens a mail app with a link to it.
     */
    public void sendLink(View anchor) {
        Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(this, getString(R.string.journal_make_public), getString(R.string.are_you_sure),
                getString(R.string.answer_yes), getString(R.string.answer_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        
                        // poiDate is used as ms since the epoch and printed as day/month/year; the
                        // subject joins the user's first and last name, the destination name and
                        // this date.
                        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                        String text = HotelInfoPreferences.getFirstName() + " " + HotelInfoPreferences.getLastName() + ", "
                                + AppData.getInstance().getDestination().getName() + ", " + sdf.format(new Date(poiDate));
                        String extId = UserDb.getInstance(HotelInfoPOIGridActivity.this).getJournalExtId(destinationId, String.valueOf(poiDate), poiDeviceId);

                        // make the journal public, then offer to mail its link
                        // The request runs off the UI thread; the mail is started back on it.
                        final long date = poiDate;
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // The request carries the stored user token; any other reply, or
                                // none, ends silently with no message.
                                String journalStatus = "pub";
                                HttpRequestHelper.setToken(HotelInfoPreferences.getToken());
                                ResponseData response = HttpRequestHelper.sendGetRequest("https://tourapp.example/rest/journal/access/" + extId + "/" + journalStatus);
                                if (response != null && response.getCode() == 200 && response.getBody().get("access").equals("pub")) {
                                    String journalUrl = "http://tourapp.example/" + AppPreferences.instance.getDestinationLanguage() + "/#/journal/display/" + extId;
                                    // A mailto URI with an empty recipient, the encoded subject
                                    // and the encoded body, for ACTION_SENDTO to hand to a mail
                                    // app.
                                    String mailTo = "mailto: ?subject=";
                                    String subject = text;
                                    String mailBody = "&body=";
                                    String bodyIntro = HotelInfoPOIGridActivity.this.getString(R.string.journal_mail_body_1) + " " + AppData.getInstance().getDestination().getName() + ", " + sdf.format(new Date(date)) + "\n\n";
                                    // Concatenating the Spanned from Html.fromHtml keeps only its
                                    // text, so the body holds the link text without markup.
                                    String bodyLink = HotelInfoPOIGridActivity.this.getString(R.string.journal_mail_body_2) + " \n " + Html.fromHtml("<a href=\\\" " + journalUrl + "\">" + journalUrl + "</a>");
                                    String encodedBody = Uri.encode(bodyIntro + bodyLink);
                                    String uri = mailTo + Uri.encode(subject) + mailBody + encodedBody;

                                    final Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                                    emailIntent.setData(Uri.parse(uri));

                                    // startActivity is posted back to the UI thread from the
                                    // worker.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            startActivity(emailIntent);
                                        }
                                    });
                                }
                            }
                        }).start();
                    }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        }, R.layout.alert_dialog_3);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    public void showOnMapOrAnimation(final View anchor) {
        // The animation is started and the map opens at once, without waiting for it to end.
        anchor.startAnimation(clickAnimation);
        showOnMap(anchor);
    }

    public void startVideo(View view) {
        HashMap<String, Object> data = new HashMap<>();

        String journalFile = ResourceProvider.getlocalJournalVideoPath();
        // The local video is used only if the file exists and the help is marked as loaded;
        // otherwise a remote address is streamed with the streaming player.
        if (new File(journalFile).exists() && AppData.getInstance().getWasJournalHelpLoaded()) {
            data.put("videoPath", ResourceProvider.getlocalJournalVideoPath());
            openActivity(".hotels.SlideShowVideoHelpActivity", data);
            
        } else {
            data.put("videoPath", "http://tourapp.example/pub/download/journal-demo/mobile.journal_example_640x360.mp4");
            // use Streaming Video Player
            openActivity(".hotels.SlideShowStreamVideoHelpActivity", data);
        }
        
        // Applies the forward slide animation whichever player was opened.
        overridePendingTransition(R.anim.move_in, R.anim.move_out);
    }
}
