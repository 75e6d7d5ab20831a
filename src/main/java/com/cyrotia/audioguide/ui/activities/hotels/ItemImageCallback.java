/*
 * Callback fired when an item's image changes, with the old and new URLs and the labelled image.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import com.cyrotia.mtg.model.mobile.ILabelledImage;

public interface ItemImageCallback {
    void onImageChosen(View itemView, String previousUrl, String currentUrl, ILabelledImage li);
}
