/*
 * Shows a single icon for a rating from 1 to 5, each with its own drawable and tint, and hides the
 * whole view when the rating is anything else. It starts from RateView.NO_RATING, so a freshly
 * inflated view reports rating 0 until setRating is called.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotia.audioguide.nuremberg.R;

public class RatingIconView extends LinearLayout {

    public int rating = RateView.NO_RATING;

    public ImageView ratingImage;

    public RatingIconView(Context context, AttributeSet attrs){
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_rating_icon_view, this);

        // In edit mode ratingImage is never bound, so setRating must not run there.
        if (isInEditMode()) {
            return;
        }

        ratingImage = (ImageView) findViewById(R.id.imageRating);
    }

    public int getRating() {
        return rating;
    }

    public void setRating(int rating) {
        this.rating = rating;

        // The view is hidden first and only the cases 1 to 5 make it visible again. A value of 0,
        // a negative value or 6 therefore leaves it GONE, while rating still keeps the value
        // passed in.
        setVisibility(View.GONE);

        switch (rating) {
            case 1:

                setVisibility(View.VISIBLE);

                // The colour filter and the image come from the same number, so rating 4 pairs the
                // rating_4 colour with the ic_rate_4 drawable.
                ratingImage.setColorFilter(getResources().getColor(R.color.rating_1));
                ratingImage.setImageResource(R.drawable.ic_rate_1_black_24dp_wrapper);
                break;
            case 2:

                setVisibility(View.VISIBLE);

                ratingImage.setColorFilter(getResources().getColor(R.color.rating_2));
                ratingImage.setImageResource(R.drawable.ic_rate_2_black_24dp_wrapper);
                break;
            case 3:

                setVisibility(View.VISIBLE);

                ratingImage.setColorFilter(getResources().getColor(R.color.rating_3));
                ratingImage.setImageResource(R.drawable.ic_rate_3_black_24dp_wrapper);
                break;
            case 4:

                setVisibility(View.VISIBLE);

                ratingImage.setColorFilter(getResources().getColor(R.color.rating_4));
                ratingImage.setImageResource(R.drawable.ic_rate_4_black_24dp_wrapper);
                break;
            case 5:

                setVisibility(View.VISIBLE);

                ratingImage.setColorFilter(getResources().getColor(R.color.rating_5));
                ratingImage.setImageResource(R.drawable.ic_rate_5_black_24dp_wrapper);
                break;
            default:
                break;
        }

    }
}
