/*
 * Builds a swipeable pager of slides from the images, videos and audio files of one point of
 * interest, or of every point of interest in an id list, both read from the launching intent.
 * onCreate creates one page per media item through addImageSlide and addVideoSlide, and each of
 * these also appends a SlideViews holder to slides, so slides and the adapter's pages keep the
 * same order and currentSlide() can map the pager position to its holder. The play button, seek
 * bar, pauseVideo and playVideo always act on currentSlide(). progressUpdater polls the playing
 * video on progressHandler and reposts itself only while playback continues. A retained
 * ImagesFragment keeps the decoded images across recreation, so single-poi mode does not load them
 * again.
 */
package com.cyrotia.audioguide.ui.activities;

import android.content.res.Configuration;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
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

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;
import com.cyrotia.model.AudioFile;
import com.cyrotia.model.VideoFile;

import app.slideshow.ViewListPagerAdapter;
import app.guide.PoiItem;
import logging.Logger2;
import audio.playback.PoiPlayer;
import util.MemoryUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * This activity shows all (or a given list) of images in a slideshow
 * if a poi is given the images of this poi are shown,
 * if a poiList is given, the images of all pois in this List will be shown in the slideshow.
 */
public class SlideShowActivity extends AGActionBarActivity implements ViewPager.OnPageChangeListener {

    /**
     * Shows "position/count" for the current page; onCreate picks its text size from the screen
     * size in dp.
     */
    public TextView pageNumberView;
    public LayoutInflater inflater;
    /**
     * One holder per page, in the same order as the adapter's pages, because each add method
     * appends here as its last step before returning the page; currentSlide() depends on this
     * match.
     */
    public List<SlideViews> slides;

    //Views
    public ViewPager viewPager;
    public ViewListPagerAdapter adapter;

    /**
     * Headless retained fragment, found again under the tag "images" when the activity is
     * recreated.
     */
    public ImagesFragment imagesFragment;

    public ImageView prevButton;
    public ImageView nextButton;
    /**
     * Created when the activity is constructed, so it runs progressUpdater on that thread's
     * looper.
     */
    public Handler progressHandler = new Handler();
    /**
     * Kept as a field so onConfigurationChanged can rebuild the toolbar with the same text.
     */
    public String title = "";

    /**
     * Has no view, and setRetainInstance(true) in onCreate keeps the same instance, and so its
     * images list, alive when the activity is recreated.
     */
    public static class ImagesFragment extends Fragment {

        /**
         * Each array is one image; addImageSlide displays and measures only element 2.
         */
        public List<Drawable[]> images; // Drawable Arrays of the images
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);

            // retain this fragment
            setRetainInstance(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }


    /**
     * Image slides set only imageView, while video and audio slides set the other views;
     * playButton stays null on image slides, which is why several callers check it.
     */
    public static class SlideViews { // Slideview for each page
        public FrameLayout videoPanel;
        public ImageButton playButton;
        public AspectRatioVideoView videoView;
        public AudioSeekBar seekBar;
        public ImageView imageView;
        public TextView timeText;
        public LinearLayout seekBarPanel;
        public String fileName; // Filename of Video or Audio
        /**
         * Set by the play and pause paths; onScrubProgress reads it to decide whether to resume
         * after a seek.
         */
        public boolean isPlaying; //Play state of Video / Audio

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Any exception thrown while building the slideshow lands in the catch below, which logs
        // it and closes the activity.
        try {
            super.onCreate(savedInstanceState);

            setContentView(R.layout.activity_slide_show);

            CardView shareItem = (CardView) findViewById(R.id.shareItem_CV);
            if (shareItem != null) {
                shareItem.setVisibility(View.GONE);
            }

            //Load arguments and determine poi or poi-list
            Bundle extra = getIntent().getExtras();
            // Bundle.getInt gives 0 when the key is absent, so the slideshow then opens on the
            // first page.
            int imageIndex = extra.getInt("KEY_IMAGEINDEX");
            String poiId = extra.getString("KEY_POI_ID");
            PoiItem poi = null;
            // A poi is looked up only for a non-empty id; otherwise the list mode below is used.
            if (poiId != null && !poiId.isEmpty()) {
                poi = AppData.getInstance().getPoiById(poiId);
            }
            List<String> poiList = extra.getStringArrayList("poiList");
            // Title precedence: an explicit "title" extra, then the poi's title, then the generic
            // photo string.
            title = extra.getString("title");
            if (title == null && poi != null) {
                title = poi.getTitle();
            } else if (title == null) {
                title = getString(R.string.photo);
            }
            showMenuButton = false;
            setupToolbar(title);
            pageNumberView = findViewById(R.id.page_number);


            // set the textSize depending on the size of the screen
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // Pixels are converted to dp, e.g. a 1080 px wide screen at density 2.625 is about 411
            // dp, below both thresholds, so the layout's default text size stays.
            float maxDpWidth = metrics.widthPixels / metrics.density;
            float maxDpHeight = metrics.heightPixels / metrics.density;

            // Both dimensions must pass, so orientation does not matter; a 1280 x 800 dp screen
            // fails the 800 test because 800 is not greater than 800, and gets 22.
            if (maxDpWidth > 800 && maxDpHeight > 800) {
                pageNumberView.setTextSize(24);
            } else if (maxDpWidth > 500 && maxDpHeight > 500) {
                pageNumberView.setTextSize(22);
            }

            // With a tall action bar the PageNumberView is set a little lower
            if (toolbarButtonSize > 45.0F){
                // Fresh params carry none of the layout's RelativeLayout rules, only these
                // margins. For example, with toolbarButtonPadding 8, toolbarButtonSize 48 and density 2,
                // left is 16 px and top is 16 + 144 = 160 px.
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                int margin45Dpi = (int) (toolbarButtonPadding * metrics.density);
                params.setMargins(margin45Dpi,
                        margin45Dpi + ((int) (toolbarButtonSize * 1.5F * metrics.density)), 0, 0);
                pageNumberView.setLayoutParams(params);
            }

            inflater = LayoutInflater.from(this);
            List<View> pages = new ArrayList<View>();

            slides = new ArrayList<>();

            MemoryUtils.memoryInfo();

            //manage fragment to retain images during configuration change
            FragmentManager fm = getSupportFragmentManager();
            // Null on first creation; after recreation the retained instance is returned.
            imagesFragment = (ImagesFragment) fm.findFragmentByTag("images");
            List<VideoFile> videoFileList = new ArrayList<>();

            // Images are loaded on first creation, and list-mode pages are built on every
            // creation. On recreation in single-poi mode images come from the fragment.
            boolean firstCreation = imagesFragment == null;
            if (firstCreation || poiList != null) {

                // add the fragment
                if (firstCreation) {
                    // commit() is asynchronous, but images are assigned straight onto the
                    // instance, so nothing waits for the transaction.
                    imagesFragment = new ImagesFragment();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.add(imagesFragment, "images");
                    ft.commit();
                }
                List<Drawable[]> images = new ArrayList<>(); // Save the Drawable Arrays with Images
                // Single-poi mode only stores the images here; its pages are built further down,
                // after the emptiness check.
                if (poiList == null && poi != null) {
                    images.addAll(AppData.getInstance().getImages(poi, AppData.ImageFilter.TABLET)); // Fill the Arraylist with the images of the Poi
                    videoFileList.addAll(poi.getVideoFiles()); // Videofiles of this Poi
                    imagesFragment.images = images;
                } else { // No Poi Defined -> Use PoiList
                    // List mode replaces the fragment's list on every creation and builds pages
                    // inline, so it never reuses images from an earlier instance.
                    imagesFragment.images = new ArrayList<>();
                    // Read the Images of all POIs in the list
                    for (String _poiId : poiList) {
                        // Read the Images of the current Poi
                        for (Drawable[] bmd : AppData.getInstance().getImages(AppData.getInstance().getPoiById(_poiId), AppData.ImageFilter.TABLET)) {
                            pages.add(addImageSlide(bmd));
                            imagesFragment.images.add(bmd);
                        }
						// add all videos
						for (VideoFile vid : AppData.getInstance().getPoiById(_poiId).getVideoFiles()) {
		                    // Per poi the order is its images, then its videos, then its audio
		                    // files; audio gets a video slide with no thumbnail.
		                    pages.add(addVideoSlide(vid.getUrl(), vid.getThumbnail()));
						}
						// add all audio files
						for (AudioFile aud : AppData.getInstance().getPoiById(_poiId).getAudioFiles()) {
		                    pages.add(addVideoSlide(aud.getUrl(), null));
						}
                    }
                }
            } else if (poi != null) {
                // Recreation in single-poi mode: images come from the fragment, so only the video
                // list is read again.
                videoFileList.addAll(poi.getVideoFiles()); // Videofiles of this Poi
            }

            // In list mode this is the list just filled; below it is used only for the emptiness
            // test.
            List<Drawable[]> images = imagesFragment.images;

            MemoryUtils.memoryInfo();

            // Nothing to show means no images and, in list mode, no pages, or, in poi mode, no
            // video and no audio files.
            if ((images == null || images.size() == 0) && (poi == null ? pages.isEmpty() :
                    poi.getVideoFiles().isEmpty() &&
                    poi.getAudioFiles().isEmpty())){
                finish();
            }

            // Single-poi pages are built in this order: all images first, then all videos.
            if (poiList == null) {
                for (Drawable[] bmd : images) {
                    // If a slide throws, it is dropped from both pages and slides, because
                    // slides.add is the last step of each add method, so the two lists stay
                    // aligned.
                    try {
                        pages.add(addImageSlide(bmd)); // Add a new View for each Image
                    } catch (Throwable e) {
                        // skip slides that cannot be created
                    }
                }
                if (!videoFileList.isEmpty()) {
                    for (VideoFile vid : videoFileList) {
                        try {
                            pages.add(addVideoSlide(vid.getUrl(), vid.getThumbnail())); // Add a new View for each Video
                        } catch (Throwable e) {
                            // skip slides that cannot be created
                        }
                    }
                }
            }

            adapter = new ViewListPagerAdapter(pages);

            viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setAdapter(adapter);
            viewPager.setCurrentItem(imageIndex); // Set the Index when somebody has selected an image
            // The listener is registered after setCurrentItem, so the initial jump does not call
            // onPageSelected; the indicator is updated by hand below.
            viewPager.setOnPageChangeListener(this);
            prevButton = (ImageView) findViewById(R.id.page_prev);
            nextButton = (ImageView) findViewById(R.id.page_next);

            // update page numbering
            updatePageIndicator(imageIndex);
        } catch (Exception e) {
            Logger2.error("SlideShowActivity.onCreate", "exception in onCreate catched", e);
            finish();
        }
    }

    /**
     * Minutes and seconds are each taken modulo 60, so hours drop out: 3,725,000 ms is 62 min and
     * 5 s, shown as "02:05"; null gives "--:--".
     */
    public static String formatTime(Long millis) {
        return null != millis ? String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1), TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1)) : "--:--";
    }

    /**
     * The cast to BitmapDrawable is outside the try, so a drawable of another type throws to the
     * caller and onCreate's per-slide catch skips it.
     */
    public final View addImageSlide(Drawable[] sl) {
        SlideViews slideViews = new SlideViews();
        View result = inflater.inflate(R.layout.slideshow_layout, null);
        slideViews.imageView = (ImageView) result.findViewById(R.id.slideshow_imageview);

        // set maxImage Size
        int width = ((BitmapDrawable) sl[2]).getBitmap().getWidth();
        int height = ((BitmapDrawable) sl[2]).getBitmap().getHeight();

        float maxdim = getResources().getDimension(R.dimen.slideshow_images_max_dimension);
        try {
            // Each maximum is the larger of the bitmap's own size and the dimension resource: with
            // a limit of 1024, a 600 px wide bitmap gets 1024 and a 2000 px one gets 2000.
            slideViews.imageView.setMaxWidth((width > maxdim ? width : (int) maxdim));
            slideViews.imageView.setMaxHeight((height > maxdim ? height : (int) maxdim));
            // set the image finally
            slideViews.imageView.setImageDrawable(sl[2]);
            slideViews.imageView.invalidate();
        } catch (Exception e) {
            // If image couldn't be read use a default
            slideViews.imageView.setImageResource(R.drawable.no_image);
        }
        slideViews.imageView.setVisibility(View.VISIBLE);

        // keep track of all slide views
        slides.add(slideViews);
        return result;
    }

    /**
     * Serves both videos and audio files; the stream is opened from AppData by file name and
     * handed to the video view together with that name.
     */
    public final View addVideoSlide(String videoName, String videoThumbnail) {
        SlideViews slideViews = new SlideViews();
        slideViews.fileName = videoName;
        InputStream vdo = AppData.getInstance().getVideoResourceInputStream(slideViews.fileName);
        View result = inflater.inflate(R.layout.slideshow_layout, null);
        slideViews.videoView = (AspectRatioVideoView) result.findViewById(R.id.slideshow_videoview);

        slideViews.videoPanel = (FrameLayout) result.findViewById(R.id.slideshow_videopanel);
        slideViews.seekBarPanel = (LinearLayout) result.findViewById(R.id.seek_bar_panel);
        slideViews.seekBar = (AudioSeekBar) result.findViewById(R.id.seek_bar);
        slideViews.timeText = (TextView) result.findViewById(R.id.video_time);
        slideViews.videoView.setVideoSource(vdo, videoName); // Load the Video
        Drawable vdot = null;
        if (videoThumbnail != null) {
            vdot = AppData.getInstance().getVideoThumbnail(videoThumbnail);
        }

        // The thumbnail is the view's background; the play handler sets its alpha to 0 when
        // playback starts.
        if (vdot != null) slideViews.videoView.setBackgroundDrawable(vdot); // Set Video Thumbnail (only visible during the time the video is loaded)
        slideViews.seekBarPanel.setVisibility(View.VISIBLE);

        // The listener acts on currentSlide() and not on this slide's holder, which matches as
        // long as scrubbing happens on the visible page.
        slideViews.seekBar.setOnPlayPauseListener(new AudioSeekBar.PlayPauseListener() {
            @Override
            public void onScrubStart(SeekBar seekBar) {
                // do nothing
            }

            @Override
            public void onScrubProgress(SeekBar seekBar, int progress) {

                if (currentSlide().videoView != null) {
                    currentSlide().videoView.seekTo(progress);
                    // After seeking, a slide flagged as playing is resumed and hides its button;
                    // otherwise it shows the play icon. The time text is updated in both cases.
                    if (currentSlide().isPlaying) playVideo();
                    else currentSlide().playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
                }

                currentSlide().timeText.setText(formatTime((long) progress));
            }

            @Override
            public void onScrubEnd(SeekBar seekBar) {
                // do nothing
            }

        });
        slideViews.videoPanel.setVisibility(View.VISIBLE);
        slideViews.playButton = (ImageButton) result.findViewById(R.id.media_play); // Play Button for each video

        if (slideViews.videoView.isPlaying())
            slideViews.playButton.setImageResource(R.drawable.invisible);
        else
            slideViews.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);

        // The flag is copied from the freshly set up view rather than assumed false.
        slideViews.isPlaying = slideViews.videoView.isPlaying(); // Is the Video playing right now?

        slideViews.playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A click toggles playback: pause when playing, otherwise start, flag, hide the
                // thumbnail, ask PoiPlayer to resume any paused sound, start progress polling
                // after 100 ms and fade the button out.
                if (currentSlide().videoView.isPlaying()) { // Pause or Play depending of Video state
                    pauseVideo();
                } else {
                    if (currentSlide().videoView != null && !currentSlide().videoView.isPlaying()) {
                        currentSlide().videoView.start();
                        currentSlide().isPlaying = true;
                        if (currentSlide().videoView.getBackground() != null) {
                            currentSlide().videoView.getBackground().setAlpha(0);
                        }
                        //Determine whether it is necessary to resume a paused sound
                        PoiPlayer poiPlayer = PoiPlayer.instance;
                        poiPlayer.resumeIfPaused();
                        // Update Videoprogress
                        progressHandler.postDelayed(progressUpdater, 100); // Check Progress for Seeker 100ms

                        Animation anim = AnimationUtils.loadAnimation(SlideShowActivity.this, R.anim.fade);
                        currentSlide().playButton.startAnimation(anim);
                        anim.setAnimationListener(new SlideShowAnimationListener(SlideShowActivity.this));
                    }
                }
            }
        }); // Play or Pause function

        // keep track of all slide views
        slides.add(slideViews);
        return result;
    }

    /**
     * Does nothing unless the current slide's video is playing, so it is safe to call from
     * navigation and drag handlers on image slides.
     */
    public void pauseVideo() {
        if (currentSlide().videoView != null && currentSlide().videoView.isPlaying()) {
            currentSlide().videoView.pause();
            currentSlide().isPlaying = false;

            // fade animation to allow showing the button - fade in
            Animation anim = AnimationUtils.loadAnimation(SlideShowActivity.this, R.anim.fade);
            currentSlide().playButton.startAnimation(anim);
            anim.setAnimationListener(new Animation.AnimationListener() {

                public void onAnimationStart(Animation animation) {
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationEnd(Animation animation) {
                    // The current slide is looked up again when the fade ends, since the page may
                    // have changed meanwhile; the null checks cover image slides.
                    SlideViews current = currentSlide();
                    if (current != null) {
                        ImageButton mediaPlayButton = current.playButton;
                        if (mediaPlayButton != null) {
                            mediaPlayButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
                        }
                    }
                }
            });
        }
    }

    /**
     * While the video plays, it syncs the seek bar's maximum to the duration, sets progress and
     * time text, and reposts every 500 ms; once playback stops it no longer reposts, which ends
     * the loop until play or a page change posts it again.
     */
    public final Runnable progressUpdater = new Runnable() {

        @Override
        public void run() {

            if (currentSlide().videoView != null && currentSlide().videoView.isPlaying()) {
                int progress = currentSlide().videoView.getCurrentPosition();
                int max = currentSlide().videoView.getDuration();

                if (currentSlide().seekBar.getMax() != max) {
                    currentSlide().seekBar.setMax(max);
                }
                currentSlide().seekBar.setProgress(progress);
                currentSlide().timeText.setText(formatTime((long) progress));
                progressHandler.postDelayed(progressUpdater, 500L);
            }
        }
    };

    /**
     * Starts playback only if stopped, but always posts progressUpdater right away so the bar
     * refreshes either way.
     */
    public final void playVideo() {
        if (!currentSlide().videoView.isPlaying()) {
            currentSlide().videoView.start();
            currentSlide().isPlaying = true;
            //Determine whether it is necessary to resume a paused sound
            PoiPlayer poiPlayer = PoiPlayer.instance;
            poiPlayer.resumeIfPaused();

            currentSlide().playButton.setImageResource(R.drawable.invisible);
        }
        progressHandler.post(progressUpdater);
    }

    /**
     * Pauses first so a video does not keep running off screen, moves one page right, then resets
     * the new page's button to the play icon.
     */
    public void onNext(View view) {
        pauseVideo();
        viewPager.arrowScroll(View.FOCUS_RIGHT); // Go to next Section
        SlideViews current = currentSlide();
        if (current != null) {
            ImageButton mediaPlayButton = current.playButton;
            if (mediaPlayButton != null) {
                mediaPlayButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
            }
        }
    }

    /**
     * Mirror of onNext, moving one page left.
     */
    public void onPrev(View view) {
        pauseVideo();
        viewPager.arrowScroll(View.FOCUS_LEFT);
        SlideViews current = currentSlide();
        if (current != null) {
            ImageButton mediaPlayButton = current.playButton;
            if (mediaPlayButton != null) {
                mediaPlayButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
            }
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // The super call restores the pager's position, so currentSlide() refers to the page shown
        // before recreation; the keys are those written by onSaveInstanceState.
        super.onRestoreInstanceState(savedInstanceState);
        if (currentSlide().videoView != null) {
            currentSlide().videoView.seekTo(savedInstanceState.getInt("videoPos", 0));
            if (savedInstanceState.getBoolean("isVideoPlaying", false)) {
                playVideo();
            } else {
                currentSlide().playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // State is saved only when the current page is a video or audio slide.
        if (currentSlide().videoView != null) {
            outState.putBoolean("isVideoPlaying", currentSlide().videoView.isPlaying());
            outState.putInt("videoPos", currentSlide().videoView.getCurrentPosition());
        }
    }

    /**
     * Relies on slides being indexed like the adapter's pages.
     */
    public SlideViews currentSlide() { // Get current slide page
        return slides.get(viewPager.getCurrentItem());
    }

    /**
     * For position 0 of 5 this shows "1/5" with prev hidden and disabled and next shown; at
     * position 4, next is hidden and disabled.
     */
    public final void updatePageIndicator(int position) {
        // update page numbering
        pageNumberView.setText("" + (position + 1) + "/" + adapter.getCount());
        // update buttons
        nextButton.setEnabled(adapter.getCount() > position + 1);
        prevButton.setEnabled(position > 0);

        if (position + 1 < adapter.getCount()) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.INVISIBLE);
        }
        if (position > 0) {
            prevButton.setVisibility(View.VISIBLE);
        } else {
            prevButton.setVisibility(View.INVISIBLE);
        }
    }

    // --- OnPageChangeListener --------------------------------------------------------------------------------------------

    @Override
    public void onPageSelected(int position) {
        // After the indicator, the play icon is reset and a poll is scheduled in 100 ms to refresh
        // the seek bar if the new page is already playing.
        updatePageIndicator(position);
        SlideViews current = currentSlide(); // Current Viewpage
        if (current != null) {
            ImageButton mediaPlayButton = current.playButton;
            if (mediaPlayButton != null) mediaPlayButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
        }
        progressHandler.postDelayed(progressUpdater, 100); // Refresh audiobar + check if video is playing

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Playback is paused as soon as the user starts dragging, before the page actually
        // changes.
        if (state == ViewPager.SCROLL_STATE_DRAGGING) {
            pauseVideo();
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The toolbar is rebuilt with the stored title, and an open popup of the inherited main
        // menu is dismissed.
        setupToolbar(title);
        if (mainMenu != null) {
            mainMenu.popupWindow.dismiss();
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
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
