package app.transport;

import com.cyrotia.audioguide.data.places.City;

/**
 * Told which city marker was tapped on the destination map.
 */
public interface CitySelectedListener {
    void onCitySelected(City city);
}
