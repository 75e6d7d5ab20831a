package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

/**
 * Listener for cancel button click
 * it does nothing
 */
public class CancelListener implements DialogInterface.OnClickListener{
	
	/**
	 * The activity argument is neither stored nor used.
	 */
	public CancelListener(final HotelInfoParentForLoadPartnerActivity activity){
		
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// nothing to do
		
	}

}
