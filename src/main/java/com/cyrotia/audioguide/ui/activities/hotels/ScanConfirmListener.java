/*
 * Dialog confirm handler for a scanned QR code. It pairs the code with the hotel id from the QR
 * response holder, sets AppData's skip-asking-after-scan flag, and starts a ValidateQrTask on the
 * partner activity under the tag "scan".
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.QRData;
import com.cyrotia.audioguide.data.hotels.QRResponseDataHolder;

public final class ScanConfirmListener implements DialogInterface.OnClickListener {

	public final HotelInfoStartPageLoadPartnerActivity activity;
	public final String code;
	public final QRResponseDataHolder holder;

	public ScanConfirmListener(HotelInfoStartPageLoadPartnerActivity hotelInfoStartPageLoadPartnerActivity,
			String code, QRResponseDataHolder holder) {
		this.activity = hotelInfoStartPageLoadPartnerActivity;
		this.code = code;
		this.holder = holder;
	}

	@Override
	public final void onClick(DialogInterface anInterface, int which) {
		QRData qrd = new QRData(code, holder.hotelId);
		AppData.getInstance().setSkipAskingAfterScan(true);
		// Because the tag is fixed, startTask finds any fragment already added under "scan" and
		// reuses it instead of adding a new one.
		activity.startTask(new HotelInfoParentForLoadPartnerActivity.ValidateQrTask(), qrd, "scan");
	}

}
