/*
 * Builds ViewPager pages for intro screens. Each page is inflated from layout_intro_screen and
 * gets a title, HTML text, an optional video placeholder and an optional background image. The
 * first href ending in "mp4" in a screen's text creates a 16:9 placeholder, and a tap on it, with
 * mobile data, adds a WebView loading that URL. webView, videoContainer and videoLoaded hold the
 * values from the most recently built or tapped page. Text sizes grow with screenWidthDp, and
 * thumbnailMode, read once in the constructor, chooses how background images are fetched.
 * destroyItem removes a page from the pager again.
 */
package app.guide.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.prefs.AppPreferences;
import app.settings.AppState;
import app.slideshow.AbstractViewPagerAdapter;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.components.hotels.ScreenItem;

import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class IntroPagerAdapter extends AbstractViewPagerAdapter {

    // context
    public Context context;

    // data list
    public List<ScreenItem> screens;

    /**
     * Width in dp picks the text sizes. The pixel width below sizes the video and the background
     * image.
     */
    public int screenWidthDp;
    public float screenWidth;

    public WebView webView;
    public boolean videoLoaded;

    /**
     * Base unit for margins and padding, often used as spacing * 4.
     */
    public int spacing;
    /**
     * True only when the citiesViewMode map stores "100" for the current destination id.
     */
    public boolean thumbnailMode;
    public RelativeLayout videoContainer;

    public IntroPagerAdapter(Context context, List<ScreenItem> mListScreen, int screenWidthDp,
                             float screenWidth, int spacing) {
        this.context = context;
        this.screens = mListScreen;
        this.screenWidthDp = screenWidthDp;
        this.screenWidth = screenWidth;
        this.spacing = spacing;

        AppState.isMobileDataConnected();
        thumbnailMode = false;
        String destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
        // An empty destination id keeps thumbnailMode false without reading the map.
        if (!destinationId.isEmpty()) {
            Map<String, String> viewModes = AppPreferences.instance.getJsonMap("citiesViewMode");
            // The null check comes first, so a destination with no entry stays false.
            if (viewModes.get(destinationId) != null && viewModes.get(destinationId).equals("100")) {
                thumbnailMode = true;
            }
        }
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ViewPager vp = (ViewPager)container;
        View view = (View)object;
        vp.removeView(view);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the page view itself, because instantiateItem returns it.
        return view.equals(object);
    }

    @Override
    public int getCount() {
        return screens.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {

        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent. The view is attached to the pager by container.addView at the
        // end.
        View layoutView = layoutInflater.inflate(R.layout.layout_intro_screen, null);

        LinearLayout introLayout = layoutView.findViewById(R.id.intro_LL);
        ImageView introImage = layoutView.findViewById(R.id.intro_img);
        TextView introText = layoutView.findViewById(R.id.intro_title);

        introText.setText(screens.get(position).title);

        LinearLayout webContainer = layoutView.findViewById(R.id.web_container);

        TextView introTextContent = new TextView(context);
        introTextContent.setContentDescription("Intro text");
        introTextContent.setTextColor(context.getResources().getColor(R.color.color_blue_popup_menu));

        String text = screens.get(position).text;

        // The checks go in ascending order and the last match wins. For example, screenWidthDp 600
        // gives 14, then 16, then 22, ending at 22.
        introTextContent.setTextSize(14);
        if (screenWidthDp >= 340)
            introTextContent.setTextSize(16);
        if(screenWidthDp >= 500)
            introTextContent.setTextSize(22);
        if(screenWidthDp >= 800)
            introTextContent.setTextSize(26);

        String dataUrlString = "<html><body>" +
                text +
                "</body></html>";

        // init
        String videoUrl = null;
        Matcher matcher;
        // Same match as in HotelInfoIntroAdapter: href="clips/a.mp4" yields "clips/a." plus "mp4".
        final Pattern pattern = Pattern.compile("href=\"([^\"]*?)mp4\"", Pattern.DOTALL);
        matcher = pattern.matcher(text != null ? text : "");

        // get url
        if (matcher.find()) {
            videoUrl = matcher.group(1) + "mp4";
        }

        // web view
        int w;
        int h;

        if (videoUrl != null) {

            // init params
            videoLoaded = false;
            final float density = context.getResources().getDisplayMetrics().density;
            w = (int)screenWidth;
            // The width is cast to int before integer division, so 1080.0 gives 1080/16 = 67, then
            // 67*9 = 603.
            h = (int)screenWidth / 16 * 9;

            // video container
            final RelativeLayout pageVideoContainer = new RelativeLayout(context);
            // The field always points at the newest page's container. The tap listener uses the
            // local pageVideoContainer, so each page adds its WebView to its own container.
            videoContainer = pageVideoContainer;
            LinearLayout.LayoutParams lpVideoContainer = new LinearLayout.LayoutParams(w, h);
            // The spacing * 4 bottom margin separates the video from the text added below it.
            lpVideoContainer.setMargins(0, 0, 0, spacing * 4);
            videoContainer.setLayoutParams(lpVideoContainer);

            ImageView iconView = new ImageView(context);
            iconView.setImageResource(R.drawable.help_intro_2);
            RelativeLayout.LayoutParams lpIconMenu = new RelativeLayout.LayoutParams(w, h);
            iconView.setLayoutParams(lpIconMenu);

            videoContainer.addView(iconView);
            webContainer.addView(videoContainer);

            final String url = videoUrl;
            // A one-element array lets the anonymous listener change a flag that belongs to this
            // page only.
            final boolean[] pageVideoLoaded = {false};
            // The listener covers the whole web container, intro text included. The page's own
            // loaded flag is checked first, so only the first tap on this page adds a WebView.
            webContainer.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v) {
                if (!pageVideoLoaded[0]) {
                    if (AppState.isMobileDataConnected()) {
                        webView = new WebView(context);
                        webView.setBackgroundColor(Color.BLACK);
                        ViewGroup.LayoutParams lpWV = new ViewGroup.LayoutParams(w, h);
                        webView.setLayoutParams(lpWV);
                        pageVideoContainer.addView(webView);
                        // The video URL is loaded directly.
                        webView.loadUrl(url);
                        pageVideoLoaded[0] = true;
                        // The adapter-wide flag is also set, but the listener checks only the page
                        // flag.
                        videoLoaded = true;
                    } else {
                        AGActionBarActivity.showToast(context.getResources().getString(R.string.network_unavailable));
                    }
                }
            }
            });

        }

        // The text is added after the video container, so in the LinearLayout it appears below the
        // video.
        webContainer.addView(introTextContent);

        // rich html text
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            introTextContent.setText(Html.fromHtml(dataUrlString, Html.FROM_HTML_MODE_LEGACY));
        } else {
            introTextContent.setText(Html.fromHtml(dataUrlString));
        }

        // The screen's link is used as the background image URL.
        String url = screens.get(position).link;

        if (url != null && !url.isEmpty()) {
            Drawable drawable = null;
            if (thumbnailMode) {
                // small devices use the "mobile" variant of the image
                String newUrl = AppData.getInstance().isSmallDevice() ? url.replaceAll("tablet", "mobile") :
                        url;
                // Thumbnail mode loads the image by name. Otherwise the URL is fetched as is, with
                // the target view passed along.
                drawable = AppData.getInstance().getImageByName(newUrl);
            } else {
                drawable = AppData.getInstance().getBackgroundImageByUrlAsIs(url, introImage);
            }

            if (drawable != null) {
                introImage.setBackground(drawable);
                // Keeps the image's aspect ratio across the screen width. An 800x400 drawable on a
                // 1080px screen gets ratio 0.5 and a height of 540px, aligned to the bottom.
                float ratio = (float)drawable.getIntrinsicHeight() / (float)drawable.getIntrinsicWidth();
                float backgroundHeight = ratio * screenWidth;
                RelativeLayout.LayoutParams lp =
                        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)backgroundHeight);
                lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                introImage.setLayoutParams(lp);
            }
        }

        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Without a video, the whole layout gets side margins of spacing * 4. With a video, the
        // layout spans the full width and only the text gets side margins, so the video reaches
        // the edges.
        if (videoUrl == null) {
            lp.setMargins(spacing * 4, spacing, spacing * 4, 0);
            if (screens.size() == 1) {
                lp.setMargins(spacing * 4, spacing, spacing * 4, 0);
            }
        } else {
            lp.setMargins(0, spacing, 0, 0);
            // The title's params object is given to the text view too, so both share these
            // margins.
            LinearLayout.LayoutParams lpt = (LinearLayout.LayoutParams) introText.getLayoutParams();
            lpt.setMargins(spacing * 4, 0, spacing * 4, 0);
            introTextContent.setLayoutParams(lpt);
        }
        introLayout.setLayoutParams(lp);
        // Title sizes are 22, above 500dp 32, and above 800dp 36. These checks are strict, so at
        // exactly 500dp the title stays 22 while the body text is already 22.
        introText.setTextSize(22);

        if(screenWidthDp > 500)
            introText.setTextSize(32);
        if(screenWidthDp > 800)
            introText.setTextSize(36);

        introText.setPadding(0, 0, 0, spacing);

        // The pager requires the page to be added here, and the returned view is the key that
        // isViewFromObject matches.
        container.addView(layoutView);
        return layoutView;
    }
}
