/*
 * Shows a swipeable slideshow of the user's saved comments (images, audio and video), one per
 * page, and lets the user play, scrub, share or delete each one. onCreate reads the comment ids
 * and options from the intent, builds the pager adapter with the play/pause and seek listeners,
 * and opens on the requested page. Playback state lives in the adapter's current PageViewHolder
 * and is polled by progressUpdater every 100 ms on progressHandler. Auto-play chains
 * advanceSlideShow through advanceRunnable for image pages and through progressUpdater for
 * audio/video pages, and it stops when the last page is reached or the user navigates. Deleting a
 * comment updates UserDb, the map filter and CommentDB state, then returns to the map or to the
 * grid.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.data.sqllite.CommentDB;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;
import com.cyrotia.audioguide.ui.activities.FastMapActivity;
import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;

import dialogs.AlertDialogBuilder;
import app.filter.FilterItem;
import app.ui.handlers.ShowOnMapListener;
import logging.Logger2;
import app.media.GeneralUtils;
import audio.playback.PoiPlayer;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.slideshow.SlideShowCommentPagerAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SlideShowCommentActivity extends AGActionBarActivity implements ViewPager.OnPageChangeListener, ShowOnMapListener{

    /**
     * Pager whose current item indexes poiIds; showPage reads it to find the comment for the
     * title.
     */
    public ViewPager viewPager;
    /**
     * Index of the page shown, set by showPage on every selection and bumped once from 0 by
     * advanceSlideShow so the next auto-play step scrolls.
     */
    public int currentPage;
    public SlideShowCommentPagerAdapter pagerAdapter;
    public ImageView nextButton, prevButton;
    public TextView pageNumberView;

    /**
     * Runs advanceRunnable for timed auto-play steps; onDestroy clears it so no step runs after
     * the views are gone.
     */
    public final Handler handler = new Handler();

    /**
     * Fixed at creation from the "autoPlay" extra and never cleared; it only decides whether the
     * trash icon becomes visible.
     */
    public boolean autoPlay = false;
    /**
     * Live auto-play flag: set from the intent, cleared by prev/next, delete, back and destroy,
     * and on reaching the last page.
     */
    public boolean autoPlaying = false;
    public static final int zeroPosition = 0;
    /**
     * Comment ids in page order; each is also parsed as a long timestamp in showPage and
     * deleteComment.
     */
    public List<String> poiIds;

    public String journalYear, journalMonth, activityTitle, destinationId, deviceId;
    /**
     * Becomes true only after a progressUpdater tick has seen the video playing, so auto-play
     * advances when playback actually ran and then stopped, not before it started.
     */
    public volatile boolean progressRunning = false;

    /**
     * Drives the 100 ms progressUpdater loop, kept apart from handler so each can be cancelled on
     * its own.
     */
    public Handler progressHandler = new Handler();
    /**
     * Set by a scrub so the next progressUpdater tick refreshes the bar even when the video is
     * paused.
     */
    public boolean seeking = false;
    /**
     * When the slideshow was opened from the map, the arrows are hidden and delete returns to the
     * map instead of the grid.
     */
    public boolean openedFromMap = false;
    public String title = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_slide_show);
            Bundle bundle = getIntent().getExtras();
            // Starting page; defaults to 0 when the extra is absent.
            int currentPosition = bundle.getInt("KEY_IMAGEINDEX");

            poiIds = bundle.getStringArrayList("poiList");
            autoPlaying = bundle.getBoolean("autoPlay", false);
            // autoPlay mirrors the starting value of autoPlaying so the trash icon stays hidden
            // even after auto-play later stops.
            if (autoPlaying) {
                autoPlay = true;
            }
            journalYear = bundle.getString("jurnal_year");
            journalMonth = bundle.getString("journal_month");
            deviceId = bundle.getString("deviceId");
            destinationId = bundle.getString("destinationId");
            activityTitle = bundle.getString("activityTitle");
            openedFromMap = bundle.getBoolean("slideOpenedFromMap");
            // On a fresh start the services fragment is created and tagged "777"; on recreation
            // the framework has kept the retained instance, so it is looked up by that tag
            // instead.
            if (savedInstanceState == null) {
                File servicesCache = new File(AppState.getStoragePath() + File.separator + "servicesCache.json");
                // Evaluates as (cache exists and is non-empty) or mobile data is connected; the
                // services list is only offered when it has cached data or can be fetched.
                if (servicesCache.exists() && servicesCache.length() != 0 || AppState.isMobileDataConnected()) {
                    serviceListFragment = new CommonServicesListFragment();
                    serviceListFragment.activity = this;
                    // Retained across configuration changes, which is why the restore branch must
                    // point its activity field at the new instance.
                    serviceListFragment.setRetainInstance(true);
                    serviceListFragment.cacheFile = servicesCache;
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(R.id.serviceListContainer, serviceListFragment, "777");
                    ft.commit();
                } else {
                    // Neither a usable cache nor a data connection, so the services button is
                    // hidden.
                    showServicesButton = false;
                }
            } else {
                try {
                    serviceListFragment = (CommonServicesListFragment) getSupportFragmentManager().findFragmentByTag("777");
                    serviceListFragment.activity = this;
                } catch (Exception e) {
                    //restored fragment is missing or of another type - do nothing
                }
            }

            // The toolbar is enabled only when this slideshow belongs to the destination currently
            // selected in preferences.
            if (destinationId != null && AppPreferences.instance.getDestinationIdOrEmpty().equals(destinationId)) {
                toolbarEnabled = true;
            }
            SimpleDateFormat formatter = new SimpleDateFormat("E, MMM d, yyyy HH:mm", Locale.getDefault());
            String currentDateandTime = formatter.format(new Date());
            // Provisional title of the current time; showPage replaces it with the comment's own
            // title or date before the screen is shown.
            title = currentDateandTime;

            setupToolbar(title);
            pageNumberView = (TextView) findViewById(R.id.page_number);

            // Screen size in dp picks the page-number text size, e.g. 1280x800 px at density 2 is
            // 640x400 dp, so neither branch applies and the layout size stays.
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            float dpHeight = metrics.heightPixels / metrics.density;
            float dpWidth = metrics.widthPixels / metrics.density;
            if (dpWidth > 800 && dpHeight > 800) {
                pageNumberView.setTextSize(24f);
            } else if (dpWidth > 500 && dpHeight > 500) {
                pageNumberView.setTextSize(22f);
            }

            ImageView trashIV = (ImageView) findViewById(R.id.recycle_bin);
            if (!autoPlay) {
                trashIV.setVisibility(View.VISIBLE);
            }
            // Large toolbar buttons push the trash icon and page counter below the toolbar; sizes
            // are in dp and multiplied by density, e.g. 48 dp at density 2 gives a 96 px icon with
            // a 144 px top margin.
            if (toolbarButtonSize > 45.0f) {
                RelativeLayout.LayoutParams trashIVlayoutParams = new RelativeLayout.LayoutParams((int) (toolbarButtonSize * metrics.density), (int) (toolbarButtonSize * metrics.density));
                trashIVlayoutParams.setMargins(0, (int) (toolbarButtonSize * 1.5f * metrics.density), 0, 0);
                trashIVlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
                trashIV.setLayoutParams(trashIVlayoutParams);
                trashIV.setPadding((int) (toolbarButtonPadding * metrics.density), (int) (toolbarButtonPadding * metrics.density), (int) (toolbarButtonPadding * metrics.density), (int) (toolbarButtonPadding * metrics.density));

                RelativeLayout.LayoutParams numvberTVlayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                // Page counter sits one button padding in from the left and the same distance
                // below the trash icon's top margin.
                numvberTVlayoutParams.setMargins((int) (toolbarButtonPadding * metrics.density), (int) (toolbarButtonPadding * metrics.density) + (int) (toolbarButtonSize * 1.5f * metrics.density), 0, 0);
                pageNumberView.setLayoutParams(numvberTVlayoutParams);

            }

            LayoutInflater inflater = LayoutInflater.from(this);
            GeneralUtils.memoryInfo();

            PlayPauseClickListener playPauseClickListenner = new PlayPauseClickListener();
            SeekBarListener saeekbarListener = new SeekBarListener();

            // The adapter gets both listeners so every page's play button and seek bar route back
            // into this activity's playback methods.
            SlideShowCommentPagerAdapter slideshowCommentPagerAdapter = new SlideShowCommentPagerAdapter(this, poiIds, inflater, playPauseClickListenner, saeekbarListener);
            pagerAdapter = slideshowCommentPagerAdapter;

            viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(currentPosition);
            // Registered after setCurrentItem, so the initial page is shown by the explicit
            // showPage call below rather than by onPageSelected.
            viewPager.setOnPageChangeListener(this);
            prevButton = (ImageView) findViewById(R.id.page_prev);
            nextButton = (ImageView) findViewById(R.id.page_next);

            // Arrows are hidden here, but showPage sets their visibility again on every page
            // change.
            if (openedFromMap) {
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            }

            RelativeLayout loader = (RelativeLayout) findViewById(R.id.spinnerRL);
            if (loader != null) {
                loader.setVisibility(View.GONE);
            }
            showPage(currentPosition);
            if (autoPlaying) {
                currentPage = currentPosition;
                // currentPage is set first because advanceSlideShow decides whether to scroll and
                // what to play from it.
                advanceSlideShow();
            }
        } catch (Exception e) {
            // Any failure during setup closes the screen instead of leaving a half-built
            // slideshow.
            Logger2.logException("SlideShowCommentActivity", "Exception!!!", e);
            finish();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the flag and both handlers stops pending auto-play steps and progress ticks
        // from touching destroyed views.
        autoPlaying = false;
        handler.removeCallbacks(advanceRunnable);
        progressHandler.removeCallbacks(progressUpdater);
        super.onDestroy();
        // Records the grid screen as the last page so the app returns there rather than to this
        // slideshow.
        AppPreferences.instance.setLastPageIdValue("class:.hotels.HotelInfoPOIGridActivity");
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        //first super should be called
        super.onRestoreInstanceState(savedInstanceState);
        // The holder is only present once the adapter has bound the current page; without it there
        // is nothing to restore.
        if (pagerAdapter.getCurrentHolder() == null) return;
        if (pagerAdapter.getCurrentHolder().videoView != null) {
            // Resumes the position written by onSaveInstanceState, defaulting to the start.
            pagerAdapter.getCurrentHolder().videoView.seekTo(savedInstanceState.getInt("videoPos", 0));
            if (savedInstanceState.getBoolean("isVideoPlaying", false)) {
                //the video was playing before restore instance and it should still be playing
                if (!pagerAdapter.getCurrentHolder().videoView.isPlaying()) {
                    pagerAdapter.getCurrentHolder().videoView.start();
                    pagerAdapter.getCurrentHolder().playing = true;
                    // Restarting the video also resumes PoiPlayer if it was paused, matching
                    // startPlayback.
                    PoiPlayer.instance.resumeIfPaused();
                    pagerAdapter.getCurrentHolder().playButton.setImageResource(R.drawable.invisible);
                }
                // Restarts the progress loop, which is not kept across recreation.
                progressHandler.postDelayed(progressUpdater, 100L);
            } else {
                pagerAdapter.getCurrentHolder().playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
            }
        }
    }

    @Override
    public void showOnMap(View v) {
        // Offline, the map is refused unless the current city's view mode in preferences is "100";
        // with no current city id the check is skipped.
        if (!AppState.isMobileDataConnected()) {
            String currentCityId = AppPreferences.instance.getDestinationId();
            Map<String, String> citiesViewModes = AppPreferences.instance.getJsonMap("citiesViewMode");
            if (currentCityId != null && (citiesViewModes.get(currentCityId) == null || !citiesViewModes.get(currentCityId).equals("100"))) {
                showToast(getResources().getString(R.string.network_unavailable));
                return;
            }
        }
        Intent intent = new Intent(this, FastMapActivity.class);
        Bundle b = new Bundle();
        int key_route_id = 0;
        b.putInt("key_route_id", key_route_id);
        // The map is centred on the comment shown in the pager at the time of the tap.
        b.putString("poiId", poiIds.get(viewPager.getCurrentItem()));
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * True only when date equals exactly what UserDb.getDateInUTC returns for the current time, so
     * callers must pass a value in that same form.
     */
    public final boolean isToday(long date) {
        long dateInUTC = UserDb.getDateInUTC(new Date().getTime());
        if (dateInUTC == date) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Receives scrub events from each page's AudioSeekBar; only progress changes are acted on.
     */
    public class SeekBarListener implements AudioSeekBar.PlayPauseListener {
        @Override
        public void onScrubProgress(SeekBar seekBar, int progress) {
            if (pagerAdapter.getCurrentHolder() != null && pagerAdapter.getCurrentHolder().videoView != null) {
                pagerAdapter.getCurrentHolder().videoView.seekTo(progress);
                if (pagerAdapter.getCurrentHolder().playing) {
                    if (!pagerAdapter.getCurrentHolder().videoView.isPlaying()) {
                        pagerAdapter.getCurrentHolder().videoView.start();
                        pagerAdapter.getCurrentHolder().playing = true;
                        PoiPlayer.instance.resumeIfPaused();
                        pagerAdapter.getCurrentHolder().playButton.setImageResource(R.drawable.invisible);
                    }
                } else {
                    pagerAdapter.getCurrentHolder().playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
                }
            }
            // Shows the scrubbed time at once, e.g. progress 125000 gives "02:05".
            pagerAdapter.getCurrentHolder().timeView.setText(formatTime(Long.valueOf(progress)));
            seeking = true;
            // seeking forces the next tick to run even for a paused video, so the bar and time
            // match the new position.
            progressHandler.post(progressUpdater);
        }

        @Override
        public void onScrubStart(SeekBar seekBar) {
        }

        @Override
        public void onScrubEnd(SeekBar seekBar) {
        }
    }

    /**
     * Pauses only a video that is actually playing; otherwise nothing changes, including the
     * button image.
     */
    public void pausePlayback() {
        if (pagerAdapter.getCurrentHolder() == null) {
            return;
        }
        if (pagerAdapter.getCurrentHolder() != null && pagerAdapter.getCurrentHolder().videoView != null && pagerAdapter.getCurrentHolder().videoView.isPlaying()) {
            pagerAdapter.getCurrentHolder().videoView.pause();
            pagerAdapter.getCurrentHolder().playing = false;

            // The play icon is set when the fade finishes, not now, so the button fades before the
            // icon reappears.
            Animation animation = AnimationUtils.loadAnimation(SlideShowCommentActivity.this, R.anim.fade);
            pagerAdapter.getCurrentHolder().playButton.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The holder is fetched again because the page may have changed while the
                    // animation ran.
                    PageViewHolder holder = pagerAdapter.getCurrentHolder();
                    if (holder != null && holder.playButton != null) {
                        holder.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
                    }
                }
            });

        }
    }

    /**
     * Starts the current page's video if it is not already playing, restarts the progress loop,
     * and marks the holder as playing.
     */
    public final void startPlayback() {
        if (pagerAdapter.getCurrentHolder() != null && pagerAdapter.getCurrentHolder().videoView != null && !pagerAdapter.getCurrentHolder().videoView.isPlaying()) {
            pagerAdapter.getCurrentHolder().videoView.start();
            progressHandler.postDelayed(progressUpdater, 100L);
            pagerAdapter.getCurrentHolder().playing = true;
            if (pagerAdapter.getCurrentHolder().videoView.getBackground() != null) {
                // Clears the background drawable so the video frame is visible instead of the
                // placeholder behind it.
                pagerAdapter.getCurrentHolder().videoView.getBackground().setAlpha(0);
            }
            PoiPlayer.instance.resumeIfPaused();
            Animation animation = AnimationUtils.loadAnimation(SlideShowCommentActivity.this, R.anim.fade);
            pagerAdapter.getCurrentHolder().playButton.startAnimation(animation);
            animation.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Hides the play button after the fade; a missing holder or button is only
                    // logged.
                    PageViewHolder holder = pagerAdapter.getCurrentHolder();
                    if (holder != null && holder.playButton != null) {
                        holder.playButton.setImageResource(R.drawable.invisible);
                    } else {
                        Logger2.log("SlideShowCommentActivity", "holder=[" + holder + "] ==null OR holder.playBtn==null");
                    }
                }
            });
        }
    }


    /**
     * Toggles playback for the current page's video; it reads the current holder, not the page
     * whose button was tapped.
     */
    public class PlayPauseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            if (pagerAdapter.getCurrentHolder().videoView.isPlaying()) {
                pausePlayback();
            } else {
                startPlayback();
            }
        }
    }

    /**
     * Timed step of auto-play, posted by advanceSlideShow; it does nothing once autoPlaying has
     * been cleared.
     */
    public final Runnable advanceRunnable = new Runnable() {
        @Override
        public void run() {
            if (autoPlaying) {
                advanceSlideShow();
            }
        }
    };

    /**
     * Moves auto-play forward one step and starts the next page: media pages advance again when
     * progressUpdater sees playback end, image pages after 5 seconds.
     */
    public final void advanceSlideShow() {
        if (!autoPlaying) {
            return;
        }

        try {
            // On page 0 no scroll happens; the first page is played where it is and currentPage is
            // bumped to 1 so the following step scrolls.
            if (currentPage > 0) {
                if (pagerAdapter.pager != null) {
                    // The resulting page change goes through onPageSelected, whose showPage call
                    // resets currentPage to the new index.
                    viewPager.arrowScroll(View.FOCUS_RIGHT);
                }
            }
            // On the last page auto-play is switched off but that page still plays; past the end
            // it stops without playing anything.
            if (currentPage == poiIds.size() - 1) {
                autoPlaying = false;
            } else if (currentPage > poiIds.size() - 1) {
                autoPlaying = false;
                return;
            }
            // The comment behind the current page decides between timed advance and
            // playback-driven advance.
            Comment comment = CommentDB.getInstance().getComment(poiIds.get(currentPage));
            if (comment.getMimeType() == Comment.CommentMimeType.AUDIO || comment.getMimeType() == Comment.CommentMimeType.VIDEO) {
                if (pagerAdapter.pager != null) {
                    if (currentPage == 0) {
                        currentPage++;
                    }
                    // Reset so that the end of the previous video cannot trigger an advance before
                    // this one has started.
                    progressRunning = false;
                    startPlayback();
                } else {
                    // With the adapter's pager not ready yet, this step is retried after one
                    // second without changing the page.
                    autoPlaying = true;
                    handler.postDelayed(advanceRunnable, 1000L);
                }
            } else {
                if (pagerAdapter.pager != null) {
                    // Image comments stay on screen for 5 seconds before the next step.
                    handler.postDelayed(advanceRunnable, 5000L);
                    if (currentPage == 0) {
                        currentPage++;
                    }
                } else {
                    autoPlaying = true;
                    handler.postDelayed(advanceRunnable, 1000L);
                }
            }
        } catch (Exception e) {
            Logger2.logException("SlideShowCommentActivity", "Exception!!!", e);
            // A failure during auto-play leaves the screen through onBackPressed, which also stops
            // auto-play.
            onBackPressed();
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // 1 is ViewPager.SCROLL_STATE_DRAGGING, so any running video is paused as soon as the user
        // starts swiping.
        if (state == 1) {
            pausePlayback();
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Updates counter, arrows and title, then shows the play icon and restarts the progress
        // loop for the new page's media.
        showPage(position);
        PageViewHolder holder = pagerAdapter.getCurrentHolder();
        if (holder != null && holder.playButton != null) {
            holder.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
        }
        progressHandler.postDelayed(progressUpdater, 100L);
    }

    /**
     * Refreshes the counter, arrow state and toolbar title for page num, e.g. num 2 of 5 shows
     * "3/5" with both arrows enabled and visible.
     */
    public final void showPage(int num) {
        pageNumberView.setText("" + (num + 1) + "/" + pagerAdapter.getCount());
        currentPage = num;
        // Next is usable only while a later page exists; on the last page it is disabled and made
        // invisible.
        nextButton.setEnabled(pagerAdapter.getCount() > currentPage + 1);
        prevButton.setEnabled(currentPage > 0);
        if (currentPage + 1 < pagerAdapter.getCount()) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }
        if (currentPage > 0) {
            prevButton.setVisibility(View.VISIBLE);
        } else {
            prevButton.setVisibility(View.INVISIBLE);
        }
        // The comment id is a millisecond timestamp; it keys the CommentDB lookup and gives the
        // fallback title date.
        long time = Long.parseLong(poiIds.get(viewPager.getCurrentItem()));
        // The id comes from viewPager's current item, not from num.
        Comment comment = CommentDB.getInstance().getComment("" + time);
        if (comment.getTitle() != null) {
            title = comment.getTitle();
        } else {
            SimpleDateFormat formatter = new SimpleDateFormat("E, MMM d, yyyy HH:mm", Locale.getDefault());
            String currentDateandTime = formatter.format(new Date(time));
            title = currentDateandTime;
        }
        toolbarTitle.setText(title);
        // Rebuilds the options menu so it reflects the comment now shown.
        invalidateOptionsMenu();
    }

    // On tap of Previous Button
    public void onPrev(View view) {
        // Manual navigation ends auto-play, so no pending step moves the pager again.
        autoPlaying = false;
        pausePlayback();
        viewPager.arrowScroll(View.FOCUS_LEFT);
        // The holder is read after the scroll, so the play icon is reset on the page just reached.
        PageViewHolder holder = pagerAdapter.getCurrentHolder();
        if (holder != null && holder.playButton != null) {
            holder.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
        }
    }

    // On tap of Next Button
    public void onNext(View view) {
        // Same as onPrev, scrolling forward instead.
        autoPlaying = false;
        pausePlayback();
        viewPager.arrowScroll(View.FOCUS_RIGHT);
        PageViewHolder holder = pagerAdapter.getCurrentHolder();
        if (holder != null && holder.playButton != null) {
            holder.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a bound page with a video has state worth saving; onRestoreInstanceState reads the
        // same two keys.
        if (pagerAdapter.getCurrentHolder() == null) return;
        if (pagerAdapter.getCurrentHolder().videoView != null) {
            outState.putBoolean("isVideoPlaying", pagerAdapter.getCurrentHolder().videoView.isPlaying());
            outState.putInt("videoPos", pagerAdapter.getCurrentHolder().videoView.getCurrentPosition());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.slide_show, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without doing anything.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Views and media data of the page the adapter treats as current, as read throughout this
     * activity.
     */
    public static class PageViewHolder {
        public FrameLayout container;
        public AspectRatioVideoView videoView;
        public ImageView thumbnail;
        public ImageButton playButton;
        public AudioSeekBar seekBar;
        public TextView timeView;
        public LinearLayout controlsLayout;
        /**
         * videoUrl, filePath and fileSize pick the share path in shareItem and confirmAndShare.
         */
        public String videoUrl, imageUrl, filePath;
        public long fileSize;
        /**
         * Intended playing state, kept apart from videoView.isPlaying so a scrub can restart a
         * video that stopped on its own.
         */
        public boolean playing;
    }

    /**
     * Formats milliseconds as mm:ss, dropping hours, e.g. 3725000 ms gives 62 min % 60 = 2 and 5
     * s, so "02:05"; null gives "--:--".
     */
    public static String formatTime(Long millis) {
        if (millis == null) {
            return "--:--";
        }
        return String.format("%02d:%02d",
                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)
        );
    }

    /**
     * Progress loop: every 100 ms it copies the video's position and duration into the seek bar
     * and time label while the current video plays or a scrub is pending.
     */
    public final Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // Stopping here ends the loop; if auto-play is on and this video had been seen
            // playing, its end moves the slideshow on.
            if (!seeking && (pagerAdapter.getCurrentHolder() == null || pagerAdapter.getCurrentHolder().videoView == null || !pagerAdapter.getCurrentHolder().videoView.isPlaying())) {
                if (autoPlaying && progressRunning) {
                    progressRunning = false;
                    advanceSlideShow();
                }
                return;
            }
            int progress = pagerAdapter.getCurrentHolder().videoView.getCurrentPosition();
            int duration = pagerAdapter.getCurrentHolder().videoView.getDuration();
            // The maximum is updated only when the duration changes, since it is unknown until the
            // video is prepared.
            if (pagerAdapter.getCurrentHolder().seekBar.getMax() != duration) {
                pagerAdapter.getCurrentHolder().seekBar.setMax(duration);
            }
            pagerAdapter.getCurrentHolder().seekBar.setProgress(progress);
            pagerAdapter.getCurrentHolder().timeView.setText(formatTime(Long.valueOf(progress)));
            // A pending scrub is consumed by one tick; progressRunning records that playback was
            // observed.
            seeking = false;
            progressRunning = true;
            progressHandler.postDelayed(SlideShowCommentActivity.this.progressUpdater, 100L);
        }
    };

    @Override
    public void onBackPressed() {
        // Clears auto-play and the page index before leaving so no pending step scrolls the pager.
        autoPlaying = false;
        currentPage = 0;
        super.onBackPressed();
        // Plays the back-navigation slide animation instead of the default transition.
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Rebuilds the toolbar with the current comment title instead of the time-based title set
        // in onCreate.
        setupToolbar(title);
        if (mainMenu != null) mainMenu.popupWindow.dismiss();
    }

    /**
     * Copies any file from specified path and shares it
     *
     * @param path path of file that should be copied
     * @param type type of file (video/audio)
     */
    public final void copyAndShare(String path, String type) {
        // The copy runs off the UI thread, as a long video would freeze the screen; the chooser and
        // the failure message are shown back on it.
        new Thread(new Runnable() {
            // Copies the file into a shareable location and then offers it through a share
            // chooser.
            @Override
            public void run() {
                InputStream in = null;
                OutputStream out = null;
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                    }
                    // Keeps the part after the last slash, e.g. "/x/comments/123.mp4" becomes
                    // "123.mp4".
                    String fileName = path.substring(path.lastIndexOf("/") + 1);
                    in = new java.io.FileInputStream(path);
                    String exportDir = "";
                    // Targets are tried in order: external storage root, public DCIM, then the
                    // app's own external DCIM; exportDir follows the one that opened.
                    try {
                        out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), fileName));
                        exportDir = Environment.getExternalStorageDirectory().getAbsolutePath();
                    } catch (Exception e) {
                        //could not save to external storage - try writing to public external storage
                        try {
                            out = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), fileName));
                            exportDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                        } catch (Exception ex) {
                            //could not write to public external storage - at least try to write to application directory
                            out = new FileOutputStream(new File(getExternalFilesDir(Environment.DIRECTORY_DCIM), fileName));
                            exportDir = getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath();
                        }
                    }
                    byte[] buffer = new byte[4096];
                    int read;
                    int pos = 0;
                    // Copies in 4 KB chunks until read returns -1 at end of file.
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, pos, read);
                    }
                    out.flush();
                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    // The URI is rebuilt from the chosen directory and file name, so it points at
                    // the copy, not the source.
                    sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + exportDir + "/" + fileName));
                    // Any type other than "video" is treated as audio for both subject and MIME
                    // type.
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, type.equals("video") ? getString(R.string.share_video_title) : getString(R.string.share_audio_title));
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sharingIntent.setType(type.equals("video") ? "video/mp4" : "audio/mp4");
                    final Intent chooser = Intent.createChooser(sharingIntent, getString(R.string.share_with_others));
                    // The chooser must be started from the UI thread, not from this worker thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(chooser);
                        }
                    });
                } catch (Exception e) {
                    Logger2.logException("SlideShowCommentActivity", "Exception!!!", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.something_went_wrong));
                        }
                    });
                } finally {
                    // Both streams are closed whatever happened; errors on close are ignored.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException e) {
                        }
                    }
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException ex) {
                        }
                    }
                }
            }
        }).start();
    }

    public final void shareVideoFile(String path) {
        if (path == null || path.isEmpty()) {
            return;
        }
        if (path.contains("comments")) {
            copyAndShare(path, "video");
            return;
        }
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                StrictMode.setVmPolicy(builder.build());
            }
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType(path.contains(".mp4") ? "video/mp4" : (path.contains(".3gp") ? "video/3gp" : "video/*"));
            sharingIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + path));
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_video_title));
            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_with_others)));
        } catch (Exception e) {
            Logger2.logException("SlideShowCommentActivity", "Exception!!!", e);
            showToast(getString(R.string.something_went_wrong));
        }
    }

    /**
     * Files larger than 100 MB ask for confirmation first; smaller ones are shared at once.
     */
    public final void confirmAndShare(final String path, long fileSize) {
        // Integer division rounds down, e.g. 150 MB gives 150 and triggers the dialog, while 100.9
        // MB gives 100 and does not.
        long size = fileSize / (1024 * 1024);
        if (size > 100) {
            String message = getString(R.string.file_size_is, "" + size);
            Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(this, getString(R.string.share_video),
                    message, getString(R.string.going_on), getString(android.R.string.cancel), new ServiceOrCommentDialogListener(this, path,
                            1), NoOpClickListener2.INSTANCE, R.layout.alert_dialog_3);
            dialog.setCanceledOnTouchOutside(false);

            dialog.show();
        } else {
            shareVideoFile(path);
        }
    }

    /**
     * Asks for confirmation, then marks the current comment deleted and returns to the map or the
     * grid depending on openedFromMap.
     */
    public void deleteComment(View v) {
        autoPlaying = false;
        Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(this
                , getString(R.string.about_comment_delete)
                , getString(R.string.are_you_sure)
                , getString(R.string.answer_yes)
                , getString(R.string.answer_no)
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // From the map, the destination comes from preferences; from the grid, it
                        // comes from the intent's destinationId.
                        if (openedFromMap) {
                            //delete from couchdb
                            long selectedDate = Long.parseLong(poiIds.get(viewPager.getCurrentItem()));
                            UserDb userDb = UserDb.getInstance(null);
                            // A result of three entries with a non-empty first entry counts as
                            // success: entry 0 is parsed as the comment's day and entry 2 is
                            // matched against comment device ids.
                            String[] res = userDb.setCommentAsUserDeleted(selectedDate, AppPreferences.instance.getDestinationIdOrEmpty());

                            //delete from filters
                            if (res != null && res.length == 3 && res[0] != null && !res[0].isEmpty()) {
                                long dateL = Long.parseLong(res[0]);
                                if (AppData.getInstance().getMapFilter() != null) {
                                    // Only a comment from today can be in the
                                    // "userThisDayComments" filter; contains is checked with a new
                                    // FilterItem carrying just that key.
                                    if (isToday(dateL)) { //if deleted is from cat today
                                        FilterItem item = new FilterItem();
                                        item.key = "userThisDayComments";
                                        if (AppData.getInstance().getMapFilter().contains(item)) {
                                            List<String> commentsIds = UserDb.getInstance(null).getCommentIdsByDate(dateL);
                                            // The filter entry is dropped when the day has no
                                            // comments left; otherwise only this comment's id is
                                            // removed from the first filter item's ids.
                                            if (commentsIds.isEmpty()) {
                                                AppData.getInstance().getMapFilter().remove(item);
                                            } else {
                                                AppData.getInstance().getMapFilter().get(0).ids.remove("" + selectedDate);
                                            }
                                        }
                                    }
                                }
                                //delete all day documents from couchdb
                                if (res[2] != null) {
                                    boolean haveMoreAudioOrVideoForDelete = true;
                                    // Day documents are removed only if no comment from the same
                                    // device remains for this destination and day that is not
                                    // user-deleted and has a MIME type.
                                    List<Comment> allComments = CommentDB.getInstance().getAllCommentsForHeader(AppPreferences.instance.getDestinationIdOrEmpty() + "_" + dateL);
                                    for (Comment com2 : allComments) {
                                        if (com2.getDeviceId().equals(res[2])) {
                                            if (!com2.isDeletedByUser() && com2.getMimeType() != null) {
                                                haveMoreAudioOrVideoForDelete = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (haveMoreAudioOrVideoForDelete) {
                                        UserDb.getInstance(null).deleteDayDocuments(dateL, res[2], AppPreferences.instance.getDestinationIdOrEmpty());
                                    }
                                }
                                showToast(getResources().getString(R.string.complete_delete_comment));
                                Intent intent = new Intent(SlideShowCommentActivity.this, FastMapActivity.class);
                                // CLEAR_TOP returns to an existing map screen instead of stacking
                                // a new one.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                Bundle bundle = new Bundle();
                                intent.putExtras(bundle);
                                startActivity(intent);
                                SlideShowCommentActivity.this.finish();
                            } else {
                                showToast(getString(R.string.failed_delete_comment));
                            }
                        } else {
                            long selectedDate = Long.parseLong(poiIds.get(viewPager.getCurrentItem()));
                            UserDb userDb = UserDb.getInstance(AGApplication.appContext);
                            String[] res = userDb.setCommentAsUserDeleted(selectedDate, destinationId);

                            //delete from filters
                            if (res != null && res.length == 3 && res[0] != null && !res[0].isEmpty()) {
                                String poiId = "" + selectedDate;
                                // The id is added once to the user POI list kept in AppData.
                                if (!AppData.getInstance().getUserPOIsMinusTemporal().contains(poiId)) {
                                    AppData.getInstance().getUserPOIsMinusTemporal().add(poiId);
                                }
                                long dateL = Long.parseLong(res[0]);
                                if (AppData.getInstance().getMapFilter() != null) {
                                    if (isToday(dateL)) { //if deleted is from cat today
                                        FilterItem item = new FilterItem();
                                        item.key = "userThisDayComments";
                                        if (AppData.getInstance().getMapFilter().contains(item)) {
                                            List<String> commentsIds = UserDb.getInstance(null).getCommentIdsByDate(dateL);
                                            if (commentsIds.isEmpty()) {
                                                AppData.getInstance().getMapFilter().remove(item);
                                            } else {
                                                AppData.getInstance().getMapFilter().get(0).ids.remove(poiId);
                                            }
                                        }
                                    }
                                }
                                //delete all day documents from couchdb
                                if (res[2] != null) {
                                    boolean haveMoreAudioOrVideoForDelete = true;
                                    List<Comment> allComments = CommentDB.getInstance().getAllCommentsForHeader(destinationId + "_" + dateL);
                                    for (Comment com2 : allComments) {
                                        if (com2.getDeviceId().equals(res[2])) {
                                            if (!com2.isDeletedByUser() && com2.getMimeType() != null) {
                                                haveMoreAudioOrVideoForDelete = false;
                                                break;
                                            }
                                        }
                                    }
                                    if (haveMoreAudioOrVideoForDelete) {
                                        UserDb.getInstance(null).deleteDayDocuments(dateL, res[2], destinationId);
                                    }
                                }
                                showToast(getResources().getString(R.string.complete_delete_comment));
                                // Marks the grid data stale so the grid reloads without the
                                // deleted comment.
                                AGActionBarActivity.gridDataValid = false;
                                Intent intent = new Intent(SlideShowCommentActivity.this, HotelInfoPOIGridActivity.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                Bundle b = new Bundle();
                                // Passed 1-based, e.g. deleting the first page sends 1.
                                b.putInt("deleteCommentPosition", viewPager.getCurrentItem() + 1);
                                b.putLong("userPoiDate", dateL);
                                b.putString("jurnal_year", journalYear);
                                b.putString("journal_month", journalMonth);
                                b.putString("destinationId", destinationId);
                                b.putString("d1", deviceId);
                                b.putString("t1", activityTitle);
                                intent.putExtras(b);
                                startActivity(intent);
                                SlideShowCommentActivity.this.finish();
                            } else {
                                showToast(getResources().getString(R.string.failed_delete_comment));
                            }
                        }
                    }
                }
                , new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                },
                R.layout.alert_dialog_3);
        // The dialog closes only through its buttons.
        dialog.setCanceledOnTouchOutside(false);

        dialog.show();
    }

    /**
     * Shares the current comment after storage permissions are granted.
     */
    public void shareItem(View v) {
        try {
            // The click animation is only played below Android M.
            if (v != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.M) v.startAnimation(clickAnimation);
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, new PermissionRequestListener() {

                @Override
                public void onPermissionsGranted() {
                    try {
                        final PageViewHolder holder = pagerAdapter.getCurrentHolder();
                        //comment with a video URL is shared on a background thread
                        if (holder.videoUrl != null) {
                            RelativeLayout loader = (RelativeLayout) findViewById(R.id.spinnerRL);
                            if (loader != null) {
                                loader.setVisibility(View.VISIBLE);
                            }
                            Thread thread = new ShareImageThread(SlideShowCommentActivity.this, holder.videoUrl, loader);
                            thread.start();
                        } else if (holder.filePath == null) {
                            showToast(getString(R.string.object_not_found));
                        } else if ((int) holder.videoView.getAlpha() == 0) {
                            //hidden video view: the comment is audio
                            copyAndShare(holder.filePath, "audio");
                        } else if ((int) holder.videoView.getAlpha() == 1) {
                            confirmAndShare(holder.filePath, holder.fileSize);
                        }
                    } catch (Exception e) {
                        Logger2.logException("SlideShowCommentActivity", "Exception!!!", e);
                        showToast(getString(R.string.something_went_wrong));
                    }
                }
            });

        } catch (Exception e) {
            Logger2.logException("SlideShowCommentActivity", "Exception!!!", e);
            showToast(getString(R.string.something_went_wrong));
        }
    }
}
