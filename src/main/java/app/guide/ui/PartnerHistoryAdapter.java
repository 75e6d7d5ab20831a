/*
 * Shows partner history entries in a RecyclerView with three row kinds, chosen by each entry's GUI
 * view type: 1 is a header text, 2 is a card layout, and anything else uses the layout the caller
 * passed in. Binding a partner row starts a Glide request for an image file in a RESTImageCache
 * folder under app storage. It fills in location and title, and shows a delete or remove control
 * depending on whether the entry is loaded and on stored preferences. Holders listen on their card
 * and controls, and a click passes the partner id held in the view's tag to the history activity.
 * Clicks are debounced for two seconds across all holders through the adapter's shared
 * lastClickTime.
 */
package app.guide.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.cyrotia.audioguide.data.hotels.PartnerHistoryData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity.GridMetrics;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPartnersHistoryActivity;

import app.prefs.AppPreferences;
import logging.Logger2;
import app.settings.AppState;
import app.media.GeneralUtils;

import java.io.File;
import java.util.List;

public class PartnerHistoryAdapter extends RecyclerView.Adapter {
    // Shared by all holders so that clicks on any item are debounced together
    public long lastClickTime;
    public final List<PartnerHistoryData> partners;
    public final int layoutMode;
    /**
     * Layout used for any view type other than 1 or 2.
     */
    public final Integer defaultLayoutRes;
    public final GridMetrics dime2F;
    /**
     * Built in the constructor as storage path, separator, "RESTImageCache"; the directory is
     * ensured to exist before any bind builds paths inside it.
     */
    public final String imageCacheDir;
    public final Activity activity;
    public final boolean offlineMode;

    public PartnerHistoryAdapter(Activity activity, List<PartnerHistoryData> partners, int defaultLayoutRes, GridMetrics dimens, int layoutMode) {
        this.activity = activity;
        this.partners = partners;
        this.defaultLayoutRes = defaultLayoutRes;
        dime2F = dimens;
        this.layoutMode = layoutMode;

        String storagePath = AppState.getStoragePath();
        imageCacheDir = storagePath + File.separator + "RESTImageCache";
        GeneralUtils.ensureDirectory(imageCacheDir);

        offlineMode = AppState.isMobileDataConnected();
    }

    @Override
    public int getItemCount() {
        return partners.size();
    }

    @Override
    public int getItemViewType(int position) {
        // onCreateViewHolder and onBindViewHolder both branch on this same value, so a holder's
        // views always match the entity it binds.
        return partners.get(position).getGuiViewType();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = null;
        int layoutRes = 0;
        // Picks the layout: 1 gives the header, 2 the partner card, any other value
        // defaultLayoutRes.
        if(viewType == 1){
            inflater = LayoutInflater.from(parent.getContext());
            layoutRes = R.layout.item_city_load_partner_header;
        }else if(viewType == 2){
            inflater = LayoutInflater.from(parent.getContext());
            layoutRes = R.layout.item_history_partner_fdp;
        }else{
            inflater = LayoutInflater.from(parent.getContext());
            layoutRes = defaultLayoutRes;
        }

        View view = inflater.inflate(layoutRes, parent, false);
        // The view type is passed on so the holder looks up only the views its layout contains.
        return new PartnerViewHolder(view, viewType, dime2F);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        PartnerViewHolder holder = (PartnerViewHolder) h;

        // Any exception during binding is logged and swallowed, leaving the row partly filled
        // instead of stopping the list.
        try {
            PartnerHistoryData entity = partners.get(position);

            if (entity != null) {
                if(entity.getGuiViewType() == 1){
                    holder.headerText.setText(activity.getResources().getString(R.string.coop_partners_history_header));
                }else {
                    // The picture is cleared three ways so a recycled holder does not keep showing
                    // the previous partner's image while the new request runs.
                    holder.pictureView.setImageResource(0);
                    holder.pictureView.setImageDrawable(null);
                    holder.pictureView.setImageURI(null);

                    // The text after the last slash becomes the cache file name. For example, an
                    // image value "a/b.jpg" gives "b.jpg" and the cache path imageCacheDir +
                    // "/b.jpg".
                    String ownerUrl = "https://tours.example/pub" + File.separator + entity.getHotelImage();

                    String imageNew = ownerUrl.substring(ownerUrl.lastIndexOf("/") + 1);

                    String cachePath = imageCacheDir + File.separator + imageNew;
                    Uri uri = Uri.fromFile(new File(cachePath));

                    RequestBuilder<Drawable> request = Glide.with(activity).asDrawable();
                    request.load(uri);
                    request.listener(new ImageLoadCallback(holder, ownerUrl, imageNew));
                    // submit() starts the load without a target view, so putting the image into
                    // pictureView is left to the listener, which gets the holder, the remote URL
                    // and the file name.
                    request.submit();

                    // These tags carry the partner id that onClick hands to the activity. Only one
                    // of cell or cardView is found per layout, hence the null checks.
                    if (holder.cell != null) {
                        holder.cell.setTag(entity.getId());
                    }
                    if (holder.cardView != null) {
                        holder.cardView.setTag(entity.getId());
                    }

                    String country = entity.getCountryName();
                    String city = entity.getCityName();

                    // Example: country "X" and city "Y" give "X, Y"; a city alone gives "Y"; a
                    // country without a city gives an empty text.
                    if(country != null && city != null) {
                        holder.countryAndCityText.setText(country + ", " + city);
                    }else if(city != null) {
                        holder.countryAndCityText.setText(city);
                    }else {
                        holder.countryAndCityText.setText("");
                    }

                    // A null title throws here and is caught by the surrounding handler.
                    holder.partnerTitleText.setText(entity.getTitle().trim());

                    // Both controls are reset to GONE first because a recycled holder may still
                    // show visibility set for an earlier row.
                    holder.deleteLayout.setVisibility(View.GONE);
                    if(holder.removeLayout != null){
                        holder.removeLayout.setVisibility(View.GONE);
                    }

                    // A loaded entry shows the delete control, tagged with its id. An entry that
                    // is not loaded shows the remove control only if its id differs from both the
                    // first-download partner and the current hotel id, and only in layouts that
                    // have a remove control (the type-2 card has none).
                    if(entity.isLoaded()){
                        holder.deleteLayout.setVisibility(View.VISIBLE);
                        holder.deleteLayout.setTag(entity.getId());
                    }
                    else if(!entity.getId().equals(AppPreferences.instance.getFirstDownloadPartner()))
                    {
                        String currentPartnerId = AppPreferences.instance.getHotelId();
                        if(holder.removeLayout != null){
                            if(currentPartnerId == null || !currentPartnerId.equals(entity.getId())) {
                                holder.removeLayout.setVisibility(View.VISIBLE);
                                holder.removeLayout.setTag(entity.getId());
                            }
                        }
                    }

                    // Reset first for recycling; the reminder shows only when the entity id is
                    // among the stored push owners.
                    holder.reminderText.setVisibility(View.GONE);
                    if(AppPreferences.instance.getEnPushOwners().contains(entity.getId())){
                        holder.reminderText.setVisibility(View.VISIBLE);
                    }
                }
            }
        } catch (Exception e) {
            Logger2.error("BeaconActivity", "Exception!!!", e);
        }
    }


    public class PartnerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public final PartnerHistoryAdapter adapter = PartnerHistoryAdapter.this;
        public CardView cell;
        public CardView cardView;
        public ImageView pictureView;

        public LinearLayout removeLayout;
        public LinearLayout deleteLayout;

        public TextView countryAndCityText;
        public TextView partnerTitleText;
        public TextView reminderText;
        public TextView headerText;

        /**
         * Each branch looks up only the views its layout has, so fields from the other branches
         * stay null; that is why bind checks cell, cardView and removeLayout for null.
         */
        public PartnerViewHolder(View itemView, int viewType, GridMetrics dimens) {
            super(itemView);

            if(viewType == 1){
                headerText = (TextView) itemView.findViewById(R.id.pleaseSelectText);
            }
            else if(viewType == 2) {
                cardView = (CardView) itemView.findViewById(R.id.cell2);
                cardView.setOnClickListener(this);

                deleteLayout = (LinearLayout) itemView.findViewById(R.id.deleteOfflineStuffLL);
                deleteLayout.setOnClickListener(this);

                countryAndCityText = (TextView) itemView.findViewById(R.id.countryAndCityTitles);
                partnerTitleText = (TextView) itemView.findViewById(R.id.partnerTitle);
                reminderText = (TextView) itemView.findViewById(R.id.subscribeForNewsReminder);
                pictureView = (ImageView) itemView.findViewById(R.id.picture);

                cardView.setOnClickListener(this);
                cardView.setClickable(true);

                // The card height is derived from dimens.cellWidth: 0.7 of it in layout mode 2,
                // 0.6 otherwise, truncated by the int cast. For example, a cellWidth of 300 gives
                // 210 or 180. In this branch cell is never assigned, so only cardView is resized.
                if(layoutMode == 2) {
                    if(cell != null)
                        cell.getLayoutParams().height = (int)(dimens.cellWidth * 0.7f);
                    if(cardView != null)
                        cardView.getLayoutParams().height = (int)(dimens.cellWidth * 0.7f);
                }
                else {
                    if(cell != null)
                        cell.getLayoutParams().height = (int)(dimens.cellWidth * 0.6f);
                    if(cardView != null)
                        cardView.getLayoutParams().height = (int)(dimens.cellWidth * 0.6f);
                }

                cardView.setForeground(activity
                        .getResources()
                        .getDrawable(R.drawable.ripple_effect_4));

                // Below Lollipop the card's corner radius is set to zero.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    cardView.setRadius(0f);
                }
            }
            else
            {
                cell = (CardView) itemView.findViewById(R.id.cell);
                cell.setOnClickListener(this);

                deleteLayout = (LinearLayout) itemView.findViewById(R.id.deleteOfflineStuffLL);
                deleteLayout.setOnClickListener(this);
                removeLayout = (LinearLayout) itemView.findViewById(R.id.removePartnerFromHistoryLL);
                removeLayout.setOnClickListener(this);

                countryAndCityText = (TextView) itemView.findViewById(R.id.countryAndCityTitles);
                partnerTitleText = (TextView) itemView.findViewById(R.id.partnerTitle);
                reminderText = (TextView) itemView.findViewById(R.id.subscribeForNewsReminder);
                pictureView = (ImageView) itemView.findViewById(R.id.picture);

                if(layoutMode == 2) {
                    if(cell != null)
                        cell.getLayoutParams().height = (int)(dimens.cellWidth * 0.7f);
                    if(cardView != null)
                        cardView.getLayoutParams().height = (int)(dimens.cellWidth * 0.7f);
                }
                else {
                    if(cell != null)
                        cell.getLayoutParams().height = (int)(dimens.cellWidth * 0.6f);
                    if(cardView != null)
                        cardView.getLayoutParams().height = (int)(dimens.cellWidth * 0.6f);
                }

                cell.setForeground(activity
                        .getResources()
                        .getDrawable(R.drawable.ripple_effect_4));

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    cell.setRadius(0f);
                }
            }
        }

        @Override
        public void onClick(View v) {
            // Only views that bind has tagged with a partner id are handled; untagged views are
            // ignored.
            if(v == null || v.getTag() == null)
                return;

            // lastClickTime lives on the adapter, so any click within 2000 ms of the last accepted
            // one, on any row, is dropped. Accepted at 10000 ms, a click at 11500 is ignored and
            // one at 12000 is accepted.
            long now = System.currentTimeMillis();
            if(now - lastClickTime < 2000)
                return;
            lastClickTime = now;

            Context context = v.getContext();

            // In any other context the click still updates lastClickTime but is not forwarded.
            if(context instanceof HotelInfoPartnersHistoryActivity) {
                HotelInfoPartnersHistoryActivity historyActivity = (HotelInfoPartnersHistoryActivity)context;
                // The clicked view is passed along with the id, so one call serves the card, the
                // delete control and the remove control.
                historyActivity.onValueChosen(v, (String)v.getTag());
            }
        }
    }
}
