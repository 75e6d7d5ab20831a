/*
 * Fills grid cells that each show up to two routes side by side from a RouteDouble: a title, a
 * cleaned description, duration and length for RouteInfo entries, and an image. The second half,
 * including its card view, is hidden when getRoute2 returns null. Cells are inflated once and then
 * reused through a view holder, and destination colors from the node matching the stored
 * destination id are applied only at inflation. Images come from AppData; when a route has none,
 * an image is looked up by the name from getImageName. Clicks on either half go to the parent
 * GridView as an item click for the cell's position, so both halves report the same position.
 */
package app.slideshow;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.guide.DrawablePair;
import app.guide.RouteInfo;
import app.guide.RouteItem;
import app.prefs.AppPreferences;
import app.ui.handlers.DestinationLogos;
import app.media.GeneralUtils;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.model.RouteDouble;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.mtg.model.hotel.Node;

import app.text.HtmlCleaner;

import java.util.List;

public class RouteDoubleGridAdapter extends ArrayAdapter {

    /**
     * Holds the views of both halves of a cell; the fields whose names start with second belong to
     * the route from getRoute2.
     */
    public static class RouteDoubleViewHolder {
        public TextView title;
        public TextView description;
        public TextView duration;
        public TextView length;
        public TextView secondTitle;
        public TextView secondDescription;
        public TextView secondDuration;
        public TextView secondLength;
        public ImageView image;
        public ImageView secondImage;
        public LinearLayout container;
        public LinearLayout secondContainer;
        public View cardView;
    }

    public Activity activity;
    public List<RouteDouble> routes;
    /**
     * Column count from the constructor; any nonzero value sets the duration and length text of
     * both halves to size 15.
     */
    public int columns;

    public RouteDoubleGridAdapter(Activity context, List<RouteDouble> list, float mosaicImageSize,  int columnCount, float scale) {
        // getView inflates route_grid_item_mosaic2_edges itself and does not use the layout passed
        // here.
        super(context, R.layout.route_grid_item2, R.id.title, list);
        activity = context;
        routes = list;
        columns = columnCount;
    }

    /**
     * Picks the fallback image name: the stored destination image when there is no destination or
     * no logo list, otherwise the first logo, or null for an empty logo array. In a nonempty name
     * every "mobile" becomes "tablet", so "x_mobile.png" turns into "x_tablet.png"; a null or
     * empty name is returned unchanged.
     */
    public final String getImageName(){
        String imageName = null;
        if (AppData.getInstance().getDestination() == null || DestinationLogos.getLogo2() == null){
            imageName = AppPreferences.instance.getDestinationImage();
        }else{
            String[] logos = DestinationLogos.getLogo2();
            // An empty array leaves imageName null, which the final step passes through unchanged.
            if (logos != null && logos.length > 0){
                imageName = logos[0];
            }
        }
        imageName = imageName != null && !imageName.isEmpty() ? imageName.replace("mobile", "tablet"): imageName;

        return imageName;
    }

    @Override
    public Object getItem(int position) {
        return routes.get(position);
    }

    @Override
    public View getView(final int position, View view, final ViewGroup parent) {
        // A null view means no recycled cell is available, so the layout for both halves is
        // inflated and all of its views are cached in a new holder.
        if(view == null) {
            LayoutInflater inflater = activity.getLayoutInflater();
            view = inflater.inflate(R.layout.route_grid_item_mosaic2_edges, parent, false);
            RouteDoubleViewHolder viewHolder = new RouteDoubleViewHolder();
            LinearLayout routeGridItem = (LinearLayout) view.findViewById(R.id.routeGridItemDouble);
            viewHolder.title = (TextView) view.findViewById(R.id.routeTitle);
            viewHolder.image = (ImageView) view.findViewById(R.id.routeImage);
            viewHolder.description = (TextView) view.findViewById(R.id.description);
            // Made non-focusable so the description text does not take focus from the grid item.
            viewHolder.description.setFocusable(false);
            viewHolder.duration = (TextView) view.findViewById(R.id.duration);
            viewHolder.length = (TextView) view.findViewById(R.id.length);
            viewHolder.container = (LinearLayout) view.findViewById(R.id.routeGridItem);

            viewHolder.cardView = view.findViewById(R.id.card_view_outerS);
            viewHolder.secondTitle = (TextView) view.findViewById(R.id.routeTitleS);
            viewHolder.secondImage = (ImageView) view.findViewById(R.id.routeImageS);
            viewHolder.secondDescription = (TextView) view.findViewById(R.id.descriptionS);
            viewHolder.secondDescription.setFocusable(false);
            viewHolder.secondDuration = (TextView) view.findViewById(R.id.durationS);
            viewHolder.secondLength = (TextView) view.findViewById(R.id.lengthS);
            viewHolder.secondContainer = (LinearLayout) view.findViewById(R.id.routeGridItemS);

            // Destination colors are read only when a cell is inflated, so recycled cells keep the
            // colors they were created with. Without a matching node the layout's own colors stay;
            // Color.parseColor throws if a node color string is not a valid color.
            Node destNode = AppData.getInstance().getNodeById( AppPreferences.instance.getDestinationIdOrEmpty());
            if ( destNode != null )
            {
                viewHolder.container.setBackgroundColor(Color.parseColor(destNode.getGalleryGradientBGColor()));
                viewHolder.secondContainer.setBackgroundColor(Color.parseColor(destNode.getGalleryGradientBGColor()));
                viewHolder.title.setTextColor(Color.parseColor(destNode.getGalleryFontColor()));
                viewHolder.description.setTextColor(Color.parseColor(destNode.getGalleryFontColor()));
                viewHolder.duration.setTextColor(Color.parseColor(destNode.getGalleryFontColor()));
                viewHolder.length.setTextColor(Color.parseColor(destNode.getGalleryFontColor()));
                viewHolder.secondTitle.setTextColor(Color.parseColor(destNode.getGalleryFontColor()));
                viewHolder.secondDescription.setTextColor(Color.parseColor(destNode.getGalleryFontColor()));
                viewHolder.secondDuration.setTextColor(Color.parseColor(destNode.getGalleryFontColor()));
                viewHolder.secondLength.setTextColor(Color.parseColor(destNode.getGalleryFontColor()));
            }
            view.setTag(viewHolder);
        }
        RouteDoubleViewHolder holder = (RouteDoubleViewHolder) view.getTag();
        RouteDouble routeDouble = routes.get(position);

        // getRoute1 must not be null, because its name is read without a check.
        holder.title.setText(routeDouble.getRoute1().name);
        holder.title.setTextSize(22);

        // The second half's visibility is set in both branches, so a recycled cell that showed two
        // routes hides its second half when this pair has only one.
        if (routeDouble.getRoute2() != null) {
            holder.secondTitle.setText(routeDouble.getRoute2().name);
            holder.secondTitle.setTextSize(22);
            holder.secondTitle.setVisibility(View.VISIBLE);
            holder.secondContainer.setVisibility(View.VISIBLE);
            holder.cardView.setVisibility(View.VISIBLE);
        } else {
            holder.secondTitle.setVisibility(View.GONE);
            holder.secondContainer.setVisibility(View.GONE);
            holder.cardView.setVisibility(View.GONE);
        }

        // A missing or empty board text falls back to the no-summary string; any other text is
        // passed through HtmlCleaner before display.
        String descr = routeDouble.getRoute1().board;
        if (descr == null || descr.isEmpty()) {
            descr = activity.getString(R.string.route_has_no_summary);
        } else{
            descr = HtmlCleaner.clean(descr);
        }
        holder.description.setText(descr);

        if (routeDouble.getRoute2() != null) {
            String descr2 = routeDouble.getRoute2().board;
            if (descr2 == null || descr2.isEmpty()) {
                descr2 = activity.getString(R.string.route_has_no_summary);
            } else{
                descr2 = HtmlCleaner.clean(descr2);
            }
            holder.secondDescription.setText(descr2);
            holder.secondDescription.setVisibility(View.VISIBLE);
        } else {
            holder.secondDescription.setVisibility(View.GONE);
        }

        // Only RouteInfo entries show duration and length. A zero getDuration2 or getDistance2
        // leaves that field blank but still visible, and the distance is formatted for the current
        // locale.
        if (routeDouble.getRoute1() instanceof RouteInfo) {
            RouteItem r = routeDouble.getRoute1();
            holder.duration.setVisibility(View.VISIBLE);
            holder.length.setVisibility(View.VISIBLE);
            holder.duration.setText((r.getDuration2() == 0) ? "" : r.getDurationText());
            holder.length.setText((r.getDistance2() == 0) ? "" : r.formatDistance(activity.getResources().getConfiguration().locale));
            if (columns != 0) {
                holder.duration.setTextSize(15f);
                holder.length.setTextSize(15f);
            }
        } else {
            // The text is cleared as well as hidden, so a recycled cell carries no values from an
            // earlier route.
            holder.duration.setText("");
            holder.length.setText("");

            holder.duration.setVisibility(View.GONE);
            holder.length.setVisibility(View.GONE);
            if (columns != 0) {
                holder.duration.setTextSize(15f);
                holder.length.setTextSize(15f);
            }
        }

        // Same rules as for the first route, applied only when a second route exists.
        if (routeDouble.getRoute2() != null) {
            if (routeDouble.getRoute2() instanceof RouteInfo) {
                RouteItem r = routeDouble.getRoute2();
                holder.secondDuration.setVisibility(View.VISIBLE);
                holder.secondLength.setVisibility(View.VISIBLE);
                holder.secondDuration.setText((r.getDuration2() == 0) ? "" : r.getDurationText());
                holder.secondLength.setText((r.getDistance2() == 0) ? "" : r.formatDistance(activity.getResources().getConfiguration().locale));
                if (columns != 0) {
                    holder.secondDuration.setTextSize(15f);
                    holder.secondLength.setTextSize(15f);
                }
            } else {
                holder.secondDuration.setText("");
                holder.secondLength.setText("");

                holder.secondDuration.setVisibility(View.GONE);
                holder.secondLength.setVisibility(View.GONE);
                if (columns != 0) {
                    holder.secondDuration.setTextSize(15f);
                    holder.secondLength.setTextSize(15f);
                }
            }
        } else {
            // Without a second route its stats are cleared and hidden, and their text size is left
            // unchanged.
            holder.secondDuration.setText("");
            holder.secondLength.setText("");
            holder.secondDuration.setVisibility(View.GONE);
            holder.secondLength.setVisibility(View.GONE);
        }

        // Uses the route's normal image when AppData has one; otherwise an image is looked up by
        // the fallback name from getImageName, given the target ImageView.
        DrawablePair route_img = AppData.getInstance().getImages(routeDouble.getRoute1());
        Drawable searchedImage = (route_img != null)? route_img.normalImage : null;
        if ( searchedImage != null) {
            holder.image.setImageDrawable(searchedImage);
        } else {
            holder.image.setImageDrawable(AppData.getInstance().getImageByName(getImageName(), holder.image));
        }
        holder.image.setVisibility(View.VISIBLE);
        // A new listener is made on every bind so that it captures the current position. The view
        // passed to performItemClick is the clicked half, and the cast throws if the parent is not
        // a GridView.
        View.OnClickListener mosaicClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((GridView) parent).performItemClick(v, position, 0);
            }
        };
        holder.container.setOnClickListener(mosaicClickListener);

        // The second half uses the same image lookup and click forwarding, with the same position
        // as the first half.
        if (routeDouble.getRoute2() != null) {
            route_img = AppData.getInstance().getImages(routeDouble.getRoute2());
            Drawable searchedImage2 = (route_img != null) ? route_img.normalImage : null;
            if ( searchedImage2 != null) {
                holder.secondImage.setImageDrawable(searchedImage2);
            } else {
                holder.secondImage.setImageDrawable(AppData.getInstance().getImageByName(getImageName(), holder.secondImage));
            }
            holder.secondImage.setVisibility(View.VISIBLE);
            View.OnClickListener mosaicClickListener2 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((GridView) parent).performItemClick(v, position, 0);
                }
            };
            holder.secondContainer.setOnClickListener(mosaicClickListener2);
        } else {
            // Only the image visibility is reset here; secondContainer itself was already hidden
            // earlier in this method.
            holder.secondImage.setVisibility(View.GONE);
        }
        return view;
    }
}
