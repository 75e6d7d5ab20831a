/*
 * Lists routes in a RecyclerView where at most one row is expanded, tracked by expandedPosition.
 * The selected route is kept in AppData as a 1-based route id, with 0 meaning none. Binding fills
 * the photo, HTML title and summary, shows either the expanded or the collapsed set of views, and
 * attaches new listeners that capture the row's position and its expanded and selected state at
 * bind time. A row tap toggles expansion, the map icons select or clear the route, and the start
 * and hide buttons report a route or clear the selection. Choices go to the context as
 * ViewTextCallback strings of route ids, and the affected rows are then redrawn.
 */
package app.guide.ui;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;
import com.cyrotia.mtg.model.mobile.Route;
import logging.Logger2;

import java.util.List;

public class RouteListMapAdapter extends RecyclerView.Adapter {

    public List<Route> routes;
    /**
     * -1 means no row is expanded. Only ItemSelectListener changes it.
     */
    public int expandedPosition = -1;
    /**
     * Records the position of the last expanded row bound.
     */
    public int selectedPosition;

    public RouteListMapAdapter(List<Route> routes) {
        this.routes = routes;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.route_map_list_item_layout, parent, false);
        return new RouteViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        RouteViewHolder routeViewHolder = (RouteViewHolder) holder;
        final Route route = routes.get(position);

        if(route.getSummary() != null) {
            // The summary is HTML. A null summary clears the text so a recycled row keeps nothing
            // old.
            Spanned toShowHtml = Html.fromHtml(route.getSummary());
            routeViewHolder.descriptionView.setText(toShowHtml);
        } else {
            routeViewHolder.descriptionView.setText(null);
        }
        String toSearch = null;
        String photoId = null;
        // The "free_walk" route uses its first photo name directly. Other routes map the photo
        // name to a full URL below.
        if(route.getId().equals("free_walk")) {
            toSearch = route.getPhoto()[0];
        }else{
            AppDataContainer appDataContainer = AppData.getInstance().getContainer();

            if (appDataContainer != null) {
                try {
                    final String photo = route.getPhoto() != null ? route.getPhoto()[0] : null;
                    if (photo != null) {
                        // Every "mobile" and "thumb" becomes "tablet", so "a-mobile.jpg" becomes
                        // "a-tablet.jpg", which is the key looked up in the media maps.
                        final String s = photo.replace("mobile","tablet").replace("thumb","tablet");
                        if (appDataContainer.hotelMediaUrls != null &&
                                appDataContainer.hotelMediaUrls.containsKey(s)
                        ) {
                            // The hotel map is checked before the city map, and the result is that
                            // map's base plus the key. If neither map has the key, toSearch stays
                            // null and the images are cleared.
                            toSearch = appDataContainer.hotelMediaUrls.get(s) + s;
                        }else if (appDataContainer.cityMediaUrls != null &&
                                appDataContainer.cityMediaUrls.containsKey(s)
                        ) {
                            toSearch = appDataContainer.cityMediaUrls.get(s) + s;
                        }
                    }
                } catch (Exception e) {
                    // A failure is only logged. toSearch keeps its value from before, so the
                    // images are cleared below.
                    Logger2.error("HotelInfoRouteListMapAdapter", "Exception!!!", e);
                }
            }
        }
        if(toSearch != null) {
            photoId = toSearch;
            routeViewHolder.routeBackground.setImageDrawable(AppData.getInstance().getImageByName(photoId, routeViewHolder.routeBackground));
            routeViewHolder.routeImage.setImageDrawable(AppData.getInstance().getImageByName(photoId, routeViewHolder.routeImage));
        } else {
            // Clearing the images stops a recycled row from showing another route's photo.
            routeViewHolder.routeBackground.setImageDrawable(null);
            routeViewHolder.routeImage.setImageDrawable(null);
        }

        final boolean isExpanded = position == expandedPosition;
        if(route.getName() != null) {
            Spanned toShowHtml = Html.fromHtml(route.getName());
            if (!isExpanded) {
                // A collapsed title shows one line, and an expanded one shows all lines.
                routeViewHolder.titleView.setMaxLines(1);
            } else {
                routeViewHolder.titleView.setMaxLines(Integer.MAX_VALUE);
            }
            routeViewHolder.titleView.setText(toShowHtml);
        }

        // The selected id is 1-based, so id 3 marks position 2. Id 0 maps to position -1 and marks
        // no row.
        final boolean isSelected = position == AppData.getInstance().getSelectedRouteId() - 1;

        // Expanded rows show the large image, description, buttons, second map icon and close
        // icon. Collapsed rows show the background and the first map icon.
        routeViewHolder.routeBackground.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
        routeViewHolder.routeImage.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        routeViewHolder.descriptionView.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        routeViewHolder.buttonsLayout.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        routeViewHolder.mapIcon1.setVisibility(isExpanded ? View.GONE : View.VISIBLE);
        routeViewHolder.mapIcon2.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        routeViewHolder.closeIcon.setVisibility(isExpanded ? View.VISIBLE : View.GONE);
        routeViewHolder.itemView.setActivated(isExpanded);
        if(isExpanded){
            selectedPosition = position;
            routeViewHolder.rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }else{
            // Collapsed rows get a fixed height from dimens. Expanded rows wrap their content.
            routeViewHolder.rootView.getLayoutParams().height = (int) routeViewHolder.rootView.getResources().getDimension(R.dimen.route_item_height);
        }

        // The show button is hidden in every state.
        routeViewHolder.showButton.setVisibility(View.GONE);

        //Selected route does not have map icon
        routeViewHolder.mapIcon1.setVisibility(isSelected ? View.INVISIBLE : View.VISIBLE);
        // This replaces the expansion-based visibility set above. For a route that isn't selected,
        // both icons end up visible. For the selected one, the first icon keeps its space but is
        // hidden, and the second is removed.
        routeViewHolder.mapIcon2.setVisibility(isSelected ? View.GONE : View.VISIBLE);
        routeViewHolder.mapIcon1.setImageResource(R.drawable.ic_show_on_map_wrapper);
        routeViewHolder.mapIcon2.setImageResource(R.drawable.ic_show_on_map_wrapper);

        // New listeners are made on each bind so their captured position and flags match what the
        // row shows now.
        routeViewHolder.mapIcon1.setOnClickListener(new ItemClickListener2(routeViewHolder, isSelected, position));
        routeViewHolder.mapIcon2.setOnClickListener(new ItemActionListener(routeViewHolder, isSelected, position));
        routeViewHolder.itemView.setOnClickListener(new ItemSelectListener(routeViewHolder, isExpanded, position));

        routeViewHolder.startButton.setOnClickListener(new NumberedClickListener(routeViewHolder, position));

        routeViewHolder.hideButton.setOnClickListener(new HolderClickListener(routeViewHolder));
    }

    @Override
    public int getItemCount() {
        return routes.size();
    }

    /**
     * The adapter field lets the listeners below reach the adapter through a holder.
     */
    public class RouteViewHolder extends RecyclerView.ViewHolder {

        public final RouteListMapAdapter adapter = RouteListMapAdapter.this;
        public View rootView;
        public TextView titleView;
        public TextView descriptionView;
        public ImageView routeImage;
        public ImageView routeBackground;
        public LinearLayout buttonsLayout;
        public Button startButton;
        public Button showButton;
        public Button hideButton;
        public ImageView mapIcon1;
        public ImageView mapIcon2;
        public ImageView closeIcon;

        public RouteViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            titleView = itemView.findViewById(R.id.routeTitleText);
            descriptionView = itemView.findViewById(R.id.routeDescriptionText);
            routeImage = itemView.findViewById(R.id.routeImage);
            buttonsLayout = itemView.findViewById(R.id.routeButtonsLayout);
            startButton = itemView.findViewById(R.id.startButton);
            routeBackground = itemView.findViewById(R.id.routeBackground);
            showButton = itemView.findViewById(R.id.showButton);
            hideButton = itemView.findViewById(R.id.hideButton);
            mapIcon1 = itemView.findViewById(R.id.mapIcon1);
            mapIcon2 = itemView.findViewById(R.id.mapIcon2);
            closeIcon = itemView.findViewById(R.id.closeIcon);
        }

        public void onClearSelectionClick(View view) {
            Context context = view.getContext();
            //just empty id on clear selection
            int routeId = 0;
            // The id is stored before the callback runs, so the callback already sees no
            // selection. All rows are then redrawn.
            AppData.getInstance().setSelectedRouteId(routeId);
            ((ViewTextCallback) context).onValueChosen(view, String.valueOf(routeId));
            RouteListMapAdapter.this.notifyDataSetChanged();
        }

        /**
         * Reports position + 1 as the route id without changing the stored selection. Rows are
         * redrawn before the callback runs.
         */
        public void onRouteStartClick(View view, int position) {
            Context context = view.getContext();
            RouteListMapAdapter.this.notifyDataSetChanged();
            ((ViewTextCallback) context).onValueChosen(view, "" + (position + 1));
        }
    }

    /**
     * Start button listener: passes the bound position to onRouteStartClick.
     */
    public class NumberedClickListener implements View.OnClickListener {
        private RouteViewHolder holder;
        private int position;

        NumberedClickListener(RouteViewHolder holder, int position) {
            this.holder = holder;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            holder.onRouteStartClick(view, position);
        }
    }

    /**
     * Hide button listener: clears the route selection through the holder.
     */
    public class HolderClickListener implements View.OnClickListener {
        private RouteViewHolder holder;

        HolderClickListener(RouteViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View view) {
            holder.onClearSelectionClick(view);
        }
    }

    /**
     * First map icon listener: reports route id position + 1 only when the context implements
     * ViewTextCallback. It leaves AppData's selection unchanged and then redraws every row.
     */
    public class ItemClickListener2 implements View.OnClickListener {
        private RouteViewHolder holder;
        private boolean isSelected;
        private int position;

        ItemClickListener2(RouteViewHolder holder, boolean isSelected, int position) {
            this.holder = holder;
            this.isSelected = isSelected;
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            int routeId = position + 1;
            Context context = view.getContext();
            if (context instanceof ViewTextCallback) {
                ((ViewTextCallback) context).onValueChosen(view, String.valueOf(routeId));
            }
            RouteListMapAdapter.this.notifyDataSetChanged();

        }
    }

    /**
     * Row tap listener. isExpanded is the row's state when it was bound, which decides whether the
     * tap collapses or expands.
     */
    public class ItemSelectListener implements View.OnClickListener {
        private RouteViewHolder holder;
        private boolean isExpanded;
        private int position;

        ItemSelectListener(RouteViewHolder holder, boolean isExpanded, int position) {
            this.holder = holder;
            this.isExpanded = isExpanded;
            this.position = position;
        }


        @Override
        public void onClick(View view) {

            // Collapsing resets expandedPosition to -1. Expanding first redraws the row that was
            // open: if row 2 is open and row 5 is tapped, expandedPosition becomes 5 and rows 2
            // and 5 are redrawn.
            if(isExpanded) {
                int temp = expandedPosition;
                expandedPosition = -1;
                if (temp > -1)
                    notifyItemChanged(temp);
            }else{
                int temp = expandedPosition;
                expandedPosition = position;
                if (temp > -1)
                    notifyItemChanged(temp);

            }
            // The tapped row is always redrawn so it shows its new state.
            notifyItemChanged(position);
        }
    }

    /**
     * Second map icon listener: toggles this route's selection in AppData and reports the new id.
     */
    public class ItemActionListener implements View.OnClickListener {
        private RouteViewHolder holder;
        private boolean isSelected;
        private int position;

        ItemActionListener(RouteViewHolder holder, boolean isSelected, int position) {
            this.holder = holder;
            this.isSelected = isSelected;
            this.position = position;
        }

            @Override
            public void onClick(View view) {
                // Tapping the selected route clears the selection to 0. Tapping any other route
                // selects it by its 1-based id. This row and the previously selected row are redrawn.
                int previous = AppData.getInstance().getSelectedRouteId();
                int selected = isSelected ? 0 : position + 1;
                AppData.getInstance().setSelectedRouteId(selected);
                Context context = view.getContext();
                if (context instanceof ViewTextCallback) {
                    ((ViewTextCallback) context).onValueChosen(view, String.valueOf(selected));
                }
                // The previous row is redrawn only if it is a real, different row. An id of 0
                // means none, the same row is redrawn anyway, and an id beyond the list has no
                // row.
                if (previous > 0 && previous - 1 != position && previous - 1 < getItemCount())
                    notifyItemChanged(previous - 1);
                notifyItemChanged(position);
            }
    }
}
