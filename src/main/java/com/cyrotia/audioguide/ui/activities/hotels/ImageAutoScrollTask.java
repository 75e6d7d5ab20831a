/*
 * Plays a timed slideshow over the thumbnails of one recycler list item by reposting itself on a
 * Handler. It first clicks the list item once, then clicks each thumbnail from startIndex onward,
 * tagging it "clickFromAutoScroll", and scrolls so the current one stays in view. Mode 2 uses the
 * horizontal imagesList strip inside imagesScrollView; other modes use the two-column imagesTable
 * of the view holder. Each run waits in 500 ms or 1 s retries until the views exist, keeps the
 * first thumbnail for 5 s and later ones for 3 s, and stops reposting once index reaches
 * itemCount. All progress lives in the fields, so one instance carries the whole run.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.animation.ObjectAnimator;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import app.guide.ui.CityImageListAdapter;
import logging.Logger2;

/**
 * Runnable task that controls scrolling for sequential display of thumbnails in hotel/city
 */
public class ImageAutoScrollTask implements Runnable {

    public final HotelInfoStartPageActivity activity;
    public final int position;
    /**
     * 2 selects the horizontal strip; any other value selects the table layout.
     */
    public final int mode;
    public final int startIndex;
    public final int itemCount;
    public final Handler handler;
    public final LinearLayout container;
    /**
     * Set after the list item has been clicked, so later posts don't click it again.
     */
    public boolean clicked;
    /**
     * Next thumbnail to click; starts at startIndex and grows by one per click.
     */
    public int index;
    /**
     * True until the first thumbnail is clicked; the first pass scrolls to an absolute position
     * and waits 5 s.
     */
    public boolean firstPass;
    /**
     * Mode 2 only: running right edge, in pixels, of the thumbnails shown so far; 0 means not yet
     * seeded.
     */
    public int scrollOffset;
    public long elapsedTime;
    /**
     * Height of table row 0 plus margin_3, measured on the first pass in table mode.
     */
    public int rowHeight;
    /**
     * Mode 2 scrollX targeted by the last animation.
     */
    public int currentScroll;

    public ImageAutoScrollTask(HotelInfoStartPageActivity activity, int startIndex, int position,
                               int mode, int itemCount, Handler handler) {
        this.activity = activity;
        this.position = position;
        this.mode = mode;
        this.startIndex = startIndex;
        this.itemCount = itemCount;
        this.handler = handler;
        this.clicked = false;
        this.index = startIndex;
        this.firstPass = true;
        // Looked up once here, so containerLL must be in the activity's layout at construction;
        // its width is the visible width checked in mode 2.
        this.container = activity.findViewById(R.id.containerLL);
        this.scrollOffset = 0;
        this.currentScroll = 0;
    }

    @Override
    public void run() {
        try {
            // The holder is null while the item at position is not laid out; the task then retries
            // every 500 ms.
            CityImageListAdapter.CountryViewHolder holder = (CityImageListAdapter.CountryViewHolder)
                    activity.recyclerView.findViewHolderForAdapterPosition(position);

            if (holder == null) {
                handler.postDelayed(this, 500);
                return;
            }

            if (!clicked) {
                holder.itemView.callOnClick();
                clicked = true;
            }

            // mode 2: images in a horizontal scroll list, otherwise code below
            if (mode == 2) {
                if (!firstPass) {
                    LinearLayout linearLayout = activity.findViewById(R.id.imagesList);
                    // Returns without reposting, which ends the run once every thumbnail has been
                    // shown.
                    if (index >= itemCount) return;
                    HorizontalScrollView scrollView = activity.findViewById(R.id.imagesScrollView);

                    View child = linearLayout.getChildAt(index);
                    if (child == null) return;
                    ImageView imageView = child.findViewById(R.id.pictureIV);

                    if (imageView == null) return;

                    boolean loadCycleEnded = false;
                    // Waits in 1 s retries while the thumbnail's load tag is not the string
                    // "loaded"; there is no limit on retries.
                    if (imageView.getTag(R.integer.load_image_number) != null &&
                            imageView.getTag(R.integer.load_image_number) instanceof String &&
                            ((String)imageView.getTag(R.integer.load_image_number)).equals("loaded"))
                        loadCycleEnded = true;

                    if (!loadCycleEnded) {
                        handler.postDelayed(this, 1000);
                        return;
                    } // if

                    int imgWidth = child.getWidth();
                    // Seeded from startIndex on the first later step: startIndex 2 and width 200
                    // give 600.
                    if (scrollOffset == 0) {
                        scrollOffset = (startIndex + 1) * imgWidth;
                    } // if

                    // Scrolls once the next thumbnail's right edge passes the container. With
                    // container 1000, offset 900 and width 200, 1100 > 1000, so des = 900 + 220 -
                    // 1000 = 120; scrollX animates to 120 and currentScroll becomes 120.
                    if (container.getWidth() < scrollOffset + imgWidth) {
                        int des = scrollOffset + (int) (child.getWidth() * 1.1f) - container.getWidth();
                        ObjectAnimator.ofInt(scrollView, "scrollX", currentScroll +
                                (des - currentScroll)
                        ).setDuration(800).start();
                        currentScroll = currentScroll + (des - currentScroll);
                    } // if

                    scrollOffset += imgWidth;
                    imageView.setTag(R.integer.aux_image_number, "clickFromAutoScroll");
                    imageView.callOnClick();

                    index++;
                    elapsedTime += 3000;
                    handler.postDelayed(this, 3000);

                } else { // first pass
                    LinearLayout linearLayout = activity.findViewById(R.id.imagesList);
                    // Waits until all itemCount thumbnails have been added to the strip.
                    if (linearLayout == null || linearLayout.getChildCount() < itemCount) {
                        handler.postDelayed(this, 1000);
                        return;
                    } // if

                    HorizontalScrollView scrollView = activity.findViewById(R.id.imagesScrollView);
                    // Resets the strip to the left edge before the absolute scroll below.
                    scrollView.fullScroll(View.FOCUS_LEFT);

                    // scroll to the current thumbnail
                    if (index > 1) {
                        DisplayMetrics dm = AGActionBarActivity.displayMetrics;
                        int ws = activity.getThumbnailSize()[1];
                        // Thumbnail width in pixels: size [1] times density, divided by 0.5, i.e.
                        // doubled. With wi 300, wm 10 and index 3, px = 2 * 310 = 620; wider
                        // screen classes add half a thumbnail.
                        int wi = (int) (ws * dm.density / 0.5f);
                        int wm = (int) activity.getResources().getDimension(R.dimen.number_1);
                        int px = (index - 1) * (wm + wi);

                        if (AGActionBarActivity.screenSizeClass > 0) px += wi/2;
                        ObjectAnimator.ofInt(scrollView, "scrollX", px).setDuration(800).start();
                    } // if

                    View child = linearLayout.getChildAt(index);
                    // No null checks here: a missing child throws, and the catch below logs it and
                    // ends the run.
                    ImageView imageView = child.findViewById(R.id.pictureIV);

                    imageView.setTag(R.integer.aux_image_number, "clickFromAutoScroll");
                    imageView.callOnClick();

                    index++;
                    firstPass = false;
                    // The first thumbnail stays for 5 s; later steps wait 3 s.
                    handler.postDelayed(this, 5000);
                } // if

            // other modes: images in a two-column table of the list item
            } else {

                if (!firstPass) {
                    if (index >= itemCount) return;
                    // Row is index / 2 and column is index parity; index 5 gives row 2, column 1.
                    int i = index / 2;
                    LinearLayout linearLayout = (LinearLayout) holder.imagesTable.getChildAt(i);
                    View child;
                    // For a non-negative index this equals index % 2, so even indexes take the
                    // left column.
                    if ((index + 2) % 2 == 0) {
                        child = linearLayout.getChildAt(0);
                        // When a new row starts, scrolls down by one row height plus margin_3.
                        int ind = linearLayout.getHeight() + (int) activity.getResources().getDimension(R.dimen.margin_3);

                        boolean canAutoScroll = true;
                        // At position 0 the first four thumbnails don't scroll, and at position 1
                        // the first two.
                        if (position == 0 && index < 4) canAutoScroll = false;
                        if (position == 1 && index < 2) canAutoScroll = false;

                        if (canAutoScroll) activity.recyclerView.smoothScrollBy(0, ind);
                    } else {
                        child = linearLayout.getChildAt(1);
                    } // if

                    // Returns without reposting, ending the run.
                    if (child == null) return;
                    ImageView imageView = child.findViewById(R.id.pictureIV);

                    if (imageView == null) return;
                    imageView.setTag(R.integer.aux_image_number, "clickFromAutoScroll");
                    imageView.callOnClick();
                    index++;
                    handler.postDelayed(this, 3000);

                } else { // first pass

                    // Waits in 1 s steps until the table has at least itemCount / 2 rows, integer
                    // division, so 7 items need 3, and also holds the row of index.
                    if (holder.imagesTable == null || holder.imagesTable.getChildCount() <= 0 ||
                            holder.imagesTable.getChildCount() < (itemCount / 2) ||
                            holder.imagesTable.getChildCount() <= index / 2) {
                        handler.postDelayed(this, 1000);
                        return;
                    } // if

                    // scroll to the current thumbnail
                    int i = index / 2;

                    LinearLayout l = (LinearLayout) holder.imagesTable.getChildAt(0);
                    // Row 0's height stands for every row in the scroll math below.
                    rowHeight = l.getHeight() + (int) activity.getResources().getDimension(R.dimen.margin_3);

                    boolean canAutoScroll = true;
                    if (position == 0 && index < 4) canAutoScroll = false;
                    if (position == 1 && index < 2) canAutoScroll = false;

                    if (canAutoScroll) {

                        // With index 6, i = 3 and rowHeight 200, px = 400 (600 when position > 5)
                        // and the list scrolls by 700; for i ≤ 1 it scrolls by 100 only.
                        int px = (i - 1) * rowHeight;
                        if (position > 5) px = i * rowHeight;
                        if (i > 1) {
                            activity.recyclerView.smoothScrollBy(0, px + rowHeight + rowHeight/2);
                        } else {
                            activity.recyclerView.smoothScrollBy(0, rowHeight/2);
                        } // if
                    } // if

                    LinearLayout linearLayout = (LinearLayout) holder.imagesTable.getChildAt(i);

                    View child = null;

                    if ((index + 2) % 2 == 0) {
                        child = linearLayout.getChildAt(0);
                    } else {
                        child = linearLayout.getChildAt(1);
                    } // if

                    ImageView imageView = child.findViewById(R.id.pictureIV);

                    if (imageView == null) return;
                    imageView.setTag(R.integer.aux_image_number, "clickFromAutoScroll");
                    imageView.callOnClick();

                    index++;
                    firstPass = false;
                    handler.postDelayed(this, 5000);
                } // if
            } // if
        } catch (Exception e) {
            // Any exception is logged and nothing is reposted, so the run stops.
            Logger2.error("HotelInfoStartPageActivity", "Exception!!!", e);
        } // catch
    }

}
