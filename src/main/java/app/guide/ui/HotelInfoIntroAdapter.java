/*
 * Lays out a list of intro screens in a RecyclerView. An item with layoutId 1 gets the intro
 * layout with an optional video area, and every other item gets the caller's card layout with a
 * title and an arrow. For the intro item, the first href ending in "mp4" in its text becomes the
 * video URL, a 16:9 placeholder is sized, and IntroVideoClickListener is attached to load a
 * WebView on tap. The state that listener reads and writes (webView, videoLoaded, videoContainer)
 * is kept on the adapter. videoPending controls the top margin of the card at position 1. Card
 * taps send screen.imageRes to a HotelInfoIntroFromMenuActivity context.
 */
package app.guide.ui;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.settings.AppState;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoIntroFromMenuActivity;
import com.cyrotia.audioguide.ui.components.hotels.ScreenItem;
import logging.Logger2;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HotelInfoIntroAdapter extends RecyclerView.Adapter {
    public final List<ScreenItem> screens;
    public final Activity activity;
    /**
     * Layout used for every view type other than 1.
     */
    public final Integer layoutResId;
    public final DisplayMetrics displayMetrics;
    /**
     * 0 gives 12dp card margins, and any other value gives 18dp. Only values above 0 also size the
     * arrow.
     */
    public final int layoutMode;
    /**
     * availableWidth minus twice padding is the base for the arrow size.
     */
    public final float availableWidth;
    public final float padding;
    /**
     * Set only by IntroVideoClickListener. Once it is non-null, intro binding is skipped entirely.
     */
    public WebView webView;
    /**
     * Adapter-wide flag: once it is true, IntroVideoClickListener ignores further taps.
     */
    public boolean videoLoaded;
    public boolean videoPending;
    public RelativeLayout videoContainer;

    public HotelInfoIntroAdapter(final Activity activity, List<ScreenItem> mListScreen,
                                 int layoutResId,
                                 int layoutMode, float availableWidth, float padding) {
        this.activity = activity;
        this.screens = mListScreen;
        this.layoutResId = layoutResId;
        this.displayMetrics = activity.getResources().getDisplayMetrics();
        this.layoutMode = layoutMode;
        this.availableWidth = availableWidth;
        this.padding = padding;
        // Stays true until the intro item binds without a video. While it is true, the card at
        // position 1 gets no top margin.
        this.videoPending = true;
    }

    @Override
    public int getItemViewType(int position) {
        // The screen's layoutId is the view type, so 1 selects the intro layout in
        // onCreateViewHolder.
        return screens.get(position).layoutId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater;
        int resId = this.layoutResId;
        // Type 1 always uses the intro layout, whatever layoutResId is.
        if (viewType == 1) {
            inflater = LayoutInflater.from(parent.getContext());
            resId = R.layout.layout_intro_screen;
        } else {
            inflater = LayoutInflater.from(parent.getContext());
        }
        View view = inflater.inflate(resId, parent, false);
        return new IntroViewHolder(view, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        IntroViewHolder introViewHolder = (IntroViewHolder) holder;

        try {
            introViewHolder.screen = screens.get(position);

            if (introViewHolder.screen.layoutId == 1) {
                // After the tap listener has created a WebView, a rebind leaves this holder as it
                // is and keeps the loaded video.
                if (webView == null) {
                    // Without mobile data as reported by AppState, the video area is hidden and
                    // videoPending is cleared below.
                    if (AppState.isMobileDataConnected()) {
                        float scale = displayMetrics.density;
                        int px =
                                layoutMode == 0 ? (int) (12 * scale) : (int) (18 * scale); //dp to px
                        LinearLayout.LayoutParams lp =
                                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT);
                        lp.setMargins(px, px, px, px);
                        introViewHolder.introLayout.setLayoutParams(lp);

                        // init
                        String text = introViewHolder.screen.text;
                        String videoUrl = null;
                        Matcher matcher;
                        final Pattern pattern =
                                Pattern.compile("href=\"([^\"]*?)mp4\"", Pattern.DOTALL);
                        // Null text is matched as empty, so no video URL is found.
                        matcher = pattern.matcher(text != null ? text : "");

                        // get url
                        if (matcher.find()) {
                            videoUrl = matcher.group(1) + "mp4";
                        }

                        // web view
                        if (videoUrl != null) {

                            // A newly bound video starts unloaded, so the next tap creates the
                            // WebView.
                            videoLoaded = false;

                            introViewHolder.introImage.getLayoutParams().width = displayMetrics.widthPixels;
                            introViewHolder.introImage.getLayoutParams().height =
                                    displayMetrics.widthPixels / 16 * 9;
                            introViewHolder.introImage.setImageResource(R.drawable.help_intro_2);

                            introViewHolder.webContainer.getLayoutParams().width =
                                    displayMetrics.widthPixels;
                            introViewHolder.webContainer.getLayoutParams().height =
                                    displayMetrics.widthPixels / 16 * 9;

                            // A view can have only one parent, so the previous container is
                            // detached before the field is pointed at a new one.
                            if (videoContainer != null && videoContainer.getParent() instanceof ViewGroup) {
                                ((ViewGroup) videoContainer.getParent()).removeView(videoContainer);
                            }
                            videoContainer = new RelativeLayout(activity);
                            LinearLayout.LayoutParams lpVideoContainer =
                                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                            displayMetrics.widthPixels / 16 * 9);
                            videoContainer.setLayoutParams(lpVideoContainer);

                            // The empty container acts as a placeholder. IntroVideoClickListener
                            // later hides it and clears webContainer.
                            introViewHolder.webContainer.addView(videoContainer);
                            introViewHolder.webContainer.setOnClickListener(new IntroVideoClickListener(introViewHolder, videoUrl));
                            // Returns before videoPending is cleared, so it stays true while a
                            // video waits to be played.
                            return;

                        } else {
                            introViewHolder.webContainer.setVisibility(View.GONE);
                        }

                    } else {
                        introViewHolder.webContainer.setVisibility(View.GONE);
                    }

                    // Reached only when no video is shown, whether from no URL or no mobile data.
                    videoPending = false;
                }

            } else {
                float scale = displayMetrics.density;
                int px =
                        layoutMode == 0 ? (int) (12 * scale) : (int) (18 * scale); //dp to px
                LinearLayout.LayoutParams lp =
                        new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                // Cards normally have no top margin. The card at position 1 gets one only once
                // videoPending is false, meaning the intro above shows no video.
                lp.setMargins(px, 0, px, px);
                if (!videoPending && position == 1) {
                    lp.setMargins(px, px, px, px);
                }
                introViewHolder.cardView.setLayoutParams(lp);
                if (layoutMode > 0) {
                    // For example, availableWidth 300, padding 20 and density 2 give w = 260, an
                    // arrow width of 260*2/1.75 = 297 and a height of 520.
                    float w = availableWidth - padding * 2;
                    int arrowWidth =
                            (int) (w * scale / 1.75f);
                    int arrowHeight = (int) (w * scale);
                    LinearLayout.LayoutParams arrowParams =
                            new LinearLayout.LayoutParams(arrowWidth, arrowHeight);
                    introViewHolder.arrowView.setLayoutParams(arrowParams);
                }
                introViewHolder.partnerTitle.setText(introViewHolder.screen.title);

            }

        } catch (Exception e) {
            // Any failure during binding is only logged, and the row keeps whatever views and
            // values it already had.
            Logger2.error("HotelInfoIntroFromMenuRecyclerAdapter", "Exception!", e);
        }

    }

    @Override
    public int getItemCount() {
        return screens.size();
    }

    /**
     * Only the fields for its view type are filled: intro fields for type 1, card fields
     * otherwise. The other set stays null.
     */
    public class IntroViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // outer adapter, used by the video click listener
        final HotelInfoIntroAdapter adapter = HotelInfoIntroAdapter.this;

        public ScreenItem screen;
        //intro
        public RelativeLayout introLayout;
        public ImageView introImage;
        public LinearLayout webContainer;

        //partner
        public CardView cardView;
        public TextView partnerTitle;
        public ImageView arrowView;


        public IntroViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == 1) {
                introLayout = itemView.findViewById(R.id.intro_RL);
                introLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                introLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
                introImage = itemView.findViewById(R.id.intro_img);
                TextView introText = itemView.findViewById(R.id.intro_title);
                webContainer = itemView.findViewById(R.id.web_container);
                // The intro title is never shown in this list.
                introText.setVisibility(View.GONE);
            } else {
                cardView = itemView.findViewById(R.id.cell);
                partnerTitle = itemView.findViewById(R.id.partnerTitle);
                arrowView = itemView.findViewById(R.id.arrow);
                // The holder itself handles card taps, using the screen stored at bind time.
                cardView.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            // An imageRes of 0 means the card does nothing. Any other value is sent as its decimal
            // string.
            if (screen.imageRes == 0) {
                return;
            }
            Context context = view.getContext();
            // Taps from any other context are ignored.
            if (context instanceof HotelInfoIntroFromMenuActivity) {
                ((HotelInfoIntroFromMenuActivity) context).onValueChosen(view,
                        new StringBuilder("").append(screen.imageRes).toString());
            }

        }

    }

}
