/*
 * Lists the special offers held by AppData under a header that shows their count. Tapping a row
 * opens the detail screen with the tapped offer as the "specialOffer" parcelable extra. onCreate
 * loads the offers, computes the count, installs the click listener, and builds the adapter and
 * header. It attaches the header before the adapter.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import app.guide.ui.SpecialOfferAdapter;

import java.util.List;

public class HotelInfoOffersListActivity extends AGActionBarActivity {

    public List<SpecialOffer> offers;

    public ListView listView;
    public SpecialOfferAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hotel_info_offers_list);
        setupToolbar(getResources().getString(R.string.special_offers));

        offers = AppData.getInstance().getSpecialOffers();

        // A null or empty list counts as 0, so the header then reads zero offers.
        final int offersSize = offers != null && !offers.isEmpty() ? offers.size() : 0;

        listView = (ListView) findViewById(R.id.hotelInfoListView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick( AdapterView<?> adapter, final View view, int position,
                    long arg) {

                // Plays the click animation on the tapped row before the detail screen starts.
                view.startAnimation(clickAnimation);

                // Goes through the list's own getItemAtPosition, whose positions include the
                // header row, so the tapped position maps to the right offer.
                SpecialOffer item = (SpecialOffer) adapter.getItemAtPosition(position);

                Intent intent = new Intent(HotelInfoOffersListActivity.this, HotelInfoOfferActivity.class);
                Bundle bundle = new Bundle();
                bundle.putParcelable("specialOffer", item);

                intent.putExtras(bundle);
                startActivity(intent);
                overridePendingTransition(R.anim.move_in,R.anim.move_out);
            }
        });

        adapter = new SpecialOfferAdapter(this, offers);
        adapter.addAll(offers);

        LayoutInflater inflater = getLayoutInflater();
        View header = inflater.inflate(R.layout.offers_list_header,(ViewGroup) findViewById(R.id.HotelInfoOfferHeaderLayout));
        TextView title = (TextView)header.findViewById(R.id.HotelInfoOfferHeaderTitleText);
        title.setText(getString(R.string.special_offers_title, "" + offersSize));
        TextView subTitle = (TextView)header.findViewById(R.id.HotelInfoOfferSubtitleText);
        subTitle.setText(R.string.special_offers_subtitle);
        // The header is added as non-selectable so it takes no clicks. It is added before
        // setAdapter, which older Android versions require for header views.
        listView.addHeaderView(header,null,false);
        listView.setAdapter(adapter);
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
    }
}
