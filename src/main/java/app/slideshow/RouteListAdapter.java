/*
 * Binds MapItem routes to list rows that show a title, a cleaned description and an alternating
 * background. RouteInfo items also show duration and length, with time and distance icons; other
 * items hide those fields and get free-walk and map icons. Rows are inflated once and reused
 * through a view holder stored as the row's tag, and each bind resets every field the holder
 * shows. The row image is the route's pressed image from AppData, and it is cleared when there is
 * none.
 */
package app.slideshow;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.guide.DrawablePair;
import app.guide.MapItem;
import app.guide.RouteInfo;
import app.media.GeneralUtils;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;

import app.text.HtmlCleaner;

import java.util.List;

public class RouteListAdapter extends ArrayAdapter<MapItem> {

    /**
     * Caches one row's child views, so a recycled row is refilled without calling findViewById
     * again.
     */
    public static class RouteListViewHolder {
        public TextView title;
        public TextView description;
        public TextView duration;
        public TextView length;
        public ImageView image;
        public ImageView typeIcon;
        public ImageView actionIcon;
    }

    public Activity activity;
    public List<MapItem> routes;

    public RouteListAdapter(Activity context, List<MapItem> topMenuRoutes) {
        super(context, R.layout.route_list_item, R.id.title, topMenuRoutes);
        activity = context;
        routes = topMenuRoutes;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A null view means no recycled row is available, so the layout is inflated and a new
        // holder is stored as its tag.
        if(view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.route_list_item, parent, false);
            RouteListViewHolder viewHolder = new RouteListViewHolder();
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.image = (ImageView) view.findViewById(R.id.routeImage);
            viewHolder.description = (TextView) view.findViewById(R.id.descr);
            viewHolder.duration = (TextView) view.findViewById(R.id.duration);
            viewHolder.length = (TextView) view.findViewById(R.id.length);
            viewHolder.typeIcon = (ImageView) view.findViewById(R.id.routeListIcon1);
            viewHolder.actionIcon = (ImageView) view.findViewById(R.id.routeListIcon2);
            LinearLayout l = (LinearLayout) view.findViewById(R.id.routeListMain);

            view.setTag(viewHolder);
        }
        RouteListViewHolder holder = (RouteListViewHolder) view.getTag();
        int size = routes.size();
        MapItem route = routes.get(position);

        holder.title.setText(route.getName());

        String descr = route.getBoard();
        // A missing or empty board text falls back to the no-summary string; any other text is
        // passed through HtmlCleaner.
        if (descr == null || descr.isEmpty()) {
            descr = activity.getString(R.string.route_has_no_summary);
        } else{
            descr = HtmlCleaner.clean(descr);
        }
        holder.description.setText(descr);

        // Even positions use route_item_background and odd positions use
        // route_item_odd_background; it is set on every bind because rows are recycled across
        // positions.
        view.setBackgroundDrawable(activity.getResources().getDrawable(position % 2 == 0 ? R.drawable.route_item_background : R.drawable.route_item_odd_background));

        // RouteInfo items show duration and length with the time and distance icons. A zero
        // getDuration2 or getDistance2 leaves that field blank, and the distance is formatted for
        // the current locale.
        if (route instanceof RouteInfo) {
            RouteInfo r = (RouteInfo) route;
            holder.duration.setVisibility(View.VISIBLE);
            holder.length.setVisibility(View.VISIBLE);
            holder.duration.setText((r.getDuration2() == 0) ? "" : r.getDurationText());
            holder.length.setText((r.getDistance2() == 0) ? "" : r.formatDistance(activity.getResources().getConfiguration().locale));
            holder.typeIcon.setImageResource(R.drawable.ic_time_29px);
            holder.actionIcon.setImageResource(R.drawable.ic_distance_29px);
        } else {
            // Other items have their stats cleared and hidden, and the icons switch to free walk
            // and map, so a recycled row shows nothing from an earlier route.
            holder.duration.setText("");
            holder.length.setText("");

            holder.duration.setVisibility(View.GONE);
            holder.length.setVisibility(View.GONE);
            holder.typeIcon.setImageResource(R.drawable.ic_free_walk_29px);
            holder.actionIcon.setImageResource(R.drawable.ic_map_29px);
        }
        String r_name = route.getName();
        DrawablePair route_img = AppData.getInstance().getImages(route);
        Drawable image = null;
        // Takes pressedImage from the pair, where the grid adapters use normalImage. With no pair
        // or no pressed image, the image is set to null so a recycled row does not keep another
        // route's picture.
        if (route_img != null) image = route_img.pressedImage;
        if ( image != null) {
            holder.image.setImageDrawable(image);
        } else {
            holder.image.setImageDrawable(null);
        }

        return view;
    }
}
