/*
 * Shows the detail screen for one special offer received in the launching intent, lets the user
 * enter an amount and pick a currency, and forwards the offer to the coupon screen. onCreate reads
 * the offer, binds the views, caps the amount field's length, fills in the offer text and records
 * an open event in the user cache. updateGetButtonState runs once during setup and again after
 * every edit, so the get button is enabled only for a positive number. goToCouponActivity writes
 * the amount, the currency and a five-minute validity into the same offer object, then passes it
 * on as a parcelable extra.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.data.couch.UserCacheDb;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.mtg.model.mobile.ActionLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class HotelInfoOfferActivity extends AGActionBarActivity {

    /**
     * Amounts at or below this value keep the get button disabled.
     */
    public final static int DEFAULT_VALUE = 0;

    /**
     * Read from the "specialOffer" extra, and changed in place by goToCouponActivity before it is
     * sent to the coupon screen.
     */
    public SpecialOffer specialOffer;

    public TextView titleText;
    public ImageView image;
    public TextView subtitleText;
    public TextView couponValidText;
    public TextView discountPercentText;
    public EditText amountEdit;
    public Spinner currencySpinner;
    public Button getButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_offer);
        setupToolbar(getResources().getString(R.string.special_offers));

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            specialOffer = bundle.getParcelable("specialOffer");
            titleText = (TextView) findViewById(R.id.hotelInfoOfferDetailsTitleText);
            image = (ImageView) findViewById(R.id.hotelInfoOfferDetailsImage);
            subtitleText = (TextView) findViewById(R.id.hotelInfoOfferDetailsSubtitleText);
            couponValidText = (TextView) findViewById(R.id.hotelInfoOfferDetailsCouponValid);
            discountPercentText = (TextView) findViewById(R.id.hotelInfoOfferDetailsDiscountPercentTextView);
            amountEdit = (EditText) findViewById(R.id.hotelInfoOfferDetailsAmount);
            getButton = (Button) findViewById(R.id.hotelInfoOfferDetailsGetButton);

            // The field's existing filters are copied first so the 10-character cap is added to
            // them rather than replacing them.
            List<InputFilter> filterList = new ArrayList<InputFilter>();
            filterList.addAll(Arrays.asList(amountEdit.getFilters()));
            filterList.add(new InputFilter.LengthFilter(10));

            InputFilter[] newFilters = new InputFilter[filterList.size()];
            filterList.toArray(newFilters);
            amountEdit.setFilters(newFilters);

            currencySpinner = (Spinner) findViewById(R.id.hotelInfoOfferDetailsCurrencySpinner);

            // Runs before the watcher is attached so the button starts in the right state; an
            // empty field starts it disabled.
            updateGetButtonState();

            amountEdit.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {}

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                        int after) {}

                @Override
                public void afterTextChanged(Editable s) {
                    updateGetButtonState();
                }
            });

            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this, R.array.special_offers_deiails_currency_array, R.layout.currency_spinner_item);
            adapter.setDropDownViewResource(R.layout.currency_spinner_dropdown_item);
            currencySpinner.setAdapter(adapter);

            // The image is set and shown only when AppData accepts the offer's image; otherwise
            // the view keeps the visibility from the layout.
            if (AppData.getInstance().checkSpecialOfferImage(specialOffer)) {
                image.setImageDrawable(AppData.getInstance().getImageByName(specialOffer.getImage()));
                image.setVisibility(View.VISIBLE);
            }

            if (specialOffer != null) {
                titleText.setText(specialOffer.getTitle());
                subtitleText.setText(getString(R.string.special_offers_deiails_information, specialOffer.getDiscout()));
                // The fixed "5" matches the five-minute validity that goToCouponActivity sets.
                couponValidText.setText(getString(R.string.special_offers_deiails_coupon_valid, "5"));
                // A discount of 20 gives "-20" followed by the percent string resource.
                discountPercentText.setText(new StringBuilder().append("-").append(specialOffer.getDiscout()).append(getString(R.string.special_offers_coupon_percent)).toString());
            }
        }

        // Runs whether or not extras were present, logging the open with the current time in
        // milliseconds and the offer's shop id.
        ActionLog log = new ActionLog();
        log.setDate(new Date().getTime());
        log.setObjecttype(ActionLog.ObjectType.SpecialOffer);
        log.setObjectAction(ActionLog.ObjectAction.Open);
        log.setObjectId(specialOffer.getShopId());
        UserCacheDb.getInstance(this).saveActionLog(log);
    }

    /**
     * Text must be non-empty and parse to a float above DEFAULT_VALUE. "12.5" enables the button,
     * while "0" and "-3" disable it. Text that fails to parse, such as "abc", throws
     * NumberFormatException, and the catch disables the button.
     */
    public final void updateGetButtonState() {
        try {
            if (!amountEdit.getText().toString().isEmpty() &&
                !(Float.parseFloat(amountEdit.getText().toString()) <= DEFAULT_VALUE)) {
                getButton.setEnabled(true);
            } else {
                getButton.setEnabled(false);
            }
        } catch (NumberFormatException e) {
            getButton.setEnabled(false);
        }
    }

    public void goToCouponActivity(View view) {

        // An empty field falls back to "0" so parseFloat never receives an empty string.
        String amount = amountEdit.getText().toString().isEmpty() ? "0" : amountEdit.getText().toString();

        specialOffer.setAmount(Float.parseFloat(amount));
        // Concatenating with "" turns the selected spinner item into its string form.
        specialOffer.setCurrrency(currencySpinner.getSelectedItem() + "");
        // 1000 * 60 * 5 = 300000 ms, or five minutes, which the coupon screen counts down from.
        specialOffer.setValidMillisecond(1000 * 60 * 5);

        Intent intent = new Intent(HotelInfoOfferActivity.this, HotelInfoOfferCouponActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("specialOffer", specialOffer);

        intent.putExtras(bundle);
        startActivity(intent);
        // Slide-in animation pair; onBackPressed uses the matching back pair.
        overridePendingTransition(R.anim.move_in,R.anim.move_out);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }
}
