/*
 * Shows a list of ServiceData as cards. Each card has a title, a tinted icon and an expandable
 * area holding an image, a plain-text description and a card that opens the service. The
 * constructor sizes expandedFlags to the list and reads a per-destination view mode from
 * AppPreferences; the mode decides which AppData loader fetches images. onBindViewHolder rebuilds
 * each card from its data and its flag, and attaches new listeners. ExpandToggleListener flips the
 * flags, while ServiceSelectListener and ServiceInfoClickListener report clicks to the fragment.
 */
package app.guide.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.prefs.AppPreferences;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.hotels.ServiceData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.CommonServicesListFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class ServiceListAdapter extends RecyclerView.Adapter<ServiceListAdapter.ServiceViewHolder> {
    public final List<ServiceData> services;
    /**
     * One flag per service, all false at construction, read by position in bind. Because it is
     * sized only once, services must keep the same count or get(position) goes out of range.
     */
    public final List<Boolean> expandedFlags;

    public class ServiceViewHolder extends RecyclerView.ViewHolder {

        // adapter this holder belongs to
        public final ServiceListAdapter adapter = ServiceListAdapter.this;

        public View itemView;

        public LinearLayout mainLayout;
        public LinearLayout headerLayout;
        public FrameLayout questionMarkLayout;
        public TextView titleText;
        public TextView descriptionText;
        public ImageView icon;
        public ImageView image;
        public ImageView questionIcon;
        public CardView goToServiceCard;

        public ServiceViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            mainLayout = (LinearLayout) itemView.findViewById(R.id.main_LL);
            headerLayout = (LinearLayout) itemView.findViewById(R.id.header_LL);
            questionMarkLayout = (FrameLayout) itemView.findViewById(R.id.question_mark_FL);
            titleText = (TextView) itemView.findViewById(R.id.serviceTitleText);
            descriptionText = (TextView) itemView.findViewById(R.id.serviceDescription);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            image = (ImageView) itemView.findViewById(R.id.serviceImage);
            questionIcon = (ImageView) itemView.findViewById(R.id.questionIcon);
            ImageView chevronIcon = (ImageView) itemView.findViewById(R.id.chevronIcon);
            chevronIcon = (ImageView) itemView.findViewById(R.id.chevronIcon);
            goToServiceCard = (CardView) itemView.findViewById(R.id.go_to_service_CV);
        }
    }

    /**
     * Receives onServiceClicked from both the main layout and goToServiceCard.
     */
    public final CommonServicesListFragment listener;
    public final int itemWidth;
    public final Activity activity;
    public boolean cityMode;

    public ServiceListAdapter(List<ServiceData> services, Activity activity, CommonServicesListFragment listener) {
        this.services = services;
        this.listener = listener;
        this.activity = activity;
        // The image height is a third of services_list_width; for example, 900 px gives 300.
        this.itemWidth = (int) (activity.getResources().getDimension(R.dimen.services_list_width) / 3f);
        this.expandedFlags = new ArrayList<>();
        for (int i = 0; i < services.size(); i++) {
            expandedFlags.add(false);
        }

        cityMode = false;
        // cityMode becomes true only when a destination id is set and its entry in the
        // citiesViewMode map equals "100"; a missing entry or any other value leaves it false.
        String destinationId = AppPreferences.instance.getDestinationIdOrEmpty();
        if (!destinationId.isEmpty()) {
            HashMap<String, String> modes = (HashMap<String, String>) AppPreferences.instance.getJsonMap("citiesViewMode");
            if (modes.get(destinationId) != null) {
                String modeStr = modes.get(destinationId);
                if (Objects.requireNonNull(modeStr).equals("100")) {
                    cityMode = true;
                }
            }
        }
    }

    @Override
    public ServiceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.common_service_list_item_layout, parent, false);
        return new ServiceViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    @Override
    public void onBindViewHolder(ServiceViewHolder holder, int position) {

        ServiceData data = services.get(position);
        // The position is stored as a string tag on both views, so click handlers can find the row
        // from the view.
        holder.goToServiceCard.setTag("" + position);
        holder.headerLayout.setTag("" + position);

        ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams = (ViewGroup.MarginLayoutParams) params;
            // Example: a gridSpacingPx of 16 gives 8 on each side and 16 at the bottom. The top
            // margin is reset to 0 and set to 16 only for row 0, so rows are one spacing apart.
            marginParams.leftMargin = marginParams.rightMargin = AGActionBarActivity.gridSpacingPx / 2;
            marginParams.topMargin = 0;
            marginParams.bottomMargin = AGActionBarActivity.gridSpacingPx;
            if (position == 0) {
                marginParams.topMargin = AGActionBarActivity.gridSpacingPx;
            }

            // Needed because the margin params were changed in place.
            holder.itemView.requestLayout();
        }

        // show the description as plain text
        Spanned doc = Html.fromHtml(data.getDescription());
        // Calling toString on the parsed Spanned drops the HTML markup and keeps only the text.
        String description = doc.toString();
        holder.descriptionText.setText(description);

        // The image is reset to the placeholder at height 0, so a row without an image URL
        // collapses that area instead of showing a reused image.
        holder.image.setImageDrawable(activity.getResources().getDrawable(R.drawable.spinner_frame_transparent));
        holder.image.getLayoutParams().height = 0;

        String imgUrl = data.getImageUrl();
        if (imgUrl != null && !imgUrl.isEmpty()) {
            Drawable drawable = null;
            // cityMode picks getImageByName with an empty placeholder drawable; otherwise the URL
            // loader is used.
            if (cityMode) {
                drawable = AppData.getInstance().getImageByName(
                        imgUrl,
                        holder.image,
                        activity,
                        activity.getResources().getDrawable(R.drawable.empty),
                        false);
            } else {
                drawable = AppData.getInstance().getImageByUrlAsIsNotBackground(imgUrl, holder.image);
            }

            // The height is restored whenever a URL exists, even when no drawable is returned yet.
            holder.image.getLayoutParams().height = itemWidth;
            if (drawable != null)
                holder.image.setImageDrawable(drawable);
        }

        // The icon is cleared first so a reused holder does not keep another service's icon.
        holder.icon.setImageDrawable(null);
        String iconUrl = data.getShortcutImageUrl();

        if (iconUrl != null && !iconUrl.isEmpty()) {
            Drawable drawable = null;
            if (cityMode) {
                drawable = AppData.getInstance().getImageByName(
                        iconUrl,
                        holder.icon,
                        activity,
                        activity.getResources().getDrawable(R.drawable.empty),
                        false);
            } else {
                drawable = AppData.getInstance().getImageByUrlAsIsNotBackground(iconUrl, holder.icon);
            }

            if (drawable != null)
                holder.icon.setImageDrawable(drawable);
        }
        // Color.parseColor throws IllegalArgumentException if the gallery colour string cannot be
        // parsed.
        holder.icon.setColorFilter(Color.parseColor(data.getGalleryGradientBGColor()));

        holder.titleText.setText(data.getTitle());
        // The expanded flag drives the question icon and the visibility of the image, the
        // description and goToServiceCard together.
        if (expandedFlags.get(position)) {
            holder.questionIcon.setImageResource(R.drawable.question_close);
            holder.image.setVisibility(View.VISIBLE);
            holder.descriptionText.setVisibility(View.VISIBLE);
            holder.goToServiceCard.setVisibility(View.VISIBLE);
        } else {
            holder.questionIcon.setImageResource(R.drawable.question_7);
            holder.image.setVisibility(View.GONE);
            holder.descriptionText.setVisibility(View.GONE);
            holder.goToServiceCard.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the space in the header. The toggle is shown and wired only when the
        // description has non-blank text.
        holder.questionMarkLayout.setVisibility(View.INVISIBLE);
        if (holder.descriptionText.getText() != null && !holder.descriptionText.getText().toString().trim().isEmpty()) {
            holder.questionMarkLayout.setVisibility(View.VISIBLE);
            holder.questionMarkLayout.setOnClickListener(new ExpandToggleListener(holder, position));
        }

        // New listeners on every bind capture this row's data, so a reused holder never reports
        // the previous service.
        holder.mainLayout.setOnClickListener(new ServiceSelectListener(holder, data));
        holder.goToServiceCard.setOnClickListener(new ServiceInfoClickListener(holder, data));
    }
}
