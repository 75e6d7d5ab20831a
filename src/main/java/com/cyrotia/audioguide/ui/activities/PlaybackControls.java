/*
 * Shows a POI list and a sliding-up details panel, and steps back navigation down through the
 * panel states one press at a time. Route instruction events set the direction arrow, while the
 * nested ControlViews class binds a chosen POI into the panel: texts, favorite star, audio or
 * text-to-speech player, image and video thumbnails, and one icon per matching filter category.
 * The filter category tree is built once from the filter POI cache and kept in AppData, so later
 * binds reuse it. ControlViews registers its listeners with RouteController and PoiPlayer in its
 * constructor. onSaveInstanceState stores the selected POI, button and list visibility and the
 * arrow state, and onRestoreInstanceState replays them.
 */
package com.cyrotia.audioguide.ui.activities;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.components.ArrowPanel;
import com.cyrotia.audioguide.ui.components.ArrowPanelHost;
import com.cyrotia.audioguide.ui.components.AudioPlayerView;
import com.cyrotia.audioguide.ui.components.TTSPlayerView;
import com.cyrotia.audioguide.ui.components.hotels.DetailsView;
import com.cyrotia.audioguide.ui.components.hotels.InfoView;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.misc.PoiTagIndex;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.HtmlInstructions;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import app.ui.handlers.DestinationLogos;
import app.ui.handlers.IconProvider;

import app.slideshow.PoiListAdapter;
import app.guide.PoiItem;
import app.filter.FilterItem;
import app.transport.LinkMovementHandler;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.bus.RouteController;
import app.event.EventListener;
import app.event.RouteEvent;
import app.events.MuteChangedEvent;
import ads.AdvertisementManager;
import audio.playback.PoiPlayer;
import search.PoiSearch;
import navigation.ShowPoiEvent;
import events.HumanEvent;
import events.RobotEvent;
import events.InstructionEvent;
import events.MapActionEvent;
import location.LocationManager2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Activity showing POI details in a sliding panel, with an optional POI list.
 */
public class PlaybackControls extends AGActionBarActivity implements View.OnTouchListener, IconProvider {

    /**
     * Back handling hides this list only while it is visible and poiCount is above zero; its
     * visibility is saved under "poiListVisibility".
     */
    public ListView poiList;
    public LinearLayout audioPanel;

    /**
     * Receives the ArrowDirection chosen by instructionListener; its state name is saved under
     * "arrowState" and read back with valueOf on restore.
     */
    public ArrowPanelHost arrowPanel;
    /**
     * Owns the sliding panel whose PanelState decides what a back press does, and supplies the
     * selected POI id and prev/next visibility for saved state.
     */
    public ControlViews panelHolder;
    /** Off unless a screen turns it on; getIcon then gives no background. */
    public boolean backgroundEnabled;

    /**
     * Set to true by a tap on a panel thumbnail, just before the MapActionEvent for that image is
     * dispatched.
     */
    public boolean imageTapped;

    /**
     * Size of the last list given to updatePoiList; while it is zero, a visible POI list is not
     * hidden by back presses.
     */
    public int poiCount = 0;

    /**
     * Stays true from ACTION_DOWN to ACTION_UP or ACTION_CANCEL, so a second down event does not start another
     * animator.
     */
    public boolean scrolling;
    /**
     * The running icon-strip scroll animation; onTouch cancels it and sets it to null on ACTION_UP
     * or ACTION_CANCEL.
     */
    public ObjectAnimator scrollAnimator;

    public SlidingUpPanelLayout.PanelState panelState = null;

    public EventListener<MuteChangedEvent> muteChangedListener = new EventListener<MuteChangedEvent>() {
        @Override
        public void onEvent(MuteChangedEvent e) {
        }
    };

    public EventListener<RouteEvent> routeListener = new EventListener<RouteEvent>() {
        @Override
        public void onEvent(RouteEvent e) {
        }
    };

    // shows the turn arrow matching the current route instruction
    public EventListener<InstructionEvent> instructionListener = new EventListener<InstructionEvent>() {
        @Override
        public void onEvent(InstructionEvent e) {
            // The event's route must be non-null; a null instruction skips the mapping, so the
            // arrow is hidden.
            HtmlInstructions instruction = e.route.getHtmlInstructions();

            // Starts hidden so any instruction or direction code not matched below hides the
            // arrow.
            ArrowPanel.ArrowDirection newState = ArrowPanel.ArrowDirection.hidden;

            if(instruction != null) {
                // Codes 1 and 5 map to forward; codes 2, 3 and 4 map to plain, hard and slight
                // turns, with direction code 48 giving the left variant and 32 the right. For
                // example, instruction 3 with direction 32 gives hard_right, while instruction 2
                // with direction 40 keeps hidden.
                switch (instruction.getInstructionCode()) {
                    case 1:
                        newState = ArrowPanel.ArrowDirection.forward;
                        break;

                    case 2:
                        switch (instruction.getDirectionCode()) {
                            case 48:
                                newState = ArrowPanel.ArrowDirection.left;
                                break;

                            case 32:
                                newState = ArrowPanel.ArrowDirection.right;
                                break;
                        }
                        break;

                    case 3:
                        switch (instruction.getDirectionCode()) {
                            case 48:
                                newState = ArrowPanel.ArrowDirection.hard_left;
                                break;

                            case 32:
                                newState = ArrowPanel.ArrowDirection.hard_right;
                                break;
                        }
                        break;

                    case 4:
                        switch (instruction.getDirectionCode()) {
                            case 48:
                                newState = ArrowPanel.ArrowDirection.slight_left;
                                break;

                            case 32:
                                newState = ArrowPanel.ArrowDirection.slight_right;
                                break;
                        }
                        break;

                    case 5:
                        newState = ArrowPanel.ArrowDirection.forward;
                        break;
                }
            }
            // Runs for every event, so a null instruction also pushes the hidden state to the
            // panel.
            arrowPanel.setState(newState);
        }
    };

    /**
     * Builds the FilterItem subtree depth-first so it mirrors the PoiTagIndex tree under index.
     * Each child takes its display name from the destination node with the index's dictionary node
     * id, so every child index is expected to resolve to a node. The POI ids are copied into a new
     * ArrayList.
     */
    public final void addChildFilterItems(FilterItem parent, PoiTagIndex index) {
        for (String tag : index.getChildTags().keySet()) {
            PoiTagIndex childIndex = index.getChildTags().get(tag);
            FilterItem child = new FilterItem();
            child.dictionaryNodeId = childIndex.getDictionaryNodeId();
            child.name = AppData.getInstance().getDestination().getNodeById(childIndex.getDictionaryNodeId()).getName();
            child.key = tag;
            child.poiIds = new ArrayList<>(childIndex.getPoiIds());
            // The child's own subtree is filled before the child is attached to its parent.
            addChildFilterItems(child, childIndex);
            parent.getChildren().add(child);
        }
    }

    // builds the filter menu tree once from the filter POI cache
    public List<FilterItem> getFilterMenuItems() {
        if (AppData.getInstance().getListOfAllPossibleFilterMenuItems() == null) {
            AppData.getInstance().setListOfAllPossibleFilterMenuItems(new ArrayList<>());
            PoiTagIndex filterPoiCache = AppData.getInstance().getFilterPoiCache();
            // No top-level tags leaves the cached list empty, and bindPoi then adds no category
            // icons.
            if (!filterPoiCache.getChildTags().isEmpty()) {
                for (String tag : filterPoiCache.getChildTags().keySet()) {
                    PoiTagIndex index = filterPoiCache.getChildTags().get(tag);
                    FilterItem item = new FilterItem();
                    item.dictionaryNodeId = index.getDictionaryNodeId();
                    item.name = AppData.getInstance().getDestination().getNodeById(index.getDictionaryNodeId()).getName();
                    item.key = tag;
                    item.poiIds = new ArrayList<>(index.getPoiIds());
                    // Top-level items are filled exactly like children, so addIconsRecursive can
                    // walk the whole tree uniformly.
                    addChildFilterItems(item, index);
                    AppData.getInstance().getListOfAllPossibleFilterMenuItems().add(item);
                }
            }
        }
        return AppData.getInstance().getListOfAllPossibleFilterMenuItems();
    }

    /**
     * Leaves the screen in one call, unlike onBackPressed. It saves tracker data, hides a
     * non-empty visible POI list, and drives the panel to HIDDEN whatever its state before handing
     * over to the default back behaviour.
     */
    public void handleBackExit(){
        UserCacheDb.getInstance(this).moveTrackerDataToUserDb();

        if(poiList.getVisibility() == View.VISIBLE && poiCount > 0){
            hidePoiList();
        }
        switch (panelHolder.slidingPanel.getPanelState()){
            case HIDDEN:
                break;

            // Expanded, anchored and dragging states are collapsed first and then fall into the
            // COLLAPSED case, so they also end hidden.
            default:
                panelHolder.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                //no break here

            case COLLAPSED:
                panelHolder.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                break;
        }
        super.onBackPressed();

        // Set only after the default back handling has run.
        AppState.instance.pendingLocation = true;
    }

    /**
     * Expects a non-null list. Marketing ads see the same list first, poiCount is updated before
     * the options menu is invalidated so the rebuilt menu sees the new count, and then the adapter
     * contents are replaced and observers notified.
     */
    public void updatePoiList(List<PoiItem> pois) {
        AdvertisementManager.getInstance().updateMarketingAds(pois);
        this.poiCount = pois.size();
        this.supportInvalidateOptionsMenu();
        poiAdapter.clear();
        poiAdapter.addAll(pois);
        poiAdapter.notifyDataSetChanged();
    }

    @Override
    public Drawable getIcon() {
        ImageView iv = findViewById(R.id.activityBackground);
        if(iv != null && backgroundEnabled) {
            iv.setAlpha(1.0f);
            Drawable ridi = getCustomBackground();
            if (ridi != null) {
                return ridi;
            }
            String name = null;
            if (AppData.getInstance().getDestination() != null && DestinationLogos.getLogo2() != null) {
                String[] logos = DestinationLogos.getLogo2();
                // An empty logo array leaves name null, so the method falls through to the grey
                // drawable.
                if (logos != null && logos.length > 0) {
                    name = logos[0];
                }
            }
            else {
                name = AppPreferences.instance.getDestinationImage();
            }
            // The literal text "null" is treated like a missing name. Otherwise the first "mobile"
            // variant of the name is swapped for "tablet", e.g. "city_mobile.jpg" becomes
            // "city_tablet.jpg".
            if(name != null && !name.isEmpty() && !name.equals("null")) {
                String tabletPicName = name.replace("mobile", "tablet");
                ridi = AppData.getInstance().getBackgroundImageByName(tabletPicName, null, null, true, true, true, false);
            }
            if(ridi != null){
                return ridi;
            } else {
                return new ColorDrawable(0xBB606060);
            }
        }
        return null;
    }

    /**
     * Backs poiList; the prev and next buttons in bindPoi find neighbouring POIs by their position
     * in this adapter.
     */
    public PoiListAdapter poiAdapter;

    @Override
    public void onBackPressed() {
        UserCacheDb.getInstance(this).moveTrackerDataToUserDb();

        if(poiList.getVisibility() == View.VISIBLE && poiCount > 0){
            hidePoiList();
            arrowPanel.getState();
        } else {
            switch (panelHolder.slidingPanel.getPanelState()){
                case HIDDEN:
                    super.onBackPressed();

                    // pendingLocation is raised only on the press that actually leaves the screen.
                    AppState.instance.pendingLocation = true;
                    break;
                case COLLAPSED:
                    panelHolder.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.HIDDEN);
                    break;

                default:
                    panelHolder.slidingPanel.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }
        }
    }

    @Override
    public void onPause(){
        AppState.instance.restartPending = false;

        AppData.getInstance().isRecordingJournal();
        super.onPause();

    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        String selectedPoi = savedInstanceState.getString("selectedPoi");
        if(selectedPoi != null){
            PoiItem poi = AppData.getInstance().getPoiById(selectedPoi);
            // bindPoi only raises the panel state, so a panel already at or beyond ANCHORED in
            // PanelState order keeps its state.
            panelHolder.bindPoi(
                    poi,
                    SlidingUpPanelLayout.PanelState.ANCHORED,
                    savedInstanceState.getBoolean("prevVisible"),
                    savedInstanceState.getBoolean("nextVisible")
            );
        }

        // With no saved value the list ends GONE; a value other than the three visibility
        // constants leaves the current visibility untouched.
        int poiListVisibility = savedInstanceState.getInt("poiListVisibility", View.GONE);
        switch (poiListVisibility) {
            case View.VISIBLE:
                poiList.setVisibility(View.VISIBLE);
                break;
            case View.INVISIBLE:
                poiList.setVisibility(View.INVISIBLE);
                break;
            case View.GONE:
                poiList.setVisibility(View.GONE);
                break;
        }

        ArrowPanel.ArrowDirection arrowState = ArrowPanel.ArrowDirection.valueOf(savedInstanceState.getString("arrowState"));
        arrowPanel.setState(arrowState);
    }

    @Override
    public void onResume() {
        AppState.instance.restartPending = true;

        if(AppData.getInstance().isRecordingJournal()){
            LocationManager2.instance.startUpdates(5000L);
        }

        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("selectedPoi", panelHolder.selectedPoiId);
        outState.putBoolean("prevVisible", panelHolder.prevButton.getVisibility() == View.VISIBLE);
        outState.putBoolean("nextVisible", panelHolder.nextButton.getVisibility() == View.VISIBLE);
        outState.putInt("poiListVisibility", poiList.getVisibility());
        if(AppData.getInstance().getSelectedRoute() != null){
            outState.putString("routeName", AppData.getInstance().getSelectedRoute().getName());
        }
        outState.putString("arrowState", arrowPanel.getState().name());
    }

    /**
     * GONE also removes the list from layout, and back presses then go straight to the panel
     * states.
     */
    public void hidePoiList(){
        poiList.setVisibility(View.GONE);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return false;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    // the arrows next to the icon strip scroll it while they are held down
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        int action = motionEvent.getAction();
        HorizontalScrollView iconsHorScrollView = findViewById(R.id.iconsHorScrollView);
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                    if (!scrolling)
                    {
                        if (view.getTag().equals("ipla"))
                        {
                            scrollAnimator = ObjectAnimator.ofInt(iconsHorScrollView, "scrollX", -3000);
                            scrollAnimator.setDuration(3000);
                            scrollAnimator.start();
                        }
                        else if (view.getTag().equals("ipra"))
                        {
                            scrollAnimator = ObjectAnimator.ofInt(iconsHorScrollView, "scrollX", 3000);
                            scrollAnimator.setDuration(3000);
                            scrollAnimator.start();
                        }
                        scrolling = true;
                    }
                    break;

                // Cancelling leaves the strip at the scroll position reached so far, and clearing
                // scrolling lets the next down start a new animation.
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (scrollAnimator != null){
                        scrollAnimator.cancel();
                        scrollAnimator = null;
                    }
                    view.invalidate();
                    scrolling = false;
                    break;
            }
        return true;
    }

    /**
     * Holds and fills the views of the POI details panel.
     */
    public class ControlViews {
        /**
         * Id of the POI last given to bindPoi; null until the first bind, and saved under
         * "selectedPoi".
         */
        public String selectedPoiId;

        public ImageButton favoriteButton;
        public ImageButton infoButton;

        public ImageButton prevButton;
        public ImageButton nextButton;
        public ImageButton audioPlayButton;
        public ImageButton ttsToggle;

        public InfoView infoView;
        public FragmentActivity context;
        public LayoutInflater inflater;
        public SlidingUpPanelLayout slidingPanel;

        public View expander;
        public View dragView;

        public HorizontalScrollView imagesScroll;

        public TextView headerText;
        public TextView descriptionText;
        public TextView longDescriptionText;

        public LinearLayout iconsPanel;
        /**
         * Width of one category icon including its margins, set in bindPoi and multiplied by
         * iconCount to decide whether the scroll arrows appear.
         */
        public int iconSize;

        public DetailsView detailsView;
        public LinearLayout imagesList;

        public TTSPlayerView ttsPlayer;
        public AudioPlayerView audioPlayer;

        public ScrollView descriptionScroll;


        /**
         * Every view is looked up inside slidingPanel, so its layout must contain all these ids.
         * Order matters: updatePlayButton near the end touches audioPlayButton and the activity's
         * audioPanel, so both are assigned before that call.
         */
        public ControlViews(FragmentActivity context, SlidingUpPanelLayout slidingPanel, MenuClickListener menuClickListener){
            this.context = context;
            this.slidingPanel = slidingPanel;
            this.inflater = LayoutInflater.from(context);


            LinearLayout header = slidingPanel.findViewById(R.id.header);
            headerText = header.findViewById(R.id.textHeaderView);

            expander = slidingPanel.findViewById(R.id.expander);
            dragView = slidingPanel.findViewById(R.id.dragView);

            descriptionText = slidingPanel.findViewById(R.id.htmlDescription);
            longDescriptionText = slidingPanel.findViewById(R.id.htmlLongDescription);

            detailsView = slidingPanel.findViewById(R.id.details);

            imagesScroll = slidingPanel.findViewById(R.id.imageslScrollView);

            imagesList = slidingPanel.findViewById(R.id.imagesList);

            prevButton = slidingPanel.findViewById(R.id.prevPoi);
            prevButton.setImageResource(R.drawable.ic_prev_poi);

            audioPlayButton = slidingPanel.findViewById(R.id.audioPlay);
            audioPlayButton.setImageResource(R.drawable.ic_pause_24px_wrapper);

            favoriteButton = slidingPanel.findViewById(R.id.favoriteButton);

            iconsPanel = slidingPanel.findViewById(R.id.iconsLLPanel);


            nextButton = slidingPanel.findViewById(R.id.nextPoi);
            nextButton.setImageResource(R.drawable.ic_next_poi);

            descriptionText.setBackgroundColor(Color.TRANSPARENT);
            longDescriptionText.setBackgroundColor(Color.TRANSPARENT);

            // Fills the outer activity's audioPanel field, which bindPoi and updatePlayButton show
            // when playback is running.
            audioPanel = slidingPanel.findViewById(R.id.audioPanel);

            ttsToggle = slidingPanel.findViewById(R.id.toggleTts);
            ttsToggle.setImageResource(R.drawable.ic_human);

            infoButton = slidingPanel.findViewById(R.id.infoButton);
            infoButton.setImageResource(android.R.drawable.ic_dialog_info);
            infoView = slidingPanel.findViewById(com.google.firebase.R.id.info);

            descriptionScroll = slidingPanel.findViewById(R.id.descriptionScrollView);
            audioPlayer = slidingPanel.findViewById(R.id.audioPlayer);
            ttsPlayer = slidingPanel.findViewById(R.id.ttsPlayer);

            // The slide listener and the two click listeners are given both this holder and the
            // activity.
            slidingPanel.addPanelSlideListener(new SlidingPanelListener(this, PlaybackControls.this));

            ttsToggle.setOnClickListener(new PlayArrowClickListener(this, PlaybackControls.this));
            // Human and robot events switch which player is visible and which icon the toggle
            // shows.
            RouteController.getInstance().addListener(HumanEvent.class, humanHandler);
            RouteController.getInstance().addListener(RobotEvent.class, robotHandler);
            updatePlayButton();

            audioPlayButton.setOnClickListener(new PostEventClickListener(this, PlaybackControls.this));

            // Keeps the play button in step with the player through panelListener.
            PoiPlayer.instance.getStateListeners().add(panelListener);
        }


        /**
         * Number of slots of the icon array filled so far; bindPoi resets it to zero before each
         * walk of the filter tree.
         */
        public int iconCount = 0;


        // adds an icon for every filter item containing the POI, at most 30 icons
        public final void addIconsRecursive(List<FilterItem> trees, final ImageView imageViews[], final PoiItem poi, LinearLayout.LayoutParams params){
            for (FilterItem tree : trees) {
                // Stops this level once every slot is used, e.g. after index 29 of a 30-slot
                // array. The break only ends the current loop, but every caller's loop hits the
                // same check on its next step, so no slot beyond the array is written.
                if(iconCount > imageViews.length - 1){
                    break;
                }
                // Checked in pre-order, so a category's icon comes before its subcategories'
                // icons, and a POI listed in both a parent and a child gets two icons.
                if (tree.poiIds.contains(poi.getId())) {
                    imageViews[iconCount] = new ImageView(context);
                    imageViews[iconCount].setImageDrawable(tree.loadImage(imageViews[iconCount], null));
                    // For an untitled POI each matching category overwrites the header, so the
                    // last match in the walk is the title shown.
                    if(poi.getTitle() == null || poi.getTitle().isEmpty()) {
                        setHeader(tree.name);
                    }
                    // The category name kept as the tag is what the click handler shows in its
                    // toast.
                    imageViews[iconCount].setTag(tree.name);
                    imageViews[iconCount].setLayoutParams(params);
                    imageViews[iconCount].setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {

                            // Builds a long, centered toast from the custom toast_1 layout, with
                            // the icon's tag as its text.
                            String toastText = view.getTag().toString();
                            Toast toast = Toast.makeText(context, toastText, Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);

                            PlaybackControls activity = PlaybackControls.this;
                            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            View toastLayout = inflater.inflate(R.layout.toast_1, null);
                            TextView toastTextView = toastLayout.findViewById(R.id.toast1);
                            toastTextView.setText(toastText);
                            toast.setView(toastLayout);
                            toast.show();
                        }
                    });
                    iconCount++;
                }
                // Descends into children even when the parent category does not list the POI.
                addIconsRecursive(tree.getChildren(), imageViews, poi, params);
            }

        }

        /**
         * Redraws the play button on every player state change.
         */
        public final PoiPlayer.StateListener panelListener = new PoiPlayer.StateListener(){
            @Override
            public void onStateChanged(PoiPlayer.State state) {
                    updatePlayButton();
            }
        };
        /**
         * Shows the recorded-audio player and hides the text-to-speech player; robotHandler below
         * does the reverse, and the toggle icon follows the active mode.
         */
        public final EventListener<HumanEvent> humanHandler = new EventListener<HumanEvent>() {
            @Override
            public void onEvent(HumanEvent humanEvent) {
                ttsPlayer.setVisibility(View.GONE);
                audioPlayer.setVisibility(View.VISIBLE);
                ttsToggle.setImageResource(R.drawable.ic_human);
            }
        };
        public final EventListener<RobotEvent> robotHandler = new EventListener<RobotEvent>() {
            @Override
            public void onEvent(RobotEvent robotEvent) {
                audioPlayer.setVisibility(View.GONE);
                ttsPlayer.setVisibility(View.VISIBLE);
                ttsToggle.setImageResource(R.drawable.ic_robot);
            }
        };

        /**
         * Detaches robotHandler; the activity removes humanHandler itself before calling this.
         */
        public void release() {
            List robotListeners = RouteController.getInstance().listeners.get(RobotEvent.class);
            if (robotListeners != null) {
                robotListeners.remove(robotHandler);
            }
        }

        /**
         * Fill in the panel views with data found in poi.
         */
        public void bindPoi(final PoiItem poi, PanelState targetState, boolean prevVisible, boolean nextVisible) {
            this.selectedPoiId = poi.getId();

            boolean isFavorite = FavoritesHelper.isFavorite(selectedPoiId);
            int imageDrawableId = isFavorite ? R.drawable.ic_star_24px_wrapper :  R.drawable.ic_star_border_24px_wrapper;
            favoriteButton.setImageResource(imageDrawableId);
            // The click re-reads the stored status instead of using the value captured at bind
            // time, so repeated taps alternate between adding and removing the favorite.
            favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isFavoriteTmp = FavoritesHelper.isFavorite(poi.getId());
                    int imageDrawableIdTmp;
                    if(isFavoriteTmp){
                        FavoritesHelper.removeFavorite(poi.getId());
                        imageDrawableIdTmp = R.drawable.ic_star_border_24px_wrapper;
                    } else {
                        FavoritesHelper.addFavorite(poi.getId());
                        imageDrawableIdTmp = R.drawable.ic_star_24px_wrapper;
                    }
                    favoriteButton.setImageResource(imageDrawableIdTmp);
                }
            });

            // Hidden for every bind and shown again at the end only if the player is currently
            // playing.
            audioPanel.setVisibility(View.GONE);

            CharSequence title = poi.getTitle();

            setHeader(title);

            CharSequence bodyText = poi.getBodyText();
            // An empty body hides the view and also clears its text.
            if(bodyText == null || bodyText.toString().isEmpty()){
                descriptionText.setVisibility(View.GONE);
                descriptionText.setText("");
            } else {
                descriptionText.setVisibility(View.VISIBLE);
                descriptionText.setLinksClickable(true);
                // The static context is set to this activity before the shared movement method
                // instance is installed.
                LinkMovementHandler.context = PlaybackControls.this;
                descriptionText.setMovementMethod(LinkMovementHandler.instance);
                descriptionText.setText(bodyText);
                int colorWhite = 0xffffffff;
                descriptionText.setTextColor(colorWhite);

                int color_blue_true = getResources().getColor(R.color.color_blue_true);
                descriptionText.setLinkTextColor(color_blue_true);
            }

            CharSequence bodyLongText = poi.getBodyLongText();
            if(bodyLongText == null || bodyLongText.toString().isEmpty()) {
                longDescriptionText.setVisibility(View.GONE);
                longDescriptionText.setText("");
            } else {
                longDescriptionText.setVisibility(View.VISIBLE);
                longDescriptionText.setLinksClickable(true);
                LinkMovementHandler.context = PlaybackControls.this;
                longDescriptionText.setMovementMethod(LinkMovementHandler.instance);
                longDescriptionText.setText(bodyLongText);
                longDescriptionText.setTextColor(0xFFFFFFFF);

                int color_blue_true = getResources().getColor(R.color.color_blue_true);
                longDescriptionText.setLinkTextColor(color_blue_true);
            }


            Contact info = poi.getContact();
            // Contact details are shown only when the POI has a contact and the details view
            // exists.
            if(info != null && detailsView != null){
                detailsView.setVisibility(View.VISIBLE);
                detailsView.setInfo(info);
            } else {
                detailsView.setVisibility(View.GONE);
            }

            PoiViewType viewType;
            AudioPlayerView aPlayer = audioPlayer;
            TTSPlayerView sPlayer = ttsPlayer;

            ImageButton togglePlayer = audioPlayButton;

            // For language "ar" every playback control is hidden, whatever the POI's view type;
            // the preference must be non-null.
            String lang = AppPreferences.instance.getDestinationLanguage();
            if (lang.equals("ar")) {
                sPlayer.setVisibility(View.GONE);
                aPlayer.setVisibility(View.GONE);

                togglePlayer.setVisibility(View.GONE);
            } else {
                viewType = poi.getViewType();
                boolean isAudio = viewType != null && viewType.equals(PoiViewType.audio);
                if (isAudio) {
                    togglePlayer.setVisibility(View.VISIBLE);
                } else {
                    togglePlayer.setVisibility(View.GONE);
                }

                // Audio view type with audio files shows the recorded-audio player; audio view
                // type without files shows the text-to-speech player; any other view type shows
                // neither. In every non-"ar" case the TTS toggle is hidden.
                boolean hasAudio = poi.getAudioFiles() != null && poi.getAudioFiles().size() != 0;
                if(hasAudio) {
                    if (isAudio) {
                        aPlayer.setVisibility(View.VISIBLE);
                    } else {
                        aPlayer.setVisibility(View.GONE);
                    }

                    sPlayer.setVisibility(View.GONE);

                    ttsToggle.setVisibility(View.GONE);
                    ttsToggle.setImageResource(R.drawable.ic_human);
                } else {
                    if (isAudio) {
                        sPlayer.setVisibility(View.VISIBLE);
                    } else {
                        sPlayer.setVisibility(View.GONE);
                    }

                    aPlayer.setVisibility(View.GONE);

                    ttsToggle.setVisibility(View.GONE);

                }
            }

            final View.OnClickListener showPictureListener;
            final boolean disableImages;
            // Map from destination id to view mode, read from preferences.
            Map<String, String> citiesViewModeJson = AppPreferences.instance.getJsonMap("citiesViewMode");

            // Images are turned off only when mobile data is not connected and the destination's
            // mode is missing or "online". For example, with no mobile data and mode "offline"
            // images still show, and with mobile data they always show.
            if (!AppState.isMobileDataConnected()) {
                String destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
                HashMap<String, String> viewModes = (HashMap<String, String>) citiesViewModeJson;
                disableImages = viewModes.get(destinationId) == null || viewModes.get(AppPreferences.instance.getDestinationIdOrEmpty()).equals("online");
            } else {
                disableImages = false;
            }

            List<Drawable[]> images;
            images = new ArrayList<>();
            List<String> imageInfos;
            imageInfos = new ArrayList<>();
            final LinkedList<Drawable> videoThumbnails;
            videoThumbnails = new LinkedList<>();

            if(!disableImages) {
                // imageInfos is read by the same index as images, so it has to be at least as long
                // as images.
                images = AppData.getInstance().getImages(poi, AppData.ImageFilter.MOBILE, Integer.MAX_VALUE);
                imageInfos = AppData.getInstance().getImageInfos(poi);

                // One thumbnail per video file, in file order, appended after the still images
                // later.
                for (VideoFile video : poi.getVideoFiles()) {
                    Drawable thumbnail;
                    thumbnail = AppData.getInstance().getVideoThumbnail(video.getThumbnail());
                    videoThumbnails.add(thumbnail);
                }
            }

            // Builds the media id from the POI id and the thumbnail's position, e.g. "p1:2" for
            // the third image of POI "p1". Videos continue the numbering, so with two images the
            // first video is "p1:2" too.
            showPictureListener = new View.OnClickListener() {
                public void onClick(View view) {
                    String imgMediaId = poi.getId() + ":" + view.getTag();
                    imageTapped = true;
                    RouteController.getInstance().dispatchEvent(new MapActionEvent(4, imgMediaId));
                }
            };

            int imgPosition; //this is the index of the image in the List provided by AppData.getImages()

            // Old thumbnails are removed before the list is filled again.
            clearImages();
            if(disableImages){
                imagesScroll.setVisibility(View.GONE);
            } else {
                imagesScroll.setVisibility(View.VISIBLE);

                // Scrolls the strip back to its start so a new POI's first image is visible.
                imagesScroll.scrollTo(0, 0);
            }
            if(images != null) {
                imgPosition = 0;
                for (final Drawable imgs[] : images) {
                    View imageItem = inflater.inflate(R.layout.poi_image_list_item, null);

                    TextView imageDesc;
                    imageDesc = imageItem.findViewById(R.id.information);
                    final String imageInfo;
                    // When images are disabled the list is empty and this loop does not run.
                    imageInfo = imageInfos.get(imgPosition);

                    // The info label is made visible and clickable only when this image has an
                    // info text.
                    if(imageDesc != null && imageInfo != null) {
                        imageDesc.setVisibility(View.VISIBLE);
                        imageDesc.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View to) {
                                PoiSearch.showInfo(PlaybackControls.this, imageInfo);
                            }
                        });
                    }

                    ImageView imageView = imageItem.findViewById(R.id.picture);
                    // Only for size class 0 in portrait with exactly one image and no videos, the
                    // scroll view, list, picture container and picture are all set to the display
                    // width, with container padding removed and FIT_XY scaling, so the lone image
                    // spans the screen.
                    if(screenSizeClass == 0 && images.size() == 1 && videoThumbnails.isEmpty() && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imagesScroll.setLayoutParams(params1);
                        FrameLayout.LayoutParams params2 = new FrameLayout.LayoutParams(displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imagesList.setLayoutParams(params2);
                        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                        FrameLayout imageViewContainer = imageItem.findViewById(R.id.pictureFL);
                        imageViewContainer.setPadding(0, 0, 0, 0);
                        imageViewContainer.setLayoutParams(params3);
                        FrameLayout.LayoutParams params4 = new FrameLayout.LayoutParams(displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                        imageView.setLayoutParams(params4);
                    }
                    // Each entry holds one drawable per ImageFilter value; the one at MOBILE's
                    // ordinal is shown.
                    imageView.setImageDrawable(imgs[AppData.ImageFilter.MOBILE.ordinal()]);
                    // View.setForeground exists only from API 23, so older devices get no ripple.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        imageView.setClickable(true);
                        imageView.setFocusable(true);
                        Drawable ripple = getResources().getDrawable(com.stfalcon.chatkit.R.drawable.ripple_effect_4, null);
                        imageView.setForeground(ripple);
                    }

                    // Post-increment gives the next image the next index, which the shared click
                    // listener reads back from the tag.
                    imageView.setTag(imgPosition++);
                    imageView.setOnClickListener(showPictureListener);
                    imageItem.findViewById(R.id.videoIcon).setVisibility(View.GONE);

                    imagesList.addView(imageItem);
                }
                images.clear();
            } else {
                imgPosition = 0;
            }
            // Video thumbnails continue the position count after the images and show the video
            // overlay icon.
            for (Drawable thumb: videoThumbnails) {
                View imageItem = inflater.inflate(R.layout.poi_image_list_item, null);
                ImageView imageView = imageItem.findViewById(R.id.picture);
                imageView.setImageDrawable(thumb);
                imageView.setTag(imgPosition++);

                imageView.setOnClickListener(showPictureListener);
                imageItem.findViewById(R.id.videoIcon).setVisibility(View.VISIBLE);
                imagesList.addView(imageItem);
            }
            videoThumbnails.clear();



            // The category icon strip is hidden together with the images.
            RelativeLayout lll = findViewById(R.id.iconsLLPanelWrapper);
            if(disableImages){
                lll.setVisibility(View.GONE);
            } else {
                lll.setVisibility(View.VISIBLE);
                iconsPanel.removeAllViews();
                iconsPanel.removeAllViewsInLayout();
                // Thirty slots cap the number of category icons.
                ImageView imageViews[] = new ImageView[30];

                int iconSizePixels;
                int iconMarginPixels;
                LinearLayout.LayoutParams params;
                // Size class 0 uses a third of the slider height with an eighth of that on each
                // side, e.g. 240 px gives 80 px icons, 10 px margins and an iconSize of 100. Other
                // classes use half the height with a sixth split over both sides, e.g. 240 px
                // gives 120 px icons, 10 px per side and 140.
                if(screenSizeClass == 0) {
                    iconSizePixels = (int) (AGApplication.instance.getResources().getDimension(R.dimen.slider_image_height) / 3.0f);
                    iconMarginPixels = iconSizePixels / 8;
                    params = new LinearLayout.LayoutParams(iconSizePixels, iconSizePixels);
                    params.leftMargin = iconMarginPixels;
                    params.rightMargin = iconMarginPixels;
                    this.iconSize = iconSizePixels + 2 * iconMarginPixels;
                } else {
                    iconSizePixels = (int) (AGApplication.instance.getResources().getDimension(R.dimen.slider_image_height) / 2.0f);
                    iconMarginPixels = iconSizePixels / 6;
                    params = new LinearLayout.LayoutParams(iconSizePixels, iconSizePixels);
                    params.rightMargin = params.leftMargin = iconMarginPixels / 2;
                    this.iconSize = iconSizePixels + iconMarginPixels;
                }

                RelativeLayout lllWrapper = findViewById(R.id.iconsLLPanelWrapper);
                LinearLayout.LayoutParams wrapperParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // Twice the icon margin above the strip: 20 px and 40 px in the examples above.
                wrapperParams.topMargin = iconMarginPixels * 2;
                lllWrapper.setLayoutParams(wrapperParams);

                this.iconCount = 0;

                addIconsRecursive(getFilterMenuItems(), imageViews, poi, params);

                // Adds only the slots filled by the tree walk, in walk order.
                for (int i = 0; i < iconCount; i++) {
                    try {
                        iconsPanel.addView(imageViews[i]);
                    } catch (Exception e) {
                    }
                }

                // the scroll arrows are only shown when the icons do not fit on screen
                DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
                // Arrows appear unless the screen width minus 40 dp is strictly wider than all
                // icons together. For example, at density 2.0 on a 1080 px screen, 1000 px are
                // left: ten 100 px icons need 1000 px and show the arrows, nine need 900 px and
                // hide them.
                int totalWidth = iconCount * iconSize;
                int sWidth = displayMetrics.widthPixels;
                float scale = displayMetrics.density;
                int priblizime = 40;
                int leftOfLinearLayoutContent = (int) (priblizime * scale);
                sWidth -= leftOfLinearLayoutContent;
                ImageView iv1 = findViewById(R.id.iconsLLPanelLeftArrow);
                ImageView iv2 = findViewById(R.id.iconsLLPanelRightArrow);
                int v = sWidth > totalWidth ? View.GONE : View.VISIBLE;
                iv1.setVisibility(v);
                iv2.setVisibility(v);
                ImageView leftArrow = findViewById(R.id.iconsLLPanelLeftArrow);
                ImageView rightArrow = findViewById(R.id.iconsLLPanelRightArrow);
                // Both arrows reuse the activity's onTouch, which picks the direction from the
                // arrow's tag.
                leftArrow.setOnTouchListener(PlaybackControls.this);
                rightArrow.setOnTouchListener(PlaybackControls.this);
            }

            // A non-empty board is parsed as HTML and shown together with the info button.
            if(poi.getBoard() == null || poi.getBoard().isEmpty()) {
                infoButton.setVisibility(View.GONE);
                infoView.setVisibility(View.GONE);
                infoView.setInfo("");
            } else {
                infoButton.setVisibility(View.VISIBLE);
                infoView.setInfo(Html.fromHtml(poi.getBoard()));
                infoView.setVisibility(View.VISIBLE);
            }
            prevButton.setVisibility(prevVisible ? View.VISIBLE : View.GONE);

            nextButton.setVisibility(nextVisible ? View.VISIBLE : View.GONE);

            // Each click looks the POI up in poiAdapter and dispatches a ShowPoiEvent for the item
            // just after or before it; the caller's prevVisible and nextVisible flags decide
            // whether such a neighbour can be reached.
            nextButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View nb){
                    RouteController.getInstance().dispatchEvent(new ShowPoiEvent((PoiItem) poiAdapter.getItem(poiAdapter.getPosition(poi) + 1)));
                }
            });

            prevButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View pb){
                    RouteController.getInstance().dispatchEvent(new ShowPoiEvent((PoiItem) poiAdapter.getItem(poiAdapter.getPosition(poi) - 1)));
                }
            });

            // Compares enum ordinals, so the panel only moves to a target declared later in
            // PanelState; a panel already at or beyond the target stays put.
            PanelState currentState = slidingPanel.getPanelState();
            if(currentState.ordinal() < targetState.ordinal()){
                slidingPanel.setPanelState(targetState);
            }

            // Starts the new POI's description at the top.
            descriptionScroll.scrollTo(0,0);

            if(PoiPlayer.instance.isPlaying()){
                audioPanel.setVisibility(View.VISIBLE);
            }
    }



    /**
     * Drops each thumbnail's drawable and drawing cache before removing the children; each child
     * must contain a picture view.
     */
    public void clearImages(){
        for(int i = 0; i < imagesList.getChildCount(); i++){
            View item = imagesList.getChildAt(i);
            ImageView imageView = item.findViewById(R.id.picture);
            imageView.setImageDrawable(null);
            imageView.destroyDrawingCache();
        }
        imagesList.removeAllViews();
    }

    /**
     * Size class 2 gets 26 and class 1 gets 24; other classes get 22, or 19 in portrait when the
     * title is longer than 30 characters. For example, a 35-character title in portrait on class 0
     * is shown at 19.
     */
    public final void setHeader(CharSequence title){
            int titleTextAppearance;

            if(screenSizeClass == 2){
                titleTextAppearance = 26;
            } else if(screenSizeClass == 1){
                titleTextAppearance = 24;
            } else {
                if(title != null && title.length() > 30 && getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    titleTextAppearance = 19;
                } else {
                    titleTextAppearance = 22;
                }
            }
            headerText.setTextSize(titleTextAppearance);
            headerText.setText(title);
    }

    /**
     * Playing shows the pause icon and the audio panel; free or paused shows the play icon but
     * leaves the panel as it is, and any other state changes nothing.
     */
    public final void updatePlayButton(){
            if(PoiPlayer.instance.isPlaying()){
                audioPlayButton.setImageResource(R.drawable.ic_pause_24px_wrapper);
                audioPanel.setVisibility(View.VISIBLE);
            } else if(PoiPlayer.instance.isFree() || PoiPlayer.instance.isPaused()){
                audioPlayButton.setImageResource(R.drawable.ic_play_arrow_24px_wrapper);
            }
    }
    }
}
