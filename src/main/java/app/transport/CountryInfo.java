/*
 * Extends Country with a country's cities, active state, map center, code, sort order, boundary
 * points and alias names, and keeps the name in its own field.
 */
package app.transport;

import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.mtg.model.mobile.Country;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.util.List;
import java.util.Set;

/**
 * Data class which represents a country.
 */
public class CountryInfo extends Country {

    public List<City> cities = null;

    public boolean active = false;

    public LatLng center;

    public String code;

    public int sortOrder = 0;

    public Set<LatLng> bounds;

    public Set<String> aliases;

    public String countryName;

    /**
     * Both name accessors use countryName, so the value given to setName is exactly what getName
     * returns.
     */
    @Override
    public String getName() {
        return this.countryName;
    }

    @Override
    public void setName(String name) {
        this.countryName = name;
    }
}
