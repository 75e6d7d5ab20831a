/*
 * Builds one ViewPager page per comment id, choosing an image, video or audio slide from the
 * comment's media. Images are loaded with Glide into a zoomable view. Video and audio pages come
 * from createSlideView, which opens a stream from local storage or app data and wires the shared
 * play controls. Each page records a PageViewHolder by position, which the activity reaches
 * through getCurrentHolder. Destroyed pages are detached, and their background drawable callbacks
 * are cleared recursively.
 */
package app.slideshow;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.SlideShowCommentActivity;
import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView2;
import com.cyrotia.audioguide.ui.components.AspectRatioVideoView;
import com.cyrotia.audioguide.ui.components.AudioSeekBar;
import com.cyrotia.model.AudioFile;
import com.cyrotia.model.VideoFile;
import app.guide.PoiItem;
import logging.Logger2;
import app.settings.AppState;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class SlideShowCommentPagerAdapter extends PagerAdapter {

    /**
     * Keyed by page position. destroyItem does not remove entries, so a holder stays until that
     * position is instantiated again and replaced.
     */
    public final HashMap<Integer, SlideShowCommentActivity.PageViewHolder> holders = new HashMap<Integer, SlideShowCommentActivity.PageViewHolder>();

    /**
     * Both the page count and the per-position lookup read this list, so page positions are
     * indexes into it.
     */
    public List<String> commentIds;
    public final LayoutInflater inflater;
    public final View.OnClickListener clickListener;
    public final AudioSeekBar.PlayPauseListener playPauseListener;
    /**
     * Set from the container on each instantiateItem call. getCurrentHolder needs at least one
     * such call before it can run.
     */
    public ViewPager pager;
    public final Activity activity;

    public SlideShowCommentPagerAdapter(Activity activity, List<String> viewIds, LayoutInflater inflater, View.OnClickListener clickListener, AudioSeekBar.PlayPauseListener playPauseListener) {
        this.commentIds = viewIds;
        this.inflater = inflater;
        this.clickListener = clickListener;
        this.playPauseListener = playPauseListener;
        this.activity = activity;
    }

    /**
     * Returns null when the current position has no holder, as for a comment with no media.
     */
    public SlideShowCommentActivity.PageViewHolder getCurrentHolder() {
        return holders.get(pager.getCurrentItem());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        pager = (ViewPager) container;
        View slideItem = null;
        // A missing comment, or one without media, falls through to the empty placeholder view
        // below.
        PoiItem comment = UserDb.getCommentAsAGPoiById(commentIds.get(position));
        if (comment != null) {
            // Media kinds are checked in this order, so a comment with both photos and videos
            // shows only an image.
            if (!comment.getPhotoImages().isEmpty()) {
                SlideShowCommentActivity.PageViewHolder h = new SlideShowCommentActivity.PageViewHolder();
                h.imageUrl = comment.getId();
                // An image slide's holder carries only the comment id (in imageUrl) and has no media views.
                holders.put(position, h);

                String uri = comment.poi.getBoard();
                // The board value is used as the image source only when it contains '.jpg'.
                // Otherwise the URL is built from the comment folder.
                if(null == uri || !uri.contains(".jpg")) {
                    uri = AppData.getInstance().getUrlInCommentFolder(comment);
                }
                TouchImageView2 image = null;
                try {
                    slideItem = inflater.inflate(R.layout.slideshow_layout,null);
                    image = (TouchImageView2) slideItem.findViewById(R.id.zoomImageView2);
                    image.setNoRotation(true);
                    image.setVisibility(View.VISIBLE);

                    // Glide loads asynchronously and shows the spinner placeholder until the
                    // center-cropped image arrives.
                    RequestBuilder bm = Glide.with(activity).asDrawable().load(uri);
                    ((RequestBuilder)((RequestBuilder)bm.centerCrop()).placeholder(R.drawable.spinner_frame_transparent)).into(image);
                } catch (Exception e) {
                    // If the failure happened before image was assigned, no fallback drawable is
                    // set.
                    if(null!=image)
                    {
                        image.setImageResource(R.drawable.no_image);
                    }
                    Logger2.error("SlideShowCommentPagerAdapter", "Exception!!!", e);
                }

            } else if (!comment.getVideoFiles().isEmpty()) {
                // Only the first video file is shown, because the loop exits after one pass; the
                // audio branch below does the same.
                for (VideoFile videoFile : comment.getVideoFiles()) {
                    slideItem = createSlideView(comment, videoFile.getUrl(), videoFile.getThumbnail(), position, false, comment.poi.getBoard());
                    break;
                }
            } else if (!comment.getAudioFiles().isEmpty()) {
                for (AudioFile audioFile : comment.getAudioFiles()) {
                    slideItem = createSlideView(comment, audioFile.getUrl(), null, position, true, comment.poi.getBoard());
                    break;
                }
            }
        }
        // The pager always receives a view, so isViewFromObject can match whatever this method
        // returns.
        if (null == slideItem) {
            slideItem = new View(container.getContext());
        }
        pager.addView(slideItem);
        return slideItem;
    }

    /**
     * Builds a video or audio page and stores its holder under pos. Local comments whose body is
     * 'Comment' are read from a file, and others from app data streams. Audio pages hide the video
     * surface and show the playback icon instead.
     */
    public final View createSlideView(PoiItem comment, String url, String thumbnail, int pos, boolean audio, String videoPath) {
        final SlideShowCommentActivity.PageViewHolder holder = new SlideShowCommentActivity.PageViewHolder();
        holder.videoUrl = url;
        holder.filePath = null;
        holder.fileSize = 0;

        InputStream is=null;
        if(comment.isLocal() && comment.poi!=null && comment.poi.getBody()!=null && comment.poi.getBody().equals("Comment")) {
            // For example, url abc gives <dataDir>/comments/abc.mp4. Audio uses the same file
            // name.
            String localPath = AppState.getDataDir()+File.separator+"comments"+File.separator+url+".mp4";
            if (audio) {
                try {
                    is =  new FileInputStream(localPath);
                    holder.filePath = localPath;
                } catch (FileNotFoundException e) {
                    // A missing file leaves both is and filePath null, and the page is still
                    // built.
                    Logger2.error("SlideShowCommentPagerAdapter", "Exception!!!", e);
                }
            } else {
                // For video, the file at videoPath is preferred when it exists, and its size is
                // recorded. Otherwise the comments-folder file is tried.
                File assetFile = new File(null == videoPath ? "" : videoPath);
                if (assetFile.exists()) {
                    try {
                        is = new FileInputStream(videoPath);
                        holder.filePath = videoPath;
                        holder.fileSize = assetFile.length();
                    } catch (Exception e) {
                        Logger2.error("SlideShowCommentPagerAdapter", "Exception!!!", e);
                    }
                } else {
                    try {
                        is =  new FileInputStream(localPath);
                        holder.filePath = localPath;
                    } catch (Exception e) {
                        Logger2.error("SlideShowCommentPagerAdapter", "Exception!!!", e);
                    }
                }
            }
        } else {

            // Hide the share item
            if(null!=activity && activity instanceof SlideShowCommentActivity) {
                // CardView extends FrameLayout, so the declared type fits. The lookup happens only
                // when the host is a SlideShowCommentActivity.
                FrameLayout shareItem = (CardView) activity.findViewById(R.id.shareItem_CV);
                if(null!=shareItem) {
                    shareItem.setVisibility(View.GONE);
                }
            }

            // Video pages with a board path try the gallery first. Audio pages, and any null
            // result, fall back to the stream for the media URL.
            if(null != videoPath && !videoPath.isEmpty() && ! audio) {
                is = AppData.getInstance().getVideoResourceInputStreamFromGallery(videoPath);
            }

            if(null==is) {
                is = AppData.getInstance().getVideoResourceInputStream(holder.videoUrl);
            }
        }

        View slideLayout = inflater.inflate(R.layout.slideshow_layout, null);
        holder.imageUrl = null;
        holder.videoView = (AspectRatioVideoView) slideLayout.findViewById(R.id.slideshow_videoview);
        holder.container = (FrameLayout) slideLayout.findViewById(R.id.slideshow_videopanel);
        holder.controlsLayout = (LinearLayout) slideLayout.findViewById(R.id.seek_bar_panel);
        holder.seekBar = (AudioSeekBar) slideLayout.findViewById(R.id.seek_bar);
        holder.timeView = (TextView) slideLayout.findViewById(R.id.video_time);
        holder.thumbnail =  (ImageView) slideLayout.findViewById(R.id.audio_playback_icon);

        // is may be null here if every attempt above failed.
        holder.videoView.setVideoSource(is, null);
        // Audio still plays through the video view, made fully transparent so that only the
        // playback icon shows.
        holder.videoView.setAlpha(audio ? 0 : 1);
        holder.thumbnail.setVisibility(audio ? View.VISIBLE : View.GONE);

        Drawable d = null;
        // The thumbnail becomes the background only when a name was given and AppData returned a
        // drawable.
        if(null != thumbnail) {
            d = AppData.getInstance().getVideoThumbnail(thumbnail);
        }
        if(null != d)
        {
            holder.videoView.setBackgroundDrawable(d);
        }

        holder.controlsLayout.setVisibility(View.VISIBLE);

        holder.seekBar.setOnPlayPauseListener(playPauseListener);

        holder.container.setVisibility(View.VISIBLE);

        holder.playButton = (ImageButton) slideLayout.findViewById(R.id.media_play);
        // The icon and the playing flag both come from the view's state at creation, so they agree
        // with each other.
        holder.playButton.setImageResource(holder.videoView.isPlaying() ? R.drawable.invisible : R.drawable.ic_play_circle_outline_white_48dp);
        holder.playing = holder.videoView.isPlaying();
        holder.playButton.setOnClickListener(clickListener);

        // Replaces any holder left at this position by an earlier page.
        holders.put(pos, holder);
        return slideLayout;
    }

    /**
     * Works depth-first: children are released before removeAllViews detaches them. Each
     * background drawable's callback is cleared so the drawable no longer refers to its view.
     */
    public void releaseView(View view) {
        if (view.getBackground() != null) {
            view.getBackground().setCallback(null);
        }

        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                releaseView(((ViewGroup)view).getChildAt(i));
            }
            ((ViewGroup)view).removeAllViews();
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        container.removeView(view);
        releaseView(view);
    }

    @Override
    public int getCount() {
        return commentIds.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page object is its own view, so a page and a view match only when they are the same
        // object.
        return view.equals(o);
    }
}
