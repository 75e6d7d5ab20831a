package com.cyrotia.audioguide.ui.activities.hotels;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import app.guide.ui.ImageLoadCallback;

/**
 * Runs one of two UI updates chosen by kind. The types of target and payload depend on kind and
 * are cast without checks.
 */
public final class UiUpdateRunnable implements Runnable {
    public final int kind;

    public final Object target;
    public final Object payload;

    public UiUpdateRunnable(Object target, Object payload, int kind) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    @Override
    public final void run() {

        switch (kind) {
            // Kind 0 means a DB load failed. The target is the start page, and the payload is the
            // loading view or null.
            case 0:
                HotelInfoStartPageActivity activity =
                        (HotelInfoStartPageActivity) target;

                RelativeLayout loadingView = (RelativeLayout) payload;

                AGActionBarActivity.showToast(activity.getResources().getString(R.string.network_unavailable));

                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }

                // Clearing isDbLoading lets a later load start again.
                activity.isDbLoading = false;
                break;

            // Any other kind means the target is an ImageLoadCallback and the payload the Drawable
            // to show.
            default:
                ImageLoadCallback imageLoadCallback = (ImageLoadCallback) target;

                Drawable drawable = (Drawable) payload;

                imageLoadCallback.holder.pictureView.setImageDrawable(drawable);
        }
    }
}
