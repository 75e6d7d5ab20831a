/*
 * Builds list rows for special offers in an ArrayAdapter, showing each offer's title, address,
 * category and discount, plus an image when AppData's check passes. Offers are read from the list
 * passed in, not from ArrayAdapter's own storage. Row views are reused through an OfferViewHolder
 * kept in each row's tag.
 */
package app.guide.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.nuremberg.R;

import java.util.List;

public class SpecialOfferAdapter extends ArrayAdapter {

    public Activity activity;

    public List<SpecialOffer> offers;

    public SpecialOfferAdapter(Activity activity, List<SpecialOffer> offers) {
        // The super call gets the row layout and text view id but no items; getItem and getView
        // read from offers instead.
        super(activity, R.layout.hotel_info_offers_list_item, R.id.hotelInfoOfferNameText);
        this.activity = activity;
        this.offers = offers;
    }

    @Override
    public Object getItem(int position) {
        return offers.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OfferViewHolder holder;
        // Child views are looked up only when a new row is inflated, and reused rows take their
        // holder from the tag set below.
        if (convertView == null) {
            // inflate the layout
            convertView = activity.getLayoutInflater().inflate(R.layout.hotel_info_offers_list_item, parent, false);
            holder = new OfferViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.hotelInfoOfferNameText);
            holder.image = (ImageView) convertView.findViewById(R.id.hotelInfoOfferItemImage);
            holder.address = (TextView) convertView.findViewById(R.id.HotelInfoOfferAddressText);
            holder.category = (TextView) convertView.findViewById(R.id.HotelInfoOfferCatgoryText);
            holder.discount = (TextView) convertView.findViewById(R.id.hotelInfoOfferDiscountPercentText);
            TextView distance = (TextView) convertView.findViewById(R.id.hotelInfoOfferDistanceText);
            convertView.setTag(holder);
        }

        // get the ViewHolder stored with the view
        holder = (OfferViewHolder) convertView.getTag();

        SpecialOffer offer = offers.get(position);

        // When the image check fails, the drawable is cleared so that a reused row does not keep
        // the previous offer's picture.
        if (AppData.getInstance().checkSpecialOfferImage(offer)) {
            Drawable d = AppData.getInstance().getImageByName(offer.getImage());
            holder.image.setImageDrawable(d);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            holder.image.setImageDrawable(null);
        }

        holder.name.setText(offer.getTitle());
        holder.address.setText(offer.getAddress());
        holder.category.setText(offer.getCategory());
        // For a discount of 15, this gives -15 followed by the coupon percent string resource.
        holder.discount.setText("-" + offer.getDiscout() + activity.getString(R.string.special_offers_coupon_percent));
        return convertView;
    }

    /**
     * Plain holder for a row's child views, stored as the row view's tag.
     */
    public static class OfferViewHolder {
        public TextView name;
        public ImageView image;
        public TextView address;
        public TextView category;
        public TextView discount;
    }
}
