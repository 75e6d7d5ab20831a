/*
 * Displays a coupon for the offer passed from the detail screen and counts down its remaining
 * validity, switching to a not-valid panel when time runs out. The offer comes from the intent
 * extra or, after recreation, from saved state. onSaveInstanceState writes the remaining
 * milliseconds back into the offer's validity before saving it, so the new timer resumes rather
 * than starting over. The inner CouponCountDownTimer updates remainingMillis and the time text on
 * each tick, and onDestroy cancels it. goToCamera forwards the offer to the camera screen only
 * while the coupon is still valid and the device has a camera.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import app.settings.AppState;

import java.util.concurrent.TimeUnit;

public class HotelInfoOfferCouponActivity extends AGActionBarActivity {

    public SpecialOffer specialOffer;

    public TextView timeText;
    public TextView titleText;
    public TextView discountText;
    public TextView amountText;
    public TextView currencyText;
    public LinearLayout countdownLayout;
    public LinearLayout notValidLayout;

    /**
     * Last millisUntilFinished reported by onTick; it stays 0 until the first tick.
     * onSaveInstanceState stores it into the offer.
     */
    public long remainingMillis;

    private CouponCountDownTimer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_offer_coupon);
        setupToolbar(getResources().getString(R.string.special_offers));

        Bundle bundle = getIntent().getExtras();

        titleText = (TextView) findViewById(R.id.hotelInfoOfferCouponTitleText);
        discountText = (TextView) findViewById(R.id.hotelInfoOfferCouponDiscountPercent);
        amountText = (TextView) findViewById(R.id.hotelInfoOfferCouponAmount);
        currencyText = (TextView) findViewById(R.id.hotelInfoOfferCouponCurrency);
        timeText = (TextView) findViewById(R.id.hotelInfoOfferCouponTimeText);
        countdownLayout = (LinearLayout) findViewById(R.id.hotelInfoOfferCouponCountdownLayout);
        notValidLayout = (LinearLayout) findViewById(R.id.hotelInfoOfferCouponNotValidLayout);
        TextView notValidInstructionText = (TextView) findViewById(R.id.hotelInfoOfferCouponNotValidInstructionText);
        notValidInstructionText.setText(getString(R.string.special_offers_coupon_not_valid_instruction, getString(android.R.string.ok)));

        if (bundle != null) {
            specialOffer = bundle.getParcelable("specialOffer");
        }

        // Checked after the intent extra so that saved state wins, carrying the reduced remaining
        // time.
        if (savedInstanceState != null) {
            specialOffer = savedInstanceState.getParcelable("specialOffer");
        }

        if (specialOffer != null) {
            titleText.setText(specialOffer.getTitle());
            discountText.setText(specialOffer.getDiscout() + "");
            amountText.setText(specialOffer.getAmount() + "");
            currencyText.setText(specialOffer.getCurrrency());
        }

        // Counts down from the offer's validity, ticking every 1000 ms.
        timer = new CouponCountDownTimer(specialOffer.getValidMilliseconds(), 1000);
        timer.start();
    }

    public void goToCamera(View view) {
        // The not-valid panel's visibility serves as the expiry flag; only onFinish makes it
        // visible.
        if (notValidLayout.getVisibility() == View.VISIBLE) {
            Toast.makeText(getBaseContext(), getString(R.string.special_offers_coupon_not_valid), Toast.LENGTH_LONG).show();
        } else {
            if (AppState.instance.hasCamera()) {
                Intent intent = new Intent(HotelInfoOfferCouponActivity.this, HotelInfoCameraActivity.class);
                // CLEAR_TOP reuses an existing camera activity in the task and clears any
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                Bundle bundle = new Bundle();
                bundle.putParcelable("specialOffer", specialOffer);

                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Toast.makeText(this, R.string.camera_unavaliable, Toast.LENGTH_SHORT).show();
            }
        }

    }

    public void goBack(View view) {
        onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }

    @Override
    public void onDestroy() {
        // Cancelled so the timer stops calling onTick and onFinish on the views of a destroyed
        // activity.
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    public class CouponCountDownTimer extends CountDownTimer {

        public CouponCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            remainingMillis = millisUntilFinished;

            // For 3725000 ms: hours = 1, minutes = 62 - 60 = 2, seconds = 3725 - 3720 = 5. The
            // hours and minutes parts are left out when they are zero, but seconds always appear,
            // so 45000 ms shows only the seconds string with 45.
            long hours = TimeUnit.MILLISECONDS.toHours(millisUntilFinished);
            long minutes = TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) -
                TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millisUntilFinished));
            long seconds = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) -
                TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished));

            StringBuilder time = new StringBuilder();
            time.append(hours > 0 ? getString(R.string.special_offers_coupon_hours, hours) : "");
            time.append(minutes > 0 ? getString(R.string.special_offers_coupon_minutes, minutes) : "");
            time.append(getString(R.string.special_offers_coupon_seconds, seconds));
            timeText.setText(time.toString());
        }

        @Override
        public void onFinish() {
            countdownLayout.setVisibility(View.GONE);
            notValidLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the remaining time as the new validity. With 180000 ms left, the recreated
        // activity runs a three-minute timer.
        specialOffer.setValidMillisecond(remainingMillis);
        outState.putParcelable("specialOffer", specialOffer);
        super.onSaveInstanceState(outState);
    }


}
