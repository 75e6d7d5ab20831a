/*
 * Shows one point-of-interest page: onCreate reads the id from the intent extras, looks it up in
 * AppData or the search databases, and builds a PoiViewHolder. The holder finds the page's views,
 * registers listeners with RouteController and PoiPlayer, and its populate method fills in the
 * title, texts, image strip, contact, attachments and board info. populate runs again on
 * configuration changes. An icons panel is scrolled by holding its arrows, and the image strip
 * scrolls itself while iconsScrollPaused is false: onPause and any arrow touch set the flag, and
 * onResume clears it and posts the scroll runnable again. onDestroy removes the holder's listeners
 * and stops playback.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.AudioPlayerView;
import com.cyrotia.audioguide.ui.components.ScrollableScrollView;
import com.cyrotia.audioguide.ui.components.TTSPlayerView;
import com.cyrotia.audioguide.ui.components.hotels.DetailsView;
import com.cyrotia.audioguide.ui.components.hotels.InfoView;
import com.cyrotia.audioguide.ui.components.hotels.LoadPartnerButtonView;
import com.cyrotia.audioguide.ui.components.hotels.PdfAttachmentsView;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.misc.NamedList;
import com.cyrotia.mtg.model.misc.PoiViewType;
import com.cyrotia.mtg.model.mobile.ILabelledImage;
import com.cyrotia.mtg.model.mobile.Poi;
import com.cyrotia.mtg.model.mobile.contact.Contact;

import app.guide.PoiItem;
import app.ui.handlers.DestinationLogos;
import app.ui.handlers.IconProvider;
import app.ui.handlers.ShowOnMapListener;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.bus.RouteController;
import app.event.Event2;
import app.event.EventListener;
import events.AudioModeEvent;
import events.MusicEvent;
import events.TtsModeEvent;
import audio.playback.PoiPlayer;
import app.transport.LinkMovementHandler;
import chat.ActionRunnable;
import chat.ErrorReportRunnable;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class HotelInfoPOIActivity extends AGActionBarActivity implements View.OnTouchListener, ShowOnMapListener, IconProvider {
    /**
     * When false, getIcon returns no drawable at all.
     */
    public boolean backgroundEnabled;
    /**
     * Set to the same value as poiId in onCreate.
     */
    public String pageId;
    public boolean poiPage;
    public boolean actionPending;
    public ShowOnMapListener showOnMapListener;

    /**
     * Set to 0 by the static block and sent to the map screen under the extra "key_route_id".
     */
    public static final int defaultRouteId;

    static {
        int i = 0;
        defaultRouteId = i;
    }

    /**
     * Null until onCreate finds the POI, and null again after onDestroy.
     */
    public PoiViewHolder           poiHolder;
    public PoiItem                 poi;
    /**
     * Checked by onPause before it dispatches the music event; onRestart resets it to false.
     */
    public boolean                 returning;
    /**
     * Set by onPause and by any touch on the panel arrows; only onResume clears it.
     */
    public boolean                 iconsScrollPaused = false;
    public String                  poiId;
    public boolean                 hideIconsPanel;
    /**
     * Null when the icons panel is hidden; updateArrows and onDestroy allow for that.
     */
    public LinearLayout 			iconsPanel;
    /**
     * True while an arrow is held down, so a second ACTION_DOWN does not start another animation.
     */
    public boolean 				scrolling;
    /**
     * Shared by the image auto scroll and the arrow touches; a touch release cancels it and sets
     * it to null.
     */
    public ObjectAnimator			scrollAnimator;
    /**
     * Width in pixels of one icon including its margins. updateArrows multiplies it by the icon
     * count.
     */
    public int						itemWidth;
    /** alternative activity title to display */
    public String 					activityTitle = "";
    public ImageView 				playButton;
    public TextView 				headerText;

    /** auto scrolling */
    public int	scrollStep = 0;

    /** animate to the next item in the icons panel */
    public void startIconsAutoScroll() {

        // Once paused, nothing is posted, so the scroll chain stops until onResume posts it again.
        if(iconsScrollPaused)
            return;

        Handler iconsAutoscrollH = new Handler(Looper.getMainLooper());
        // Posted before the null checks, using the step value from before any reset: 300 ms while
        // scrollStep is 0, 7000 ms otherwise. Only iconsScrollPaused above stops the posting.
        iconsAutoscrollH.postDelayed( new ErrorReportRunnable(this,3), scrollStep==0?300:7000);

        if(poiHolder == null) {
            return;
        }
        final HorizontalScrollView scrollView = poiHolder.imagesScroll;
        if(scrollView == null) {
            return;
        }
        final LinearLayout scrollLayout = poiHolder.imagesList;
        if(scrollLayout == null) {
            return;
        }

        // Worked example with 3 images: steps 0, 1 and 2 scroll to the left edge of children 0, 1
        // and 2. At step 3 the strip scrolls back to 0 and the step is reset to 0, so that move
        // lasts 200 ms and the next call goes to child 1.
        final int count = scrollLayout.getChildCount();
        if(scrollStep>=count) {
            /* animate to start */
            scrollAnimator = ObjectAnimator.ofInt(scrollView, "scrollX", 0);
            scrollStep = 0;
        } else {
            scrollAnimator = ObjectAnimator.ofInt(scrollView, "scrollX", scrollLayout.getChildAt(scrollStep).getLeft());
        }
        // Reads the step after the reset above, so a return to the start always takes 200 ms and
        // any other move takes 5000 ms.
        scrollAnimator.setDuration(scrollStep==0?200:5000);
        scrollAnimator.start();

        // Incremented after the animation is chosen, so the next call goes to the following child.
        scrollStep++;

    }

    @Override
    public Drawable getIcon() {

        // A layout without this view, or backgroundEnabled being false, gives null before any
        // image is loaded.
        ImageView bg = findViewById(R.id.activityBackground);
        if (bg == null || backgroundEnabled == false)  {
            return null;
        }
        bg.setAlpha(1.0f);

        // A custom background takes priority over the destination logo.
        Drawable d = getCustomBackground();
        if(d != null) {
            return d;
        }
        String logo = null;
        // With a destination loaded, the first name in DestinationLogos.getLogo2 is used.
        // Otherwise the image name stored in the preferences is used.
        if(null != AppData.getInstance().getDestination() && DestinationLogos.getLogo2() != null) {
            String []ls = DestinationLogos.getLogo2();
            if(ls != null && ls.length>0) {
                logo = ls[0];
            }
        } else {
            logo = AppPreferences.instance.getDestinationImage();
        }

        // A name of "null" counts as no logo. The "mobile" part of the name is replaced with
        // "tablet" before the image is loaded.
        if(logo != null && !logo.isEmpty() && !logo.equals("null")){
            logo = logo.replace("mobile", "tablet");
            d = AppData.getInstance().getBackgroundImageByName(logo, null, null, true, true, true, false);
        }
        if(d != null) {
            return d;
        } else {
            // Fallback: grey with an alpha of 0xbb, so it is about 73% opaque.
            return new ColorDrawable(0xbb606060);
        }
    }

    public void onCreate(Bundle bundle) {

        super.onCreate(bundle);

        setContentView(R.layout.activity_hotel_poi);

        CardView button = findViewById(R.id.buttonShowOnMapCV);
        // Below Lollipop the card's corners are set to a radius of 0.
        if(button != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            button.setRadius(0);
        }

        final Bundle extras = getIntent().getExtras();

        // Without extras, none of the setup below runs, and poiHolder and poi stay null.
        if(extras != null) {

            this.poiId = extras.getString("poiId");
            
        	this.activityTitle = extras.getString("activityTitle");
        	
        	extras.getBoolean("my_points_key");

            this.pageId = this.poiId;
            // The POI is looked up in AppData first. The search databases are only asked when that
            // lookup returns null.
            this.poi = AppData.getInstance().getPoiById(this.poiId);
            // Falls back to the search databases when the POI is not loaded in AppData. If neither
            // source knows the id, the page has nothing to show and closes.
            if(this.poi == null) {
                List<ILabelledImage> pois_temp = GlobalSearchHelper.getFromDbsByIds(Collections.singletonList(this.poiId));
                if (!pois_temp.isEmpty()) this.poi = new PoiItem((Poi) pois_temp.get(0));
                else { finish(); return; }
            }

            if(button != null) {
                // Without a POI the button keeps its layout visibility; it is hidden only when the
                // POI says it should not be shown on a map.
                if (this.poi != null && !this.poi.isShowOnMap()) {
                    button.setVisibility(View.GONE);
                }
            }

            LinearLayout container = findViewById(R.id.poi_layout);


            // Must be created before populate and before the icons-panel setup, because both read
            // holder state such as the image views.
            this.poiHolder = new PoiViewHolder(this, container, this.poiId, this.poi, null);

            this.playButton = findViewById( R.id.audioPlay );
            this.headerText = findViewById( R.id.textHeader );

            poiPage = true;

            PoiViewType type = this.poi.getViewType();
            // Only POIs of the audio view type get a visible play button, and an Arabic
            // destination language always hides it.
            showPlayButton = type != null && type.equals(PoiViewType.audio);

            if(AppPreferences.instance.getDestinationLanguage().equals("ar")) showPlayButton = false; // disable play for arabic
            if(this.playButton != null && showPlayButton == false) {
                this.playButton.setVisibility(View.GONE);
            }

            // Reassigned after the button's visibility has already been decided, so a true value
            // here does not show a button hidden above.
            showPlayButton = AppData.getInstance().isShowPlay();

            // A null bundle means a fresh start, not a recreation. In that case the services
            // fragment is created only when there is a non-empty cache file or mobile data.
            // Because && binds tighter than ||, either condition on its own is enough.
            if(null == bundle)
            {
                File cacheFileRef = new File(AppState.getStoragePath()+ File.separator + "servicesCache.json");
                if(cacheFileRef.exists() && cacheFileRef.length() != 0 || AppState.isMobileDataConnected()) {

                    serviceListFragment = new CommonServicesListFragment();
                    serviceListFragment.activity = this;
                    // A retained fragment survives recreation, so the else branch below finds it
                    // by its tag "777" and points it back at the new activity.
                    serviceListFragment.setRetainInstance(true);
                    serviceListFragment.cacheFile = cacheFileRef;

                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragTransaction = fragmentManager.beginTransaction();
                    fragTransaction.add(R.id.serviceListContainer, serviceListFragment, "777");
                    fragTransaction.commit();
                } else {
                    // With no cache and no data, no fragment is added and the services button is
                    // turned off.
                    showServicesButton = false;
                }
            } else {
                try {
                    serviceListFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                    if (serviceListFragment != null) {
                        serviceListFragment.activity = this;
                    }
                } catch (Exception e) {
                }

            }

            showOnMapListener = this;

            setupToolbar(activityTitle);

            // Must run after setupToolbar, because populate writes to toolbarTitle and headerText.
            PoiViewHolder.populate(this.poiHolder, this.poi, SlidingUpPanelLayout.PanelState.ANCHORED, false, false);

            boolean onlineMode = true;
            Map<String,String> map= AppPreferences.instance.getJsonMap("citiesViewMode");
            // Offline, the destination's saved view mode decides: the value "online" hides the
            // panel, any other value or no entry shows it. When a mobile data connection is
            // reported, the panel is always shown.
            if(!AppState.isMobileDataConnected()) {

                String citKey=AppPreferences.instance.getDestinationIdOrEmpty();
                if(map.get(citKey)!=null){
                    onlineMode=map.get(AppPreferences.instance.getDestinationIdOrEmpty()).equals("online");
                }
            } else {
                onlineMode = false;
            }

            hideIconsPanel=onlineMode;


            RelativeLayout wrapper = findViewById(R.id.iconsLLPanelWrapper);
            if (!hideIconsPanel) {

                wrapper.setVisibility(View.VISIBLE);
                final int iconPad = 30;
                iconsPanel = findViewById(R.id.iconsLLPanel);
                iconsPanel.removeAllViews();
                final int paddingBetweenIcons;
                final LinearLayout.LayoutParams ivLayoutParams;

                // Example for screen class 0, with a slider image height of 240 px: each icon is
                // 80 px, the padding is 10 px on each side, and itemWidth is 100 px.
                if (AGActionBarActivity.screenSizeClass == 0)
                {
                    int imageWidthPX = (int) (AGApplication.instance.getResources().getDimension(R.dimen.slider_image_height) / 3);
                    paddingBetweenIcons = imageWidthPX / 8;
                    ivLayoutParams = new LinearLayout.LayoutParams(imageWidthPX, imageWidthPX);
                    ivLayoutParams.leftMargin  = paddingBetweenIcons;
                    ivLayoutParams.rightMargin = paddingBetweenIcons;

                    // the total icon width (image + padding)
                    itemWidth = imageWidthPX + 2 * paddingBetweenIcons;
                }
                else
                {
                    // Example for larger screens, with 240 px: each icon is 120 px and the padding
                    // is 20 px, split into 10 px margins. itemWidth is therefore 140 px. If the
                    // padding is odd, itemWidth counts one pixel more than the two margins add up
                    // to.
                    int imageWidthPX = (int) (AGApplication.instance.getResources().getDimension(R.dimen.slider_image_height) / 2);
                    paddingBetweenIcons = imageWidthPX / 6;
                    ivLayoutParams = new LinearLayout.LayoutParams(imageWidthPX, imageWidthPX);
                    ivLayoutParams.rightMargin = ivLayoutParams.leftMargin = paddingBetweenIcons/2;
                    // the total icon width (image + padding)
                    itemWidth = imageWidthPX + paddingBetweenIcons;
                }


                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // The gap above the panel is twice the icon padding, for example 20 px in the
                // class 0 example above.
                layoutParams.topMargin = paddingBetweenIcons * 2;
                wrapper.setLayoutParams(layoutParams);

                for (ImageView image : createTagImageViews(poi, iconPad, ivLayoutParams)) {
                    iconsPanel.addView(image);
                }

                // Runs after the icons are added, because it counts the panel's children.
                updateArrows();

                ImageView arrowLeft = findViewById(R.id.iconsLLPanelLeftArrow);
                ImageView arrowRight = findViewById(R.id.iconsLLPanelRightArrow);

                // Both arrows are handled by onTouch, which tells them apart by their view tags.
                arrowLeft.setOnTouchListener(this);
                arrowRight.setOnTouchListener(this);
            } else {
                wrapper.setVisibility(View.GONE);
            }

            // Called again by populate, so the map button is set up twice on each create.
            setupShowOnMapButton();

            updatePlayIcon();

        }
    }

    public void onDestroy()
    {
        super.onDestroy();

        // Guarded because the panel is only assigned when the icons panel is shown.
        if(iconsPanel != null) {
            iconsPanel.removeAllViews();
        }

        // When finish() is called during onCreate, poiHolder is still null, so this cleanup is
        // skipped.
        if(poiHolder != null) {
            // Each removal matches a registration made in the PoiViewHolder constructor:
            // audioStateListener was added under TtsModeEvent and ttsStateListener under
            // AudioModeEvent.
            List ttsModeListeners = RouteController.getInstance().listeners.get(TtsModeEvent.class);
            if (ttsModeListeners != null) {
                ttsModeListeners.remove(this.poiHolder.audioStateListener);
            }
            List audioModeListeners = RouteController.getInstance().listeners.get(AudioModeEvent.class);
            if (audioModeListeners != null) {
                audioModeListeners.remove(this.poiHolder.ttsStateListener);
            }
            PoiPlayer.instance.getStateListeners().remove(this.poiHolder.playbackListener);
            this.poiHolder.audioPlayer.unregisterListeners();
            this.poiHolder.ttsPlayer.unregisterListeners();
            this.poiHolder.clearImages();
            // Cleared after the listeners are removed, so later null checks on the holder see that
            // the page is gone.
            this.poiHolder=null;
        }
        // Playback stops whenever this screen is destroyed, even if it was started elsewhere.
        PoiPlayer.instance.stopAll();

        // Stored with a "poi:" prefix, for example "poi:42" for id 42.
        if(poiId!=null)
        	AppPreferences.instance.setLastPageIdValue("poi:"+poiId);
    }

    
    
    public void onPause()
    {
        super.onPause();
        // The music event is sent only while something is playing, the user is not returning to
        // this page, and the screen is on.
        if(PoiPlayer.instance.isPlaying() && !this.returning && AppState.instance.isScreenOn()) {
        	RouteController.getInstance().dispatchEvent(new MusicEvent(true));
        }
		
		// Stops the next auto-scroll call from doing anything or posting a new one.
		iconsScrollPaused =true;

    }

    public void onResume()
    {
        super.onResume();
        // Reads this.poi and poiHolder without null checks, so it relies on onCreate having found
        // a POI.
        this.poiHolder.setContact(this.poi.getContact());
        this.poiHolder.setAttachments(this.poi.poi.getAttachments());
		iconsScrollPaused=false;
        Handler iconsAutoscrollH = new Handler(Looper.getMainLooper());
        // Posted with no delay, so the scroll chain restarts at once after a pause.
        iconsAutoscrollH.post(new ErrorReportRunnable(this,3));
    }

    public void showOnMap(View view) {
        this.poiHolder.openMap();
    }

    public void showOnMapOrAnimation(View view) {
        if (view == null) {
            return;
        }
        // Clears the pending flag before opening the map, so a pending action is not carried into
        // the map screen.
        actionPending = false;
        view.startAnimation(AGActionBarActivity.clickAnimation);
        this.poiHolder.openMap();
    }

    public void toggleFavorite(View view) {

        // Looked up by the holder's POI id. The star icon and the toast text always describe the
        // new state after the flip.
        if(FavoritesHelper.isFavorite(this.poiHolder.poiItem.getId())) {

            FavoritesHelper.removeFavorite(this.poiHolder.poiItem.getId());
            this.poiHolder.favoriteButton.setImageResource(R.drawable.ic_star_border_24px_wrapper);
            Toast.makeText(this.poiHolder.getActivity(), this.poiHolder.getActivity().poi.getTitle() + " " + this.poiHolder.getActivity().getString(R.string.favorites_toast_text_removed), Toast.LENGTH_LONG).show();

        } else {

            FavoritesHelper.addFavorite(this.poiHolder.poiItem.getId());
            this.poiHolder.favoriteButton.setImageResource(R.drawable.ic_star_24px_wrapper);
            Toast.makeText(this.poiHolder.getActivity(), this.poiHolder.getActivity().poi.getTitle() + " " + this.poiHolder.getActivity().getString(R.string.favorites_toast_text), Toast.LENGTH_LONG).show();

        }

    }

    public PoiViewHolder getPoiHolder() {
        return this.poiHolder;
    }

    /**
     * Shows or hides the arrows of the icons panel.
     * @return the display width available for the icons panel
     */
    public final int updateArrows() {

        // adding arrows if required

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        // Example: at density 2 the reserved 40 dp is 80 px, so a 1080 px wide screen leaves 1000
        // px. Eight icons of 140 px need 1120 px, so the arrows are shown. Seven icons need 980
        // px, so they are hidden. With no panel the count is 0 and the arrows are hidden.
        int itemCount = iconsPanel != null ? iconsPanel.getChildCount() : 0;
        int panelWidthPixels = itemWidth*itemCount;
        float pixelStep = 40.0f; // 40 dp
        float dp = metrics.density;
        int displayWidth = metrics.widthPixels - (int) (dp * pixelStep);

        ImageView leftArrow = findViewById(R.id.iconsLLPanelLeftArrow);
        ImageView rightArrow  = findViewById(R.id.iconsLLPanelRightArrow);

        // The arrows are hidden only when the icons fit with room to spare. A panel exactly as
        // wide as the space still shows them.
        if (displayWidth > panelWidthPixels) {
            leftArrow.setVisibility(View.GONE);
            rightArrow.setVisibility(View.GONE);

        } else {
            leftArrow.setVisibility(View.VISIBLE);
            rightArrow.setVisibility(View.VISIBLE);


        }
        return displayWidth;
    }

    /**
     * Update the play/pause icon corresponding to the playback state
     */
    public final void updatePlayIcon() {
        // music playing status
        if (PoiPlayer.instance.isPlaying()) {
            // Requires playButton, which is assigned in onCreate only when there are extras.
            this.playButton.setImageResource(R.drawable.ic_pause_24px_wrapper);
        } else {
            this.playButton.setImageResource(R.drawable.ic_play_arrow_24px_wrapper);
        }
    }

    @Override
    public void onBackPressed() {

        FrameLayout flf = findViewById(R.id.serviceListContainer);
        // While the services list is visible, the back button only closes the list, and the
        // activity stays open.
        if(serviceListFragment!=null && serviceListFragment.getView()!=null && serviceListFragment.getView().getVisibility() == View.VISIBLE && flf != null) {
            hideServiceList();
        } else {
            super.onBackPressed();
            // Plays the return animation instead of the default transition.
            overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The platform calls this only for changes the activity declares that it handles, so the
        // views are refreshed here instead of being recreated.
        super.onConfigurationChanged(newConfig);

        setupToolbar(null);

        if (this.poi != null) {
            // Re-runs the full fill, which rebuilds the image strip and scrolls it back to the
            // start.
            PoiViewHolder.populate(this.poiHolder, this.poi, SlidingUpPanelLayout.PanelState.ANCHORED, false, false);
        }

        // dismiss the values selection popup if exists
        if (mainMenu != null) {
            // An open menu popup is dismissed so it is not left showing after the change.
            mainMenu.popupWindow.dismiss();
        }
        // update the arrows of the icons panel
        updateArrows();

        // update the play/pause icon
        updatePlayIcon();

    }

    public void onRestart() {
        super.onRestart();
        // Cleared so that the next onPause can dispatch the music event again.
        this.returning = false;
    }

    public void onStart() {
        super.onStart();
    }

    public void onStop() {
        super.onStop();
    }

    /**
     * The scroll view moved here is the icons panel's, not the holder's image strip that the auto
     * scroll moves.
     */
    public boolean onTouch(View sender, MotionEvent event) {

        int action = event.getAction();
        HorizontalScrollView scrollView = findViewById(R.id.iconsHorScrollView);

        // Any touch pauses the auto scroll, and only onResume restarts it.
        iconsScrollPaused = true;

        switch (action) {

            case MotionEvent.ACTION_DOWN: {
                // animation timing variable
                int timing = 3000;
                // The targets go well past the ends of the scroll range. HorizontalScrollView
                // clamps scrollX, so holding an arrow moves toward that end and stops there,
                // within 3000 ms.
                final int px = 3000; // total bias to be applied in animation, in px
                if(!scrolling) {
                    // The tag "ipla" scrolls toward the start and "ipra" toward the end. Any other
                    // tag starts no animation but still sets scrolling.
                    if(sender.getTag().equals("ipla")) {

                        scrollAnimator = ObjectAnimator.ofInt(scrollView, "scrollX", -px);
                        scrollAnimator.setDuration(timing);
                        scrollAnimator.start();

                    } else if(sender.getTag().equals("ipra")) {
                        // The target is the content width plus the offset. If reading the first
                        // child fails, the target is the offset alone.
                        try {
                            scrollAnimator = ObjectAnimator.ofInt(scrollView, "scrollX",
                                    scrollView.getChildAt(0).getWidth() + px);
                        } catch (Exception e) {
                            // may except
                            scrollAnimator = ObjectAnimator.ofInt(scrollView, "scrollX", px);
                        }
                        scrollAnimator.setDuration(timing);
                        scrollAnimator.start();
                    }

                }

                scrolling = true;

                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {

                // Releasing or cancelling the touch stops the motion where it is. It also stops an
                // auto-scroll animation that shares this field.
                if(scrollAnimator!=null) {
                    scrollAnimator.cancel();
                    scrollAnimator = null;
                }
                sender.invalidate();
                scrolling = false;

                break;

            }

        }

        // Consuming every event makes sure this view also receives the matching ACTION_UP or
        // ACTION_CANCEL.
        return true;
    }

    /**
     * Both click handlers ask the holder to toggle playback in the same way.
     */
    public void play1(View view) {
        poiHolder.updatePlayback();
    }

    public void play2(View view) {
        poiHolder.updatePlayback();
    }

    /** Holds and fills the views of the POI page */
    public class PoiViewHolder {
        public LayoutInflater inflater;
        public LinearLayout root;
        public TextView descriptionText, longDescriptionText ;
        public String poiId;
        public PoiItem poiItem;
        public ImageButton favoriteButton;
        public  HorizontalScrollView imagesScroll;
        public LinearLayout imagesList;
        public boolean imagesHidden;
        public ScrollableScrollView descriptionScroll;
        public DetailsView detailsView;
        public LoadPartnerButtonView loadPartnerButton;
        public PdfAttachmentsView pdfView;
        public InfoView infoView;
        public LinearLayout audioPanel;
        public AudioPlayerView audioPlayer;
        public TTSPlayerView ttsPlayer;
        public ImageButton toggleTtsButton;
        /**
         * Registered under AudioModeEvent: it shows the recorded-audio player, hides the TTS
         * player and sets the human icon. onDestroy removes it from the AudioModeEvent list.
         */
        public EventListener<AudioModeEvent> ttsStateListener = new EventListener() {
            public void onEvent(Event2 event) {
                AudioModeEvent tse = (AudioModeEvent)event;
                PoiViewHolder.this.ttsPlayer.setVisibility(View.GONE);
                PoiViewHolder.this.audioPlayer.setVisibility(View.VISIBLE);
                PoiViewHolder.this.toggleTtsButton.setImageResource(R.drawable.ic_human);
            }
        };
        /**
         * Registered under TtsModeEvent: it does the reverse and sets the robot icon.
         */
        public EventListener<TtsModeEvent> audioStateListener = new EventListener() {
            public void onEvent(Event2 event) {
                TtsModeEvent tse = (TtsModeEvent)event;
                PoiViewHolder.this.audioPlayer.setVisibility(View.GONE);
                PoiViewHolder.this.ttsPlayer.setVisibility(View.VISIBLE);
                PoiViewHolder.this.toggleTtsButton.setImageResource(R.drawable.ic_robot);
            }
        };

        /**
         * Only ever shows the audio panel, when playback has started; it never hides it.
         */
        public PoiPlayer.StateListener playbackListener = new PoiPlayer.StateListener() {
            public void onStateChanged(PoiPlayer.State state) {
                if(PoiPlayer.instance.isPlaying()) {
                    PoiViewHolder.this.audioPanel.setVisibility(View.VISIBLE);
                }
            }
        };

        /** the screen this holder belongs to, for the listeners it hands out */
        public final HotelInfoPOIActivity activity = HotelInfoPOIActivity.this;

        private HotelInfoPOIActivity getActivity(){
            return HotelInfoPOIActivity.this;
        }

        public PoiViewHolder(FragmentActivity activity, LinearLayout container, String id, PoiItem poiItem, NoOpClickListener favoritesFragment) {
            this.root = container;
            this.inflater = LayoutInflater.from(activity);
            this.poiId = id;
            this.poiItem = poiItem;
            this.favoriteButton = this.root.findViewById(R.id.favoriteButton);
            // User-made favorites get no star button. For the others, the star reflects the
            // current favorite state.
            if (FavoritesHelper.isUserFavorite(this.poiId)) {
                this.favoriteButton.setVisibility(View.GONE);
            }
            this.favoriteButton.setImageResource(FavoritesHelper.isFavorite(this.poiId) ? R.drawable.ic_star_24px_wrapper : R.drawable.ic_star_border_24px_wrapper);
            this.descriptionText = this.root.findViewById(R.id.htmlDescription);
            // The link handler's context is shared and static, so each page that is built points
            // it at itself.
            LinkMovementHandler.context = HotelInfoPOIActivity.this;
            this.descriptionText.setMovementMethod(LinkMovementHandler.instance);
            Linkify.addLinks(this.descriptionText, Linkify.WEB_URLS);
            this.longDescriptionText = this.root.findViewById(R.id.htmlLongDescription);
            this.imagesScroll = this.root.findViewById(R.id.imageslScrollView);
            this.imagesList = this.root.findViewById(R.id.imagesList);
            this.descriptionText.setBackgroundColor(Color.TRANSPARENT);
            this.longDescriptionText.setBackgroundColor(Color.TRANSPARENT);
            this.descriptionScroll = this.root.findViewById(R.id.descriptionScrollView);
            this.detailsView = this.root.findViewById(R.id.details);
            this.loadPartnerButton = HotelInfoPOIActivity.this.findViewById(R.id.loadPartner);
            this.pdfView = HotelInfoPOIActivity.this.findViewById(R.id.pdfView);
            this.infoView = this.root.findViewById(R.id.info);
            this.audioPanel = this.root.findViewById(R.id.audioPanel);
            this.audioPlayer = this.root.findViewById(R.id.audioPlayer);
            this.ttsPlayer = this.root.findViewById(R.id.ttsPlayer);
            this.toggleTtsButton = this.root.findViewById(R.id.toggleTts);
            // The button is hidden below in both player cases, so this listener is only reached if
            // something else shows it.
            this.toggleTtsButton.setOnClickListener(new MediaControlClickListener(this, HotelInfoPOIActivity.this));
            this.imagesScroll.setOnTouchListener(new TouchFlagListener(this, HotelInfoPOIActivity.this));
            // These registrations are undone in onDestroy, which is the only place they are
            // removed.
            RouteController.getInstance().addListener(AudioModeEvent.class, this.ttsStateListener);
            RouteController.getInstance().addListener(TtsModeEvent.class, this.audioStateListener);
            PoiPlayer.instance.getStateListeners().add(this.playbackListener);

            // Same rule as the icons panel in onCreate: offline with the saved mode "online" hides
            // the image strip, and a mobile data connection always shows it.
            boolean onlineMode=true;
            Map<String,String> map= AppPreferences.instance.getJsonMap("citiesViewMode");
            if(!AppState.instance.isMobileDataConnected()) {
                String citKey=AppPreferences.instance.getDestinationIdOrEmpty();
                if(map.get(citKey)!=null){
                    onlineMode=map.get(AppPreferences.instance.getDestinationIdOrEmpty()).equals("online");
                }
            } else {
                onlineMode=false;
            }
            this.imagesHidden=onlineMode;

            if(this.imagesHidden) {
                this.imagesScroll.setVisibility(View.GONE);
            } else {
                this.imagesScroll.setVisibility(View.VISIBLE);
            }
            if(PoiPlayer.instance.isPlaying()) {
                this.audioPanel.setVisibility(View.VISIBLE);
            }

            boolean isAudioPlayer=false;
            LinearLayout sourcePlayerView=null;
            LinearLayout targetPlayerView=null;
            // POIs with at least one audio file show the recorded-audio player; all others show
            // the TTS player. An empty or null list counts as no audio.
            if(poiItem.getAudioFiles()!=null&&poiItem.getAudioFiles().size() != 0) {
                isAudioPlayer = true;
                sourcePlayerView = this.audioPlayer;
                targetPlayerView = this.ttsPlayer;
            } else {
                isAudioPlayer = false;
                sourcePlayerView = this.ttsPlayer;
                targetPlayerView = this.audioPlayer;
            }
            if(isAudioPlayer) {
                sourcePlayerView.setVisibility(View.VISIBLE);
                targetPlayerView.setVisibility(View.GONE);
                this.toggleTtsButton.setVisibility(View.GONE);
                this.toggleTtsButton.setImageResource(R.drawable.ic_human);
            } else {
                sourcePlayerView.setVisibility(View.VISIBLE);
                targetPlayerView.setVisibility(View.GONE);
                this.toggleTtsButton.setVisibility(View.GONE);
            }

            this.descriptionText.setTextIsSelectable(true);
            this.descriptionText.setFocusable(true);
            this.descriptionText.setLongClickable(true);

            this.longDescriptionText.setTextIsSelectable(true);
            this.longDescriptionText.setFocusable(true);
            this.longDescriptionText.setLongClickable(true);
        }

        public void updatePlayback() {
            // The event carries this POI's id.
            RouteController.getInstance().dispatchEvent(new MusicEvent(true, this.poiId));
            // The state checks below run one second after the MusicEvent is dispatched, posted to
            // the UI thread so that it does not wait for them.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(PoiPlayer.instance.isPlaying()) {
                        // Menu item 2 holds the play/pause icon. Setting the adapter again forces
                        // the grid to redraw.
                        if (mainMenu != null) {
                            mainMenu.setItemIcon(2, R.drawable.pause_128_grey);
                            mainMenu.adapter.notifyDataSetChanged();
                            mainMenu.gridView.setAdapter(mainMenu.adapter);
                        }
                        playButton.setImageResource(R.drawable.ic_pause_24px_wrapper);
                    } else if(PoiPlayer.instance.isFree() || PoiPlayer.instance.isPaused()) {
                        if (mainMenu != null) {
                            mainMenu.setItemIcon(2, R.drawable.play_128_grey);
                            mainMenu.adapter.notifyDataSetChanged();
                            mainMenu.gridView.setAdapter(mainMenu.adapter);
                        }
                        playButton.setImageResource(R.drawable.ic_play_arrow_24px_wrapper);
                    } else {
                        // In any other player state, both icons are left as they are.
                        return;
                    }
                }
            }, 1000);
        }

        public static void populate(PoiViewHolder holder, PoiItem poi, SlidingUpPanelLayout.PanelState state, boolean scrollDescription, boolean resetMapFilter) {
            // Stores this screen's display metrics in a shared static field, which the padding
            // below reads.
            AGActionBarActivity.displayMetrics = holder.getActivity().getResources().getDisplayMetrics();

            // Redefine the activity title
            holder.getActivity().toolbarTitle.setText(holder.getActivity().activityTitle);

            int fontSize = 22;
            // Default header padding, in dp scaled by density. Example at density 2: 24 px on the
            // left, top and bottom, and 0 on the right. Class 2 uses 22/22/8/26 dp and class 1
            // uses 14/14/6/14 dp.
            holder.getActivity().headerText.setPadding((int) (12 * AGActionBarActivity.displayMetrics.density), (int) (12 * AGActionBarActivity.displayMetrics.density), 0, (int) (12 * AGActionBarActivity.displayMetrics.density));

            if(AGActionBarActivity.screenSizeClass == 2) {
                fontSize = 26;
                holder.getActivity().headerText.setPadding((int) (22 * AGActionBarActivity.displayMetrics.density), (int) (22 * AGActionBarActivity.displayMetrics.density), (int) (8 * AGActionBarActivity.displayMetrics.density), (int) (26 * AGActionBarActivity.displayMetrics.density));
            } else if(AGActionBarActivity.screenSizeClass == 1) {
                fontSize = 24;
                holder.getActivity().headerText.setPadding((int) (14 * AGActionBarActivity.displayMetrics.density), (int) (14 * AGActionBarActivity.displayMetrics.density), (int) (6 * AGActionBarActivity.displayMetrics.density), (int) (14 * AGActionBarActivity.displayMetrics.density));
            }

            // The size is in sp: 22 by default, 24 for class 1 and 26 for class 2.
            holder.getActivity().headerText.setTextSize(fontSize);
            holder.getActivity().headerText.setText(poi.getTitle());
            holder.getActivity().setupShowOnMapButton();

            CharSequence description = poi.getBodyText();
            // Empty text hides the view and clears it. On screen class 0 the layout's own text
            // size and padding are kept.
            if (description != null && !description.toString().isEmpty()) {
                if(AGActionBarActivity.screenSizeClass == 2) {
                    holder.descriptionText.setTextSize(22);

                    int padding = (int)(AGActionBarActivity.displayMetrics.density * 24);
                    holder.descriptionText.setPadding(
                            padding,
                            (int)(AGActionBarActivity.displayMetrics.density * 20),
                            padding,
                            0);
                } else if(AGActionBarActivity.screenSizeClass == 1) {
                    holder.descriptionText.setTextSize(20);
                    int padding = (int)(AGActionBarActivity.displayMetrics.density * 20);
                    holder.descriptionText.setPadding(
                            padding,
                            padding,
                            padding,
                            0);
                }

                holder.descriptionText.setVisibility(View.VISIBLE);
                holder.descriptionText.setLinksClickable(true);
                LinkMovementHandler.context = holder.getActivity();
                holder.descriptionText.setMovementMethod(LinkMovementHandler.instance);
                holder.descriptionText.setText(description);
                holder.descriptionText.setTextColor(Color.WHITE);
                holder.descriptionText.setLinkTextColor(holder.getActivity().getResources().getColor(R.color.color_blue_true));
            } else {
                holder.descriptionText.setVisibility(View.GONE);
                holder.descriptionText.setText("");
            }
            CharSequence longDescription = poi.getBodyLongText();
            if (longDescription != null && !longDescription.toString().isEmpty()) {
                if(AGActionBarActivity.screenSizeClass == 2) {

                    holder.longDescriptionText.setTextSize(22);
                } else if(AGActionBarActivity.screenSizeClass == 1) {
                    holder.longDescriptionText.setTextSize(20);
                }
                holder.longDescriptionText.setVisibility(View.VISIBLE);
                holder.longDescriptionText.setLinksClickable(true);
                LinkMovementHandler.context = holder.getActivity();
                holder.longDescriptionText.setMovementMethod(LinkMovementHandler.instance);
                holder.longDescriptionText.setText(longDescription);
                holder.longDescriptionText.setTextColor(Color.WHITE);
                holder.longDescriptionText.setLinkTextColor(holder.getActivity().getResources().getColor(R.color.color_blue_true));
            } else {
                holder.longDescriptionText.setVisibility(View.GONE);
                holder.longDescriptionText.setText("");
            }

            // Must come after the holder's views are found, because both setters use the details,
            // partner and PDF views.
            holder.setContact(poi.getContact());
            holder.setAttachments(poi.poi.getAttachments());

            List<Drawable[]> images = new ArrayList();
            List<String> info = new ArrayList();
            LinkedList<Drawable> videoImages = new LinkedList();
            // When images are hidden, both lists stay empty, so the strip gets no children and the
            // auto scroll only returns to 0.
            if (!holder.imagesHidden) {
                images = AppData.getInstance().getImages(poi, AppData.ImageFilter.MOBILE, Integer.MAX_VALUE);
                info = AppData.getInstance().getImageInfos(poi);
                for (VideoFile video : poi.getVideoFiles()) {
                    videoImages.add(AppData.getInstance().getVideoThumbnail(video.getThumbnail()));
                }
            }
            SlideShowClickListener slideShowListener = new SlideShowClickListener(holder, poi);
            // Removes the old children first, so repeated calls from onConfigurationChanged do not
            // add duplicate images.
            holder.clearImages();
            int index;
            holder.imagesScroll.scrollTo(0, 0);
            int imageCount = 0;
            if (images != null) {
                index = 0;
                // Each pass sets imageCount to index + 1, so after the loop it equals
                // images.size(). The video tags below continue from that number.
                while (true) {
                    imageCount = index;
                    if (index >= images.size()) {
                        imageCount = images.size() + 0;
                        break;
                    } else {
                        imageCount = index+1;
                        Drawable[] pic = images.get(index);
                        View imageView = holder.inflater.inflate(R.layout.poi_image_list_item, null);
                        TextView picInfoMark = (TextView) imageView.findViewById(R.id.information);
                        // Reads info at the same index as the image, so the info list must be at
                        // least as long as the image list.
                        String tempInfo = info.get(index);
                        if (!(picInfoMark == null || tempInfo == null)) {
                            picInfoMark.setVisibility(View.VISIBLE);
                            picInfoMark.setOnClickListener(new PoiOpenListener(holder, tempInfo));
                        }
                        ImageView imageHolder = (ImageView) imageView.findViewById(R.id.picture);
                        if (AGActionBarActivity.screenSizeClass == 0) {
                            // On a small screen in portrait, a single image with no videos is
                            // stretched to the full screen width and cropped to fill it.
                            if (images.size() == 1 && videoImages.isEmpty()) {
                                if (holder.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    holder.imagesScroll.setLayoutParams(params);
                                    FrameLayout.LayoutParams scrollParams = new FrameLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    holder.imagesList.setLayoutParams(scrollParams);
                                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    FrameLayout frameLayout = (FrameLayout) imageView.findViewById(R.id.pictureFL);
                                    frameLayout.setPadding(0, 0, 0, 0);
                                    frameLayout.setLayoutParams(layoutParams);
                                    FrameLayout.LayoutParams ivParams = new FrameLayout.LayoutParams(AGActionBarActivity.displayMetrics.widthPixels, ViewGroup.LayoutParams.WRAP_CONTENT);
                                    imageHolder.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                    imageHolder.setLayoutParams(ivParams);
                                }
                            }
                        }
                        // Each entry holds one drawable per filter, and the MOBILE slot is the one
                        // shown.
                        imageHolder.setImageDrawable(pic[AppData.ImageFilter.MOBILE.ordinal()]);
                        // The ripple foreground needs API 23. Older devices still get the click
                        // listener but no ripple.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            imageHolder.setClickable(true);
                            imageHolder.setFocusable(true);
                            imageHolder.setForeground(holder.getActivity().getResources().getDrawable(R.drawable.ripple_effect_4, null));
                        }
                        // The tag and the listener both carry the image's position, so a tap opens
                        // that image.
                        imageHolder.setTag(index);
                        imageHolder.setOnClickListener(new OpenPoiImageListener(holder, index));
                        imageView.findViewById(R.id.videoIcon).setVisibility(View.GONE);
                        holder.imagesList.addView(imageView);
                        index = imageCount;
                    }
                }
                // Clears the list returned by AppData once its drawables are in views.
                images.clear();
            }
            for (Drawable videoImage : videoImages) {
                View imageView = holder.inflater.inflate(R.layout.poi_image_list_item, null);
                ImageView imageHolder = (ImageView) imageView.findViewById(R.id.picture);
                imageHolder.setImageDrawable(videoImage);
                // Example: with 3 images and 2 videos, the video thumbnails get tags 3 and 4, so
                // the slideshow can tell them apart from the images.
                imageHolder.setTag(imageCount);
                imageHolder.setOnClickListener(slideShowListener);
                imageView.findViewById(R.id.videoIcon).setVisibility(View.VISIBLE);
                holder.imagesList.addView(imageView);
                imageCount++;
            }
            videoImages.clear();
            // A null or empty board hides the info view. Text without an opening and closing tag
            // pair is shown as plain text, and anything else is parsed as HTML.
            if (poi.getBoard() == null || poi.getBoard().isEmpty()) {
                holder.infoView.setVisibility(View.GONE);
                holder.infoView.setInfo("");
            } else {
                holder.infoView.setVisibility(View.VISIBLE);
                if (!Pattern.compile("<\\s*.+[^>]*>(.*?)<\\s*/\\s*.+>").matcher(poi.getBoard()).find()) {
                    holder.infoView.setInfo(poi.getBoard());
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.infoView.setInfo(Html.fromHtml(poi.getBoard(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    holder.infoView.setInfo(Html.fromHtml(poi.getBoard()));
                }
            }
            holder.descriptionScroll.scrollTo(0, 0);
        }

        public void openMap() {
            // Offline, the map opens only when the destination's saved view mode is "100". Any
            // other value, or no entry, shows a network toast. With no destination id, the map
            // opens anyway.
            if (!AppState.isMobileDataConnected()) {
                String dstId = AppPreferences.instance.getDestinationId();
                Map<String, String> map = AppPreferences.instance.getJsonMap("citiesViewMode");

                if(dstId!=null){
                    if(map.get(dstId)==null||!map.get(dstId).equals("100")){
                        AGActionBarActivity.showToast(HotelInfoPOIActivity.this.getResources().getString(R.string.network_unavailable));
                        return;
                    }
                }
            }
            Intent mapActivity = new Intent(HotelInfoPOIActivity.this, FastMapActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("key_route_id", HotelInfoPOIActivity.defaultRouteId);
            // Search results are marked so the map screen receives the "search_item" extra.
            if (HotelInfoPOIActivity.this.isSearchItem) {
                bundle.putBoolean("search_item", true);
            }
            bundle.putString("poiId", this.poiId);
            mapActivity.putExtras(bundle);
            HotelInfoPOIActivity.this.startActivity(mapActivity);
        }

        public void clearImages() {
            for (int i = 0; i < this.imagesList.getChildCount(); i++) {
                // Each child must contain a picture view. The drawable is cleared before the views
                // are removed.
                ImageView pic = (ImageView) this.imagesList.getChildAt(i).findViewById(R.id.picture);
                pic.setImageDrawable(null);
                pic.destroyDrawingCache();
            }
            this.imagesList.removeAllViews();
        }

        public void setAttachments(List<NamedList> attachments) {
            // A null or empty list hides the PDF view, and nothing else changes.
            if (attachments == null || attachments.isEmpty()) {
                this.pdfView.setVisibility(View.GONE);
                return;
            }
            this.pdfView.setVisibility(View.VISIBLE);
            // The attachments are shown under the activity's POI id, not the holder's poiId.
            this.pdfView.showAttachments(attachments, HotelInfoPOIActivity.this.poi.getId(), true);
        }

        public void setContact(Contact contact) {
            if (contact == null || this.detailsView == null) {
                this.detailsView.setVisibility(View.GONE);
            } else {
                this.detailsView.setVisibility(View.VISIBLE);
                this.detailsView.setInfo(contact);
            }
            // When there is a contact, the partner button gets the contact info, but its
            // visibility is not changed here.
            if (contact == null || this.loadPartnerButton == null) {
                this.loadPartnerButton.setVisibility(View.GONE);
            } else {
                this.loadPartnerButton.setInfo(contact);
            }
        }
    }

}
