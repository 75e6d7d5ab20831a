/*
 * Builds each page of a ViewPager intro: a title, an HTML body text and a picture, all taken from
 * one ScreenItem. When the item has body text, the picture is shown above the text, and its height
 * comes from the image's aspect ratio times scale. When the text is empty, the body is hidden and
 * the picture is loaded into a zoomable background image instead. Text and title sizes step up at
 * fixed screenWidth thresholds, and the margins are multiples of spacing. Pages are added to the
 * container in instantiateItem and removed in destroyItem.
 */
package app.guide.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.settings.AppState;
import app.slideshow.AbstractViewPagerAdapter;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView;
import com.cyrotia.audioguide.ui.components.hotels.ScreenItem;

import java.util.List;

public class IntroHealthPagerAdapter extends AbstractViewPagerAdapter {
    public Context context;
    public List<ScreenItem> items;
    /**
     * Compared against fixed thresholds to pick text sizes.
     */
    public int screenWidth;
    public int spacing;
    /**
     * Multiplied by the image's height-to-width ratio to get the picture height.
     */
    public float scale;

    public IntroHealthPagerAdapter(Context context, List<ScreenItem> items, int screenWidth, float scale, int spacing) {
        this.context = context;
        this.items = items;
        this.screenWidth = screenWidth;
        this.scale = scale;
        this.spacing = spacing;
        AppState.isMobileDataConnected();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // Each page view is also the key object returned by instantiateItem.
        return view.equals(o);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the page is added to the container near the end of this
        // method.
        View layout = layoutInflater.inflate(R.layout.layout_intro_health_screen, null);

        ScrollView scroll = layout.findViewById(R.id.scroll);

        LinearLayout introLL = layout.findViewById(R.id.intro_LL);
        ImageView screenImg = layout.findViewById(R.id.intro_img);
        TouchImageView screenImg2 = layout.findViewById(R.id.intro_img_in_background);
        TextView title = layout.findViewById(R.id.intro_title);
        title.setText(items.get(position).title);
        FrameLayout flWebContainer = layout.findViewById(R.id.web_container);
        // The body text goes into a TextView created here and added to the web container.
        TextView webText1 = new TextView(context);
        flWebContainer.addView(webText1);
        webText1.setTextColor(context.getResources().getColor(R.color.color_blue_popup_menu));
        String text = items.get(position).text;
        // Body sizes step up by width: 14 sp, then 16 from 340, 22 from 500 and 26 from 800. A
        // width of 600 ends at 22.
        float baseTextSize = 14;
        webText1.setTextSize(baseTextSize);
        if(screenWidth >= 340) {
            baseTextSize = 16;
            webText1.setTextSize(baseTextSize);
        }
        if(screenWidth >= 500) {
            baseTextSize = 22;
            webText1.setTextSize(baseTextSize);
        }
        if(screenWidth >= 800) {
            baseTextSize = 26;
            webText1.setTextSize(baseTextSize);
        }
        String fullText = "<html><body>" + text + "</body></html>";
        Spanned sp;
        // From Android N on, the flags overload with legacy mode is used; older versions fall back
        // to the one-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            sp = Html.fromHtml(fullText, Html.FROM_HTML_MODE_LEGACY);
        } else {
            sp = Html.fromHtml(fullText);
        }
        webText1.setText(sp);

        screenImg2.setVisibility(View.GONE);
        screenImg.setVisibility(View.GONE);
        // Null or blank text hides the scroll that holds the body and shows the background image
        // instead.
        if(text == null || text.trim().isEmpty()) {
            screenImg2.setVisibility(View.VISIBLE);
            scroll.setVisibility(View.GONE);
        } else {
            screenImg.setVisibility(View.VISIBLE);
            scroll.setVisibility(View.VISIBLE);
        }

        // Without text the picture goes to the background image, otherwise to the intro image.
        if(text ==null || text.trim().isEmpty()) {
            Drawable d = AppData.getInstance().getImageByUrlAsIsNotBackground(items.get(position).link, screenImg2);
            if (d != null)
                screenImg2.setImageDrawable(d);
        } else {
            Drawable d = AppData.getInstance().getImageByUrlAsIsNotBackground(items.get(position).link, screenImg);
            if (d != null) {
                screenImg.setImageDrawable(d);
                // Height is the intrinsic height divided by the intrinsic width, times scale; an
                // 800x400 image with scale 1000 gets 500 px.
                float imgHeight = (float) d.getIntrinsicHeight() / (float) d.getIntrinsicWidth() * scale;
                LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, //width
                        (int)imgHeight
                );
                screenImg.setLayoutParams(llParams);
            }
        }

        RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Side margins are four times spacing and the top margin is twice spacing.
        rlParams.setMargins(4 * spacing, 2 * spacing, 4 * spacing, 0); //left, top, right, bottom
        if(items.size() == 1) {
            rlParams.setMargins(4 * spacing, 2 * spacing, 4 * spacing, 0); //left, top, right, bottom
        }
        introLL.setLayoutParams(rlParams);

            // Title sizes use strict thresholds: 22 sp, then 32 above 500 and 36 above 800.
            title.setTextSize(22);
            if (screenWidth > 500) {
                title.setTextSize(32);
            }
            if (screenWidth > 800) {
                title.setTextSize(36);
            }
        title.setPadding(0, 0, 0, spacing);

        // The same view is added to the pager and returned, which is what isViewFromObject
        // compares against.
        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(View view, int position, Object object) {
        ((ViewPager) view).removeView((View)object);
    }



}
