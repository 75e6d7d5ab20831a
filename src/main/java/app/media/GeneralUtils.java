/*
 * Static helpers for the app's media code: they format durations, distances and dates, turn image
 * streams into drawables, and write, buffer or zip files. SVG input is rasterized into an
 * ARGB_8888 bitmap whose size comes from the SVG document, or from a requested size, or from half
 * the map_marker_size dimension. Other formats are decoded directly, with a downsampled retry when
 * memory runs out. The SVG methods can also write the rendered image as a PNG into a
 * per-destination folder under the app storage path. The remaining helpers build hex digests,
 * random names, URIs, maps and newline-joined log text.
 */
package app.media;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Debug;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.ResourceProvider;
import com.cyrotia.audioguide.nuremberg.R;

import app.prefs.AppPreferences;
import app.settings.AppState;
import com.caverock.androidsvg.SVGParseException;
import com.caverock.androidsvg.SVG;
import logging.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@SuppressLint("SimpleDateFormat")
public class GeneralUtils {
	/** Lowest log level the dumps are written at. */
	public static int level;

	/** Writes the list's items to the log, one line each. */
	public static void dumpList(List<String> list) {
		// A null list logs nothing; an empty one also writes no lines.
		if (list != null) {
			for (String item : list) {
				Logger2.debug("JUtils", item);
			}
		}
	}
	public static final int DEFAULT_INDEX = 0;
	/**
	 * Callback that turns one item into its text line; joinItems calls it on every item and once
	 * more on the first item to size its buffer.
	 */
	public interface ItemStringer<T> {
		String toStringCmd(T item);
	}
	/**
	 * Seconds are dropped and zero parts are omitted, so anything under a minute gives "".
	 * Example: 5,400,000 ms gives 1 hour and 90 - 60 = 30 minutes, so "1" plus the hours suffix,
	 * then "30" plus the minutes suffix.
	 */
	public static String formatDuration(long duration) {
		long hours = TimeUnit.HOURS.convert(duration, TimeUnit.MILLISECONDS);
		long minutes = TimeUnit.MINUTES.convert(duration, TimeUnit.MILLISECONDS) - TimeUnit.HOURS.toMinutes(hours);
		return	(hours > 0 ? hours + AGApplication.instance.getString(R.string.time_hours) : "") + "" +
				(minutes > 0 ? minutes + AGApplication.instance.getString(R.string.time_minutes) : "");
	}
	/**
	 * Passing 0 for both sizes selects the default size in decodeDrawableScaled.
	 */
	public static Drawable decodeDrawable(String fileName, InputStream is) throws SVGParseException {
		return decodeDrawableScaled(fileName, is, 0, 0);
	}
	/**
	 * A null stream returns null. Only a name ending in lowercase "svg" takes the SVG path.
	 */
	public static Drawable decodeDrawableScaled(String fileName, InputStream is, int width_, int height_) throws SVGParseException {
		if(is == null) return null;
		Drawable bm = null;
		if (fileName.endsWith("svg")) {
			SVG svgImage;
			svgImage = SVG.getFromInputStream(is);
			// A requested size of 0 falls back to half the map_marker_size dimension, in pixels.
			if(width_ == 0)
				width_ = AGApplication.instance.getResources().getDimensionPixelSize(R.dimen.map_marker_size)/2;
			if(height_ == 0)
				height_ = AGApplication.instance.getResources().getDimensionPixelSize(R.dimen.map_marker_size)/2;
			int width = width_;
			int height = height_;
			// When the SVG declares a positive width and height, they replace the requested size,
			// so the requested size only matters for SVGs without one. The cast truncates, so 24.7
			// becomes 24.
			if (svgImage.getDocumentWidth() > 0 && svgImage.getDocumentHeight() > 0) {
				width = (int) svgImage.getDocumentWidth();
				height = (int) svgImage.getDocumentHeight();
			}
			Bitmap targetImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(targetImage);
			svgImage.renderToCanvas(canvas);
			bm = new BitmapDrawable(AGApplication.instance.getResources(), targetImage);
		} else {
			// For bitmap formats, an OutOfMemoryError is logged and retried through
			// decodeSampledBitmap on the same stream.
			try {
				bm = new BitmapDrawable(AGApplication.instance.getResources(), is);
			} catch (OutOfMemoryError ex) {
				Logger2.error("JUtils", "Exception!!!", ex);
				Bitmap img = decodeSampledBitmap(is);
				bm = new BitmapDrawable(AGApplication.instance.getResources(), img);
			}
		}
		return bm;
	}
	/**
	 * Same rendering as decodeDrawableScaled, but with no null check on the stream; when cache is
	 * true the rendered bitmap is also written out as a PNG.
	 */
	public static Drawable decodeSvgAndCache(String fileName, InputStream is, int width_, int height_, boolean cache) throws SVGParseException {
		Drawable bm = null;
		if (fileName.endsWith("svg")) {
			SVG svgImage;
			svgImage = SVG.getFromInputStream(is);
			if(width_ == 0)
				width_ = AGApplication.instance.getResources().getDimensionPixelSize(R.dimen.map_marker_size)/2;
			if(height_ == 0)
				height_ = AGApplication.instance.getResources().getDimensionPixelSize(R.dimen.map_marker_size)/2;
			int width = width_;
			int height = height_;
			if (svgImage.getDocumentWidth() > 0 && svgImage.getDocumentHeight() > 0) {
				width = (int) svgImage.getDocumentWidth();
				height = (int) svgImage.getDocumentHeight();
			}
			Bitmap targetImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(targetImage);
			svgImage.renderToCanvas(canvas);
			bm = new BitmapDrawable(AGApplication.instance.getResources(), targetImage);
			// The cache file goes to storage path/city_<destination id>. Its name is the part
			// after the last slash, with the last three characters replaced, so "icons/pin.svg"
			// becomes "pin.png".
			if(cache) {
				FileOutputStream out = null;
				try {
					// save image to cache
					String dir = AppState.getStoragePath() + File.separator + "city_" + AppPreferences.instance.getDestinationIdOrEmpty();

					int slashPos = fileName.lastIndexOf("/");
					if (slashPos > 0)
						fileName = fileName.substring(slashPos + 1);

					// Cutting three characters relies on the "svg" suffix that was already checked
					// above.
					fileName = fileName.substring(0, fileName.length() - 3) + "png";
					File real_filename = new File(dir, fileName);
					// If the file cannot be opened, the error is swallowed and the drawable is
					// still returned without a cached copy.
					try {
						out = new FileOutputStream(real_filename);
						targetImage.compress(Bitmap.CompressFormat.PNG, 100, out);
					} catch (FileNotFoundException e) {
					}
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
					}
				}
			}
		} else {
			try {
				bm = new BitmapDrawable(AGApplication.instance.getResources(), is);
			} catch (OutOfMemoryError ex) {
				Bitmap img = decodeSampledBitmap(is);
				bm = new BitmapDrawable(AGApplication.instance.getResources(), img);
			}
		}
		return bm;
	}
	/**
	 * Returns the written PNG only when the name ends in "svg", cache is true and the file opens.
	 * In every other case it returns null and nothing is written.
	 */
	public static File convertSvgToPngFile(String fileName, InputStream is, int width_, int height_, boolean cache) throws SVGParseException {
		if (fileName.endsWith("svg")) {
			SVG svgImage;
			svgImage = SVG.getFromInputStream(is);
			if(width_ == 0)
				width_ = AGApplication.instance.getResources().getDimensionPixelSize(R.dimen.map_marker_size)/2;
			if(height_ == 0)
				height_ = AGApplication.instance.getResources().getDimensionPixelSize(R.dimen.map_marker_size)/2;
			int width = width_;
			int height = height_;
			if (svgImage.getDocumentWidth() > 0 && svgImage.getDocumentHeight() > 0) {
				width = (int) svgImage.getDocumentWidth();
				height = (int) svgImage.getDocumentHeight();
			}
			Bitmap targetImage = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(targetImage);
			svgImage.renderToCanvas(canvas);
			if(cache) {
				FileOutputStream out = null;
				try {
					// save image to cache
					String dir = AppState.getStoragePath() + File.separator + "city_" + AppPreferences.instance.getDestinationIdOrEmpty();

					int slashPos = fileName.lastIndexOf("/");
					if (slashPos > 0)
						fileName = fileName.substring(slashPos + 1);

					fileName = fileName.substring(0, fileName.length() - 3) + "png";
					File real_filename = new File(dir, fileName);
					try {
						out = new FileOutputStream(real_filename);
						targetImage.compress(Bitmap.CompressFormat.PNG, 100, out);
						// The finally block below still closes the stream after this return.
						return real_filename;
					} catch (FileNotFoundException e) {
					}
				} finally {
					try {
						if (out != null) {
							out.close();
						}
					} catch (IOException e) {
					}
				}
			}
		}
		return null;
	}
	/**
	 * Returns null if MD5 is unavailable. getBytes uses the platform default charset, so for
	 * non-ASCII text the digest depends on it.
	 */
	public static String md5Hex (String message) {
		MessageDigest md = null;
		try {
	    	md = MessageDigest.getInstance("MD5");
	    } catch (NoSuchAlgorithmException e) {
	    	e.printStackTrace();
    		Logger2.error("JUtils", "failed to initialize md5 calculation: no MD5 algorithm!", e);
	    	return null;
	    }
	    md.update(message.getBytes());
	    byte[] hash = md.digest();
	    StringBuffer hex = new StringBuffer();
	    for (int i = 0; i < hash.length; i++) {
	        // Adding 0x100 forces three hex digits, and substring(1) keeps the last two, which
	        // preserves the leading zero: byte 0x0A gives "10a", which becomes "0a". The result is
	        // 32 uppercase characters.
	        hex.append( Integer.toString( ( hash[i] & 0xff ) + 0x100, 16).substring( 1 ) );
	    }
	    return hex.toString().toUpperCase();
	}
	/**
	 * The whole stream is copied into memory because it is decoded twice: once for the bounds,
	 * once for the pixels. A read error returns null.
	 */
	public static Bitmap decodeSampledBitmap(InputStream is) {
		int inSampleSize = 1;

	    // First decode with inJustDecodeBounds=true to check dimensions
	    final BitmapFactory.Options options = new BitmapFactory.Options();
	    options.inJustDecodeBounds = true;
	    byte[] bytes;
	    try {
	    	ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	    	byte[] chunk = new byte[4096];
	    	int n;
	    	while ((n = is.read(chunk, 0, chunk.length)) != -1) {
	    		buffer.write(chunk, 0, n);
	    	}
	    	bytes = buffer.toByteArray();
	    } catch (IOException e) {
	    	Logger2.error("JUtils", "Exception!!!", e);
	    	return null;
	    }
	    // With inJustDecodeBounds set, this call only fills outWidth and outHeight.
	    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

	    // Calculate inSampleSize
		int height = options.outHeight;
		int width = options.outWidth;
		// Each pass halves both sides and doubles the sample size while both halves stay at 100 or
		// more. For 1000x800, the halves 500x400, 250x200 and 125x100 give a sample size of 8; the
		// next halving gives 62, which ends the loop.
		while ((width /= 2) >= 100 && (height /= 2) >= 100) {
			inSampleSize *= 2;
		}

	    // Decode bitmap with inSampleSize set
	    options.inJustDecodeBounds = false;
	    options.inSampleSize = inSampleSize;
	    return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
	}
	/**
	 * Builds a multi-line report: native heap sizes in MB with two decimals, Java runtime sizes,
	 * and the per-app memory class from ActivityManager.
	 */
	public static String memoryInfo() {
		Double allocated = Double.valueOf(Debug.getNativeHeapAllocatedSize())/(1024.0*1024.0);
		Double available = Double.valueOf(Debug.getNativeHeapSize())/1048576.0;
		Double free = Double.valueOf(Debug.getNativeHeapFreeSize())/1048576.0;
		DecimalFormat df = new DecimalFormat();
		df.setMaximumFractionDigits(2);
		df.setMinimumFractionDigits(2);

		ActivityManager am = (ActivityManager) AGApplication.instance.getSystemService(Context.ACTIVITY_SERVICE);
		int mem_class = am.getMemoryClass();

		// Total and max memory are divided as longs before formatting, so 63.9 MB shows as 63.00;
		// free memory keeps its fraction.
		String info = "Heap native\n allocated: " + df.format(allocated) + " Mb\n total: " + df.format(available)
				+ " Mb\n free: "+ df.format(free) + " Mb" +
				"\n\nMemory\n allocated:"
				+ df.format((double) (Runtime.getRuntime().totalMemory() / (1024 * 1024))) + " Mb\n total: "
				+ df.format((double) (Runtime.getRuntime().maxMemory() / (1024 * 1024))) + " Mb\n free: "
				+ df.format(Runtime.getRuntime().freeMemory() / 1048576.0) + "\n\nMemory class: " + mem_class;
		return info;
	}
	/**
	 * Creates or overwrites the file and returns true only when the write completes. A failure
	 * while closing is only printed and does not change the result.
	 */
	public static boolean writeBytesToFile(String filename, byte[] data) {
		FileOutputStream fos = null;

		boolean result = false;
		try {
			fos = new FileOutputStream(filename);
			fos.write(data);
			result = true;
		} catch (IOException e) {
			Logger2.error("JUtils", "makeFileFromBytes", e);
		} finally {
			if (null != fos) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	/**
	 * Each file becomes one entry named after its last path segment, so two inputs with the same
	 * base name collide. Any missing file or I/O error logs the error and returns false.
	 */
	public static boolean zipFiles(String[] files, String zipFile) {
		BufferedInputStream origin = null;
		ZipOutputStream out = null;
		try {
			int BUFFER = 1024;
			FileOutputStream dest = new FileOutputStream(zipFile);
			out = new ZipOutputStream(new BufferedOutputStream(dest));
			byte data[] = new byte[BUFFER];

			// Files are copied in 1024-byte chunks, in array order.
			for (int i = 0; i < files.length; i++) {
				String unmodifiedFilePath = files[i];

				FileInputStream fi = new FileInputStream(files[i]);
				origin = new BufferedInputStream(fi, BUFFER);

				ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
				out.putNextEntry(entry);
				int count;

				while ((count = origin.read(data, 0, BUFFER)) != -1) {
					out.write(data, 0, count);
				}
				origin.close();
			}
			out.close();
		} catch (FileNotFoundException fnfe) {
			Logger2.error("JUtils", "fnf catched", fnfe);
			return false;
		} catch (IOException ioe) {
			Logger2.error("JUtils", "ioe catched", ioe);
			return false;
		} finally {
			if(origin != null) try {
				origin.close();
			} catch (IOException e) {
				Logger2.error("JUtils", "fin catch", e);
			}
			if(out != null) try {
				out.close();
			} catch (IOException e) {
				Logger2.error("JUtils", "fin catch", e);
			}
		}
		return true;
	}

	/**
	 * Buffers the whole stream in memory, creates any missing parent directories, then writes the
	 * file. Any exception is logged and yields null.
	 */
	public static File writeStreamToFile(InputStream is, String dirName, String fileName) {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();

		try {
			int nRead;
			byte[] data = new byte[4096];
			// Reading stops at end of stream (-1) and also on a read of 0 bytes.
			while ((nRead = is.read(data, 0, data.length)) > 0) {
				buffer.write(data, 0, nRead);
			}

			File dst = new File(dirName + File.separator + fileName);
			ensureDirectory(dst.getParent());
			OutputStream os = new FileOutputStream(dst);
			try {
				os.write(buffer.toByteArray());
			} finally {
				os.close();
			}
			return dst;
		} catch (Exception e) {
			Logger2.error("JUtils", "Exception!!!", e);
			return null;
		}
	}

	/**
	 * Always returns 10 lowercase letters. nextFloat is below 1.0, so the index stays within 0 to
	 * 25.
	 */
	public static String randomString() {
		String letters = "abcdefghijklmnopqrstuvwxyz";
		Random rnd = new Random();

		StringBuilder sb = new StringBuilder(10);

		for( int i = 0; i < 10; i++ )
			sb.append( letters.charAt( (int)(rnd.nextFloat()*26)) );

		return sb.toString();
	}

	public static Uri parseUri(String uri) {
		Uri res = Uri.parse(uri);
		if(res.getScheme() == null) {
			res = Uri.parse("http://" + uri);
		}
		return res;
	}

	/**
	 * delim is a regular expression. Tokens alternate key, value, so "a;1;b;2" with ";" gives
	 * {a=1, b=2}. An odd count returns null, and a repeated key keeps its last value.
	 */
	public static Map splitToMap(String src, String delim) {
		Map map = new HashMap();
		// split drops trailing empty strings, so "a,1,b," yields three tokens and therefore null.
		String[] data = src.split(delim);
		if(data.length % 2 != 0)
			return null;
		for(int i = 0; i < data.length; i++) {
			// The ++i moves past the value so the loop's own i++ lands on the next key.
			map.put(data[i], data[++i]);
		}
		return map;
	}
	/**
	 * Null and empty lists return fixed messages. Otherwise every item, including the last, is
	 * followed by a newline.
	 */
	public static String listToString(List<String> list)
	{
		if(list == null)
		{
			return "List is null";
		}
		int listLength = 0;
		if(list.size() == 0)
		{
			return "List is empty";
		}
		// The capacity is only a hint, estimated as the size times the length of the first item.
		listLength = list.size() * list.get(0).length();
		StringBuilder res = new StringBuilder(listLength);
		for(String s : list)
		{
			res.append(s);
			res.append("\n");
		}
		return res.toString();
	}

	/**
	 * Unlike listToString, there is no null check on the list itself.
	 */
	public static <T> String joinItems(List<T> list, ItemStringer<T> itemStringer)
	{
		if(list.size() == 0)
		{
			return "List is empty";
		}
		int sl = list.size() * itemStringer.toStringCmd(list.get(DEFAULT_INDEX)).length();
		StringBuilder sb = new StringBuilder(sl);
		for(T item : list)
		{
			sb.append(itemStringer.toStringCmd(item));
			sb.append("\n");
		}
		return sb.toString();
	}

	/**
	 * Same output as listToString, but each element is rendered with toString.
	 */
	public static String joinObjects(List<?> list)
	{
		if(list == null)
		{
			return "List is null";
		}
		int listLength = 0;
		if(list.size() == 0)
		{
			return "List is empty";
		}
		listLength = list.size() * list.get(DEFAULT_INDEX).toString().length();
		StringBuilder res = new StringBuilder(listLength);
		for(Object s : list)
		{
			res.append(s.toString());
			res.append("\n");
		}
		return res.toString();
	}

	/**
	 * Returns true when the path already exists, or when mkdirs creates it; a failed mkdirs is
	 * logged and returns false.
	 */
	public static boolean ensureDirectory(String path) {
		File dir = new File(path);
		if(!dir.exists()) {
			boolean res = dir.mkdirs();
			if(!dir.isDirectory())
				dir.getAbsolutePath();
			if(!res)
				Logger2.error("JUtils", "mkdirs failed");
			return res;
		} else
			return true;
	}

	private static DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault());

	/**
	 * Takes meters; both parts are truncated, so 2350.7 gives 2 km and 350 m. An exact 2000 gives
	 * "2" plus the km suffix and a trailing space, and anything below 1 gives "".
	 */
	public static String formatDistance(double distance) {
		int km = (int) (distance/1000);
		int m = (int) (distance % 1000);
		String res = "";
		if(km > 0) res += "" + km + ResourceProvider.getStringForCurrentLocale(R.string.distance_km) + " ";
		if(m > 0) res += "" + m + ResourceProvider.getStringForCurrentLocale(R.string.distance_m);
		return res;
	}

	/** The current time as yyyyMMdd_HHmmss, for the names of shared images. */
	public static String getTimestamp() {
		// With most significant fields first, these strings sort in time order.
		return formatDate(System.currentTimeMillis(), "yyyyMMdd_HHmmss");
	}

	/**
	 * Uses the default locale's calendar and time zone. A null or empty template falls back to a
	 * full pattern with milliseconds and zone.
	 */
	public static String formatDate(long millis, String template) {
		Calendar cal = Calendar.getInstance(Locale.getDefault());
		cal.setTimeInMillis(millis);
		if(template == null || template.isEmpty()) template = "dd.MM.yyyy HH:mm:ss.SSS ZZZZ";
		// A new formatter is built per call, so no SimpleDateFormat instance is shared between
		// callers.
		SimpleDateFormat formatter = new SimpleDateFormat(template);
		return formatter.format(cal.getTime());
	}
}
