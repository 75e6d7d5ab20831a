/*
 * Shows a five-star rating row: the constructor inflates the layout and gives each star image its
 * own click listener from app.transport, each built with this view. setRating stores a value and
 * recolours the stars to match it. Only one star is highlighted at a time, in the colour tied to
 * its own number, and every other star gets the disabled colour.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotia.audioguide.nuremberg.R;

import app.transport.RateFiveClickListener;
import app.transport.RateFourClickListener;
import app.transport.RateOneClickListener;
import app.transport.RateThreeClickListener;
import app.transport.RateTwoClickListener;

public class RateView extends LinearLayout {

    /**
     * Zero means no rating, so setRating(NO_RATING) paints all five stars in the disabled colour.
     */
    public static final int NO_RATING = 0;

    public int rating = NO_RATING;

    public ImageView star1;
    public ImageView star2;
    public ImageView star3;
    public ImageView star4;
    public ImageView star5;

    public RateView(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_rate_view, this);

        // In the layout editor the constructor returns before the stars are looked up, so star1 to
        // star5 stay null there and setRating must not be called.
        if (isInEditMode()) {
            return;
        }

        star1 = (ImageView) findViewById(R.id.imageRate1);
        star2 = (ImageView) findViewById(R.id.imageRate2);
        star3 = (ImageView) findViewById(R.id.imageRate3);
        star4 = (ImageView) findViewById(R.id.imageRate4);
        star5 = (ImageView) findViewById(R.id.imageRate5);

        star1.setOnClickListener(new RateOneClickListener(this));
        star2.setOnClickListener(new RateTwoClickListener(this));
        star3.setOnClickListener(new RateThreeClickListener(this));
        star4.setOnClickListener(new RateFourClickListener(this));
        star5.setOnClickListener(new RateFiveClickListener(this));

    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;

        // Each star is tinted on equality, not on "up to": rating 3 gives star3 the rating_3
        // colour and leaves stars 1, 2, 4 and 5 disabled. A value outside 1 to 5 is still stored,
        // but it disables all five.
        star1.setColorFilter(getResources().getColor(rating == 1 ? R.color.rating_1 : R.color.rating_disabled));
        star2.setColorFilter(getResources().getColor(rating == 2 ? R.color.rating_2 : R.color.rating_disabled));
        star3.setColorFilter(getResources().getColor(rating == 3 ? R.color.rating_3 : R.color.rating_disabled));
        star4.setColorFilter(getResources().getColor(rating == 4 ? R.color.rating_4 : R.color.rating_disabled));
        star5.setColorFilter(getResources().getColor(rating == 5 ? R.color.rating_5 : R.color.rating_disabled));

    }
}
