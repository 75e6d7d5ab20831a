/*
 * Serves the app's resources from one singleton: strings in a chosen locale, images, video, audio
 * and GPX files, JSON parsed with Gson, composed map-marker bitmaps, and local file paths built
 * from the data and media directories. The constructor links ExternalAccessProvider,
 * AssetsAccessProvider and RemoteUrlAccessProvider in that order with setNext, and most media
 * methods ask that chain for a stream. Many media lookups pass an ImageView. When the stream comes
 * back as an EmptyInputStream, they start an asynchronous load into that view and return a spinner
 * or placeholder at once. Marker drawables and their source bitmaps are cached in AppData, keyed
 * by item, file name or URL.
 */
package com.cyrotia.audioguide.data;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.guide.PoiMarkers;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.internal.Primitives;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.download.Utils;
import com.cyrotia.audioguide.data.favorites.FavoritesHelper;
import com.cyrotia.audioguide.data.places.CitiesContainer;
import com.cyrotia.audioguide.data.places.City;
import com.cyrotia.audioguide.data.providers.AbstractAccessProviderChain;
import com.cyrotia.audioguide.data.providers.AssetsAccessProvider;
import com.cyrotia.audioguide.data.providers.ExternalAccessProvider;
import com.cyrotia.audioguide.data.providers.GalleryAccessProvider;
import com.cyrotia.audioguide.data.providers.RemoteUrlAccessProvider;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.components.hotels.ChooseDestinationMapView;
import com.cyrotia.mtg.model.hotel.Node;

import util.StampUtils;

import app.guide.PoiItem;



import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import app.transport.BooleanHolder;
import app.transport.CountryInfo;

import com.caverock.androidsvg.SVG;

import history.PushHistory;

import app.prefs.AppPreferences;

import ads.AdvertisementManager;

import logging.Logger2;


import app.settings.AppState;

import app.media.GeneralUtils;
import app.media.LanguageUtils;

import images.EmptyInputStream;

import geo.GpxRoute;

/**
 * The only instance comes from getInstance; the private constructor stops other code from creating
 * one.
 */
public class ResourceProvider {
	
	private final static String TAG = "ResourceProvider";
	
	/**
	 * Any requested image name ending with this suffix is answered with the bundled my_points
	 * drawable instead of going through the providers.
	 */
	public static final String DEFAULT_FAV_POI_IMAGE = "default_fav_poi_image-mobile.jpg";
	
	/**
	 * Scales the doubled border when sizing the pin background for non-selected styles. For
	 * example, size 40 and border 4 give 40 + 8*1.9 = 55.2, truncated to 55.
	 */
	private static final float SHADOW_MARKER_SIZE_ADJUSTMENT_RATIO = 1.9f;
	
	/**
	 * Head of the provider chain built in the constructor. Every method that calls getInputStream
	 * on this field reads through all three linked providers in order.
	 */
	private AbstractAccessProviderChain accessProvider;
	
	/**
	 * Kept outside the chain and used only by the gallery methods.
	 */
	private GalleryAccessProvider galleryProvider;

	private ResourceProvider(){
		AbstractAccessProviderChain externalAccessProvider = new ExternalAccessProvider();
		AbstractAccessProviderChain assetsAccessProvider = new AssetsAccessProvider();
		AbstractAccessProviderChain remoteAccessProvider = new RemoteUrlAccessProvider();
		
		// The links are made from the tail forward, so externalAccessProvider ends up heading the
		// whole chain external → assets → remote.
		assetsAccessProvider.setNext(remoteAccessProvider);
		externalAccessProvider.setNext(assetsAccessProvider);
		
		// The stored head is the external provider, so it is asked first.
		accessProvider = externalAccessProvider;
		galleryProvider = new GalleryAccessProvider();
	}
	
    /**
     * Get the ResourceProvider singleton
     * @return ResourceProvider
     */
    public static ResourceProvider getInstance() {
        // INSTANCE is created when LazyHolder is first initialised, which the JVM does once and
        // with thread safety on this first access.
        return ResourceProvider.LazyHolder.INSTANCE;
    }
    
    
    /**
     * Helper class to synchronize the initialization of the ResourceProvider singleton
     */
    public static class LazyHolder {
        /**
         * Class initialisation runs this constructor at most once per class loader.
         */
        public static final ResourceProvider INSTANCE = new ResourceProvider();

        private LazyHolder() {}
    }
	
    /**
     * Hands out the same chain head, so callers read resources in the same external/assets/remote
     * order.
     */
    public AbstractAccessProviderChain getAccesProvider() {
        return accessProvider;
    }
    
	/**
	 * The language comes from preferences unless a destination is set, in which case the
	 * destination's language replaces it. For example, preference "en" with a destination in "de"
	 * returns the German string.
	 */
	public String getPackageLocaleResource(Context context, int resId) {
		String lang = AppPreferences.instance.getCurrentLanguage();
		if (AppData.getInstance().getDestination()!=null) {
			lang = AppData.getInstance().getDestination().getLanguage();
		}
		Locale actualLocale = LanguageUtils.getLocaleOrDefault(lang);
		String resStr = getAnotherLocaleResource(context, resId, actualLocale);
		return resStr;
	}
	
	/**
	 * Same language choice as the overload above; formatArgs are substituted into the string's
	 * placeholders by getString.
	 */
	public String getPackageLocaleResource(Context context, int resId, Object... formatArgs) {
		String lang = AppPreferences.instance.getCurrentLanguage();
		if (AppData.getInstance().getDestination()!=null) {
			lang = AppData.getInstance().getDestination().getLanguage();
		}
		Locale actualLocale = LanguageUtils.getLocaleOrDefault(lang);
		String resStr = getAnotherLocaleResource(context, resId, actualLocale, formatArgs);
		return resStr;
	}

	
	/**
	 * Builds a throwaway Resources over the same AssetManager with a copied Configuration, so the
	 * context's own configuration stays as it was. The display metrics come from AppState rather
	 * than from the context.
	 */
	public String getAnotherLocaleResource(Context context, int resId, Locale locale) {
		// The copy matters: assigning locale on the live Configuration would change it for every
		// user of context.getResources().
		Configuration conf = new Configuration(context.getResources().getConfiguration()); 
		conf.locale = locale;
		// A new Resources per call means nothing is cached; each lookup pays for building it.
		Resources res = new Resources(context.getAssets(), AppState.instance.displayMetrics, conf);
		String s = res.getString(resId);
		return s;
	}

	/**
	 * Formatted twin of the method above, using the same throwaway Resources approach.
	 */
	public String getAnotherLocaleResource(Context context, int resId, Locale locale, Object... formatArgs) {
		Configuration conf = new Configuration(context.getResources().getConfiguration()); 
		conf.locale = locale;
		Resources res = new Resources(context.getAssets(), AppState.instance.displayMetrics, conf);
		String s = res.getString(resId, formatArgs);
		return s;
	}
	
	/**
	 * Unlike getAnotherLocaleResource, this switches the context's shared Resources to the given
	 * locale, reads the string, and then writes the saved locale back.
	 */
	public String getAnotherLocaleResourceAnotherWay(Context context, int resId, Locale locale)
	{
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        // The current locale is saved first so the second updateConfiguration can put it back.
        Locale savedLocale = conf.locale;
        conf.locale = locale;
        res.updateConfiguration(conf, null); // second arg null means don't change
        String s = res.getString(resId);
        // restore original locale
        conf.locale = savedLocale;
        res.updateConfiguration(conf, null);
        return s;
	}
	
	/**
	 * Formatted twin of the method above, with the same save, switch and restore sequence around
	 * getString.
	 */
	public String getAnotherLocaleResourceAnotherWay(Context context, int resId, Locale locale, Object ... formatArgs)
	{
        Resources res = context.getResources();
        Configuration conf = res.getConfiguration();
        Locale savedLocale = conf.locale;
        conf.locale = locale;
        res.updateConfiguration(conf, null); // second arg null means don't change
        String s = res.getString(resId, formatArgs);
        // restore original locale
        conf.locale = savedLocale;
        res.updateConfiguration(conf, null);
        return s;
	}
	
    
    /**
     * Delegates with no view and 0 for both sizes. With imageView null, the asynchronous branch is
     * skipped, and even an EmptyInputStream is passed on to the decoder.
     */
    public Drawable getDrawableResourceByNameFromMedia(String imageName) {
    	return getDrawableResourceByNameFromMedia (imageName, null, 0, 0);
    }

    /**
     * Reads through RemoteUrlAccessProvider.getInputStream2 rather than the chain and decodes
     * synchronously. Returns null when no stream is available or on any exception. imageName must
     * be non-null, since endsWith runs before the try.
     */
    public Bitmap getBitmapResourceByNameFromMedia(String imageName) {
    	// Both bundled shortcuts cast the resource to BitmapDrawable to take its Bitmap.
    	if (imageName.endsWith(DEFAULT_FAV_POI_IMAGE)) {
			return ((BitmapDrawable)AGApplication.instance.getResources().getDrawable(R.drawable.my_points)).getBitmap();
    	}
    	// This name is a bundled drawable, so it is served from resources and the misuse warning
    	// is logged.
    	if(imageName.endsWith("hotel_128_orange_invert")){
    		Logger2.warn(TAG, "WRONG USAGE OF THE METHOD! Use static getDrawableResourceByName(String) method instead!!!");
    		return ((BitmapDrawable)AGApplication.instance.getResources().getDrawable(R.drawable.hotel_128_orange_invert)).getBitmap();
    	}
    	InputStream inputStream = null;
    	try {
            inputStream = RemoteUrlAccessProvider.getInputStream2(imageName);
    		if(inputStream == null)
            {
                return null;
            }
    		final Bitmap image;
    		// The choice between SVG and raster is made only by the name suffix "svg", not by the
    		// file content.
    		if (imageName.endsWith("svg")) {
    			final SVG svgImage = SVG.getFromInputStream(inputStream);
    			// SVGs are rendered with AndroidSVG onto an ARGB_8888 bitmap at the document's own
    			// width and height, truncated to int.
    			image = Bitmap.createBitmap((int)svgImage.getDocumentWidth(), (int)svgImage.getDocumentHeight(), Bitmap.Config.ARGB_8888);
    			final Canvas canvas = new Canvas(image);
    			svgImage.renderToCanvas(canvas);
    		} else {
                image = BitmapFactory.decodeStream(inputStream);
    		}
            inputStream.close();
            return image;
    	} catch (Exception ex) {
            Logger2.error(TAG, "failed to open drawable file: " + imageName, ex);
            if (inputStream != null)
            {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
    	}
        return null;
    }

    /**
     * Chain lookup with a caller-supplied placeholder. If the chain yields an EmptyInputStream and
     * a view is given, an asynchronous load is requested and the placeholder is returned at once
     * (or the shared spinner when none is given). Unlike most overloads, there is no
     * hotel_128_orange_invert shortcut.
     */
    public Drawable getDrawableResourceByNameFromMedia(String imageName, ImageView imageView, Activity activity,
                                                       Drawable placeholder, boolean abortOnLongRequest) {
		if (imageName == null)
            return null;
    	if (imageName.endsWith(DEFAULT_FAV_POI_IMAGE)) {
			return AGApplication.instance.getResources().getDrawable(R.drawable.my_points);
    	}
    	InputStream inputStream = null;
    	try {
            inputStream = accessProvider.getInputStream(ResourceType.Media, imageName, imageView);
            // The asynchronous path needs a view to load into. Without one, an EmptyInputStream is
            // decoded like any other stream.
            if (imageView != null && inputStream instanceof EmptyInputStream) {
                // A false result only means no background load was started; the placeholder is
                // still returned.
                if (!RemoteUrlAccessProvider.loadDrawableIntoCacheAndImageView(imageName, imageView, activity, abortOnLongRequest)) {
                    Logger2.warn(TAG, "No network connection or file " + imageName + " previously was not found on server. Async loading has not been undertaken.");
                }
				if (placeholder != null)
					return placeholder;
				else
					return AppData.getSpinner();
            }
            // A null stream from the chain means no source had the file.
            if (inputStream == null)
                return null;
			// Passing 0, 0 leaves the target size to decodeDrawableScaled.
			final Drawable image = GeneralUtils.decodeDrawableScaled(imageName, inputStream, 0, 0);
            try {
                inputStream.close();
            } catch (IOException e) {
            }
			return image;
    	} catch (Exception ex) {
            Logger2.error(TAG, "failed to open drawable file: " + imageName, ex);
            if (inputStream != null)
            {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
    	}
        return null;
    }

    /**
     * Same chain lookup as above, but the asynchronous load uses the two-argument
     * loadDrawableIntoCacheAndImageView and always returns the spinner. width and resoution are
     * passed on to the decoder.
     */
    public Drawable getDrawableResourceByNameFromMedia(String imageName, ImageView imageView, int width, int resoution) {
    	if (imageName == null)
            return null;
    	if (imageName.endsWith(DEFAULT_FAV_POI_IMAGE)) {
			return AGApplication.instance.getResources().getDrawable(R.drawable.my_points);
    	}
    	if(imageName.endsWith("hotel_128_orange_invert")){
    		Logger2.warn(TAG, "WRONG USAGE OF THE METHOD! Use static getDrawableResourceByName(String) method instead!!!");
    		return AGApplication.instance.getResources().getDrawable(R.drawable.hotel_128_orange_invert);
    	}
    	InputStream inputStream = null;
    	try {
            inputStream = accessProvider.getInputStream(ResourceType.Media, imageName, imageView);
            // The spinner is returned only when the caller gave a view that the background load
            // can fill later.
            if (imageView != null && inputStream instanceof EmptyInputStream) {
                if (!RemoteUrlAccessProvider.loadDrawableIntoCacheAndImageView(imageName, imageView)) {
                    Logger2.warn(TAG, "No network connection or file " + imageName + " previously was not found on server. Async loading has not been undertaken.");
                }
                return AppData.getSpinner();
            }
            if (inputStream == null)
                return null;
			// Unlike the overload above, a failure to close the stream is logged here.
			final Drawable image = GeneralUtils.decodeDrawableScaled(imageName, inputStream, width, resoution);
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger2.error(TAG, "Ex on close input stream", e);
            }
			return image;
    	} catch (Exception ex) {
            Logger2.error(TAG, "failed to open drawable file: " + imageName, ex);
            if (inputStream != null)
            {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Ex on close istream", e);
                }
            }
    	}
        return null;
    }

    /**
     * Same flow as the previous overload, but the background load also receives the activity, with
     * abortOnLongRequest fixed to false.
     */
    public Drawable getDrawableResourceByNameFromMedia(String imageName, ImageView imageView, int width, int height, Activity activity) {
    	if (imageName == null)
            return null;
    	if (imageName.endsWith(DEFAULT_FAV_POI_IMAGE)) {
			return AGApplication.instance.getResources().getDrawable(R.drawable.my_points);
    	}
    	if(imageName.endsWith("hotel_128_orange_invert")){
    		Logger2.warn(TAG, "WRONG USAGE OF THE METHOD! Use static getDrawableResourceByName(String) method instead!!!");
    		return AGApplication.instance.getResources().getDrawable(R.drawable.hotel_128_orange_invert);
    	}
    	InputStream inputStream = null;
    	try {
            inputStream = accessProvider.getInputStream(ResourceType.Media, imageName, imageView);
            if (imageView != null && inputStream instanceof EmptyInputStream) {
                // false here is the abortOnLongRequest flag that the placeholder overload lets
                // callers choose.
                if (!RemoteUrlAccessProvider.loadDrawableIntoCacheAndImageView(imageName, imageView, activity, false)) {
                    Logger2.warn(TAG, "No network connection or file " + imageName + " previously was not found on server. Async loading has not been undertaken.");
                }
                return AppData.getSpinner();
            }
            if (inputStream == null)
                return null;
			final Drawable image = GeneralUtils.decodeDrawableScaled(imageName, inputStream, width, height);
            try {
                inputStream.close();
            } catch (IOException e) {
            }
			return image;
    	} catch (Exception ex) {
            Logger2.error(TAG, "failed to open drawable file: " + imageName, ex);
            if (inputStream != null)
            {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
    	}
        return null;
    }

    /**
     * skipList is passed unchanged to loadDrawableIntoCacheAndImageView. This method neither reads
     * nor writes it.
     */
    public Drawable getDrawableResourceByNameFromMedia(String imageName, ImageView imageView, int width, int height, Map<String, Drawable> skipList) {
    	if (imageName == null)
            return null;
    	if (imageName.endsWith(DEFAULT_FAV_POI_IMAGE)) {
			return AGApplication.instance.getResources().getDrawable(R.drawable.my_points);
    	}
    	if(imageName.endsWith("hotel_128_orange_invert")){
    		Logger2.warn(TAG, "WRONG USAGE OF THE METHOD! Use static getDrawableResourceByName(String) method instead!!!");
    		return AGApplication.instance.getResources().getDrawable(R.drawable.hotel_128_orange_invert);
    	}
    	InputStream inputStream = null;
    	try {
            inputStream = accessProvider.getInputStream(ResourceType.Media, imageName, imageView);
            if (imageView != null && inputStream instanceof EmptyInputStream) {
                if (!RemoteUrlAccessProvider.loadDrawableIntoCacheAndImageView(imageName, imageView, skipList)) {
                    Logger2.warn(TAG, "No network connection or file " + imageName + " previously was not found on server. Async loading has not been undertaken.");
                }
                return AppData.getSpinner();
            }
            if (inputStream == null)
                return null;
			final Drawable image = GeneralUtils.decodeDrawableScaled(imageName, inputStream, width, height);
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger2.error(TAG, "Ex on close input stream", e);
            }
			return image;
    	} catch (Exception ex) {
            Logger2.error(TAG, "failed to open drawable file: " + imageName, ex);
            if (inputStream != null)
            {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Ex on close istream", e);
                }
            }
    	}
        return null;
    }
    
	/**
	 * Returns a File only when the name ends with "svg" and cache is set: either an already
	 * converted PNG in the destination folder, or the SVG read through the chain and converted by
	 * GeneralUtils.convertSvgToPngFile. Every other path ends in null.
	 */
	public File getFileFromMedia(String imageName, ImageView imageView, int width, int resoution, boolean cache) {
		if (imageName == null)
            return null;
    	InputStream inputStream = null;
    	try {
    		
    		// PNG name derivation, for example "media/poi/map.svg": the text after the last slash
    		// is "map.svg", its last three characters are replaced by "png", giving "map.png". A
    		// name with no slash, or a slash only at index 0, keeps the whole string.
    		if (imageName.endsWith("svg") && cache) { //workaround for drawing svg into bitmap
    			int fileNameStart = imageName.lastIndexOf("/");
    			String fileName = imageName;
    			if (fileNameStart > 0) {
    				fileName = imageName.substring(fileNameStart + 1);
    			}
    			fileName = fileName.substring(0, fileName.length() - 3) + "png"; //modifying svg ext to png 
    			AppState state = AppState.instance;
    			// The folder is the data path plus "city_" and the destination id, the same prefix
    			// that getLocalDBPath uses for its database file.
    			String folder = AppState.getDataPath() + File.separator + "city_" + AppPreferences.instance.getDestinationIdOrEmpty();
    			try {
					// Any lookup failure is swallowed, so the method goes on to read and convert
					// the SVG.
					File file = RemoteUrlAccessProvider.getMediaFile(folder, fileName);
					if (file != null) {
						return file;
					}
				} catch (Exception e) {
					//do nothing
				}
    		}
    		
            // Reached when there is no converted PNG yet, or when the name is not an SVG with
            // cache set.
            inputStream = accessProvider.getInputStream(ResourceType.Media, imageName, imageView);
            if (inputStream == null)
                return null;
            
			// Only this branch produces a file; the stream is closed before the PNG file is
			// returned.
			if (imageName.endsWith("svg") && cache) {
				File pngFile = GeneralUtils.convertSvgToPngFile(imageName, inputStream, width, resoution, true);
				try {
					inputStream.close();
				} catch (IOException e) {
					Logger2.error(TAG, "Ex on close input stream", e);
				}
				return pngFile;
			} else {
				final Drawable image = GeneralUtils.decodeDrawableScaled(imageName, inputStream, width, resoution);
			}
            try {
				inputStream.close();
			} catch (IOException e) {
                Logger2.error(TAG, "Ex on close input stream", e);
            }
			return null;
    	} catch (Exception ex) {
            Logger2.error(TAG, "failed to open drawable file: " + imageName, ex);
            if (inputStream != null)
            {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Ex on close istream", e);
                }
            }
    	}
        return null;
    }
	
    /**
     * Drawable counterpart of getFileFromMedia. For SVG names with cache set, a PNG with the same
     * derived name is tried first through Drawable.createFromPath, and a null result falls through
     * to the chain lookup.
     */
    public Drawable getDrawableResourceByNameFromMedia(String imageName, ImageView imageView, int width, int resoution, boolean cache) {
    	if (imageName == null)
            return null;
    	InputStream inputStream = null;
    	try {
    		
    		if (imageName.endsWith("svg") && cache) { //workaround for drawing svg into bitmap
    			int fileNameStart = imageName.lastIndexOf("/");
    			String fileName = imageName;
    			if (fileNameStart > 0) {
    				fileName = imageName.substring(fileNameStart + 1);
    			}
    			// Same svg-to-png name rewrite as in getFileFromMedia, so both methods look at the
    			// same cached file.
    			fileName = fileName.substring(0, fileName.length() - 3) + "png"; //modifying svg ext to png 

    			String folder = AppState.getDataPath() + File.separator + "city_" + AppPreferences.instance.getDestinationIdOrEmpty();
    			try {
					// The path is joined with "/" here, while the folder itself was built with
					// File.separator.
					Drawable drawable = Drawable.createFromPath(folder + "/" + fileName);
					if (drawable != null) {
						return drawable;
					}
				} catch (Exception e) {
					//do nothing
				}
    		}
    		
            inputStream = accessProvider.getInputStream(ResourceType.Media, imageName, imageView);
            // The asynchronous path is taken before the SVG check, so an uncached SVG shown in a
            // view also gets the spinner.
            if (imageView != null && inputStream instanceof EmptyInputStream) {
                if (!RemoteUrlAccessProvider.loadDrawableIntoCacheAndImageView(imageName, imageView)) {
                    Logger2.warn(TAG, "No network connection or file " + imageName + " previously was not found on server. Async loading has not been undertaken.");
                }
                return AppData.getSpinner();
            }
            if (inputStream == null)
                return null;
            
			final Drawable image;
			// SVGs with cache set go through decodeSvgAndCache with the same width and resoution;
			// everything else is decoded scaled.
			if (imageName.endsWith("svg") && cache) {
				image = GeneralUtils.decodeSvgAndCache(imageName, inputStream, width, resoution, true);
			} else {
				image = GeneralUtils.decodeDrawableScaled(imageName, inputStream, width, resoution);
			}
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger2.error(TAG, "Ex on close input stream", e);
            }
			return image;
    	} catch (Exception ex) {
            Logger2.error(TAG, "failed to open drawable file: " + imageName, ex);
            if (inputStream != null)
            {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Ex on close istream", e);
                }
            }
    	}
        return null;
    }

    /**
     * Same as the width/resoution overload, but it also reports through output whether the spinner
     * was returned.
     */
    public Drawable getDrawableResourceByNameFromMedia(String imageName, ImageView imageView, int width, int resolution, BooleanHolder output) {
        if (imageName == null)
            return null;
        if (imageName.endsWith(DEFAULT_FAV_POI_IMAGE)) {
            return AGApplication.instance.getResources().getDrawable(R.drawable.my_points);
        }
        if(imageName.endsWith("hotel_128_orange_invert")){
            Logger2.warn(TAG, "WRONG USAGE OF THE METHOD! Use static getDrawableResourceByName(String) method instead!!!");
            return AGApplication.instance.getResources().getDrawable(R.drawable.hotel_128_orange_invert);
        }
        InputStream inputStream = null;
        try {
            inputStream = accessProvider.getInputStream(ResourceType.Media, imageName, imageView);
            // output must be non-null whenever imageView is non-null and the chain returns an
            // EmptyInputStream.
            if (imageView != null && inputStream instanceof EmptyInputStream) {
                if (!RemoteUrlAccessProvider.loadDrawableIntoCacheAndImageView(imageName, imageView)) {
                    Logger2.warn(TAG, "No network connection or file " + imageName + " previously was not found on server. Async loading has not been undertaken.");
                }
                Drawable spinner=AppData.getSpinner();
                // enabled is only ever set to true here, never to false, so the holder keeps the
                // caller's initial value on every other path.
                output.enabled = true;
                return spinner;
            }
            if (inputStream == null)
                return null;
            final Drawable image = GeneralUtils.decodeDrawableScaled(imageName, inputStream, width, resolution);
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger2.error(TAG, "Ex on close input stream", e);
            }
            return image;
        } catch (Exception ex) {
            Logger2.error(TAG, "failed to open drawable file: " + imageName, ex);
            if (inputStream != null)
            {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Ex on close istream", e);
                }
            }
        }
        return null;
    }

    /**
     * Looks only in the image cache, through a fresh RemoteUrlAccessProvider rather than the
     * chain. On a miss it starts loadDrawableOnBackground with the real layout and view, sets
     * output.enabled and returns the spinner. Null or empty names give null.
     */
    public Drawable getDrawableResourceByNameFromMedia2 (String imageName, LinearLayout layout, ImageView imageView, int width, int resoution, boolean smallIcon, boolean cyrcle, boolean roundedCorners, BooleanHolder output){
    	
    	if (imageName == null || imageName.isEmpty())
            return null;

    	InputStream inputStream = null;
    	try {
            RemoteUrlAccessProvider accessProvider = new RemoteUrlAccessProvider();
            
            //search file in cache
            ImageView useless = new ImageView(AGApplication.instance);
            // getInputStreamFromImageCache requires a view, so a new one is built from the
            // application context. It is not attached to any layout.
            inputStream = accessProvider.getInputStreamFromImageCache(ResourceType.Media, imageName, useless);
            
            // Names containing "city" get a second cache lookup before the network load is
            // started.
            if (inputStream instanceof EmptyInputStream && imageName.contains("city")) {
    			//search file in cache
    			inputStream = accessProvider.getInputStreamFromCityImageAvailableInCache(imageName);
    		}
            			
            // Reached only when both cache lookups missed. smallIcon, cyrcle and roundedCorners
            // are passed on to the background loader.
            if (inputStream instanceof EmptyInputStream) {
    			//load image from net and so on
    			RemoteUrlAccessProvider.loadDrawableOnBackground(imageName, layout, imageView, smallIcon, cyrcle, roundedCorners);
				Drawable spinner=AppData.getSpinner();
    			output.enabled = true;
                return spinner;
    		}
            
			// A null stream, as opposed to an EmptyInputStream, ends the lookup without starting
			// any load.
			if (inputStream == null) {
                return null;
            }
            
			final Drawable image = GeneralUtils.decodeDrawableScaled(imageName, inputStream, width, resoution);
            try {
                
            	inputStream.close();
            } catch (IOException e) {
                Logger2.error(TAG, "Ex on close input stream", e);
            }
			return image;
    	} catch (Exception ex) {
            Logger2.error(TAG, "failed to open drawable file: " + imageName, ex);
            if (inputStream != null)
            {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Ex on close istream", e);
                }
            }
    	}
        return null;
    	
    }
    
    /**
     * Cache-only lookup like getDrawableResourceByNameFromMedia2, without the city fallback or the
     * output holder. The three booleans are passed to loadDrawableOnBackground in the same
     * positions that method gets smallIcon, cyrcle and roundedCorners.
     */
    public Drawable getDrawableResourceByNameFromMedia(String imageName, LinearLayout layout, ImageView imageView, int width, int resoution, boolean isPoiPictureAndSmallSize, boolean isMediumSize, boolean isCityPicture) {
		if (imageName == null)
            return null;
    	InputStream inputStream = null;
    	try {
            RemoteUrlAccessProvider accessProvider = new RemoteUrlAccessProvider();
            ImageView useless = new ImageView(AGApplication.instance);
            inputStream = accessProvider.getInputStreamFromImageCache(ResourceType.Media, imageName, useless);
            // On a cache miss the spinner is returned, and the background load is expected to fill
            // imageView or layout later.
            if(inputStream instanceof EmptyInputStream) {
    			//load image from net and so on
    			RemoteUrlAccessProvider.loadDrawableOnBackground(imageName, layout, imageView, isPoiPictureAndSmallSize, isMediumSize, isCityPicture);
    			return AppData.getSpinner();
    		}
            if (inputStream == null)
                return null;
			final Drawable image = GeneralUtils.decodeDrawableScaled(imageName, inputStream, width, resoution);
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger2.error(TAG, "Ex on close input stream", e);
            }
			return image;
    	} catch (Exception ex) {
            Logger2.error(TAG, "failed to open drawable file: " + imageName, ex);
            if (inputStream != null)
            {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Ex on close istream", e);
                }
            }
    	}
        return null;
    }
    
    /**
     * Same cache-only flow as above. mapView, city and countryInfo reach only the background
     * loader, so a cached image is decoded and returned without using them.
     */
    public Drawable getDrawableResourceByNameFromMedia(String imageName, LinearLayout layout, ImageView imageView, int width, int resoution, boolean isPoiPictureAndSmallSize, boolean isMediumSize, boolean isCityPicture, ChooseDestinationMapView mapView, City city, CountryInfo countryInfo) {
		if (imageName == null)
            return null;
    	InputStream inputStream = null;
    	try {
            RemoteUrlAccessProvider accessProvider = new RemoteUrlAccessProvider();
            ImageView useless = new ImageView(AGApplication.instance);
            inputStream = accessProvider.getInputStreamFromImageCache(ResourceType.Media, imageName, useless);
            // Only this branch uses the map and place arguments.
            if(inputStream instanceof EmptyInputStream) {
    			RemoteUrlAccessProvider.loadDrawableOnBackground(imageName, layout, imageView, isPoiPictureAndSmallSize, isMediumSize, isCityPicture, mapView, city, countryInfo);
    			return AppData.getSpinner();
    		}
            if (inputStream == null)
                return null;
			final Drawable image = GeneralUtils.decodeDrawableScaled(imageName, inputStream, width, resoution);
            try {
                inputStream.close();
            } catch (IOException e) {
                Logger2.error(TAG, "Ex on close input stream", e);
            }
			return image;
    	} catch (Exception ex) {
            Logger2.error(TAG, "failed to open drawable file: " + imageName, ex);
            if (inputStream != null)
            {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    Logger2.error(TAG, "Ex on close istream", e);
                }
            }
    	}
        return null;
    }
        
	/**
	 * Same flow as getDrawableResourceByNameFromMedia2 without the output holder: empty names give
	 * null, and names containing "city" get the second cache lookup before the background load.
	 */
	public Drawable getDrawableResourceByNameFromMedia(String imageName, LinearLayout layout, ImageView imageView, int width, int resolution, boolean isPoiPictureAndSmallSize, boolean isMediumSize,  boolean isCityPicture, boolean b) {
		if ((imageName == null) || (imageName.isEmpty()))
	        return null;
		InputStream inputStream = null;
		try {
	        RemoteUrlAccessProvider accessProvider = new RemoteUrlAccessProvider();
	        ImageView useless = new ImageView(AGApplication.instance);
	        inputStream = accessProvider.getInputStreamFromImageCache(ResourceType.Media, imageName, useless);
	        // The second lookup is for a picture attached to the city when the named one is not
	        // cached.
	        if (inputStream instanceof EmptyInputStream && imageName.contains("city")) {
				// we do not have city picture in cache - so try to get attached to city picture
				inputStream = accessProvider.getInputStreamFromCityImageAvailableInCache(imageName);
			}
	        if(inputStream instanceof EmptyInputStream) {
				//load image from net and so on
				RemoteUrlAccessProvider.loadDrawableOnBackground(imageName, layout, imageView, isPoiPictureAndSmallSize, isMediumSize, isCityPicture);
				return AppData.getSpinner();
			}
	        if (inputStream == null) {
	            return null;
	        }			
			final Drawable image = GeneralUtils.decodeDrawableScaled(imageName, inputStream, width, resolution);
	        try {
	            inputStream.close();
	        } catch (IOException e) {
	            Logger2.error(TAG, "Ex on close input stream", e);
	        }
			return image;
		} catch (Exception ex) {
	        Logger2.error(TAG, "failed to open drawable file: " + imageName, ex);
	        if (inputStream != null)
	        {
	            try {
	                inputStream.close();
	            } catch (IOException e) {
	                Logger2.error(TAG, "Ex on close istream", e);
	            }
	        }
		}
	    return null;
	}

	/**
	 * Uses the full getInputStream of a new RemoteUrlAccessProvider rather than the chain or the
	 * cache-only lookup. The background load goes through loadDrawableOnBackground2.
	 */
	public Drawable getDrawableResourceByNameFromMedia(String imageName, LinearLayout layout, ImageView imageView, int width, int resolution, boolean isPoiPictureAndSmallSize, boolean isMediumSize, boolean isCityPicture, BooleanHolder output) {
		if (imageName == null)
			return null;
		InputStream inputStream = null;
		try {
			// The view is passed to the provider here, unlike the cache-only overloads that use a
			// throwaway view.
			inputStream = new RemoteUrlAccessProvider().getInputStream(ResourceType.Media, imageName, imageView);
			if (inputStream instanceof EmptyInputStream) {
				//load image from net and so on
				RemoteUrlAccessProvider.loadDrawableOnBackground2(imageName, layout, imageView, isPoiPictureAndSmallSize, isMediumSize, isCityPicture);
				Drawable spinner = AppData.getSpinner();
				// output must be non-null whenever this branch is reached.
				output.enabled = true;
				return spinner;
			}
			if (inputStream == null)
				return null;
			final Drawable image = GeneralUtils.decodeDrawableScaled(imageName, inputStream, width, resolution);
			try {
				inputStream.close();
			} catch (IOException e) {
				Logger2.error(TAG, "Ex on close input stream", e);
			}
			return image;
		} catch (Exception ex) {
			Logger2.error(TAG, "failed to open drawable file: " + imageName, ex);
			if (inputStream != null)
			{
				try {
					inputStream.close();
				} catch (IOException e) {
					Logger2.error(TAG, "Ex on close istream", e);
				}
			}
		}
		return null;
	}
    
    /**
     * Looks up a drawable by resource name in the app package. getIdentifier returns 0 for an
     * unknown name, and getDrawable(0) then throws Resources.NotFoundException, which is not
     * caught here.
     */
    public static Drawable getDrawableResourceByName(String imageName) {
    	final String packageName = AGApplication.instance.getPackageName();
    	final Resources res = AGApplication.instance.getResources();
    	// The resource type is fixed to "drawable", so names from other resource folders are not
    	// found.
    	final int resId = res.getIdentifier(imageName, "drawable", packageName);
    	final Drawable image = res.getDrawable(resId);
    	return image;
    }

    /**
     * Reads from galleryProvider and wraps the stream in a BitmapDrawable. Returns null for a null
     * name, a missing stream or any exception.
     */
    public Drawable getDrawableResourceByNameFromGallery(String imageName) {
        if (imageName == null)
            return null;
        InputStream inputStream = null;
        try {
            inputStream = galleryProvider.getInputStream(imageName);
            if (inputStream == null)
                return null;
            // This BitmapDrawable constructor decodes the stream straight away, so the stream can
            // be closed on the next line.
            final Drawable image = new BitmapDrawable(AGApplication.instance.getResources(), inputStream);
            inputStream.close();
            return image;
        } catch (Exception ex) {
            Logger2.error(TAG, "failed to open drawable file: " + imageName, ex);
            if (inputStream != null)
            {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
        }
        return null;
    }

    /**
     * Reads the Video resource through the chain and wraps it as a BitmapDrawable.
     */
    public Drawable getDrawableVideoResourceByName(String imageName) {
        BitmapDrawable image = null;
        try {
            InputStream inputStream = accessProvider.getInputStream(ResourceType.Video, imageName);
            image = new BitmapDrawable(AGApplication.instance.getResources(), inputStream);
            inputStream.close();
            return image;
        } catch (IOException ex) {
            Logger2.error(TAG, "failed to open drawable file: " + imageName, ex);
        } catch (NullPointerException ex) {
            Logger2.error(TAG, "failed to get input stream: " + imageName, ex);
        }
        // On IOException or NullPointerException the error is logged, and whatever image was
        // assigned before the failure is returned, possibly null.
        return image;
    }


    /**
     * Reads only through a fresh AssetsAccessProvider, so external and remote sources are not
     * consulted. Errors are logged and the possibly null image is returned.
     */
    public static Drawable getDrawableLocalizedResourceByName(String imageName) {
    	BitmapDrawable image = null;
        InputStream inputStream = null;
        try {
            // Localized is the resource type, so the provider picks the language-specific asset.
            inputStream = new AssetsAccessProvider().getInputStream(ResourceType.Localized, imageName);
            image = new BitmapDrawable(AGApplication.instance.getResources(), inputStream);
            inputStream.close();
        } catch (Exception ex) {
            Logger2.error(TAG, "Exception!!!", ex);
        } finally {
            // The finally block closes the stream on the failure path as well; on success it runs
            // after the close inside the try.
            if (inputStream != null)
            {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return image;
    }

    /**
     * Same as the overload above, with the resource type chosen by the caller.
     */
    public static Drawable getDrawableLocalizedResourceByName(ResourceType rt, String imageName) {
        BitmapDrawable image = null;
        InputStream inputStream = null;
        try {
            AbstractAccessProviderChain provider = new AssetsAccessProvider();
            inputStream = provider.getInputStream(rt, imageName);
            image = new BitmapDrawable(AGApplication.instance.getResources(), inputStream);
            inputStream.close();
        } catch (Exception ex) {
            Logger2.error(TAG, "Exception!!!", ex);
        } finally {
            if (inputStream != null)
            {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return image;
    }

	/**
	 * Always returns a GpxRoute object. On IOException the error is logged and the route as parsed
	 * so far, possibly empty, is returned.
	 */
	public GpxRoute getGpxRoute(String file) {
        InputStream inStream = null;
        GpxRoute gpx = new GpxRoute();
        try {
            // Buffering wraps the chain's stream, and closing the wrapper in finally also closes
            // the stream underneath.
            inStream = new BufferedInputStream(accessProvider.getInputStream(ResourceType.Gpx, file));
            gpx.parse(inStream);
        } catch (IOException e) {
            // Failures are reported both to the standard error stream and through Logger2.
            e.printStackTrace();
            Logger2.error(TAG, "getGpxRoute() failed", e);
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return gpx;
	}

    /**
     * Returns the chain's Video stream unconsumed; the caller owns it and must close it. Returns
     * null on IOException.
     */
    public InputStream getVideoResourceInputStream (String file)
    {
        InputStream inputStream = null;
        try {
            inputStream = accessProvider.getInputStream(ResourceType.Video, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    /**
     * Gallery counterpart of the method above, with the same ownership rule and null on
     * IOException.
     */
    public InputStream getVideoResourceInputStreamFromGallery(String name){
        InputStream inputStream = null;
        try {
            inputStream = galleryProvider.getInputStream(name);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;
    }
    
    /**
     * FileDescriptor for an Audio resource from the chain, or null on IOException.
     */
    public FileDescriptor getAudioResourceAssetDescriptorByName(String file) {
        try {
            return accessProvider.getFileDescriptor(ResourceType.Audio, file);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }
    
	/**
	 * Image comes straight from the ad that AdvertisementManager holds under packageID.
	 */
	public Drawable getFrameAdById(String packageID) {
		return AdvertisementManager.getInstance().getAdById(packageID).getLandingImage();
	}
	
	/**
	 * The ad chooses its landing image for the given button.
	 */
	public Drawable getFrameAdById(String packageID, ImageView button) {
		return AdvertisementManager.getInstance().getAdById(packageID).getLandingImageFor(button);
	}
        
    /**
     * Banner counterpart of the landing-image lookups.
     */
    public Drawable getBannerAdById(String packageID) {
		return AdvertisementManager.getInstance().getAdById(packageID).getBannerImage();
    }

	/**
	 * The chain gets a throwaway ImageView built from activity, so activity must be non-null. The
	 * switcher itself is filled by loadDrawableIntoCacheAndImageSwitcher.
	 */
	public Drawable getDrawableResourceByNameFromMedia(String imageName, ImageSwitcher imageView, int width, int resoution, Activity activity) {
		if (imageName == null)
            return null;
		InputStream inputStream = null;
		try {
	        inputStream = accessProvider.getInputStream(ResourceType.Media, imageName, new ImageView(activity));
	        // null is returned on this path, and the caller relies on the asynchronous load to
	        // fill the switcher.
	        if ((imageView != null) && (inputStream instanceof EmptyInputStream)) {
	        	RemoteUrlAccessProvider.loadDrawableIntoCacheAndImageSwitcher(imageName, imageView, activity, true);
	        	return null;
	        }
	        if (inputStream == null)
	            return null;
			final Drawable image = GeneralUtils.decodeDrawableScaled(imageName, inputStream, width, resoution);
	        try {
	            inputStream.close();
	        } catch (IOException e) {
	        }
			return image;
		} catch (Exception ex) {
	        Logger2.error(TAG, "failed to open drawable file: " + imageName, ex);
	        if (inputStream != null)
	        {
	            try {
	                inputStream.close();
	            } catch (IOException e) {
	            }
	        }
		}
		return null;
	}
	
	/**
	 * Tries the full remote provider and then the image cache before starting the asynchronous
	 * switcher load. The owner caption, bottom view and transparency are used only on that path. A
	 * null switcher returns null before any lookup.
	 */
	public Drawable getDrawableResourceByNameFromMedia(String imageName, ImageSwitcher imageView, int width, int resoution, Activity activity, String ownerName,  TextView ownerTextView, View bottomView, float transp) {
		if ((imageName == null) || (imageView == null))
            return null;
		InputStream inputStream = null;
		try {
	        RemoteUrlAccessProvider accessProvider = new RemoteUrlAccessProvider();
	        inputStream = accessProvider.getInputStream(ResourceType.Media, imageName, new ImageView(activity));
			// The cache lookup is reached only when the remote provider reported nothing local.
			if (inputStream instanceof EmptyInputStream) {
				inputStream = accessProvider.getInputStreamFromImageCache(ResourceType.Media, imageName, new ImageView(activity));
			}
	        // Both lookups missed, so the switcher is filled later and null is returned now.
	        if (inputStream instanceof EmptyInputStream) {
	        	RemoteUrlAccessProvider.loadDrawableIntoCacheAndImageSwitcher(imageName, imageView, activity, true, ownerName, ownerTextView, bottomView, transp);
	        	return null;
	        }
	        if (inputStream == null)
	            return null;
			final Drawable image = GeneralUtils.decodeDrawableScaled(imageName, inputStream, width, resoution);
	        try {
	            inputStream.close();
	        } catch (IOException e) {
	        }
			return image;
		} catch (Exception ex) {
	        Logger2.error(TAG, "Exception!!!", ex);
	        if (inputStream != null)
	        {
	            try {
	                inputStream.close();
	            } catch (IOException e) {
	            }
	        }
		}
		return null;
	}

	/**
	 * Identical to the overload above, except that placeholder is passed on to the asynchronous
	 * switcher load.
	 */
	public Drawable getDrawableResourceByNameFromMedia(String imageName, ImageSwitcher imageView, int width, int resoution, Activity activity, String ownerName,  TextView ownerTextView, View bottomView, float transp, Drawable placeholder) {
		if ((imageName == null) || (imageView == null))
            return null;
		InputStream inputStream = null;
		try {
	        RemoteUrlAccessProvider accessProvider = new RemoteUrlAccessProvider();
	        inputStream = accessProvider.getInputStream(ResourceType.Media, imageName, new ImageView(activity));
			if (inputStream instanceof EmptyInputStream) {
				inputStream = accessProvider.getInputStreamFromImageCache(ResourceType.Media, imageName, new ImageView(activity));
			}
	        if (inputStream instanceof EmptyInputStream) {
	        	RemoteUrlAccessProvider.loadDrawableIntoCacheAndImageSwitcher(imageName, imageView, activity, true, ownerName, ownerTextView, bottomView, transp, placeholder);
	        	return null;
	        }
	        if (inputStream == null)
	            return null;
			final Drawable image = GeneralUtils.decodeDrawableScaled(imageName, inputStream, width, resoution);
	        try {
	            inputStream.close();
	        } catch (IOException e) {
	        }
			return image;
		} catch (Exception ex) {
	        Logger2.error(TAG, "Exception!!!", ex);
	        if (inputStream != null)
	        {
	            try {
	                inputStream.close();
	            } catch (IOException e) {
	            }
	        }
		}
		return null;
	}

	/**
	 * Hands loading to Glide and returns a black ColorDrawable as a sign that loading has started;
	 * null means nothing was started.
	 */
	public Drawable getDrawableWithGlide(Context context, String entireUrl, ImageView imageView) {
		if (entireUrl == null || imageView == null)
			return null;
        try {
			// The directory part of entireUrl becomes a subfolder of the REST image cache. For
			// example, "poi/12/photo.jpg" maps to <dataPath>/RESTImageCache/poi/12.
			int fileStart = entireUrl.lastIndexOf("/");
			String folder = AppState.getDataPath() + File.separator + "RESTImageCache" + File.separator + (fileStart > 0 ? entireUrl.substring(0, fileStart) : entireUrl);
			File file = RemoteUrlAccessProvider.getMediaFile(entireUrl, folder);
			// A local copy is preferred over the network and is cropped to the view's bounds by
			// Glide.
			if (file != null) {
				Glide.with(context).load(file).centerCrop().into(imageView);
				return new ColorDrawable(Color.BLACK);
			}
			// Offline with no local copy, nothing is started and null is returned.
			if (!AppState.isOnline()) {
				return null;
			}
			// The remote address joins the fixed media base with getMediaRemoteUrl(entireUrl)
			// using File.separator.
			String url = "https://media.example/pub" + File.separator + RemoteUrlAccessProvider.getMediaRemoteUrl(entireUrl);
			Glide.with(context).load(url).centerCrop().into(imageView);
			return new ColorDrawable(Color.BLACK);
		} catch (Exception ex) {
        }
        // Reached only after an exception, which is swallowed without logging.
        return null;
	}

	/**
	 * Shows an image in imageView with Glide and stores downloaded images as PNG in the REST image
	 * cache. A cached file is loaded directly. When online, the remote bitmap is fetched and saved
	 * by the listener. Offline, the defaultImage resource is shown. Results arrive asynchronously.
	 */
	public void getDrawableWithGlideAndSave(Activity context, String entireUrl, ImageView imageView, int defaultImage) {
		if (entireUrl == null || imageView == null)
			return;
		// Final copies let the anonymous listener capture the view and the activity.
		final ImageView finalImageView = imageView;
		final Activity finalContext = context;
		try {
			// Splits entireUrl at its last slash. For example, "a/b/c.png" gives the folder
			// <dataPath>/RESTImageCache/a/b and the file c.png.
			int fileStart = entireUrl.lastIndexOf("/");
			final String folder = AppState.getDataPath() + File.separator + "RESTImageCache" + File.separator + (fileStart > 0 ? entireUrl.substring(0, fileStart) : entireUrl);
			String pictureName = fileStart > 0 ? entireUrl.substring(fileStart + 1) : entireUrl;
			final String shortPictureName = pictureName;
			File file = RemoteUrlAccessProvider.getMediaFile(pictureName, folder);
			if (file != null) {
				Glide.with(context).load(file).centerCrop().into(imageView);
			} else if (AppState.isOnline()) {
				// The folder is created before the request so the listener can open the file for
				// writing.
				Utils.createFolderForFile(folder + File.separator + shortPictureName);
				String url = "https://media.example/" + entireUrl;
				// asBitmap with submit() runs the request without a target view, so the listener
				// is the only route by which the result reaches imageView.
				RequestBuilder<Bitmap> bitmapRequest = Glide.with(context).asBitmap();
				bitmapRequest.load(url);
				bitmapRequest.listener(new RequestListener<Bitmap>() {

							@Override
							public boolean onLoadFailed(GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
								Logger2.error(TAG, "Exception!!!", e);
								// Returning false lets Glide go on with its own failure handling.
								return false;
							}

							@Override
							public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
								FileOutputStream outputStream = null;
								try {
									File f = new File(folder, shortPictureName);
									outputStream = new FileOutputStream(f);
									// Always saved as PNG under the original file name, extension
									// included. Quality 100 has no effect on PNG, which is
									// lossless.
									bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
									// Views may only be touched on the UI thread, so setting the
									// bitmap is posted to the activity's UI thread.
									finalContext.runOnUiThread(new Runnable() {
										@Override
										public void run() {
											finalImageView.setImageBitmap(bitmap);
										}
									});
								} catch (Exception e) {
									Logger2.error(TAG, "Exception!!!", e);
								} finally {
									// Flush and close sit in finally so the file handle is
									// released even when compress or the post throws.
									try {
										if (outputStream != null) {
											outputStream.flush();
											outputStream.close();
										}
									} catch (Exception e2) {
									}
								}
								// Returning false lets Glide also deliver the resource to its own
								// target.
								return false;
							}
						});
				bitmapRequest.submit();
			} else {
				// Offline fallback: the bundled defaultImage resource id is loaded instead.
				Glide.with(context).load(defaultImage).centerCrop().into(imageView);
			}
		} catch (Exception ex) {
			Logger2.error(TAG, "Exception!!!", ex);
		}
	}

	/**
	 * Parses the whole stream with a default Gson. The reader is not closed, so the caller keeps
	 * ownership of inputStream.
	 */
	public <T> T parseJson(InputStream inputStream, Class<T> typeToken) {
		InputStreamReader reader = new InputStreamReader(inputStream);
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create(); 
		T result = gson.fromJson(reader, typeToken);
        // Primitives.wrap lets a primitive class such as int.class be cast through its wrapper,
        // Integer.
        return Primitives.wrap(typeToken).cast(result);
	}

	/**
	 * Same as the stream version, but reads from a string already in memory.
	 */
	public <T> T parseJsonString(String json, Class<T> typeToken) {
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create(); 
		T result = gson.fromJson(json, typeToken);
        return Primitives.wrap(typeToken).cast(result);
	}
	
	/**
	 * Reads a Root resource through the chain and parses it. When no stream is available, it falls
	 * back to the last JSON saved in preferences.
	 */
	public <T> T parseJson(String file, Class<T> typeToken) {
		InputStream inputStream = null;
		T output = null;
		try {
			// Root is the resource type, so the chain resolves file as a top-level resource.
			inputStream = accessProvider.getInputStream(ResourceType.Root, file);
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();
			String json = null;
			if (inputStream != null) {
				InputStreamReader reader = new InputStreamReader(inputStream);
				BufferedReader bufReader = new BufferedReader(reader);
				StringBuilder jsonStrBuilder = new StringBuilder();
				String line = "";
				// Lines are joined without their line breaks. In valid JSON these only separate
				// tokens, so the parsed result is the same.
				while ((line = bufReader.readLine()) != null) {
					jsonStrBuilder.append(line);
				}
				json = jsonStrBuilder.toString();
				// Each successful read is stored under the preference key "json", and commit()
				// writes it synchronously. When the stream cannot be opened, the last stored JSON
				// is parsed instead, provided it was read from the same file.
				AppPreferences.instance.preferences.edit().putString("json", json).putString("json_file", file).commit();
				inputStream.close();
			}
			// The default value of getString here is file itself, so when no "json_file" has ever
			// been stored the check passes and whatever is stored under "json" (or "") is used.
			if (json == null && Objects.equals(file, AppPreferences.instance.preferences.getString("json_file", file))) {
				json = AppPreferences.instance.preferences.getString("json", "");
			}

			// Only IOException is caught below, so a Gson parse exception reaches the caller.
			output = gson.fromJson(json, typeToken);
			// A non-null stream was already closed after reading. The warning marks the fallback
			// path, where no stream was opened.
			if (inputStream != null)				
				inputStream.close();
			else {
				Logger2.warn(TAG, "PJ: is is null!!!!");
			}
		} catch (IOException e) {
			Logger2.error(TAG, "failed to open JSON file", e);
			e.printStackTrace();
		}
	    // The cast goes through Primitives.wrap for the same reason as in parseJson(InputStream,
	    // Class).
	    return Primitives.wrap(typeToken).cast(output);
	}
	
	/**
	 * Any exception, including malformed JSON, gives null. The stream is left open for the caller.
	 */
	public PushHistory parseHistoryNotificationJson (InputStream stream) {
		PushHistory out = null;
		try{
			InputStreamReader reader = new InputStreamReader(stream);
			GsonBuilder gsonBuilder = new GsonBuilder();
			Gson gson = gsonBuilder.create();
			out = gson.fromJson(reader, PushHistory.class);
		}catch (Exception e){
			return null;
		}
		return out;
	}
	
	/**
	 * Expects a top-level JSON array of City objects and wraps it in a CitiesContainer.
	 */
	public CitiesContainer parseCitiesJson (InputStream stream) {
		InputStreamReader reader = new InputStreamReader(stream);
		GsonBuilder gsonBuilder = new GsonBuilder();
		Gson gson = gsonBuilder.create();
		City [] cities = gson.fromJson(reader, City[].class);
		CitiesContainer container = new CitiesContainer();
		// Arrays.asList returns a fixed-size list backed by the array, so add and remove on the
		// container's list throw UnsupportedOperationException.
		List<City> citiesList = Arrays.asList(cities);
		container.setList(citiesList);
		return container;
	}
    


    /**
	 * Generates marker images in the "Pin" style.
	 * @param context application context (if getContext() returns null)
	 * @param markerStyle kind of marker style (0 is default)
	 */
	public Drawable provideDrawableSignForMarker (PoiItem item, Context context, int markerStyle) {
		// Passes unitedMarker false, so the PoiMarkers united style is never produced from this
		// entry point.
		return provideDrawableSignForMarker(item, context, markerStyle, false);
	}

    /**
     * Generates marker images in the "Pin" style.
     *
     * @param context application context (if getContext() returns null)
     * @param markerStyle kind of marker style (0 is default)
     */
	public Drawable provideDrawableSignForMarker (PoiItem item, Context context, int markerStyle, boolean unitedMarker) {
        // check if the context is not null.
        if (context == null)
            context = AGApplication.instance;

		// Cases are checked in this order, and each one returns before the next is reached: type
		// code 5, favourites, the hotel location, style 3, united markers, style 5, and finally
		// the photo-in-pin composition. Type code 5 items get an empty drawable and are marked
		// initialised.
		if (item.getTypeCode() == 5) {
			item.initialized = true;
			return context.getResources().getDrawable(R.drawable.empty);
		}

        FavoritesHelper.isFavorite(item.getId());
        // Favourites ignore markerStyle, since both branches return favorites_48.
        boolean isFavorite = FavoritesHelper.isUserFavorite(item.getId());
         
        if (isFavorite) {
            if (markerStyle == 1 || markerStyle == 2) {
                return context.getResources().getDrawable(R.drawable.favorites_48);
            }
            return context.getResources().getDrawable(R.drawable.favorites_48);
        }

		// With no hotel id stored the marker is empty. Otherwise a cached photo for a PoiItem
		// built from the hotel POI is reused, and without one the default pin is composed.
		if (item.getId().equals("hotel_location")) {
			if (AppPreferences.instance.getHotelId() == null) {
				item.initialized = true;
				return context.getResources().getDrawable(R.drawable.empty);
			}
			// The cache is queried with this new item, built from the hotel POI, rather than the
			// passed one.
			PoiItem hotelItem = new PoiItem(AppData.getInstance().getHotelPoi());
			Drawable d = AppData.getInstance().getPhotoFromCache(hotelItem);
			if (d != null)
				return d;
			// Forcing style 0 makes the composed hotel marker eligible for the photo cache at the
			// end.
			markerStyle = 0;
		}

		// Style 3 returns the fixed micro icon without looking at the item's images.
		if (markerStyle == 3) {
			return context.getResources().getDrawable(R.drawable.ic_micro_poi);
		}

		// Styles 1 and 2 both count as chosen for the united marker.
		if (unitedMarker && PoiMarkers.canUniteMarker(item)) {
			boolean isChosen = false; 
			if (markerStyle == 1 || markerStyle == 2)
				isChosen = true;
			return PoiMarkers.markerDrawable(context, item, isChosen, true);
		}

		// Style 5 builds a 40dp tag icon for the node named by the POI's tag picture. Without such
		// a node the marker is empty and marked initialised.
		if (markerStyle == 5) {
			String imgUrl = null;
			Drawable iconMarkTag = null;
			if (item.poi.getTagPic() != null && AppData.getInstance().getNodeById(item.poi.getTagPic()) != null) {
				Node node = AppData.getInstance().getNodeById(item.poi.getTagPic());
				AppDataContainer container = AppData.getInstance().getContainer();
				if (container != null) {
					String url = null;
					// The icon URL comes from the city media URL map, and then from the hotel map.
					// Each map is keyed by the node's icoMap and gives a prefix to which icoMap is
					// appended.
					if (container.cityMediaUrls != null && container.cityMediaUrls.containsKey(node.getIcoMap())) {
						url = container.cityMediaUrls.get(node.getIcoMap()) + node.getIcoMap();
					}
					if (url == null) {
						if (container.hotelMediaUrls != null && container.hotelMediaUrls.containsKey(node.getIcoMap())) {
							url = container.hotelMediaUrls.get(node.getIcoMap()) + node.getIcoMap();
						}
					}
					if (url != null) {
						imgUrl = url;
					}
				}
				// Fallback URL. For example, node id 7 with icoMap "tag.png" gives
				// "node/1/7/tag.png".
				if (imgUrl == null) 
					imgUrl = new StringBuilder("node/1/").append(node.getId()).append("/").append(node.getIcoMap()).toString();
				// Built icons are cached under imgUrl, so each URL is composed only once.
				iconMarkTag = AppData.getInstance().getIconFromCache(imgUrl);
				if (iconMarkTag == null) {
					Bitmap markTagMobile;

					// The tag image is scaled to a 20dp square, half the width of the 40dp
					// background.
					int width = StampUtils.dpToPx(20.0F);
					int height = StampUtils.dpToPx(20.0F);

					// While the image for imgUrl is not available as a BitmapDrawable, an empty
					// marker is returned and the item stays uninitialized.
					Object imageByName = AppData.getInstance().getImageByName(imgUrl);
					if (!(imageByName instanceof BitmapDrawable)) {
						item.initialized = false;
						return context.getResources().getDrawable(R.drawable.empty);
					}
					BitmapDrawable drawable = (BitmapDrawable) imageByName;

					markTagMobile = Bitmap.createScaledBitmap(drawable.getBitmap(), width, height, false);
					// A new bitmap starts fully transparent; this one only sets the 40dp canvas
					// size for putOverlay.
					Bitmap markTagMobileBg = Bitmap.createBitmap(StampUtils.dpToPx(40.0F), StampUtils.dpToPx(40.0F), Bitmap.Config.ALPHA_8);
					// Drawing at half the icon's own size centres it. In dp terms, a 20dp icon at
					// (10, 10) on a 40dp canvas spans 10 to 30 on both axes.
					Bitmap markTagMobileBgIcon = putOverlay(markTagMobileBg, markTagMobile,
							markTagMobile.getWidth()/2, markTagMobile.getHeight()/2);
					iconMarkTag = new BitmapDrawable(context.getResources(), markTagMobileBgIcon);
					AppData.getInstance().putIconToCache(imgUrl, iconMarkTag);
				}
				// Tag icons leave item.initialized false, whether the icon came from the cache or
				// was just built.
				item.initialized = false;
				return iconMarkTag;
			} else {
				item.initialized = true;
				return context.getResources().getDrawable(R.drawable.empty);
			}
		}

        // Style 0 markers are served from the per-item photo cache. Other styles are recomposed
        // each time, because only style 0 results are stored at the end.
        Drawable d = AppData.getInstance().getPhotoFromCache(item);
        if ((d != null) && (markerStyle == 0)) {
            return d;
        }

        Bitmap bm = null;
        // The main image is preferred; otherwise the first mobile URL, if any, is used.
        String imgUrl = item.getMainImageUrl();
        if (imgUrl == null) {
            List<String> urls = item.getMobileUrls();
            if (urls.size() > 0) {
                imgUrl = urls.get(0);
            }
        }
        if (imgUrl != null) {
            // The thumbnail variant is chosen by text replacement: "tablet" first, otherwise
            // "mobile". For example, "poi/3/mobile/a.jpg" becomes "poi/3/thumb/a.jpg". replace
            // swaps every occurrence.
            imgUrl = (imgUrl.contains("tablet")? imgUrl.replace("tablet", "thumb") : (imgUrl.contains("mobile")? imgUrl.replace("mobile", "thumb") : imgUrl));
            String fileName = "";
            int fileStart = imgUrl.lastIndexOf("/");
            // Cache key: for URLs containing "poi" with a slash after index 0, only the text after
            // the last slash is used, so "poi/3/thumb/a.jpg" is keyed as "a.jpg". Other URLs are
            // keyed by the whole URL.
            if ((fileStart > 0) && (imgUrl.contains("poi"))) {
                fileName = imgUrl.substring(fileStart + 1);
            }
            if (!fileName.isEmpty()) {
                Bitmap cachedBm = AppData.getInstance().getImageFromCache(fileName);
                if (cachedBm != null) {
                    bm = cachedBm;
                } else {
                    bm = getBitmapResourceByNameFromMedia(imgUrl);
                    AppData.getInstance().putImageToCache(fileName, bm);
                }
            } else {
                // Without a usable file name, the full thumbnail URL is the key.
                Bitmap cachedBm = AppData.getInstance().getImageFromCache(imgUrl);
                if (cachedBm != null) {
                    bm = cachedBm;
                } else {
                    bm = getBitmapResourceByNameFromMedia(imgUrl);
                    AppData.getInstance().putImageToCache(imgUrl, bm);
                }
            }
        } else {
            Drawable image;
            // Without any image URL, the icon depends on the item's media: video first, then
            // audio, otherwise a generic object icon.
            if (! item.getVideoFiles().isEmpty()) {
                image = context.getResources().getDrawable(R.drawable.videocam_144_blue);
            } else if (! item.getAudioFiles().isEmpty()) {
                image = context.getResources().getDrawable(R.drawable.mic_144_blue);
            } else {
                image = context.getResources().getDrawable(R.drawable.object_bro_24x24);
            }
            bm =  ((BitmapDrawable)image).getBitmap();
        }
        // Makes sure a bitmap exists for the cropping below, even after a failed load.
        if (bm == null) {
            bm =  ((BitmapDrawable)context.getResources().getDrawable(R.drawable.object_bro_24x24)).getBitmap();
        }

	Bitmap borderDrawable;
	
		// Video points use the video pin artwork in every style.
		boolean isVideoPoint = (item.poi != null) && (item.poi.getVideoUrl() != null && !item.poi.getVideoUrl().isEmpty());
		int markerDrawableId = R.drawable.ic_marker;
		if (isVideoPoint)
			markerDrawableId = R.drawable.ic_marker_video;

        // select sizes for given marker style (please, use constants!!!!)
        int sizeId = R.dimen.map_marker_size;
        int borderId = R.dimen.map_marker_border;
        // Style 2 changes the artwork and both dimensions. Style 1 changes only the artwork. 0 and
        // all other values keep the defaults.
        switch (markerStyle) {
        case 2:
        	//selected
			if (! isVideoPoint)
				markerDrawableId = R.drawable.ic_marker_selected;
			else
				markerDrawableId = R.drawable.ic_marker_video_selected;

            sizeId = R.dimen.map_marker_selected_size;
            borderId = R.dimen.map_marker_selected_border;
            break;
        // Style 1 keeps the default size and border, so only its artwork differs from style 0.
        case 1:
			if (! isVideoPoint)
				markerDrawableId = R.drawable.ic_marker_selected;
			else
				markerDrawableId = R.drawable.ic_marker_video_selected;
            break;
        }

        // getDimension returns pixels as a float, which is truncated here.
        int markerSize = (int)context.getResources().getDimension(sizeId);
        int border = (int)context.getResources().getDimension(borderId);

        borderDrawable = ((BitmapDrawable)context.getResources().getDrawable(markerDrawableId)).getBitmap();
		// Background width: markerSize + 3*border for the selected size, otherwise the shadow
		// ratio formula. With size 48 and border 4, the selected style gives 60 and the default
		// gives (int)(48 + 8*1.9) = 63.
		boolean forSelectedStyle = sizeId == R.dimen.map_marker_selected_size;
		borderDrawable = getMarkerBackground(borderDrawable, forSelectedStyle ?
				markerSize + border*3 : (int)(markerSize + border*2*SHADOW_MARKER_SIZE_ADJUSTMENT_RATIO));

        // The photo is cropped to a centred markerSize square and masked to a circle.
        Bitmap roundedBm = getCroppedBitmap(bm, markerSize);

        // Gives the pin background the photo's density, so both layers are drawn together at one
        // density in putOverlay.
        borderDrawable.setDensity(roundedBm.getDensity());
        
        // The circular photo is placed border pixels in from the top-left corner of the pin
        // background.
        Bitmap bmResult = putOverlay(borderDrawable, roundedBm, border, border);
        Drawable result = new BitmapDrawable(context.getResources(), bmResult);

        // Only style 0 results are cached, which matches the lookup near the top of the
        // composition path.
        if (markerStyle == 0) {
          AppData.getInstance().putPhotoToCache(item, result);
        }

        // free some RAM
        roundedBm.recycle();

        // roundedBm has already been drawn into bmResult, so recycling it leaves the returned
        // drawable intact.
        return result;
    }




	

   /**
    * Generates marker images in the "Pin" style from the given bitmap.
    * @param bm image put into the marker (a pin image is returned if null)
    * @param context application context
    * @param markerStyle kind of marker style (0 is default, 1 and 2 as well)
    * @param scale scaling for the created marker image 
    */
	public Drawable provideDrawableSignForMarker (Bitmap bm, Context context, int markerStyle, int scale) {
		
		// Style 3 takes priority even over a null bitmap; otherwise a null bitmap gives the plain
		// mappin.
		if (markerStyle == 3) {
			return context.getResources().getDrawable(R.drawable.ic_micro_poi);
		}

        // Unlike the PoiItem overload, there are no fallback icons; the pin alone is returned.
        if (bm == null) {
            return context.getResources().getDrawable(R.drawable.mappin);
        }

		Bitmap borderDrawable;
		int markerDrawableId = R.drawable.ic_marker;

        // select sizes for given marker style (please, use constants!!!!)
        int sizeId = R.dimen.map_marker_size;
        int borderId = R.dimen.map_marker_border;
        // Same style handling as the PoiItem overload, without the video variants.
        switch (markerStyle) {
        case 2:
            markerDrawableId = R.drawable.ic_marker_selected;
            sizeId = R.dimen.map_marker_selected_size;
            borderId = R.dimen.map_marker_selected_border;
            break;
        case 1:
            markerDrawableId = R.drawable.ic_marker_selected;
            break;
        }

        // The cast applies before the multiplication, so each dimension is truncated first and
        // then scaled. A 12.5px border with scale 2 gives 24, not 25.
        int markerSize = (int)context.getResources().getDimension(sizeId)*scale;
        int border = (int)context.getResources().getDimension(borderId)*scale;
        borderDrawable = ((BitmapDrawable)context.getResources().getDrawable(markerDrawableId)).getBitmap();
		boolean forSelectedStyle = sizeId == R.dimen.map_marker_selected_size;
		// Same background sizing as the PoiItem overload, applied to the scaled values.
		borderDrawable = getMarkerBackground(borderDrawable, forSelectedStyle ?
				markerSize + border*3 : (int)(markerSize + border*2*SHADOW_MARKER_SIZE_ADJUSTMENT_RATIO));

        Bitmap roundedBm = getCroppedBitmap(bm, markerSize);

        borderDrawable.setDensity(roundedBm.getDensity());
        
        // Nothing is cached here; every call composes a new marker.
        Bitmap bmResult = putOverlay(borderDrawable, roundedBm, border, border);
        Drawable result = new BitmapDrawable(context.getResources(), bmResult);

        // free some RAM
        roundedBm.recycle();

        return result;
    }

    /**
     * Returns a new ARGB_8888 bitmap the size of bmp1. bmp1 is drawn at the origin and bmp2 at
     * (left, top), and any part of bmp2 beyond bmp1's bounds is clipped.
     */
    public Bitmap putOverlay(Bitmap bmp1, Bitmap bmp2, int left, int top) {
		Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), Bitmap.Config.ARGB_8888);
    	Canvas canvas = new Canvas(bmOverlay);
    	Paint p = new Paint();
    	// Drawing order makes bmp2 the top layer.
    	canvas.drawBitmap(bmp1, 0, 0, p);
    	canvas.drawBitmap(bmp2, left, top, p);
    	return bmOverlay;
    	}

	/**
	 * Brings the image to a markerSize square if needed, then keeps only the pixels inside the
	 * inscribed circle, leaving transparent corners.
	 */
	private static Bitmap getCroppedBitmap(Bitmap bmp, int markerSize) {
		// Crop and scale are skipped when the bitmap is already exactly markerSize square.
		if (bmp.getWidth()!= markerSize || bmp.getHeight() != markerSize) {
			bmp = cutSquareInCenterOfImage(bmp, markerSize);
		}
	    Bitmap output = Bitmap.createBitmap(bmp.getWidth(),
	    		bmp.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	 
	    final Paint paint = new Paint();
	    final Rect rect = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
	 
	    paint.setAntiAlias(true);
	    paint.setFilterBitmap(true);
	    paint.setDither(true);
	    // Clears the output to transparent so everything outside the circle stays see-through.
	    canvas.drawARGB(0, 0, 0, 0);
	    // Only the circle's coverage matters: with SRC_IN the image pixels replace its colour.
	    paint.setColor(Color.parseColor("#BAB399"));
	    // Integer centre and radius. For a 48px square, the centre is (24, 24) and the radius 24.
	    canvas.drawCircle(bmp.getWidth() / 2, bmp.getHeight() / 2,
	    		bmp.getWidth() / 2, paint);
	    // SRC_IN keeps the source image only where the circle was drawn.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bmp, rect, rect, paint);
		return output;
	}
	
	/**
	 * Crops square fragment from rectangular image and scales it to the given size
	 * @param bmp
	 * @param squareSize
	 * @return
	 */
    private static Bitmap cutSquareInCenterOfImage(Bitmap bmp, int squareSize) {
        int width = bmp.getWidth();
        int height = bmp.getHeight();

        // Crops only when the image reaches squareSize on at least one side. Smaller images skip
        // the crop and are just scaled.
        if (squareSize<=width || squareSize<=height) {
            // Tall or narrow images keep a width×width square centred vertically; the rest keep a
            // height×height square centred horizontally. For 100x200 at size 48, the crop is
            // 100x100 at y=50. For 200x100, it is 100x100 at x=50.
            if (squareSize>width || (squareSize<=height && height>width)) {
                int x = 0;
                int y = height/2 - width/2;

                bmp = Bitmap.createBitmap(bmp, x, y, width, width);
            } else {
                int x = width/2 - height/2;
                int y = 0;

                bmp = Bitmap.createBitmap(bmp, x, y, height, height);
            }
        }
        // The final scale always runs, so the result is squareSize×squareSize. A small non-square
        // input such as 30x20 is stretched to that square.
        bmp = Bitmap.createScaledBitmap(bmp, squareSize, squareSize, false);
        return bmp;
    }


	/**
	 * Scales to the given width while keeping the aspect ratio, with the height computed in
	 * integer arithmetic, multiplication first. A 100x130 source at size 63 gives a height of
	 * 130*63/100 = 81.
	 */
	private static Bitmap getMarkerBackground(Bitmap markerDrawableId, int size) {
		return Bitmap.createScaledBitmap(markerDrawableId, size, markerDrawableId.getHeight() * size/markerDrawableId.getWidth(), false);
	}
	
	/**
	 * Per-destination, per-language database. For example, id 42 with language "de" gives
	 * <dataPath>/city_42_de.sqlite.
	 */
	public static String getLocalDBPath() {
		AppState state = AppState.instance;
		String file = AppState.getDataPath() + File.separator + "city_" + AppPreferences.instance.getDestinationIdOrEmpty() + "_" + AppPreferences.instance.getDestinationLanguage() + ".sqlite";
		return file;
	}

	/**
	 * Built from the given city id under the media path. For example, id 42 gives
	 * <mediaPath>/42_13-gh.
	 */
	public static String getLocalGraphHopperPath(String idCity){
		String path = AppState.getMediaPath() + File.separator + idCity + "_" + "13" +"-gh";
		return path;
	}

	/**
	 * This and the next two paths are fixed file names in the data directory and do not depend on
	 * the destination.
	 */
	public static String getLocalAdsDBPath() {
		return new StringBuilder().append(AppState.getDataPath()).append(File.separator).append("ads_db.sqlite").toString();
	}
	
	public static String getLocalQuestionsInfoDBPath() {
		return new StringBuilder().append(AppState.getDataPath()).append(File.separator).append("questions_info_db.sqlite").toString();
	}

	public static String getLocalVisitInfoDBPath() {
		return new StringBuilder().append(AppState.getDataPath()).append(File.separator).append("visit_info_db.sqlite").toString();
    }
	
	/**
	 * Same pattern as getLocalGraphHopperPath(String), using the current destination id.
	 */
	public static String getLocalGraphHopperPath() {
		String path = AppState.getMediaPath() + File.separator + AppPreferences.instance.getDestinationIdOrEmpty() + "_" + "13" +"-gh";
		return path;
	}
	
	/**
	 * <dataPath>/<destinationId>.mbtiles, in the data directory.
	 */
	public static String getlocalTilesPath() {
		AppState state = AppState.instance;
		String file = AppState.getDataPath() + File.separator + AppPreferences.instance.getDestinationIdOrEmpty() + ".mbtiles";
		return file;
	}
	
	/**
	 * <mediaPath>/<destinationId>_2.mbtiles, which differs from getlocalTilesPath in both
	 * directory and suffix.
	 */
	public static String getlocalMapPath() {
		String file = AppState.getMediaPath() + File.separator + AppPreferences.instance.getDestinationIdOrEmpty() + "_" + "2" +".mbtiles";
		return file;
	}
	
	public static String getLocalOverzoomDescriptorPath() {
		return new StringBuilder().append(AppState.getDataPath()).append(File.separator).append("overzoomDescriptor.json").toString();
	}

	public static String getlocalJournalVideoPath() {
		return new StringBuilder().append(AppState.getMediaPath()).append(File.separator).append("CyroTia-Journal_640.mp4").toString();
	}
	/**
	 * The file name includes the current preference language, so each language has its own help
	 * video.
	 */
	public static String getlocalVideoHelpPath() {
		return new StringBuilder().append(AppState.getMediaPath()).append(File.separator).append("CyroTia-Mobile_800_"+ AppPreferences.instance.getCurrentLanguage() +".mp4").toString();
	}

	public static String getlocalJournalPicturePath() {
		return new StringBuilder().append(AppState.getDataPath()).append(File.separator).append("CyroTia-Journal_640.jpg").toString();
	}

	public static String getlocalModelsPath() {
		return new StringBuilder().append(AppState.getDataPath()).append(File.separator).append("models").toString();
	}

	/**
	 * Normalises a relative path: runs of '/' collapse to one, a leading slash is dropped and a
	 * trailing slash is added if missing.
	 */
	private String removeRelativePathExtraSlashes(String pathName) {
		pathName = pathName.replaceAll("/+", "/");
		// The pattern built here is the regex \+, which matches a literal plus sign, so each '+'
		// becomes '/'.
		pathName = pathName.replaceAll("\\" + "+", "/");
		if (pathName.startsWith("/")) {
			pathName = pathName.substring(1);
		}
		// Adds the trailing slash only when it is missing. For example, "a/b" becomes "a/b/".
		pathName = new StringBuilder(pathName).append(pathName.endsWith("/") ? "" : "/").toString();
		return pathName;
	}
	
	/**
	 * "/mbtiles/" normalises to "mbtiles/", so city 42 gives "mbtiles/42".
	 */
	private String makeTilePath(String cityId) {
		return new StringBuilder().append(removeRelativePathExtraSlashes("/mbtiles/")).append(cityId).toString();
	}
	
	/**
	 * Lists the names of the direct entries of the data directory, files and folders alike.
	 * Returns null when the path is not a readable directory, and an empty list when the directory
	 * is empty.
	 */
	public static List<String> getFileNames() {
		AppState state = AppState.instance;
		String folderName = AppState.getDataPath();
		File folder = new File(folderName);
		String logMessage = new StringBuilder("folder[").append(AppState.getDataPath()).append("]:").append(folder).toString();
		// When logging is enabled, the folder is logged at wtf level, and it is also stored when
		// storeLogs is set.
		if (Logger2.enabled) {
			Objects.requireNonNull(Logger2.printer);
			Log.wtf(TAG, logMessage);
			if (Logger2.storeLogs) {
				Logger2.storeLog("wtf", TAG, logMessage, null);
			}
		}
		List<String> filesNames = new ArrayList<String>();
		// listFiles returns null for a missing path or an I/O error; the order of names is not
		// defined.
		File[] files = folder.listFiles();
		if (files == null)
			return null;
		for (File f: files) {
			filesNames.add(f.getName());
		}
		return filesNames;
	}

	/**
	 * Uses the preference language directly, without the destination override in
	 * getPackageLocaleResource. Any failure returns a single space.
	 */
	public static String getStringForCurrentLocale(int id) {
		String s = " ";
		try {
			// A Locale built straight from the language code is used here, not
			// LanguageUtils.getLocaleOrDefault.
			s = ResourceProvider.getInstance().getAnotherLocaleResource(AGApplication.instance,
					id, new Locale(AppPreferences.instance.getCurrentLanguage()));
		} catch (Exception e) {

		}
		return s;
	}

}
