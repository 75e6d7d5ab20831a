/*
 * Binds MapItem routes to single grid cells that show a title, a cleaned description, duration and
 * length for RouteInfo items, and an image. Cells are inflated once and reused through a view
 * holder, and the colors from the destination node are applied only at inflation. When AppData has
 * no image for a route, a fallback name is chosen from the destination image or the first logo,
 * with "mobile" replaced by "tablet". A click on a cell's container is forwarded to the parent
 * GridView as an item click for that position.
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
import app.guide.MapItem;
import app.guide.RouteInfo;
import app.prefs.AppPreferences;
import app.ui.handlers.DestinationLogos;
import app.media.GeneralUtils;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.mtg.model.hotel.Node;

import app.text.HtmlCleaner;

import java.util.List;

public class RouteGridAdapter extends ArrayAdapter {

	public static class RouteGridViewHolder {
		public TextView title;
		public TextView description;
		public TextView duration;
		public TextView length;
		public ImageView image;
		public LinearLayout container;
	}

	public Activity activity;
	public List<MapItem> routes;
	public int columns;

	public RouteGridAdapter(Activity context, List<MapItem> topMenuRoutes, float mosaicImageSize,  int columnCount, float scale) {
		// No text view id is passed to the superclass, and getView inflates
		// route_grid_item_mosaic_edges instead of this layout.
		super(context, R.layout.route_grid_item_mosaic, topMenuRoutes);
		activity = context;
		routes = topMenuRoutes;
		columns = columnCount;
	}

	@Override
	public Object getItem(int position) {
		return routes.get(position);
	}

	@Override
	public View getView(final int position, View view, final ViewGroup parent) {
		// A null view means no recycled cell is available, so a cell is inflated and its views are
		// cached in a holder stored as the view's tag.
		if(view == null) {
			LayoutInflater inflater = activity.getLayoutInflater();
			view = inflater.inflate(R.layout.route_grid_item_mosaic_edges, parent, false);
			RouteGridViewHolder viewHolder = new RouteGridViewHolder();
			viewHolder.title = (TextView) view.findViewById(R.id.routeTitle);
			viewHolder.image = (ImageView) view.findViewById(R.id.routeImage);
			viewHolder.description = (TextView) view.findViewById(R.id.description);
			viewHolder.description.setFocusable(false);
			viewHolder.duration = (TextView) view.findViewById(R.id.duration);
			viewHolder.length = (TextView) view.findViewById(R.id.length);
			viewHolder.container = (LinearLayout) view.findViewById(R.id.routeGridItem);
			// Colors are read only when a cell is inflated, so recycled cells keep theirs. Without
			// a matching node the layout's colors stay, and Color.parseColor throws on a color
			// string it cannot parse.
			Node destNode = AppData.getInstance().getNodeById( AppPreferences.instance.getDestinationIdOrEmpty());
			if ( destNode != null )
			{
				viewHolder.container.setBackgroundColor(Color.parseColor(destNode.getGalleryGradientBGColor()));
				viewHolder.title.setTextColor(Color.parseColor(destNode.getGalleryFontColor()));
				viewHolder.description.setTextColor(Color.parseColor(destNode.getGalleryFontColor()));
				viewHolder.duration.setTextColor(Color.parseColor(destNode.getGalleryFontColor()));
				viewHolder.length.setTextColor(Color.parseColor(destNode.getGalleryFontColor()));
			}
			view.setTag(viewHolder);
		}
                
		RouteGridViewHolder holder = (RouteGridViewHolder) view.getTag();
		MapItem route = routes.get(position);
	
		holder.title.setText(route.getName());
		holder.title.setTextSize(22);

		String descr = route.getBoard();
		// A missing or empty board text falls back to the no-summary string; any other text is
		// passed through HtmlCleaner.
		if (descr == null || descr.isEmpty()) {
			descr = activity.getString(R.string.route_has_no_summary);
		} else{
			descr = HtmlCleaner.clean(descr);
		}
		holder.description.setText(descr);
                
		// Only RouteInfo items show duration and length; a zero getDuration2 or getDistance2
		// leaves that field blank but visible. Any nonzero column count sets the text size to 15.
		if (route instanceof RouteInfo) {
			RouteInfo r = (RouteInfo) route;
			holder.duration.setVisibility(View.VISIBLE);
			holder.length.setVisibility(View.VISIBLE);
			holder.duration.setText((r.getDuration2() == 0) ? "" : r.getDurationText());
			holder.length.setText((r.getDistance2() == 0) ? "" : r.formatDistance(activity.getResources().getConfiguration().locale));
			if (columns != 0) {
				holder.duration.setTextSize(15f);
				holder.length.setTextSize(15f);
			}
		} else {
                        
			// The text is cleared as well as hidden, so a recycled cell keeps no stale values.
			holder.duration.setText("");
			holder.length.setText("");
                        
			holder.duration.setVisibility(View.GONE);
			holder.length.setVisibility(View.GONE);
                         if (columns != 0) {
				holder.duration.setTextSize(15f);
				holder.length.setTextSize(15f);
			}
		}
		DrawablePair route_img = AppData.getInstance().getImages(route);
		Drawable searchedImage = (route_img != null) ? route_img.normalImage : null;
		if ( searchedImage != null) {
			holder.image.setImageDrawable(searchedImage);
		} else {
			String[] logos;
			// The fallback name is the stored destination image when there is no destination or no
			// logo list, else the first logo, or null for an empty array. Then every "mobile" in a
			// nonempty name becomes "tablet", so "a_mobile" turns into "a_tablet".
			String imageName = AppData.getInstance().getDestination() == null || DestinationLogos.getLogo2() == null ? AppPreferences.instance.getDestinationImage() : (logos = DestinationLogos.getLogo2()) != null && logos.length > 0 ? logos[0] : null;
			imageName = imageName != null && !imageName.isEmpty() ? imageName.replace("mobile", "tablet"): imageName;
			holder.image.setImageDrawable(AppData.getInstance().getImageByName(imageName, holder.image));
		}
		holder.image.setVisibility(View.VISIBLE);

		// A new listener is made on every bind so that it captures this cell's position; the cast
		// throws if the parent is not a GridView.
		View.OnClickListener mosaicClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((GridView) parent).performItemClick(v, position, 0);
			}
		};
		holder.container.setOnClickListener(mosaicClickListener);
                
		return view;
	}
}
