/*
 * A map for picking a destination by tapping country or city markers. The constructor loads the
 * vtm-jni native library, inflates the map layout and registers mapListener and this view with the
 * VtmMapViewAdapter. It also sets a fixed start center at zoom 6 without location tracking.
 * addCountryMarker and addCityMarker render a label layout into a bitmap marker and record it
 * under its country or city. A tap on a marker is mapped back through those tables to the country
 * or city listener, and the clear and refresh methods use the same tables, which must stay in step
 * with the markers on the map.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.graphics.PointF;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.data.map.MapViewListener;
import com.cyrotia.audioguide.data.map.Marker;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.components.VtmMapView;
import com.cyrotia.audioguide.ui.components.VtmMapViewAdapter;
import com.cyrotia.audioguide.ui.components.MapControl;
import com.cyrotia.mtg.model.mobile.LatLng;


import app.transport.CitySelectedListener;
import app.transport.CountryInfo;
import app.transport.CountrySelectedListener;
import java.util.concurrent.ConcurrentHashMap;

import org.oscim.core.MapPosition;

public class ChooseDestinationMapView extends LinearLayout {

    public HotelInfoStartPageActivity activity;

    public MapControl mapView;

    /**
     * Each key maps to the one marker shown for it: add replaces it, clear empties the table, and
     * taps search the values.
     */
    public ConcurrentHashMap<City, Marker> cityMarkers = new ConcurrentHashMap<>();
    public ConcurrentHashMap<CountryInfo, Marker> countryMarkers = new ConcurrentHashMap<>();

    public int zoom = 6;

    public CountrySelectedListener countryListener;
    public CitySelectedListener cityListener;

    public MapViewListener mapListener = new MapViewListener() {

        @Override
        public void onTapMarker(MapControl mapControl, Marker marker) {
            // ConcurrentHashMap.contains checks values, not keys. City markers are matched first,
            // so country markers are checked only when the tap is not on a city marker or no city
            // listener is set.
            if (cityListener != null && cityMarkers.contains(marker)) {
                // Linear scan for the key whose marker equals the tapped one; only the first match
                // is reported.
                for (City city : cityMarkers.keySet()) {
                    if (cityMarkers.get(city).equals(marker)) {
                        cityListener.onCitySelected(city);
                        return;
                    }
                }
            } else if (countryListener != null && countryMarkers.contains(marker)) {

                for (CountryInfo country : countryMarkers.keySet()) {
                    if (countryMarkers.get(country).equals(marker)) {
                        countryListener.onCountrySelected(country);
                        return;
                    }
                }
            }
        }

        @Override
        public void onTapMap(MapControl map, LatLng at) {

        }

        @Override
        public void onLongPressMap(MapControl map, LatLng at) {

        }

        @Override
        public void onLongPressMarker(MapControl map, Marker marker) {

        }

        @Override
        public void onShowMarker(MapControl map, Marker marker) {

        }

        @Override
        public void onHidemarker(MapControl map, Marker marker) {

        }

        @Override
        public void onMapRotate(MapControl mapControl, float delta) {

        }

        @Override
        public void onMapMove(MapControl mapControl) {
        }


    };

    public ChooseDestinationMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Loaded before the layout, and so before the map view inside it, is inflated.
        System.loadLibrary("vtm-jni");
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.choose_destination_map_view_layout, this);
        // In the layout editor the map is not looked up or configured, so mapView stays null.
        if (isInEditMode())
            return;

        mapView = (MapControl) findViewById(R.id.mapView);
        mapView.setMapViewListener(mapListener);
        ((VtmMapViewAdapter) mapView).setChooseDestinationMapView(this);

        mapView.setUserLocationTrackingMode(TrackingMode.NONE);

        mapView.setMapCenter(new LatLng(47.05632400512695, 8.31980991363525));
        mapView.setZoom(6);


        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
    }

    public void addCityMarker(City city) {
        // Any earlier marker for an equal city is removed first, so each city shows at most one
        // marker.
        if (cityMarkers.containsKey(city)) {
            if (cityMarkers.containsKey(city)) {
                mapView.removeMarker(cityMarkers.get(city));
                mapView.invalidate();
                cityMarkers.remove(city);
            }
        }

        // The city label takes no city argument, so every city marker gets the same image.
        Drawable ic_l = createCityLabel();

        Marker m = new Marker(city.getLocation());
        m.setAnchor(new PointF(0.0F, 0.0F));

        m.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
        m.setMarker(ic_l);

        cityMarkers.put(city, m);

        mapView.addMarker(m);
        mapView.invalidate();
    }

    public void addCountryMarker(CountryInfo country) {

        // Same replace-then-add rule as for cities, keyed by country.
        if (countryMarkers.containsKey(country)) {
            if (countryMarkers.containsKey(country)) {
                mapView.removeMarker(countryMarkers.get(country));
                mapView.invalidate();
                countryMarkers.remove(country);
            }
        }

        Drawable ic_l = createCountryLabel(country);

        Marker m = new Marker(country.center);
        m.setAnchor(new PointF(0.0F, 0.0F));

        m.setHotspot(Marker.HotspotPlace.BOTTOM_CENTER);
        m.setMarker(ic_l);

        countryMarkers.put(country, m);

        mapView.addMarker(m);
        mapView.invalidate();
    }

    public final Drawable createCityLabel() {
        LayoutInflater inflater = (LayoutInflater) AGApplication.appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Inflated without a parent and measured with UNSPECIFIED specs, so it takes its natural
        // size before being laid out.
        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.map_city_label_layout_2, null);
        rl.setDrawingCacheEnabled(true);
        rl.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rl.layout(0, 0, rl.getMeasuredWidth(), rl.getMeasuredHeight());
        rl.buildDrawingCache(true);
        // Copied before the cache is turned off, since turning it off discards the cached bitmap.
        Bitmap b = Bitmap.createBitmap(rl.getDrawingCache());
        rl.setDrawingCacheEnabled(false); // clear drawing cache

        return new BitmapDrawable(getResources(), b);

    }

    public final Drawable createCountryLabel(CountryInfo countryInfo) {
        LayoutInflater inflater = (LayoutInflater) AGApplication.appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.map_country_label_layout_2, null);
        TextView citiesNbrTV = (TextView) rl.findViewById(R.id.citiesNbrTV);
        try {
            // Shows the number of aliases; if that fails, for example when aliases is null, the
            // layout's default text stays.
            citiesNbrTV.setText("" + countryInfo.aliases.size());
        } catch (Exception ex) {

        }
        ImageView flag = (ImageView) rl.findViewById(R.id.flagImg);
        // The flag file name is the country code, and a null image keeps the layout's flag.
        String flagImageName = "images/countries/" + countryInfo.code + ".png";
        Drawable d = AppData.getInstance().getBackgroundImageByName(flagImageName, null, flag, true, true, false, ChooseDestinationMapView.this, null,countryInfo);
        if (d != null) {
            flag.setImageDrawable(d);
        }

        rl.setDrawingCacheEnabled(true);
        rl.measure(
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        rl.layout(0, 0, rl.getMeasuredWidth(), rl.getMeasuredHeight());
        rl.buildDrawingCache(true);
        Bitmap b = Bitmap.createBitmap(rl.getDrawingCache());
        rl.setDrawingCacheEnabled(false); // clear drawing cache

        return new BitmapDrawable(getResources(), b);

    }

    public HotelInfoStartPageActivity getActivity() {
        return activity;
    }

    public void setActivity(HotelInfoStartPageActivity activity) {
        this.activity = activity;
    }

    /**
     * Removes each marker from the map, then empties the table; the map is not invalidated here.
     */
    public void clearCityMarkers() {
        for (City ci : cityMarkers.keySet()) {
            if (cityMarkers.containsKey(ci)) {
                mapView.removeMarker(cityMarkers.get(ci));
            } else {
                continue;
            }
        }
        cityMarkers.clear();
    }

    public void clearCountryMarkers() {

        for (CountryInfo ci : countryMarkers.keySet()) {
            if (countryMarkers.containsKey(ci)) {
                mapView.removeMarker(countryMarkers.get(ci));
            } else {
                continue;
            }
        }
        countryMarkers.clear();

    }

    public void setPause(boolean p) {
        // Forwards the pause flag to the underlying map.
        mapView.getMap().pause(p);
    }

    public void refreshCityMarker(City city) {
        // Only cities already marked are redrawn; unknown ones are ignored.
        if (!cityMarkers.containsKey(city)) return;
        mapView.setMarkerIcon(cityMarkers.get(city), createCityLabel());
        mapView.invalidate();
    }

    public void refreshCountryMarker(CountryInfo country) {
        if (!countryMarkers.containsKey(country)) return;
        // The label is rebuilt, so a changed alias count or flag shows up on the existing marker.
        mapView.setMarkerIcon(countryMarkers.get(country), createCountryLabel(country));
        mapView.invalidate();
    }

    public int getZoom() {
        // Without a map the starting zoom 6 is returned; otherwise the zoom is truncated, so 6.8
        // gives 6.
        if (mapView == null) return 6;
        return (int) mapView.getZoomLevel();
    }

    public void moveMapTo(LatLng target, boolean animate) {
        // With animate and a VTM map, only the latitude and longitude of the current map position
        // change, so zoom, bearing and tilt stay as they are. Otherwise the center is set through
        // MapControl.
        if (animate && mapView instanceof VtmMapViewAdapter) {
            VtmMapView vtmMapView = (VtmMapViewAdapter) mapView;
            LatLng latLng = new LatLng(target.getLat(), target.getLng());
            MapPosition position = vtmMapView.map.getMapPosition();
            position.setPosition(latLng.getLat(), latLng.getLng());
            vtmMapView.map.setMapPosition(position);
        } else {
            mapView.setMapCenter(new LatLng(target.getLat(), target.getLng()));
        }
    }

    /**
     * Replaces any earlier listener; null turns off city taps.
     */
    public void setCitySelectedEventListener(CitySelectedListener listener) {
        this.cityListener = listener;
    }

    public void setCountrySelectedEventListener(CountrySelectedListener listener) {
        this.countryListener = listener;
    }
}
