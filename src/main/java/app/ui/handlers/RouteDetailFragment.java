/*
 * Fragment that shows a route's summary, picture and name, plus duration and distance for routing
 * routes, with a start button that opens the route screen. onCreate resolves the route from the
 * item id argument, and onCreateView inflates the layout and wires the button. onViewCreated then
 * fills the views through showRoute. showRoute can also be called later to switch routes; before
 * the view exists it only stores the route, which onViewCreated displays.
 */
package app.ui.handlers;

import android.app.Fragment;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.RouteActivity;
import com.cyrotia.audioguide.ui.activities.RouteDetailActivity;

import app.bus.RouteController;
import app.guide.DrawablePair;
import app.guide.MapItem;
import app.guide.RouteInfo;
import app.text.HtmlCleaner;
import events.MusicEvent;

import java.util.Locale;
import java.util.Map;

public class RouteDetailFragment extends Fragment {

	/**
	 * Argument key whose value is a string holding an integer route id.
	 */
	public static final String ARG_ITEM_ID = "item_id";

	public MapItem route;

	public void showRoute(MapItem route) {
		this.route = route;
		// With no view yet, the route is only stored, and onViewCreated shows it later.
		if (getView() == null) return;

		if (this.route != null) {
			String routeTx = this.route.getBoard();
			// A missing or empty summary is replaced by a placeholder string; otherwise the text
			// is passed through HtmlCleaner.
			if (routeTx == null || routeTx.isEmpty()) {
				routeTx = getString(R.string.route_has_no_summary);
			}
			else {
				routeTx = HtmlCleaner.clean(routeTx);
			}
			TextView t = (TextView) getView().findViewById(R.id.route_detail);
			t.setText(routeTx);
			Drawable picture = null;

			DrawablePair p = AppData.getInstance().getImages(route);
			String n = route.getName();
			if (p != null) {
				picture = p.normalImage;
			}
			// Without a normal image, the image view keeps whatever drawable it had before.
			if (picture != null) {
				ImageView frImage = (ImageView) getView().findViewById(R.id.fr_rou_detail_img);
				frImage.setImageDrawable(picture);
			}
			((TextView) getView().findViewById(R.id.route_name)).setText(route.getName());


			final ImageView btnDuration = (ImageView) getView().findViewById(R.id.btn_route_detail_duration);
			final ImageView btnDistance = (ImageView) getView().findViewById(R.id.btn_route_detail_distance);
			final ImageView btnHeadphones = (ImageView) getView().findViewById(R.id.btn_route_detail_headphones);

			TextView txtDuration = (TextView) getView().findViewById(R.id.route_detail_duration);
			TextView txtDistance = (TextView) getView().findViewById(R.id.route_detail_distance);
			TextView txtHeadphones = (TextView) getView().findViewById(R.id.route_detail_headphones);

			int durationRes, distanceRes;

			// Only RouteInfo routes carry routing data. The headphones row is hidden in both
			// branches.
			if (this.route instanceof RouteInfo) {

				// show routing info;
				RouteInfo ri = (RouteInfo) route;
				txtDuration.setVisibility(View.VISIBLE);
				txtDistance.setVisibility(View.VISIBLE);
				txtHeadphones.setVisibility(View.GONE);

				// A zero duration or distance shows empty text instead of a number. Distance is
				// formatted for the current configuration locale.
				txtDuration.setText(ri.getDuration2() == 0 ? "" : ri.getDurationText());
				Locale currentLocale = getActivity().getResources().getConfiguration().locale;
				txtDistance.setText(ri.getDistance2() == 0 ? "" : ri.formatDistance(currentLocale));

				durationRes = R.drawable.ic_route_duration_black;
				distanceRes = R.drawable.ic_route_distance_black;
			} else {
				// Other map items clear and hide all three text rows and use walk and map icons
				// instead.
				txtDuration.setText("");
				txtDistance.setText("");
				txtHeadphones.setText("");

				txtDuration.setVisibility(View.GONE);
				txtDistance.setVisibility(View.GONE);
				txtHeadphones.setVisibility(View.GONE);

				// show foot route image
				durationRes = R.drawable.ic_free_walk_29px;
				distanceRes = R.drawable.ic_map_29px;
			}
			btnDuration.setImageResource(durationRes);
			btnDistance.setImageResource(distanceRes);
			btnHeadphones.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			if (getArguments().containsKey(ARG_ITEM_ID)) {
				String loadedRouteId = null;
				try {
					// Maps the numeric argument back to a route string id. It scans the id table
					// linearly and takes the first entry whose integer equals the parsed argument;
					// for example, "3" finds the key mapped to 3.
					for (Map.Entry<String, Integer> ss : AppData.getInstance().getRoutesStringIdsToIntegers().entrySet()) {
						if (ss.getValue().equals(Integer.parseInt(getArguments().getString(ARG_ITEM_ID)))) {
							loadedRouteId = ss.getKey();
							break;
						}
					}
					if (loadedRouteId != null) {
						route = AppData.getInstance().getRoute(loadedRouteId);
					}
				}
				catch (Exception ex) {
				}
				if (route == null) {
					// The fallback treats the same number as an index into the route list.
					route = AppData.getInstance().getRoutes().get(Integer.parseInt(getArguments().getString(ARG_ITEM_ID)));
				}
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_route_detail, container, false);

		Button btnStart = (Button)rootView.findViewById(R.id.btn_start);
		btnStart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getActivity(), RouteActivity.class);
				Bundle b = new Bundle();
				// The route screen receives the route's integer id, so route must be set before
				// the button is pressed.
				b.putInt("key_route_id", route.getId());
				intent.putExtras(b);
				RouteDetailFragment.this.startActivity(intent);
				// When hosted by the detail activity, that activity is finished after the route
				// screen starts. Then a music event carrying false is dispatched.
				if (RouteDetailFragment.this.getActivity() instanceof RouteDetailActivity)
                    RouteDetailFragment.this.getActivity().finish();

                RouteController.getInstance().dispatchEvent(new MusicEvent(false));
			}
		});
		return rootView;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Fills the views now that they exist, with the route resolved in onCreate or passed
		// earlier to showRoute.
		showRoute(route);
	}
}
