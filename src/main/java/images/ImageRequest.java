/*
 * Holds the parameters of one image download: the address to fetch and the views, texts and cache
 * that receive the result. The constructors chain, so each longer form adds its fields on top of a
 * simpler one. The endpoint forms set endpoint and path, while the URL forms leave path empty so
 * that getUrl returns fallbackUrl. All fields are public and mutable, and this class only builds
 * the address; it does no fetching.
 */
package images;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView;

import java.util.Map;

import app.transport.CountryInfo;

/**
 * One image to fetch from the media server (endpoint + "/" + path, or a whole fallbackUrl) and
 * the views ImageDownloader / ImageDownloadTask show it in.
 */
public class ImageRequest {
    public String endpoint;
    /**
     * An empty path is what getUrl reads as "use fallbackUrl"; a null path passed to a constructor
     * makes getUrl throw.
     */
    public String path = "";
    public String fallbackUrl;

    public ImageView imageView;
    public ImageSwitcher fallbackImageView;
    public LinearLayout layout;
    public boolean forceImageView;
    /**
     * Only the four-argument ImageView constructor sets this cache.
     */
    public Map<String, Drawable> imageCache;

    public TextView textView;
    public String text;
    public float textSize;
    public View progressView;

    public boolean useStreamCopy;
    public boolean retryWithHttp;
    public ChooseDestinationMapView mapView;
    public City city;
    public CountryInfo country;

    public ImageRequest(String endpoint, ImageView imageView, String path) {
        this.endpoint = endpoint;
        this.imageView = imageView;
        this.path = path;
    }

    public ImageRequest(String endpoint, ImageView imageView, String path, Map<String, Drawable> imageCache) {
        this(endpoint, imageView, path);
        this.imageCache = imageCache;
    }

    /** A whole URL; the drawable goes to the view's background unless forceImageView. */
    public ImageRequest(String fallbackUrl, ImageView imageView) {
        this.fallbackUrl = fallbackUrl;
        this.imageView = imageView;
    }

    public ImageRequest(String fallbackUrl, ImageView imageView, boolean forceImageView) {
        this(fallbackUrl, imageView);
        this.forceImageView = forceImageView;
    }

    /**
     * In the ImageSwitcher forms, imageView stays null.
     */
    public ImageRequest(String endpoint, ImageSwitcher fallbackImageView, String path) {
        this.endpoint = endpoint;
        this.fallbackImageView = fallbackImageView;
        this.path = path;
    }

    /**
     * Adds a text, its size and a progress view alongside the switcher.
     */
    public ImageRequest(String endpoint, ImageSwitcher fallbackImageView, String path, String text, TextView textView, View progressView, float textSize) {
        this(endpoint, fallbackImageView, path);
        this.text = text;
        this.textView = textView;
        this.progressView = progressView;
        this.textSize = textSize;
    }

    /**
     * The layout and the two flags are only stored here; this class does not read them.
     */
    public ImageRequest(String endpoint, LinearLayout layout, ImageView imageView, String path, boolean useStreamCopy, boolean retryWithHttp) {
        this(endpoint, imageView, path);
        this.layout = layout;
        this.useStreamCopy = useStreamCopy;
        this.retryWithHttp = retryWithHttp;
    }

    /**
     * Adds a map view, city and country on top of the layout form.
     */
    public ImageRequest(String endpoint, LinearLayout layout, ImageView imageView, String path, boolean useStreamCopy, boolean retryWithHttp,
                        ChooseDestinationMapView mapView, City city, CountryInfo country) {
        this(endpoint, layout, imageView, path, useStreamCopy, retryWithHttp);
        this.mapView = mapView;
        this.city = city;
        this.country = country;
    }

    public String getUrl() {
        // Endpoint "E" and path "img.png" give "E/img.png"; an empty path returns fallbackUrl
        // instead.
        return path.isEmpty() ? fallbackUrl : endpoint + "/" + path;
    }
}
