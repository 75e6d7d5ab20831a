/*
 * Click handler for a POI view holder's media control. If the audio player view is shown, it asks
 * the shared PlayerController for the next POI; otherwise, if the TTS player is shown, for the
 * previous one. If neither is shown, nothing happens.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;

import app.bus.PlayerController;

public class MediaControlClickListener implements View.OnClickListener {

	public final HotelInfoPOIActivity.PoiViewHolder host;
	
	public MediaControlClickListener(HotelInfoPOIActivity.PoiViewHolder poiViewHolder,
			HotelInfoPOIActivity hotelInfoPOIActivity) {
		host = poiViewHolder;
	}
	
	@Override
	public void onClick(View view) {		
    	if (host.audioPlayer.isShown()) {
    		PlayerController.instance.nextPoi();
    	} else if (host.ttsPlayer.isShown()) {
    		PlayerController.instance.previousPoi();
    	}
	}

}
