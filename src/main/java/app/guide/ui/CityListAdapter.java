/*
 * Shows a list of City entries in a RecyclerView, where each entry's getGuiViewType decides how
 * its row looks. Type 1 rows use a fixed header layout and bind nothing, while other rows use the
 * layout id given to the constructor and show the city name, its country name and a country
 * banner. onCreateViewHolder, the CityViewHolder constructor and onBindViewHolder all branch on
 * the same view type, so header holders never have their child views looked up or touched. Tapping
 * a city row passes the city's id to the hosting activity when that activity is a
 * HotelInfoStartPageLoadPartnerActivity.
 */
package app.guide.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageLoadPartnerActivity;

import java.util.HashMap;
import java.util.List;

import logging.Logger2;

public class CityListAdapter
        extends RecyclerView.Adapter {

    /**
     * The caller's list is kept by reference, and getItemCount and getItemViewType read it
     * directly, so changes to it must be followed by an adapter notification.
     */
    public final List<City> cities;

    public final Integer layoutId;

    public final boolean showHeaders;

    public float widthDp;

    public CityListAdapter(Activity ctx, List cities, int layoutId, boolean showHeaders) {
        this.cities = cities;
        this.layoutId = layoutId;
        DisplayMetrics displayMetrics = ctx.getResources().getDisplayMetrics();
        // Screen width in density-independent pixels; for example, 1080 px at density 3.0 gives
        // 360 dp.
        this.widthDp = displayMetrics.widthPixels / displayMetrics.density;
        this.showHeaders = showHeaders;

        // TODO: calculate headers and their positions here
        int pos = 0;
        for (City c : (List<City>)cities) {
            HashMap<Integer, String> headers = new HashMap<>();
            if (c.getGuiViewType() == 0) {

                if (!headers.containsValue(c.getCountryId())) {
                    headers.put(pos, c.getCountryId());
                }
            }
            pos++;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Every holder here comes from onCreateViewHolder, so this cast holds.
        CityViewHolder holderWrapper = (CityViewHolder) holder;
        try {
            // header views (view type 1) have no content to bind
            if (cities.get(position).getGuiViewType() == 1) {
                return;
            }

            // Stored on the holder so that onClick can report this city's id.
            holderWrapper.city = cities.get(position);

            // The header card inside a city row is hidden, because headers appear only as separate
            // type 1 rows.
            holderWrapper.headerCard.setVisibility(View.GONE);

            {
                // Marks the city expanded before reading the flag back, so the visibility and
                // activated state below follow whatever isExpanded returns after that call.
                holderWrapper.city.setExpanded(true);
                holderWrapper.cell.setVisibility(holderWrapper.city.isExpanded() ? View.VISIBLE : View.GONE);
                holderWrapper.itemView.setActivated(holderWrapper.city.isExpanded());
            }

            if (holderWrapper.city.isExpanded()) {

                holderWrapper.cityTitle.setText(holderWrapper.city.getName());

                // The banner path is built from the country id, so an id X gives
                // images/countries/X.png; a null result skips the setter and leaves the banner's
                // previous background in place.
                Drawable b = AppData.getInstance().getBackgroundImageByName("images/countries/" + holderWrapper.city.getCountryId() + ".png",
                        holderWrapper.banner2, null, true, true, false);

                if (b != null)
                    holderWrapper.banner2.setBackgroundDrawable(b);

                holderWrapper.countryTitle2.setText(holderWrapper.city.getCountryName());
            }

        } catch (Exception e) {
            // Any failure while binding one row is logged, and that row stays partly bound instead
            // of crashing the list.
            Logger2.error("LabelledImageExtendedRecyclerAdapter", "Exception!", e);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View v;
        // View type 1 is the header row and always gets the fixed header layout.
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_city_load_partner_header, parent, false);
        } else {
            v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(this.layoutId, parent, false);
        }
        return new CityViewHolder(v, viewType);
    }

    @Override
    public int getItemCount() {
        return cities.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type comes straight from the city, so onCreateViewHolder and onBindViewHolder
        // see the same value for a given position.
        return cities.get(position).getGuiViewType();
    }

    public class CityViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public City city;
        public CardView cell;
        public CardView headerCard;

        public TextView cityTitle;
        public TextView countryTitle2;

        public LinearLayout banner2;

        public CityViewHolder(View v, int type) {
            super(v);

            // Header holders keep every field null, which is why onBindViewHolder returns before
            // touching them for type 1.
            if (type != 1)
            {
                cell = v.findViewById(R.id.cell);

                headerCard = v.findViewById(R.id.countryHeaderCV);
                LinearLayout banner = (LinearLayout) v.findViewById(R.id.countryBanner);

                TextView countryTitle1 = (TextView) v.findViewById(R.id.countryTitle);

                banner2 = (LinearLayout) v.findViewById(R.id.countryBanner2);

                countryTitle2 = (TextView) v.findViewById(R.id.countryTitle2);

                TextView citiesList = (TextView) v.findViewById(R.id.citiesList);

                cityTitle = (TextView) v.findViewById(R.id.cityTitle);

                // Only city rows get a click listener, and it is attached to the cell card.
                cell.setOnClickListener(this);
            }
        }

        @Override
        public void onClick(View view) {
            Context ctx = view.getContext();

            // In any other activity the click is ignored; city is the one set by the latest bind
            // of this holder.
            if (ctx instanceof HotelInfoStartPageLoadPartnerActivity) {
                ((HotelInfoStartPageLoadPartnerActivity)view.getContext()).onValueChosen(view, city.getId());
                return;
            }
        }
    }
}
