/*
 * Shows one coupon chosen by the "couponId" extra, found among the ads actions AdsActionProvider
 * offers, and displays its name and image. activateCoupon, a View click handler, builds a
 * UserCoupon whose id is a 32-character hex MD5 digest of the user id, the time and random
 * strings. It fills in user, device, destination, action and campaign data, stores the coupon
 * through ObjectDbHelper and closes the screen.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import ads.AdsActionProvider;
import app.database.ObjectDbHelper;
import app.prefs.AppPreferences;
import app.settings.AppState;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.HotelInfoPreferences;
import com.cyrotia.audioguide.json.ActionWrapper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.model.ads.AdsAction;
import com.cyrotia.mtg.model.misc.UserCoupon;
import logging.Logger2;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.sql.Timestamp;

/**
 * Activates the selected coupon and stores it as a user coupon.
 */
public class HotelInfoCouponActivationActivity extends AGActionBarActivity {

    /**
     * Null when the intent has no extras or no "couponId"; then no lookup happens, actionWrapper
     * stays null and the toolbar title is empty.
     */
    public String couponId;
    public ActionWrapper actionWrapper;
    public ImageView couponImage;
    public TextView titleText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_coupon_activation);

        couponImage = (ImageView)findViewById(R.id.couponActivationImage);
        titleText = (TextView)findViewById(R.id.couponActivationTitle);

        String title = "";

        Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            couponId = extras.getString("couponId");
        }

        if (couponId != null) {
            AdsActionProvider provider = AdsActionProvider.getInstance();
            AdsAction adsAction = null;
            for (AdsAction action : provider.getAvailableAdsActions()) {
                if (action.getId().equals(couponId)) {
                    adsAction = action;
                    break;
                }
            }
            // When no action matches, the wrapper is still created but wraps null; activateCoupon
            // checks getAction() for that case.
            actionWrapper = new ActionWrapper(adsAction);
        }

        if (actionWrapper != null) {
            title = actionWrapper.getName();
            titleText.setText(title);

            Drawable drawable = AppData.getInstance().getImageByName(actionWrapper.getImg(), couponImage);
            couponImage.setImageDrawable(drawable);
        }

        setupToolbar(title);
    }

    public void activateCoupon(View v) {

        if (actionWrapper != null) {
            AdsActionProvider provider = AdsActionProvider.getInstance();
            AdsAction action = actionWrapper.getAction();

            if (action != null) {
                UserCoupon userCoupon = new UserCoupon();

                // The seed joins the user id, 40 random characters, the current millis and 16
                // random characters. Another 16 are appended before hashing, so two activations in
                // the same millisecond almost surely get different ids.
                String checksum = "";
                String randomPart = AdsActionProvider.randomString(40);
                String seedMD5 = HotelInfoPreferences.getUserId() + "_"
                        + randomPart
                        + "_" + Long.toString(System.currentTimeMillis())
                        + "." + AdsActionProvider.randomString(16);
                MessageDigest m = null;
                try {
                    m = MessageDigest.getInstance("MD5");
                } catch (Exception e) {
                    Logger2.error("AGCouponManager", "getRandomStrUsuallyBasedOnMD5Hash: MD5 probably not available", e);
                }
                if (m != null) {
                    String seed = seedMD5
                            + AdsActionProvider.randomString(16);
                    m.update(seed.getBytes(), 0, seed.length());
                    // BigInteger drops leading zero digits, so a digest whose first byte is 0x0a
                    // prints as 31 hex characters and the loop pads it back to 32.
                    checksum = new BigInteger(1, m.digest()).toString(16);
                    while (checksum.length() < 32) {
                        checksum = "0" + checksum;
                    }
                } else {
                    // Without MD5 the id falls back to 32 random characters, which keeps the same
                    // length.
                    checksum = AdsActionProvider.randomString(32);
                }

                userCoupon.setId(checksum);
                userCoupon.setUserId(HotelInfoPreferences.getUserId());
                userCoupon.setDeviceCode(AppState.instance.getAndroidId());
                userCoupon.setDestinationId(AppPreferences.instance.getDestinationIdOrEmpty());
                userCoupon.setAdsActionId(action.getId());
                userCoupon.setCampaignId(action.getCampaignId());
                userCoupon.setDt(new Timestamp(System.currentTimeMillis()));


                ObjectDbHelper.instance.putUserObject(userCoupon, 0L);
            }
        }
        // The screen closes even when no action was found; in that case nothing is stored.
        this.finish();
    }
}
