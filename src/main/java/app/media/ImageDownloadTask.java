/*
 * Downloads the image for one ImageRequest on a background thread, decodes it to a Drawable, and
 * on the UI thread attaches it to the request's image view or layout. doInBackground picks one of
 * three paths. When useStreamCopy and retryWithHttp are both set, loadImage caches the stream in a
 * RESTImageCache folder and retries over plain http after an SSL handshake failure. With
 * useStreamCopy alone, the stream is cached under the media path, with a second attempt at a
 * public-folder link. Otherwise the HTTP stream is decoded directly, with the same link as a
 * fallback. The imageRequest field carries the request into onPostExecute, which caches the
 * drawable, refreshes map markers or reports a missing file, then clears the request.
 */
package app.media;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import app.settings.AppState;
import com.cyrotia.audioguide.data.providers.RemoteUrlAccessProvider;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import logging.Logger2;
import images.ImageRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;
import java.util.Objects;

import javax.net.ssl.SSLHandshakeException;

/**
 * AsyncTask is used raw, so params and result are plain Objects: params[0] must be an
 * ImageRequest, and the result is a Drawable or null.
 */
public class ImageDownloadTask extends AsyncTask {
	/**
	 * Set in doInBackground and read in onPostExecute, which nulls it again after delivery.
	 */
	public ImageRequest imageRequest = null;
	
	/**
	 * Opens the URL, writes the bytes to a cache file and decodes the drawable from that file. It
	 * returns null when the file cannot be created. Exceptions from opening, writing or decoding
	 * are not caught here, which is how doInBackground sees an SSLHandshakeException.
	 */
	public final Drawable loadImage(ImageRequest imageRequest, boolean withHttp) throws Exception {
		Drawable image = null;
		String imageUrl = imageRequest.getUrl();
		InputStream is = null;

		if (!withHttp) {
			imageUrl = imageUrl.replaceFirst("^https", "http");
		}
		is = new URL(imageUrl).openStream();

		String imagePath = imageRequest.path;
		int slashIndex = imagePath.lastIndexOf("/");
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(AppState.getStoragePath());
		strBuilder.append(File.separator).append("RESTImageCache").append(File.separator);

		// The folder mirrors the path's directory: path a/b/c.png gives
		// <storage>/RESTImageCache/a/b and the name c.png. With no slash, or a slash only at index
		// 0, the whole path serves as both the folder suffix and the file name.
		String folderName = strBuilder.append((slashIndex > 0) ? imagePath.substring(0, slashIndex) : imagePath).toString();
		String extractedName = (slashIndex > 0) ? imageRequest.path.substring(slashIndex + 1) : imageRequest.path;
		// An empty path with a fallback URL stores the file directly in RESTImageCache, named
		// after the URL's last segment. With no slash, lastIndexOf gives -1, so the whole URL
		// becomes the name.
		if (imagePath.isEmpty() && imageRequest.fallbackUrl != null) {
			folderName = AppState.getStoragePath() + File.separator + "RESTImageCache";
			slashIndex = imageRequest.fallbackUrl.lastIndexOf("/");
			extractedName = imageRequest.fallbackUrl.substring(slashIndex + 1);
		}

		// The outer finally closes the network stream on every exit, including the null-file
		// return and a decode exception.
		try {
			File savedFile = GeneralUtils.writeStreamToFile(is, folderName, extractedName);
			if (savedFile == null) {
				Logger2.logError("ImgDowAsyncTask", "Exception!!! Failed to create file " + folderName + File.separator + extractedName);
				return null;
			} else {
				InputStream cachedFileInputStream = new FileInputStream(savedFile);
				// The cached-file stream gets its own finally so that a decode failure does not
				// leave it open.
				try {
					image = GeneralUtils.decodeDrawable(imageRequest.path, cachedFileInputStream);
				} finally {
					closeStream(cachedFileInputStream, "Exception!!! On close stream");
				}
			}
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException iox) {
					Logger2.logException("ImgDowAsyncTask", "Exception!!! On close stream", iox);
				}
			}
		}
		
		return image;
	}

	/**
	 * Accepts null and only logs a close failure, so cleanup never replaces the result or a
	 * pending exception.
	 */
	private static void closeStream(InputStream stream, String message) {
		if (stream != null) {
			try {
				stream.close();
			} catch (IOException iox) {
				Logger2.logException("ImgDowAsyncTask", message, iox);
			}
		}
	}

	@Override
	public Object doInBackground(Object[] params) {
		Drawable b = null;
		imageRequest = (ImageRequest) params[0];
		InputStream is = null;
		
		// The copy paths save to disk before decoding; the else branch below decodes straight from
		// the connection.
		if (imageRequest.useStreamCopy) {
			// Tries https first. Only an SSLHandshakeException from that call triggers the http
			// retry. Any other exception, including one thrown by the retry, is logged and leaves
			// b null.
			if (imageRequest.retryWithHttp) {
				try {
					try {
						b = loadImage(imageRequest, true);
					} catch (SSLHandshakeException sslex) {
						// retry with http
						b = loadImage(imageRequest, false);
					}
				} catch (Exception exc) {
					Logger2.logException("ImgDowAsyncTask", "Exception!!!", exc);
				}
			} else
			{	
				Objects.toString(imageRequest);
				try {// make first attempt
					// First attempt: the request URL, stored under the media path derived from the
					// request path.
					URL url = new URL(imageRequest.getUrl());
					is = url.openStream();
					String folderName = RemoteUrlAccessProvider.getMediaPath(imageRequest.path);
					int slashIndex = imageRequest.path.lastIndexOf("/");
					String extractedName = (slashIndex > 0) ? imageRequest.path.substring(slashIndex + 1) : imageRequest.path;
					File savedFile = GeneralUtils.writeStreamToFile(is, folderName, extractedName);
					if (savedFile == null) {
						Logger2.logError("ImgDowAsyncTask", "Failed to create file " + folderName + File.separator + extractedName);
					} else {
						InputStream cachedFileInputStream = new FileInputStream(savedFile);
						try {
							b = GeneralUtils.decodeDrawable(imageRequest.path, cachedFileInputStream);
						} finally {
							closeStream(cachedFileInputStream, "On close stream");
						}
						if (is != null) {
							try {
								is.close();
							} catch (IOException iox) {
								Logger2.logException("ImgDowAsyncTask", "On close stream", iox);
							}
						}
						// A successful first attempt returns here; the finally still runs
						// closeStream. A null file or any exception falls through to the second
						// attempt.
						return b;
					}
				} catch (Exception exc) {
					Logger2.logException("ImgDowAsyncTask", "Exception!", exc);
				} finally {
					closeStream(is, "On close stream");
				}
				
				// make second attempt with pub folders direct link
				String extractedName = RemoteUrlAccessProvider.getTempName(imageRequest.path);
				try  {
					// Second attempt: a fixed public folder URL plus the name that getTempName
					// derives from the path. The file is saved under that name rather than the
					// path's last segment.
					URL url = new URL("https://files.example/pub/" + extractedName);
					is = url.openStream();
					String folderName = RemoteUrlAccessProvider.getMediaPath(imageRequest.path);
					File savedFile = GeneralUtils.writeStreamToFile(is, folderName, extractedName);
					if (savedFile == null) {
						Logger2.logError("ImgDowAsyncTask", "Failed to create file " + folderName + File.separator + extractedName);
					} else {
						InputStream cachedFileInputStream = new FileInputStream(savedFile);
						Drawable drawable;
						try {
							drawable = GeneralUtils.decodeDrawable(imageRequest.path, cachedFileInputStream);
						} finally {
							closeStream(cachedFileInputStream, "On close stream 2");
						}
						if (is != null) {
							try {
								is.close();
							} catch (IOException iox) {
								Logger2.logException("ImgDowAsyncTask", "On close stream 2", iox);
							}
						}
						// If saving or decoding fails, b stays null and the failure is only
						// logged.
						b = drawable;
					}
				} catch (Exception exc) {
					Logger2.logException("ImgDowAsyncTask", "Exception!", exc);
				} finally {
					closeStream(is, "On close stream 2");
				}
			}
		} else {
			// tryTempLink decides whether the fallback link runs after the first connection has
			// been closed.
			HttpURLConnection conn = null;
			boolean tryTempLink = false;
			try {
				URL url = new URL(imageRequest.getUrl());
				
				conn = (HttpURLConnection) url.openConnection();
				// Allows 10 s to connect and 15 s between reads; the fallback uses the shorter
				// limits of 5 s and 10 s.
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(15000);
	
				is = conn.getInputStream();
				if (is != null) {
					b = GeneralUtils.decodeDrawable(imageRequest.path, is);
				} else {
					tryTempLink = true;
				}
			} catch (SocketTimeoutException se) {
				// a timeout gives up without trying the temp link
			} catch (ConnectException ce) {
				// a failed connection gives up without trying the temp link
			} catch (Exception e) {
				// Any other failure, such as getInputStream throwing for an HTTP error status, is
				// logged and switches to the temp link.
				Logger2.logException("ImgDowAsyncTask", "Exception!!!", e);
				tryTempLink = true;
			} finally {
				// Stream and connection are released here before the fallback reuses the same
				// variables for a new connection.
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception ex) {
					Logger2.logException("ImgDowAsyncTask", "On close stream", ex);
				}
				if (conn != null) {
					conn.disconnect();
				}
			}

			// Runs only after a null stream or a non-timeout, non-connect exception; a decode
			// result of null does not trigger it.
			if (tryTempLink) {
				String extractedName = RemoteUrlAccessProvider.getTempName(imageRequest.path);
				try {
					URL url = new URL("https://files.example/pub/" + extractedName);
					
					conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(5000);
					conn.setReadTimeout(10000);
					
					is = conn.getInputStream();
					if (is != null) {
						b = GeneralUtils.decodeDrawable(imageRequest.path, is);
					}
				} catch (Exception e) {
					Logger2.logException("ImgDowAsyncTask", "Exception", e);
				} finally {
					try {
						if (is != null) {
							is.close();
						}
					} catch (Exception ex) {
						Logger2.logException("ImgDowAsyncTask", "On close stream", ex);
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}
		
		return b;
	}

	@Override
	public void onPostExecute(Object result) {
		// The value returned by doInBackground; null means every attempt failed.
		final Drawable d = (Drawable)result;
		
		Objects.toString(d);
		if (d != null) {
			if (imageRequest.imageView != null) {
				// With a fallback URL and no forceImageView, the drawable becomes the background
				// and the height is scaled to keep the aspect ratio. An image 400 wide and 300
				// high in a 200-px-wide view gives 300/400 = 0.75, so the height is 0.75 * 200 =
				// 150.
				if (imageRequest.fallbackUrl != null && !imageRequest.forceImageView) {
					imageRequest.imageView.setBackground(d);
					float fuu = (float) d.getIntrinsicHeight()/(float) d.getIntrinsicWidth();
					int h = (int) (fuu * (float) imageRequest.imageView.getWidth());
					imageRequest.imageView.getLayoutParams().height = h;
				} else {
					imageRequest.imageView.setImageDrawable(d);
					// The load mark is written only for views that already carry a plain tag; any
					// exception from the keyed setTag is logged.
					if (imageRequest.imageView.getTag() != null) {
						try {
							imageRequest.imageView.setTag(R.integer.load_image_number, "loaded");
						} catch (Exception exc) {
							Logger2.logException("ImgDowAsyncTask", "Exception!", exc);
						}
					}
					imageRequest.imageView.invalidate();
				}
				
				// put image to cache
				if (imageRequest.imageCache != null) {
					// The cache key is the path's last segment, derived as in the download paths:
					// a/b/c.png gives c.png.
					int slashIndex = imageRequest.path.lastIndexOf("/");
					String extractedName = (slashIndex > 0) ? imageRequest.path.substring(slashIndex + 1) : imageRequest.path;
					imageRequest.imageCache.put(extractedName, d);
				}
				// Markers are refreshed only for requests on the http-retry path. A city takes
				// priority over a country; with neither, nothing is refreshed.
				if (imageRequest.mapView != null && imageRequest.retryWithHttp) {
					if (imageRequest.city == null) {
						if (imageRequest.country != null) {
							imageRequest.mapView.refreshCountryMarker(imageRequest.country);
						}
					} else {
						imageRequest.mapView.refreshCityMarker(imageRequest.city);
					}
				}
				
			} else
			if (imageRequest.layout != null) {
				// Without an image view, the drawable only becomes the layout background, with no
				// resizing or caching.
				imageRequest.layout.setBackground(d);
				if (imageRequest.mapView != null && imageRequest.retryWithHttp) {
					if (imageRequest.city == null) {
						if (imageRequest.country != null) {
							imageRequest.mapView.refreshCountryMarker(imageRequest.country);
						}
					} else {
						imageRequest.mapView.refreshCityMarker(imageRequest.city);
					}
				}
			}
		} else {
			// Any null result is reported as a missing file with the request URL, whatever the
			// actual cause.
			HashMap<String, String> report = new HashMap<String, String>();
			report.put("FileNotFound", imageRequest.getUrl());
			AGActionBarActivity.sendAnylog(report);

			// The failure mark is set only for views without a fallback URL; the view keeps its
			// previous content.
			if (imageRequest.imageView != null && imageRequest.fallbackUrl == null) {
				if (imageRequest.imageView.getTag() != null) {
					try {
						imageRequest.imageView.setTag(R.integer.load_image_number, "exception");
					} catch (Exception exc) {
						Logger2.logException("ImgDowAsyncTask", "Exception!", exc);
					}
				}
				imageRequest.imageView.invalidate();
			}
		}
		
		// Drops references to views and the request once the result has been delivered.
		imageRequest.imageView = null;
		imageRequest.layout = null;
		imageRequest = null;
	}

}
