/*
 * Shows a single help video inside a one-page ViewPager, with its own play button, scrubbing seek
 * bar and elapsed-time label, and lets the user share that video. onCreate takes the path from the
 * intent or falls back to the local help video, and builds the page with addSlide, which records a
 * VideoHolder. Every later action reaches that page through currentHolder, which maps the pager's
 * current item to the holders list. Playing posts progressRunnable on handler9, which refreshes
 * the seek bar and time every 500 ms until playback stops, and position and play state survive
 * recreation through the saved-instance bundle. shareItem asks for storage permissions, then
 * shares a remote path as text or copies a local file on a worker thread in copyAndShare and
 * offers it to a chooser.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.data.permission.PermissionRequestListener;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;

import app.slideshow.ViewListPagerAdapter;
import app.ui.handlers.EmptyClickListener;
import app.ui.handlers.IconProvider;
import logging.Logger2;
import audio.playback.PoiPlayer;
import app.filter.HotelPopupMenu;
import dialogs.AlertDialogBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Class for Slideshow activity
 */
public class SlideShowVideoHelpActivity extends AGActionBarActivity implements ViewPager.OnPageChangeListener, IconProvider {

    /**
     * Wraps the list of slide views built in onCreate, which holds a single page: the video slide.
     */
    public ViewListPagerAdapter pagerAdapter;

    /**
     * Created with the activity on the main thread, so progressRunnable and anything else posted
     * here run on the UI thread.
     */
    public Handler handler9 = new Handler();

    public ViewPager viewPager;
    public LayoutInflater inflater;

    /**
     * Seek position used by onRestoreInstanceState when the bundle holds no saved "videoPos".
     */
    public static final int defaultPosition = 0;
    public String activityTitle = "";

    /**
     * Path or http URL of the video; the login button, getIcon and sharing all compare against or
     * read this field.
     */
    public String videoPath;


    /**
     * Reads the current page's holder on every run, so it follows whichever page the pager shows;
     * once the video is paused or finished the check fails and the loop ends without reposting
     * itself.
     */
    public final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (currentHolder().videoView != null && currentHolder().videoView.isPlaying()) {
                int currentDuration = currentHolder().videoView.getCurrentPosition();
                int videoDuration = currentHolder().videoView.getDuration();
                // The duration is read on every tick and the max is written only when it differs;
                // max and progress are both in milliseconds.
                if (currentHolder().seekBar.getMax() != videoDuration)
                    currentHolder().seekBar.setMax(videoDuration);
                currentHolder().seekBar.setProgress(currentDuration);
                currentHolder().timeText.setText(formatTime(SlideShowVideoHelpActivity.this, (long) currentDuration));
                // Repeat while the video is playing
                handler9.postDelayed(progressRunnable, 500);
            }
        }
    };

    public ImagesFragment imagesFragment;

    /**
     * Formats milliseconds as minutes and seconds, dropping whole hours: 125000 gives 02:05, and
     * 3725000 (1 h 2 min 5 s) also gives 02:05. Null gives --:--.
     */
    public static String formatTime(SlideShowVideoHelpActivity context, Long millis) {
        String output = "--:--";
        if (millis != null) {
            output = String.format("%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
        }
        return output;
    }

    /**
     * Per-slide views plus a playing flag that records whether the user last started or paused
     * this video; scrubbing uses the flag to decide whether to resume.
     */
    public static class VideoHolder {
        public AspectRatioVideoView videoView;
        public String videoPath;
        public AudioSeekBar seekBar;
        public TextView timeText;
        public ImageButton playButton;
        public boolean playing;
        public FrameLayout panelFrame;
        public LinearLayout controlsPanel;
    }

    /**
     * One holder per slide in page order, so the pager's item index is the list index; it is
     * created in onCreate before any holder is looked up.
     */
    public List<VideoHolder> holders;

    /**
     * Inflates one video slide, wires its views into a new VideoHolder, appends that holder to
     * holders and returns the view for the pager. An http path is handed to the view as a URL; any
     * other path is played from the stream AppData returns for it.
     */
    public final View addSlide(String videoPath, String sound) {

        VideoHolder holder = new VideoHolder();
        holder.videoPath = videoPath;

        InputStream is = null;
        is = AppData.getInstance().getVideoResourceInputStream(holder.videoPath);
        View layout = inflater.inflate(R.layout.slideshow_layout, null);
        holder.videoView = (AspectRatioVideoView) layout.findViewById(R.id.slideshow_videoview);
        holder.videoView.setOverscaleDisable(true);
        holder.panelFrame = (FrameLayout) layout.findViewById(R.id.slideshow_videopanel);
        holder.controlsPanel = (LinearLayout) layout.findViewById(R.id.seek_bar_panel);
        holder.seekBar = (AudioSeekBar) layout.findViewById(R.id.seek_bar);
        holder.timeText = (TextView) layout.findViewById(R.id.video_time);

        if (videoPath.startsWith("http")) {
            holder.videoView.setVideoSource(null, videoPath);
        } else {
            holder.videoView.setVideoSource(is, null);
        }
        // Checks the activity's videoPath field, not the parameter; onCreate passes the same
        // value, so the login button shows only for the journal video.
        if (this.videoPath.equals(ResourceProvider.getlocalJournalVideoPath())) {
            TextView loginButton = (TextView) layout.findViewById(R.id.loginButton);
            loginButton.setVisibility(View.VISIBLE);
        }

        holder.controlsPanel.setVisibility(View.VISIBLE);

        holder.seekBar.setOnPlayPauseListener(new AudioSeekBar.PlayPauseListener() {
            @Override
            public void onScrubStart(SeekBar seekBar) {
            }

            @Override
            public void onScrubProgress(SeekBar seekBar, int progress) {
                // Scrubbing seeks to the thumb position in milliseconds; a video the user had
                // playing resumes through startPlayback, which also restarts the progress loop,
                // while a paused one keeps the play icon.
                if (currentHolder().videoView != null) {
                    currentHolder().videoView.seekTo(progress);
                    if (currentHolder().playing)
                        startPlayback();
                    else
                        currentHolder().playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
                }
                currentHolder().timeText.setText(formatTime(SlideShowVideoHelpActivity.this, (long) progress));
            }

            @Override
            public void onScrubEnd(SeekBar seekBar) {
            }
        });
        holder.panelFrame.setVisibility(View.VISIBLE);
        holder.playButton = (ImageButton) layout.findViewById(R.id.media_play);
        // The icon and the playing flag both start from the view's current state.
        if (holder.videoView.isPlaying())
            holder.playButton.setImageResource(R.drawable.invisible);
        else
            holder.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);

        holder.playing = holder.videoView.isPlaying();
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles on the view's actual playing state, not on the holder's playing flag.
                if (currentHolder().videoView.isPlaying())
                    pauseVideo();
                else
                    playVideo();
            }
        });
        // Must run before currentHolder is used, since currentHolder indexes this list by pager
        // position.
        holders.add(holder);
        return layout;
    }

    /**
     * Pauses the current page's video, clears playing and fades the button, which shows the play
     * icon when the fade ends; does nothing if the video is not playing. The progress loop then
     * stops on its next check.
     */
    public void pauseVideo() {
        if (currentHolder().videoView == null) {
            return;
        }

        if (currentHolder().videoView.isPlaying()) {
            currentHolder().videoView.pause();
            currentHolder().playing = false;
            final Animation myFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade);
            currentHolder().playButton.startAnimation(myFadeOutAnimation);
            myFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    // The holder is looked up again when the fade ends, so the icon change goes to
                    // whichever page is current at that moment.
                    VideoHolder holder = currentHolder();
                    if (holder != null && holder.playButton != null)
                        holder.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
        }

    }

    /**
     * Starts the current video if it is not already playing, sets playing and starts the progress
     * loop after 100 ms; the button fades and then switches to the invisible drawable, hiding the
     * play icon.
     */
    public void playVideo() {
        if (currentHolder().videoView == null) {
            return;
        }
        if (!currentHolder().videoView.isPlaying()) {
            currentHolder().videoView.start();
            currentHolder().playing = true;
            // Makes any background drawable of the video view fully transparent once playback
            // starts.
            if (currentHolder().videoView.getBackground() != null)
                currentHolder().videoView.getBackground().setAlpha(0);
            PoiPlayer.instance.resumeIfPaused();
            handler9.postDelayed(progressRunnable, 100);
            Animation myFadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade);
            currentHolder().playButton.startAnimation(myFadeOutAnimation);
            myFadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
                public void onAnimationEnd(Animation animation) {
                    VideoHolder holder = currentHolder();
                    if (holder != null && holder.playButton != null)
                        holder.playButton.setImageResource(R.drawable.invisible);
                    else
                        Logger2.warn("SlideShowVideoHelpActivity", "holder=[" + holder + "] ==null OR holder.playBtn==null");

                }

                public void onAnimationRepeat(Animation animation) {
                }

                public void onAnimationStart(Animation animation) {
                }
            });
        }
    }

    /**
     * Unlike playVideo, swaps the icon without a fade and posts the progress runnable even when
     * the video was already playing; scrubbing and state restore call it.
     */
    public final void startPlayback() {
        if (!currentHolder().videoView.isPlaying()) {
            currentHolder().videoView.start();
            currentHolder().playing = true;
            PoiPlayer.instance.resumeIfPaused();
            currentHolder().playButton.setImageResource(R.drawable.invisible);
        }
        handler9.post(progressRunnable);
    }


    @Override
    public void onCreate(final Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_slide_show);
            activityTitle = getResources().getString(R.string.video_help_title);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                videoPath = extras.getString("videoPath");
                activityTitle = extras.getString("activityTitle", activityTitle);
            }
            // Without a path from the intent, the local help video is shown.
            if (videoPath == null)
                videoPath = ResourceProvider.getlocalVideoHelpPath();
            setupToolbar(activityTitle);

            // The pager holds one slide, so the page number and the previous and next arrows are
            // hidden.
            TextView textView = (TextView) findViewById(R.id.page_number);
            textView.setVisibility(View.GONE);

            ImageView imageView = (ImageView) findViewById(R.id.page_prev);
            imageView.setVisibility(View.GONE);

            imageView = (ImageView) findViewById(R.id.page_next);
            imageView.setVisibility(View.GONE);

            inflater = LayoutInflater.from(this);

            List<View> slidesList = new ArrayList<View>();

            holders = new ArrayList<VideoHolder>();

            final FragmentManager fm = getSupportFragmentManager();
            // The fragment tagged "images" is added only when none exists yet; the slide is built
            // on every creation, a recreated activity too.
            imagesFragment = (ImagesFragment) fm.findFragmentByTag("images");
            if (imagesFragment == null) {
                imagesFragment = new ImagesFragment();
                FragmentTransaction ft = fm.beginTransaction();
                ft.add(0, imagesFragment, "images");
                ft.commit();
            }
            // Must follow the creation of holders; the returned view becomes page 0, matching
            // holders index 0.
            slidesList.add(addSlide(videoPath, null));
            pagerAdapter = new ViewListPagerAdapter(slidesList);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            viewPager.setAdapter(pagerAdapter);
            viewPager.setCurrentItem(0);
            viewPager.setOnPageChangeListener(this);
            // Only the journal video starts on its own; any other video waits for the play button.
            if (videoPath.equals(ResourceProvider.getlocalJournalVideoPath())) {
                playVideo();
            }
        } catch (Exception e) {
            // Any failure while building the screen is logged and the activity closes instead of
            // showing a partly built page.
            Logger2.error("SlideShowVideoHelpActivity", "Exception!!!", e);
            finish();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // As on the streaming screen, the toolbar is rebuilt with the stored title and an open
        // main menu popup is dismissed.
        setupToolbar(activityTitle);
        HotelPopupMenu menu = mainMenu;
        if (menu != null) {
            menu.popupWindow.dismiss();
        }
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int position) {
        // Resets the newly shown page to the play icon and restarts the progress loop, which keeps
        // running only if that page's video is playing.
        VideoHolder holder = currentHolder();
        if (holder != null && holder.playButton != null)
            holder.playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
        handler9.postDelayed(progressRunnable, 100);
    }

    @Override
    public void onPageScrollStateChanged(int position) {
        // The argument is the scroll state, not a position; starting a drag pauses the current
        // video.
        if (position == ViewPager.SCROLL_STATE_DRAGGING) {
            pauseVideo();
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Runs after onCreate has rebuilt holders, so currentHolder is valid here; the saved
        // position is applied, and playback resumes only if the video was playing when saved.
        super.onRestoreInstanceState(savedInstanceState);
        if (currentHolder().videoView != null) {
            currentHolder().videoView.seekTo(savedInstanceState.getInt("videoPos", defaultPosition));
            if (savedInstanceState.getBoolean("isVideoPlaying", false)) {
                startPlayback();
            } else {
                currentHolder().playButton.setImageResource(R.drawable.ic_play_circle_outline_white_48dp);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the play state and millisecond position under the keys onRestoreInstanceState
        // reads back.
        if (currentHolder().videoView != null) {
            outState.putBoolean("isVideoPlaying", currentHolder().videoView.isPlaying());
            outState.putInt("videoPos", currentHolder().videoView.getCurrentPosition());
        }
    }

    /**
     * Throws if holders has no entry for the current item, so it relies on addSlide having run for
     * every page.
     */
    public VideoHolder currentHolder() {
        return holders.get(viewPager.getCurrentItem());
    }


    /**
     * Copies the file at filePath into a shareable storage folder under its own name, then offers
     * it to a send chooser; type "video" selects video/mp4 and the video subject, any other value
     * audio/mp4 and the audio subject.
     */
    public final void copyAndShare(String filePath, String type) {
        // The copy runs off the UI thread, as a file of up to 100 MB would freeze the screen; the
        // chooser and the failure message are shown back on it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                InputStream in = null;
                OutputStream out = null;
                try {

                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                        StrictMode.setVmPolicy(builder.build());
                    }

                    // Keeps only the part after the last slash, e.g. /sdcard/guide/help.mp4 gives
                    // help.mp4; a path without a slash is used whole.
                    String name = filePath.substring(filePath.lastIndexOf("/") + 1);
                    in = new FileInputStream(filePath);
                    String filename = "";

                    // try external storage first, then public DCIM, then the app's own DCIM folder
                    try {
                        out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), name));
                        // filename holds the folder that opened, and is joined with name later to
                        // build the shared URI.
                        filename = Environment.getExternalStorageDirectory().getAbsolutePath();
                    } catch (Exception ex) {
                        try {
                            out = new FileOutputStream(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), name));
                            filename = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).getAbsolutePath();
                        } catch (Exception ex1) {
                            try {
                                out = new FileOutputStream(new File(getExternalFilesDir(Environment.DIRECTORY_DCIM), name));
                                filename = getExternalFilesDir(Environment.DIRECTORY_DCIM).getAbsolutePath();
                            } catch (Exception ex2) {
                            }
                        }
                    }


                    // If none of the three folders opened, out is still null, so the first write
                    // throws and the outer catch shows the error toast; otherwise the copy runs in
                    // 4096-byte chunks until read returns -1.
                    byte[] buffer = new byte[4096];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }

                    out.flush();

                    Intent sharingIntent = new Intent();
                    sharingIntent.setAction(Intent.ACTION_SEND);
                    Uri uri = Uri.parse("file://" + filename + "/" + name);

                    sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    sharingIntent.putExtra(Intent.EXTRA_SUBJECT, type.equals("video") ? getString(R.string.share_video_title) : getString(R.string.share_audio_title));
                    sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    sharingIntent.setType(type.equals("video") ? "video/mp4" : "audio/mp4");
                    final Intent chooser = Intent.createChooser(sharingIntent, getString(R.string.share_with_others));
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(chooser);
                        }
                    });

                } catch (Exception e) {
                    Logger2.error("SlideShowVideoHelpActivity", "Exception!!!", e);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showToast(getString(R.string.something_went_wrong));
                        }
                    });
                } finally {
                    // Both streams are closed whether or not the copy succeeded, and errors from
                    // closing are ignored.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (IOException ex) {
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

    @Override
    public Drawable getIcon() {
        // Only the journal video gets a background icon; any other path returns null.
        if (videoPath.equals(ResourceProvider.getlocalJournalVideoPath())) {
            return getResources().getDrawable(R.drawable.journal_background);
        }
        return null;
    }

    /**
     * Holds no views; it is only kept, retained, under the "images" tag.
     */
    public static class ImagesFragment extends Fragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // Retained across configuration changes, so onCreate finds it by tag and adds no
            // second one.
            setRetainInstance(true);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }

    /**
     * Takes a View, as a click handler does: it leaves register mode, opens the hotel login screen
     * and closes this one.
     */
    public void login(View v) {
        AppData.getInstance().setRegisterMode(false);
        Intent infoIntent = new Intent(this, HotelInfoLoginActivity.class);
        startActivity(infoIntent);
        finish();
    }

    /**
     * Shares the current videoPath once storage permissions are granted; an http path is sent as
     * plain text, and a local file is copied through copyAndShare, with a confirmation dialog
     * first when it is over 100 MB. Failures are logged and shown as a toast.
     */
    public void shareItem(View view) {
        try {
            // The click animation plays only below Android M.
            if (view != null && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M)
                view.startAnimation(clickAnimation);

            if (videoPath == null || videoPath.isEmpty())
                return;


            String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
            requestPermissions(permissions, new PermissionRequestListener() {
                @Override
                public void onPermissionsGranted() {
                    try {
                        File file;

                        // A remote video is not downloaded; its URL itself is shared as text.
                        if (videoPath.startsWith("http")) {

                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                                StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
                                StrictMode.setVmPolicy(builder.build());
                            }

                            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, videoPath);
                            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_video_title));
                            sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            startActivity(Intent.createChooser(sharingIntent, getString(R.string.share_with_others)));

                        } else {
                            file = new File(videoPath);
                            // A local path that does not exist is skipped without any message.
                            if (file.exists()) {
                                // Whole megabytes, rounded down: a 150.5 MB file gives 150 and
                                // asks first, while a 100.9 MB file gives 100 and is shared at
                                // once.
                                long size = file.length() / (1024 * 1024);
                                // ask before sharing files larger than 100 MB
                                if (size > 100) {
                                    String message = getString(R.string.file_size_is, "" + size);
                                    // The confirm button goes to a VideoHelpDialogClickListener
                                    // for this activity and cancel goes to an empty listener; a
                                    // touch outside does not close the dialog.
                                    Dialog dialog = AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(SlideShowVideoHelpActivity.this, getString(R.string.share_video), message, getString(R.string.going_on),
                                            getString(android.R.string.cancel), new VideoHelpDialogClickListener(SlideShowVideoHelpActivity.this),
                                            EmptyClickListener.secondInstance, R.layout.alert_dialog_3);
                                    dialog.setCanceledOnTouchOutside(false);
                                    dialog.show();
                                } else {
                                    copyAndShare(videoPath, "video");
                                }
                            }
                        }

                    } catch (Exception e) {
                        Logger2.error("SlideShowVideoHelpActivity", "Exception!!!", e);
                        AGActionBarActivity.showToast(getString(R.string.something_went_wrong));
                    }
                }
            });
        } catch (Exception e) {
            Logger2.error("SlideShowVideoHelpActivity", "Exception!!!", e);
            showToast(getString(R.string.something_went_wrong));
        }
    }
}
