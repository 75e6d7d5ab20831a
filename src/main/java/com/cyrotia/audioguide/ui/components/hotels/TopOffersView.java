/*
 * Shows a list of AdBanner offers in a RecyclerView with previous and next arrow buttons that step
 * through them, wrapping around at either end. Each click fades its button, derives a new
 * currentPosition from the layout manager's visible range, and scrollToCurrentPosition wraps it
 * into range and scrolls. While layoutManager is null every navigation method returns at once. The
 * position survives recreation through the nested SavedState.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nuremberg.R;

import java.util.ArrayList;
import java.util.List;

import ads.AdBanner;

public class TopOffersView extends RelativeLayout
{
    private RelativeLayout container;
    private RecyclerView recyclerView;
    private List<AdBanner> offers = new ArrayList<>();
    private LinearLayoutManager layoutManager;
    private ImageView prevButton;
    private ImageView nextButton;
    private int currentPosition;
    /**
     * Loaded once and reused for every button press.
     */
    final Animation fadeAnimation;

    public TopOffersView(final Context context, AttributeSet attrs)
    {
        super(context, attrs);
        fadeAnimation = AnimationUtils.loadAnimation(context, R.anim.alpha);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_top_offers_view, this);

        // In the layout editor only the inflated layout is shown; no views are looked up or wired.
        if (isInEditMode()) return;

        container = (RelativeLayout) findViewById(R.id.topOffersLayout);
        recyclerView = (RecyclerView) findViewById(R.id.topOffersRecyclerView);

        prevButton = (ImageView) findViewById(R.id.prevImageButton);
        prevButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                prevButtonClick(v);
            }
        });

        nextButton = (ImageView) findViewById(R.id.nextImageButton);
        nextButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                nextButtonClick(v);
            }
        });
    }

    /**
     * Wraps the index before scrolling, e.g. with 5 offers, 5 becomes 0 and -1 becomes 4.
     */
    private void scrollToCurrentPosition() {
        if (layoutManager == null) return;

        // wrap around at both ends
        if (currentPosition >= offers.size()) {
            currentPosition = 0;
        } else if (currentPosition < 0) {
            currentPosition = offers.size() - 1;
        }

        layoutManager.scrollToPosition(currentPosition);
    }

    /**
     * Steps forward from the last visible item, e.g. with items 2 and 3 visible the position
     * becomes 4; with 5 offers and item 4 last visible it becomes 5, which scrollToCurrentPosition
     * wraps to 0.
     */
    public void nextButtonClick(View v) {
        if (layoutManager == null) return;

        v.startAnimation(fadeAnimation);
        currentPosition = layoutManager.findLastVisibleItemPosition();
        if (currentPosition == layoutManager.findLastVisibleItemPosition()) {
            currentPosition++;
        }
        scrollToCurrentPosition();
    }

    /**
     * Expects the SavedState built by onSaveInstanceState; restores the position and scrolls to it
     * when a layout manager exists.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        currentPosition = ss.savedPosition;
        scrollToCurrentPosition();
    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.savedPosition = currentPosition;
        return ss;
    }

    /**
     * Parcels the superclass state followed by savedPosition; the Parcel constructor reads them
     * back in the same order.
     */
    public static class SavedState extends BaseSavedState {
        public int savedPosition;

        /**
         * Constructor called from {@link TopOffersView#onSaveInstanceState()}
         */
        public SavedState(Parcelable superState) {
            super(superState);
        }

        /**
         * Constructor called from {@link #CREATOR}
         */
        private SavedState(Parcel in) {
            super(in);
            savedPosition = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(savedPosition);
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {

            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * Steps back only when a single item fills the view, so first and last visible are equal, e.g.
     * item 0 alone gives -1, which wraps to the last offer; with several items visible it scrolls
     * to the first visible one.
     */
    public void prevButtonClick(View v) {
        if (layoutManager == null) return;

        v.startAnimation(fadeAnimation);
        currentPosition = layoutManager.findFirstVisibleItemPosition();
        if (currentPosition == layoutManager.findLastVisibleItemPosition()) {
            currentPosition--;
        }
        scrollToCurrentPosition();
    }
}
