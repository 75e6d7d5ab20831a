/*
 * Binds a list of PoiItem objects to list rows that show a title, a distance label rounded down to
 * tens of meters, striped backgrounds and a delete button. getView inflates a row and its holder
 * only when no recycled row is given, then refills the holder's views for the current position.
 * The delete button finds its POI through an id tag that is reset on every bind. A delete click
 * acts only while listener is set: it plays a sound, adds the id to the excluded ids of the route
 * controller's filter session, and removes the item from the adapter held by the listener's
 * activity.
 */
package app.slideshow;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.bus.PoiFilterRegistry;
import app.bus.RouteController;
import geo.GeoUtils;
import app.guide.PoiItem;
import app.settings.AppState;
import app.speech.NotificationSoundPlayer;
import app.ui.handlers.ActivityHolder;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.List;

public class PoiListAdapter extends ArrayAdapter {
    /**
     * Set from outside the class; while it is null, delete clicks do nothing. It must also be an
     * ActivityHolder, because the click handler casts it to that type.
     */
    public PoiActionListener listener;
    /**
     * The same list that the constructor passes to the ArrayAdapter superclass; getItem and
     * getView index straight into it.
     */
    public List<PoiItem> pois;
    public Activity activity;

    /**
     * Caches one row's child views as the row's tag, so a recycled row is filled without calling
     * findViewById again.
     */
    public static class PoiViewHolder {
        public TextView title;
        public TextView distance;
        public ImageButton deleteButton;
        public RelativeLayout rowBackground;
    }

    public PoiListAdapter(Activity context, List<PoiItem> pois) {
        super(context, R.layout.poi_list_item, R.id.title, pois);
        activity = context;
        this.pois = pois;
    }

    /**
     * Changes visibility only when the wanted state differs from the current one, and hides with
     * GONE so the label takes no space. For example, a view that is already VISIBLE with show true
     * returns at once.
     */
    public final void setViewVisible(View v, boolean show) {
        if (show == (v.getVisibility() == View.VISIBLE)) {
            return;
        }
        v.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public Object getItem(int position) {
        return pois.get(position);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A null view means no recycled row is available, so the layout is inflated and a new
        // holder is built and stored as its tag.
        if(view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.poi_list_item, parent, false);
            PoiViewHolder viewHolder = new PoiViewHolder();
            viewHolder.rowBackground = (RelativeLayout) view.findViewById(R.id.rowBackground);
            viewHolder.distance = (TextView) view.findViewById(R.id.distance);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.deleteButton = (ImageButton) view.findViewById(R.id.poiDelete);
            // Attached once per inflated row, so it cannot capture a position or an item; it reads
            // the POI id from the button's tag, which getView resets on every bind.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String poiId = (String)v.getTag();
                    PoiActionListener l = listener;
                    if (l != null) {
                        // Throws ClassCastException if the listener does not also implement
                        // ActivityHolder.
                        ActivityHolder ah = (ActivityHolder)l;
                        NotificationSoundPlayer.instance.play();
                        PoiFilterRegistry.FilterSession session = RouteController.getInstance().getFilterSession();
                        // Adds the id to excludedIds while holding the session lock and then the
                        // registry lock, in that order.
                        synchronized (session) {
                            synchronized (session.registry) {
                                session.registry.excludedIds.add(poiId);
                            }
                        }
                        PoiItem p = AppData.getInstance().getPoiById(poiId);
                        // getPosition returns -1 when the item is not in the adapter, for example
                        // after an earlier remove, so remove and the refresh run only for an item
                        // that is present.
                        if (ah.activity.poiAdapter.getPosition(p) >= 0) {
                            ah.activity.poiAdapter.remove(p);
                            ah.activity.poiAdapter.notifyDataSetChanged();
                        }
                    }
                }
            });
            view.setTag(viewHolder);
        }

        PoiViewHolder holder = (PoiViewHolder) view.getTag();
        PoiItem poiItem = pois.get(position);
        holder.title.setText(poiItem.getTitle());

        // Reset on every bind so that a recycled row's button deletes the POI it now shows, not
        // the one it was inflated for.
        holder.deleteButton.setTag(poiItem.getId());
        // Even positions get the first blue tone and odd positions the second, giving striped
        // rows: position 4 uses color_blue_transparent, position 5 color_blue_double_transparent.
        int rowBackgroundColor = position % 2 == 0 ?
                activity.getResources().getColor(R.color.color_blue_transparent) :
                    activity.getResources().getColor(R.color.color_blue_double_transparent);
        holder.rowBackground.setBackgroundColor(rowBackgroundColor);

        if(AppState.instance.isLocationEnabled()) {
            LatLng userLocation = AppData.getInstance().getDistanceLocation();

            if (userLocation != null) {
                double distanceFromUser = GeoUtils.distance(poiItem.latLng.getLat(), poiItem.latLng.getLng(), userLocation.getLat(), userLocation.getLng());
                // Truncates to whole tens of meters: 347.8 becomes 34 after the division and cast,
                // then 340.
                int distanceFromUser10 = ((int) (distanceFromUser / 10)) * 10;
                String distanceLabel;
                // Below 20 meters a fixed label replaces the number: 19.9 truncates to 19 and
                // shows "< 20" followed by the unit string, while 20.0 shows "20 " and the unit.
                if (((int) distanceFromUser) < 20) {
                    distanceLabel = "< 20" + activity.getResources().getString(R.string.distance_m);
                    holder.distance.setText(distanceLabel);
                } else {
                    distanceLabel = distanceFromUser10 + " " + activity.getResources().getString(R.string.distance_m);
                    holder.distance.setText(distanceLabel);
                }
                setViewVisible(holder.distance, true);
            } else {
                // Hidden when no distance location is known, so a recycled row does not keep
                // another POI's distance.
                setViewVisible(holder.distance, false);
            }
        } else {
            setViewVisible(holder.distance, false);
        }
        return view;
    }

    public static interface PoiActionListener {
    }
}
