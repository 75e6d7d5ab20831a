package app.transport;

/**
 * Told which country marker was tapped on the destination map.
 */
public interface CountrySelectedListener {
    void onCountrySelected(CountryInfo country);
}
