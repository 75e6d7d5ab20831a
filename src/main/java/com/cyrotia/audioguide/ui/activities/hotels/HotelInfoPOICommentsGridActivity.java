/*
 * Shows one day's user comments for a destination as a grid and lets the user open them in a
 * slideshow, rename or annotate them in an edit panel, delete them, or show them on a map.
 * onCreate reads the launching extras into the public fields, builds the title, attaches the
 * services-list fragment and prepares help tips. It then calls loadComments, which queries
 * AppData, filters the result and binds it to a HotelJournalGridAdapter. Grid item views call back
 * into itemMenu, onValueChosen and showOnMap; itemMenu dispatches to openEditPanel or
 * deleteComment, and both recover the POI id from sibling TextViews of the tapped view. While
 * pollingEnabled is true, onStart submits a PoiCommentsPollingTask to a two-thread executor, and
 * onDestroy shuts that executor down.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.graphhopper.util.Helper;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.sqllite.CommentDB;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.hotels.EditPanelLight;
import com.cyrotia.mtg.model.mobile.ActionLog;

import app.guide.PoiItem;
import app.guide.ui.HotelJournalGridAdapter;
import app.filter.FilterItem;
import app.filter.HotelPopupMenu;
import app.filter.MenuItem2;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.transport.SpanConfig;
import app.ui.handlers.ShowOnMapListener;
import dialogs.AlertDialogBuilder;
import hints.HintOverlay;
import ui.overlay.HintTarget;
import logging.Logger2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HotelInfoPOICommentsGridActivity extends AGActionBarActivity implements ViewTextCallback, ShowOnMapListener{

	
	/**
	 * Shared zero, used as the route id passed to the map and as the lower bound for
	 * deleteCommentPosition.
	 */
	public static final int zeroValue = 0;
	
	/**
	 * Taken from the launching extras; loadComments treats any value above zero other than 10000
	 * as a one-based slideshow position and opens the slideshow at once.
	 */
	public int deleteCommentPosition;
	public HotelPopupMenu popupMenu;
	
	/**
	 * Day of the comments shown. Zero means no day: no date title is built, and showOnMap opens
	 * the map instead of journal playback. Volatile because the activity is handed to tasks run on
	 * the executor.
	 */
	public volatile long userPoiDate;
	
	public EditPanelLight editPanel;
	
	
	/**
	 * Filled by loadComments; openEditPanel indexes it with the position read from the item view,
	 * so it must stay in step with the adapter's list.
	 */
	public List<PoiItem> userPois;
	public String title = null;
	
	public HotelJournalGridAdapter commentAdapter;
	
	public String journalYear;
	public String journalMonth;
	public String destinationId;
		
	public String deviceId;
	/**
	 * POI ids from the extras, passed unchanged to the map screen.
	 */
	public ArrayList<String> poiList;
	/**
	 * Help tip steps, walked in order by showHelpTip and built once in onCreate.
	 */
	public List<SpanConfig> helpItems;
	
	/**
	 * Consumed once by loadComments and then cleared.
	 */
	public boolean scrollToEnd;
	/**
	 * Gates the polling task in onStart; cleared when the passed destination differs from the
	 * current one, or after a delete.
	 */
	public boolean pollingEnabled;
	
	/**
	 * Created lazily on the first polling start and shut down in onDestroy.
	 */
	public ExecutorService executor;
	
	/**
	 * Finds the POI id and list position of the tapped grid item, then opens the edit panel in
	 * title mode (0) or note mode (1); any other mode value does nothing after the lookup. Returns
	 * early when no UserDb instance exists.
	 */
	public static void openEditPanel(HotelInfoPOICommentsGridActivity activity, View view, int activateEditPanel){
		if(UserDb.getInstance(null)==null)
			return;
		String poiID = null;
		int position = -1;
		try {
			// The tapped view sits two levels below the item layout, whose direct children hold
			// the id and position TextViews. They are matched by the child's toString(), which
			// must contain the id names poiId and positionNbr.
			ViewGroup itemLayout = (ViewGroup)view.getParent().getParent();
			TextView poiTextView = null;
			TextView positionTextView = null;
			for (int i = 0; i < itemLayout.getChildCount(); i++) {
				
				View child = itemLayout.getChildAt(i);
				if(child instanceof TextView && child.toString().contains("poiId")){
					poiTextView = (TextView)child;
				}else if(child instanceof TextView && child.toString().contains("positionNbr")){
					positionTextView = (TextView)child;
				}
			}
					
			if(poiTextView!=null && poiTextView.getText()!=null){
				String test = poiTextView.getText().toString();
				// An id text like "123 - 4" splits into two parts and yields "123". Text with more
				// than one dash leaves poiID null, which ends in the failure toast below.
				if(test.contains("-")){
					String[] testArr =test.split("-");
					if(testArr!=null && testArr.length==2)
						poiID = testArr[0].trim();
				}else
					poiID = poiTextView.getText().toString();
			}
			// A non-numeric position throws NumberFormatException, which the catch below handles
			// as a failure.
			if(positionTextView!=null && positionTextView.getText()!=null)
				position = Integer.parseInt(positionTextView.getText().toString());
			
		} catch (Exception e) {
			Logger2.error("HotelInfoPOICommentsGridActivity", "Exception!!!",e);
			AGActionBarActivity.showToast(activity.getResources().getString(R.string.failed_delete_comment));
			return;
		}	
			
		// Both values are required; a position of -1 means no position view was found.
		if(poiID==null || position <= -1){
			AGActionBarActivity.showToast(activity.getResources().getString(R.string.failed_delete_comment));
			return;
		}
				
		// Title mode shows only the title panel. Both modes bind the same POI, id and position, so
		// the panel knows which entry it edits.
		if(activateEditPanel == 0){
			activity.editPanel.setVisibility(View.VISIBLE);
			activity.editPanel.notePanel.setVisibility(View.GONE);
			activity.editPanel.titlePanel.setVisibility(View.VISIBLE);
			activity.editPanel.titlePanel.setBackgroundColor(0xFF0080FF);
			activity.editPanel.bind(activity.userPois.get(position), activateEditPanel, poiID, position);
			
		}
		
		if(activateEditPanel == 1){
			activity.editPanel.setVisibility(View.VISIBLE);
			activity.editPanel.notePanel.setVisibility(View.VISIBLE);
			activity.editPanel.notePanel.setBackgroundColor(0xFF0080FF);
			activity.editPanel.titlePanel.setVisibility(View.GONE);
			activity.editPanel.bind(activity.userPois.get(position), activateEditPanel, poiID, position);
		}
	}
	
	
	/**
	 * Shows help tip index and chains to the next one when the overlay finishes without a user
	 * action. A missing, gone or invisible target view skips straight to index + 1, and so does
	 * any exception. The bounds check ends the chain once index reaches helpItems.size().
	 */
	public final void showHelpTip(final int index) {

		if ((helpItems != null) && (index > -1) && (index < helpItems.size())) {

			try {

				View viewToBeHighlighted = findViewById(helpItems.get(index).baseValue);

				if (viewToBeHighlighted == null || viewToBeHighlighted.getVisibility() == View.GONE || viewToBeHighlighted.getVisibility() == View.INVISIBLE) {

					showHelpTip(index + 1);
				
				} else {
					// Base sizes shrink for smaller screen classes: class 1 gives 22 and 18, class
					// 0 gives 20 and 16, and other classes keep 24 and 20.
					int helpTitleTextSizeIn_p = 24;
					int helpPadding = 20;
					if (screenSizeClass == 1) {
						helpTitleTextSizeIn_p -= 2;
						helpPadding -= 2;
					} else if (screenSizeClass == 0) {
						helpTitleTextSizeIn_p -= 4;
						helpPadding -= 4;
					}
					
					float scale = displayMetrics.density;
					
					// levels holds one row per screen size class. Entry 0 sets the target radius,
					// and entries 1 and 2, scaled by density, set the text box; with density 2, a
					// stored width of 100 becomes 200 px.
					int screenPosition = helpItems.get(index).levels.get(screenSizeClass)[0];
								
					int textWidth = (int) (helpItems.get(index).levels.get(screenSizeClass)[1] * scale);
					int textHeight = (int) (helpItems.get(index).levels.get(screenSizeClass)[2] * scale);

					HintTarget hintTarget = HintTarget.forView(
							viewToBeHighlighted,
							getString(helpItems.get(index).minValue),
							getString(helpItems.get(index).maxValue),
							textWidth, textHeight
							);
					hintTarget.outerCircleColor = R.color.color_blue_true;
					hintTarget.outerCircleAlpha(.96f);
					hintTarget.titleTextColor = R.color.color_white_true;
					hintTarget.titleTextSize(helpTitleTextSizeIn_p);
					hintTarget.descriptionTextColor = R.color.color_white_true;
					hintTarget.textTypeface(Typeface.SANS_SERIF);
					hintTarget.padding(helpPadding);
					hintTarget.targetCircleColor = R.color.color_white_true;

					hintTarget.drawShadow = true;
					hintTarget.cancelable = false;
					hintTarget.tintTarget = true;
					hintTarget.transparentTarget = true;				

					hintTarget.targetRadius = screenPosition;

					HintOverlay.show(this, hintTarget, new HintOverlay.Listener() {

						@Override
						public void onFinished(HintOverlay source, boolean byUserAction) {
							// The overlay is dismissed in both cases; a user action stops the tour
							// instead of advancing it.
							source.dismiss(true);
							if (byUserAction) {
								return;
							}
							showHelpTip(index + 1);
						}
					});
				}

			} catch (Exception e) {
				Logger2.error("HotelInfoPOICommentsGridActivity", "Exception!!!",e);
				showHelpTip(index + 1);
			}
		}
	}

	/**
	 * All setup, including loading the comments, runs only when the intent carries extras.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotel_journal_recycle_grid);
		Bundle recdBundle = this.getIntent().getExtras();
		if(recdBundle!=null){
			deleteCommentPosition = (recdBundle.getInt("deleteCommentPosition"));
			userPoiDate = (recdBundle.getLong("userPoiDate"));
			title = (recdBundle.getString("activityTitle"));
			journalYear = (recdBundle.getString("jurnal_year"));
			journalMonth = (recdBundle.getString("journal_month"));
			destinationId = (recdBundle.getString("destinationId"));
			deviceId = recdBundle.getString("deviceId");
			scrollToEnd = recdBundle.getBoolean("scrollToEnd",false);
			
			String nodeId = recdBundle.getString("nodeId");
			if(nodeId!=null){
				// A nodeId overrides any passed title with the node's name, and the opening is
				// recorded as an ActionLog entry in the user cache database.
				title = AppData.getInstance().getNodeById(nodeId).getName();
				
				ActionLog activityAction = new ActionLog();
				activityAction.setDate(new Date().getTime());
				activityAction.setObjecttype(ActionLog.ObjectType.Node);
	            activityAction.setObjectAction(ActionLog.ObjectAction.Open);
	            activityAction.setObjectId(nodeId);
	            UserCacheDb userDb = UserCacheDb.getInstance(this);
	            userDb.saveActionLog(activityAction);
			}
			
			
			poiList = recdBundle.getStringArrayList("poiList");
			
			// Used only when no title came in: the day is formatted in the app language's locale
			// as day, short month, year and weekday.
			if(userPoiDate != 0 && title==null){
				Locale locale = Helper.getLocale(AppPreferences.instance.getCurrentLanguage());			
				SimpleDateFormat sdf = new SimpleDateFormat("d MMM yyyy, E", locale);				
				title = sdf.format( new Date(userPoiDate));
			}
			
			pollingEnabled = true;
			if (savedInstanceState==null) {
				// Services list fragment is not attached yet: create it if there is a cached list or a connection
				String cacheFileName=AppState.getStoragePath() + File.separator + "servicesCache.json";
				File cacheFile = new File(cacheFileName);
				// && binds tighter than ||, so the fragment is created when the cache file exists
				// and is non-empty, or when mobile data is connected.
				if(cacheFile.exists() && (cacheFile.length()!=0L) || (AppState.isMobileDataConnected())){

					serviceListFragment = new CommonServicesListFragment();
					serviceListFragment.activity = this;
					serviceListFragment.setRetainInstance(true);
					serviceListFragment.cacheFile = cacheFile;
	
					FragmentManager fragmentManager = getSupportFragmentManager();
					final FragmentTransaction cft = fragmentManager.beginTransaction();
					cft.add(R.id.serviceListContainer, serviceListFragment, "777");
					cft.commit();
				}else{
					// With neither cache nor connection, the services button is suppressed
					// instead.
					showServicesButton = false;
				}
				
			}else{
				// After recreation, the retained fragment is looked up by the same tag used when
				// adding it, and its activity reference is repointed to this instance; failures
				// are ignored.
				try {
					serviceListFragment = (CommonServicesListFragment)getSupportFragmentManager().findFragmentByTag("777");
					serviceListFragment.activity=this;
				} catch (Exception e) {
				}
			}
			
			// Falls back to the journal string when no title was set by any of the paths above.
			setupToolbar(title==null ? getResources().getString(R.string.city_services_jourlal) : title);
			
			/* RIGHT BOTTOM BUTTON*/
			FloatingActionButton multiple_actions = (FloatingActionButton) this
					.findViewById(R.id.rightBottomButtonFAB);
			if(multiple_actions!=null){
				multiple_actions.setVisibility(View.VISIBLE);
				multiple_actions.setIcon(R.drawable.play_128_grey);
			}
			// When the passed destination is not the current one, pollingEnabled is reset and the play
			// button is hidden.
			if (!AppPreferences.instance.getDestinationIdOrEmpty().equals(destinationId)) {
				pollingEnabled = false;
				multiple_actions = (FloatingActionButton) this
						.findViewById(R.id.rightBottomButtonFAB);
				if(multiple_actions!=null){
					multiple_actions.setVisibility(View.GONE);
				}					
			}
			
			/* help stuff*/
			if (this.helpItems == null || this.helpItems.isEmpty()) {

				// Three tips, one per media button, in the order the tour visits them.
				helpItems = new ArrayList<SpanConfig>();

				helpItems.add(new SpanConfig(
						R.id.comment_photo_button,
						( 20 + 6),
						( 16 + 6), ( 28 + 4),
						new int[][] { 
								{ 0 , -3},
								{ 0 , -5},
								{ 0 , -3}
						
						},
						R.string.geo_map_photo_help_title,
						R.string.geo_map_photo_help_text
					));
				
				helpItems.add(new SpanConfig(
						R.id.comment_video_button,
						( 20 + 6),
						( 16 + 6), ( 28 + 4),
						new int[][] { 
								{ 0 , -3},
								{ 0 , -6},
								{ 0 , -3}
						
						},
						R.string.geo_map_video_help_title,
						R.string.geo_map_video_help_text
					));
				
				helpItems.add(new SpanConfig(
						R.id.comment_audio_button,
						( 20 + 6),
						( 16 + 6), ( 28 + 4),
						new int[][] { 
								{ 0 , -3},
								{ 0 , -2},
								{ 0 , 0},
						
						},
						R.string.geo_map_audio_help_title,
						R.string.geo_map_audio_help_text
					));
			}
			
			// The flag is written before the tour starts, so the automatic tour runs only on the
			// first visit; runJournalHelp replays it on demand.
			boolean wasJournalHelpShown = AppPreferences.instance.preferences.getBoolean("was_journal_help_shown", false);
			if (!wasJournalHelpShown) {
				AppPreferences.instance.preferences.edit().putBoolean("was_journal_help_shown", true).commit();
				showHelpTip(0);			
			}
			loadComments();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the polling tasks started in onStart.
		if (null != executor) executor.shutdown();
		// Records the grid activity, not this one, as the last page.
		AppPreferences.instance.setLastPageIdValue("class:.hotels.HotelInfoPOIGridActivity");
	}

	@Override
	public void onStart() {
		super.onStart();
		if (pollingEnabled) {
			// Each onStart while polling is enabled submits another task to the same pool of two
			// threads.
			if (null == executor) executor = Executors.newFixedThreadPool(2); 
			executor.execute(new PoiCommentsPollingTask(this));
		}
	}

	
	@Override
	public void showOnMap(View view) {
		//for usercomments go to the JournalPlaybackActivity, for all other POIs  to FastMapActivity
		if(userPoiDate != 0){
			Intent intent = new Intent(this, JournalPlaybackActivity.class);
			Bundle recdBundle = new Bundle();			
			recdBundle.putLong("userPoiDate", userPoiDate);
			recdBundle.putString("deviceId", deviceId);			
			intent.putExtras(recdBundle);
			startActivity(intent);
			
		}else
			showOnMapWithoutAnimation(view);
	}

	

	public void showOnMapWithoutAnimation(View view) {
		
		// When offline, the map is refused for the current destination unless its citiesViewMode
		// entry is "100". With no current destination, the map opens anyway.
		if(!AppState.isMobileDataConnected()){
			String currentDestinationId = AppPreferences.instance.getDestinationId();
			Map<String, String> citiesViewMode = AppPreferences.instance.getJsonMap("citiesViewMode");
			if(currentDestinationId!=null  && (citiesViewMode.get(currentDestinationId)==null || !citiesViewMode.get(currentDestinationId).equals("100"))){
				showToast(getResources().getString(R.string.network_unavailable));
				return;
			}
		}
		
		Intent intent = new Intent(this, FastMapActivity.class);
		Bundle recdBundle = new Bundle();
		recdBundle.putBoolean("zoomToPoi", true);
		recdBundle.putInt("key_route_id", zeroValue);
		
		
		recdBundle.putStringArrayList("poiList", poiList);
		
		intent.putExtras(recdBundle);
		startActivity(intent);
	}
	
	
	/**
	 * Queries the day's POIs (filtered by device when deviceId is set), drops unusable entries,
	 * may jump to the slideshow, and binds a fresh adapter to the grid. It also assigns editPanel,
	 * so it must run before openEditPanel, which reads userPois and editPanel.
	 */
	public void loadComments() {
		
		if(deviceId!=null){
			userPois = AppData.getInstance().getUserPOIByDateAndDeviceId(userPoiDate, deviceId,destinationId);
		}else{
			userPois = AppData.getInstance().getUserPOIByDate(userPoiDate,destinationId);
		}
		
		String commentsCacheDirectory=AppState.getStoragePath() + File.separator + "comments";
		final ListIterator<PoiItem> poiIterator = userPois.listIterator();
		while (poiIterator.hasNext()) {
			final PoiItem userPoi = poiIterator.next();
			// Only ids ending in 000 with empty content are checked, and such an entry is kept
			// only if a non-empty .mp4 named after its id exists in the comments cache folder. The
			// ListIterator allows removal during the walk.
			if (userPoi.getId().endsWith("000") && userPoi.getContent().isEmpty()) {
				File assumedMediaFile = new File(commentsCacheDirectory + File.separator + userPoi.getId() + ".mp4");
				if (!assumedMediaFile.exists() || assumedMediaFile.length() == 0L) {
					// drop entries whose only media file is missing or empty
					poiIterator.remove();
				}
			}
		}
		
		// 10000 is excluded from the jump. A position of 3 gives index 2; if the list holds only
		// two items, the index falls back to 0. The extra is removed from the intent so a
		// recreated activity does not replay the jump.
		if(deleteCommentPosition>zeroValue && deleteCommentPosition !=10000){
			int imageIndex = deleteCommentPosition-1;
			if(imageIndex>=userPois.size()) imageIndex =0;
			getIntent().removeExtra("deleteCommentPosition");
		
			Intent intent = new Intent(HotelInfoPOICommentsGridActivity.this, SlideShowCommentActivity.class);
			Bundle recdBundle = new Bundle();				
			recdBundle.putInt("KEY_IMAGEINDEX", imageIndex);
			
			ArrayList<String> poiList = new ArrayList<String>();
			for (PoiItem poi : userPois) {
				poiList.add(poi.getId());
			}
			
			recdBundle.putStringArrayList("poiList", poiList);
			recdBundle.putString("jurnal_year", journalYear);
			recdBundle.putString("journal_month", journalMonth);
			recdBundle.putString("deviceId", deviceId);
			recdBundle.putString("destinationId", destinationId);
			recdBundle.putString("activityTitle", title);
			
			intent.putExtras(recdBundle);
			startActivity(intent);
		}
		
		AGActionBarActivity.GridMetrics metrics = getGridMetrics();	
		int columnsInGrid = metrics.columnCount;
		
		RecyclerView recyclerView = (RecyclerView) this.findViewById(R.id.journalGridRecyclerView);
		recyclerView.setVisibility(View.VISIBLE);
		recyclerView.setNestedScrollingEnabled(false);
		// Half the spacing on each side; the rest of the spacing comes from the metrics passed to
		// the adapter.
		recyclerView.setPadding(gridSpacingPx/2,0, gridSpacingPx/2, 0);
		
		GridLayoutManager gridLayoutManager = new GridLayoutManager(this, columnsInGrid);
		recyclerView.setLayoutManager(gridLayoutManager);
		
		editPanel = (EditPanelLight)this.findViewById(R.id.editPanelLight);
		commentAdapter = new HotelJournalGridAdapter(this, userPois, false, displayMetrics.density, -1, 0xFF0080FF, metrics, R.layout.journal_grid_item,destinationId, screenSizeClass, false);
		recyclerView.setAdapter(commentAdapter);
		
		// Scrolls once to the last item and clears the flag, so later reloads keep their position.
		if(scrollToEnd){
			gridLayoutManager.scrollToPosition(userPois.size()-1);
			scrollToEnd = false;
		}
		
	}
	
	/**
	 * True when poiDate equals today's value from UserDb.getDateInUTC, so poiDate must be in that
	 * same UTC day form. Returns false when no UserDb exists.
	 */
	public final boolean isToday(long poiDate){
		UserDb userDb = UserDb.getInstance(AGApplication.appContext);
		if(userDb==null)
			return false;
		
		long todayInLong = UserDb.getDateInUTC((new Date()).getTime());
		if(todayInLong == poiDate) return true;
		
		return false;
	}

	
	@Override
	public void onValueChosen(View view, String poiId) {
		// Clicks within 1000 ms of the last accepted click are ignored.
		long y = SystemClock.elapsedRealtime();
	    if (y - lastClickTime > 1000L) {
	        lastClickTime = y;
	        
				if(userPois==null || userPois.isEmpty()) return;
			
				ArrayList<String> poiList = new ArrayList<String>();
				
				int checkIndex = -1;
				// Builds the id list for the slideshow and finds the tapped id's index; if no id
				// matches, -1 is passed as the index.
				for (int i = 0; i < userPois.size(); i++) {
					PoiItem poi = userPois.get(i);
					 
					 poiList.add(poi.getId());
					 if(poiId.equals(poi.getId())){
							 checkIndex = i;
					 }
				 }
			int imageIndex = checkIndex;
			Intent intent = new Intent(HotelInfoPOICommentsGridActivity.this, SlideShowCommentActivity.class);
			Bundle recdBundle = new Bundle();
			recdBundle.putInt("KEY_IMAGEINDEX", imageIndex);
			recdBundle.putStringArrayList("poiList", poiList);
			recdBundle.putString("jurnal_year", journalYear);	
			recdBundle.putString("journal_month", journalMonth);	
			recdBundle.putString("deviceId", deviceId);
			recdBundle.putString("destinationId", destinationId);
			recdBundle.putString("activityTitle", title);
			intent.putExtras(recdBundle);
			startActivity(intent);		
			overridePendingTransition(R.anim.move_in, R.anim.move_out);
	    }
		
	}

	
	/**
	 * Builds a popup with delete, rename and comment items keyed by ids 2, 7 and 8. The listener
	 * maps them to deleteComment and to openEditPanel modes 0 and 1. Icon size grows with the
	 * screen class; for example, class 2 gives 70.
	 */
	public void itemMenu(View v){
		popupMenu = new HotelPopupMenu(this, screenSizeClass, true, R.layout.layout_toolbar_grey_popup_menu , null);
		
		int width = 50 + screenSizeClass * 10;
		
		popupMenu.addStringItem(2, R.string.delete, R.drawable.delete2 , width, width,zeroValue);	
		popupMenu.addStringItem(7, R.string.rename, R.drawable.pencil_red , width, width,zeroValue);	
		popupMenu.addStringItem(8, R.string.comment, R.drawable.speech_bubble_128 , width, width,zeroValue);	
		
		// Each branch dismisses the popup before acting on the item view v.
		popupMenu.itemClickListener = new HotelPopupMenu.ItemClickListener() {

			@Override
			public boolean onItemClick2(MenuItem2 menuItem, View anchor) {
				switch (menuItem.itemId) {
				case 2:
					popupMenu.popupWindow.dismiss();
					deleteComment(v);
					break;
				case 7:
					popupMenu.popupWindow.dismiss();
					openEditPanel(HotelInfoPOICommentsGridActivity.this, v, 0);					
					break;
				case 8:
					popupMenu.popupWindow.dismiss();
					openEditPanel(HotelInfoPOICommentsGridActivity.this, v, 1);				
					break;
				default:
					break;
				}				
				return true;
			}
		};
	
		popupMenu.showCentered(v, screenSizeClass, getResources().getConfiguration().orientation, R.color.color_white_true);
	}
	
	/**
	 * Asks for confirmation. On yes, it marks the comment as user-deleted, updates in-memory
	 * filters, may delete the day's documents, then opens HotelInfoPOIGridActivity and finishes.
	 */
	public void deleteComment(final View view){
		final Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(HotelInfoPOICommentsGridActivity.this, 
				getString(R.string.about_comment_delete), 
				getString(R.string.are_you_sure), 
				getString(R.string.answer_yes), 
				getString(R.string.answer_no), 
		new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {	
				if(UserDb.getInstance(null)==null)
					return;
				long poiID = 0;
				try {
					// Same lookup as openEditPanel, but only the id is needed; a parse failure
					// shows the failure toast and stops.
					ViewGroup itemLayout = (ViewGroup)view.getParent().getParent();
					TextView poiTextView = null;
					for (int i = 0; i < itemLayout.getChildCount(); i++) {
						
						View child = itemLayout.getChildAt(i);
						if(child instanceof TextView && child.toString().contains("poiId")){
							poiTextView = (TextView)child;
							break;
						}
					}
							
					if(poiTextView!=null && poiTextView.getText()!=null){
						String test = poiTextView.getText().toString();
						if(test.contains("-")){
							String[] testArr =test.split("-");
							if(testArr!=null && testArr.length==2)
								poiID =  Long.parseLong(testArr[0].trim());
						}else
							poiID =  Long.parseLong(poiTextView.getText().toString());
					}
				} catch (Exception e) {
					Logger2.error("HotelInfoPOICommentsGridActivity", "Exception!!!",e);
					showToast(getResources().getString(R.string.failed_delete_comment));
					return;
				}					

				// The result must have three entries with a non-empty first one, which is parsed
				// as the comment's day. The third entry is compared with comment device ids below.
				String[] result = UserDb.getInstance(null).setCommentAsUserDeleted(poiID, destinationId);
				if(result!=null && result.length==3 && result[0]!=null && !result[0].isEmpty()){

					String ID = "" + poiID;
					// The id is added once to AppData's user POI set, so it is excluded without a
					// reload.
					if(!AppData.getInstance().getUserPOIsMinusTemporal().contains(ID)) AppData.getInstance().getUserPOIsMinusTemporal().add(ID);
					long poiDate = Long.parseLong(result[0]);
					
					// Only today's comments touch the map filter. The day filter is removed when
					// no comments remain for that day; otherwise only this id is removed from the
					// first filter item's ids.
					if (AppData.getInstance().getMapFilter() != null && isToday(poiDate)) {				
											
						FilterItem userDayComments = new FilterItem();
						userDayComments.key = "userThisDayComments";
						
						if (AppData.getInstance().getMapFilter().contains(userDayComments)) {
							if(UserDb.getInstance(null).getCommentIdsByDate(poiDate).isEmpty()){
								AppData.getInstance().getMapFilter().remove(userDayComments);
							}else{
								AppData.getInstance().getMapFilter().get(0).poiIds.remove(ID);
							}
						}
					}
					
					if(result[2]!=null){
						
						// The day documents for that device are deleted only when no comment under
						// the header destinationId_day from the same device is still undeleted and
						// has a mime type.
						boolean deleteDefaultDoc  = true;
						List<Comment> comments = CommentDB.getInstance().getAllCommentsForHeader(destinationId + "_" + String.valueOf(poiDate));
						for (int i = 0; i < comments.size(); i++) {
							if(comments.get(i).getDeviceId().equals(result[2]) && comments.get(i).isDeletedByUser()==false && comments.get(i).getMimeType()!=null){
								deleteDefaultDoc  = false;
								break;
							}
						}												
						if(deleteDefaultDoc){
							UserDb.getInstance(null).deleteDayDocuments(poiDate, result[2], destinationId);
						}
					}
    			
					showToast(getResources().getString(R.string.complete_delete_comment));
    			
					// Polling stops before the activity navigates away.
					pollingEnabled = false;
    			
					Intent intent = new Intent(HotelInfoPOICommentsGridActivity.this, HotelInfoPOIGridActivity.class);
					// CLEAR_TOP removes activities above an existing grid instance. 10000 is sent
					// as deleteCommentPosition, and the title and device id travel under the keys
					// t1 and d1.
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					Bundle recdBundle = new Bundle();		
					recdBundle.putInt("deleteCommentPosition", 10000);
					recdBundle.putLong("userPoiDate", poiDate);
					recdBundle.putString("jurnal_year", journalYear);
					recdBundle.putString("journal_month", journalMonth);
					recdBundle.putString("destinationId", destinationId);
					recdBundle.putString("t1", title);
					recdBundle.putString("d1", deviceId);
					intent.putExtras(recdBundle);
					startActivity(intent);
					finish();
				}else{
					showToast(getResources().getString(R.string.failed_delete_comment));
				}

			}
			
		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			} 
		}, R.layout.alert_dialog_3);			
		
		// Touching outside does not cancel the dialog; the no listener does nothing.
		dialog.setCanceledOnTouchOutside(false);	
		dialog.show();	
	}
	
	/* Handlers */
	public void linkToWeb(View sender) {			
		AppState.isMobileDataConnected();
	}
		
	
	/**
	 * Hides the edit panel; onBackPressed also calls it with a null view.
	 */
	public void cancel(View view){
		editPanel.setVisibility(View.GONE);
	}

	/**
	 * Back closes a visible services list first, then a visible edit panel, and only then leaves
	 * the screen with the back animation.
	 */
	@Override
	public void onBackPressed() {
		
		FrameLayout frameLayout = (FrameLayout)findViewById(R.id.serviceListContainer);
		if(serviceListFragment!=null && serviceListFragment.getView()!=null && serviceListFragment.getView().getVisibility()==View.VISIBLE && frameLayout!=null){
			hideServiceList();
			return;
		}
		
		if(editPanel!=null && editPanel.getVisibility() == View.VISIBLE){
			cancel(null);
			return;
		}
		super.onBackPressed();
		overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
	}
	/**
	 * Restarts the help tour from the first tip, regardless of the shown-once flag.
	 */
	public void runJournalHelp(View v) {
		showHelpTip(zeroValue);
	}	
}
