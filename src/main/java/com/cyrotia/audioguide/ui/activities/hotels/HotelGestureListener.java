/*
 * Turns gestures on the hotel's main image into actions: a mainly horizontal fling steps to the
 * next or previous image and pauses the slideshow, and a single tap dims the image and opens the
 * hotel services screen.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.cyrotia.audioguide.nuremberg.R;

public class HotelGestureListener implements GestureDetector.OnGestureListener
{
    public final HotelInfoHotelAndCityEnterActivity activity;

    public HotelGestureListener(HotelInfoHotelAndCityEnterActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public boolean onDown( MotionEvent e )
    {
        // Returning true on down lets the detector keep tracking the gesture so flings and taps
        // can be reported.
        return true;
    }

    @Override
    public boolean onFling( MotionEvent e1, MotionEvent e2, float velocityX, float velocityY )
    {
        // Any exception, such as a missing first event, is swallowed and the fling is still
        // reported as handled.
        try
        {
            // A fling drifting more than 250 px vertically is not a swipe. A horizontal move over
            // 120 px with speed over 100 counts: from x 400 to x 200 is a 200 px right-to-left
            // swipe and shows the next image.
            if (Math.abs(e1.getY() - e2.getY()) > 250)
            {
                return false;
            } // right to left swipe
            if (e1.getX() - e2.getX() > 120 && Math.abs(velocityX) > 100)
            {
                HotelInfoHotelAndCityEnterActivity.showNextMainImage(activity);
            } // left to right swipe
            else if (e2.getX() - e1.getX() > 120 && Math.abs(velocityX) > 100)
            {
                HotelInfoHotelAndCityEnterActivity.showPreviousMainImage(activity);
            } else
            {
                // Short or slow flings change nothing and leave the slideshow running.
                return true;
            }
            activity.mainSlidePaused = true;
        } catch (Exception e)
        {
        }
        return true;
    }

    @Override
    public void onLongPress( MotionEvent e )
    {
    }

    @Override
    public boolean onScroll( MotionEvent e1, MotionEvent e2, float distanceX, float distanceY )
    {
        return false;
    }

    @Override
    public void onShowPress( MotionEvent e )
    {
    }

    @Override
    public boolean onSingleTapUp( MotionEvent e )
    {
        // In contain mode the shadow layout and back picture are also dimmed, each only if found
        // and visible.
        activity.mainImageSwitcher.setAlpha(0.5f);
        if (activity.isContainMode)
        {
            LinearLayout linear = activity.findViewById(R.id.backPictureShadowLL);
            if (linear != null && linear.getVisibility() == View.VISIBLE)
            {
                linear.setAlpha(0.1f);
            }
            ImageView imgBackPicture = activity.findViewById(R.id.backPictureIV);
            if (imgBackPicture != null && imgBackPicture.getVisibility() == View.VISIBLE)
            {
                imgBackPicture.setAlpha(0.5f);
            }
        }
        activity.openHotelServices();
        return true;
    }
}
