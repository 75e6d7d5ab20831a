/*
 * Fetches one image off the UI thread, decodes it, and puts the result into the requesting
 * activity's views. run calls downloadImage, which reads the request's URL. When saveInREST is
 * set, it first writes the bytes to a cache file and decodes from that file. If opening or
 * decoding throws one of the caught exceptions, it retries from a public copy named by
 * RemoteUrlAccessProvider.getTempName. Without a decoded image or a substitute drawable, run
 * reports the URL when no image view is set and hides a visible progress view. Each run ends by
 * quitting the given HandlerThread, so one instance serves one request.
 */
package com.cyrotia.audioguide.data.providers;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.HandlerThread;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;

import com.cyrotia.audioguide.data.AppData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Objects;

import com.caverock.androidsvg.SVGParseException;

import logging.Logger2;

import app.settings.AppState;

import app.media.GeneralUtils;

import images.ImageRequest;

public class ImageDownloader implements Runnable
{
    /**
     * Tag passed to every Logger2 call in this class.
     */
    private static final String TAG = "ImageDownloader";
    private final Activity activity;
    private final ImageRequest remoteImageInfo;
    private final HandlerThread handlerThread;
    /**
     * When true, downloadImage saves the network stream into the RESTImageCache folder and decodes
     * from the saved file rather than straight from the network.
     */
    private final boolean saveInREST;
    /**
     * Drawable shown when the download yields nothing. It stays null with the four-argument
     * constructor, so a failed download then takes the not-found branch in run.
     */
    private Drawable substDrawable;

    public ImageDownloader(final HandlerThread handlerThread, final ImageRequest remoteImageInfo, final Activity activity, final boolean saveInREST)
    {
        this.handlerThread = handlerThread;
        this.remoteImageInfo = remoteImageInfo;
        this.activity = activity;
        this.saveInREST = saveInREST;
    }

    public ImageDownloader(final HandlerThread handlerThread, final ImageRequest remoteImageInfo, final Activity activity, final boolean saveInREST, final Drawable substDrawable)
    {
        this.handlerThread = handlerThread;
        this.remoteImageInfo = remoteImageInfo;
        this.activity = activity;
        this.saveInREST = saveInREST;
        this.substDrawable = substDrawable;
    }

    /**
     * Returns the decoded drawable, or null once both the direct URL and the public copy have
     * failed.
     */
    private Drawable downloadImage(final ImageRequest imageRequest) {
        Drawable img = null;
        Objects.toString(imageRequest);
        try {
            InputStream stream = new URL(imageRequest.getUrl()).openStream();
            if (stream != null) {
                try {
                if (saveInREST) {
                    // Cache folder under the app's storage path; the fallback download below never
                    // writes here, whatever saveInREST says.
                    String saveDir = AppState.getStoragePath() + File.separator + "RESTImageCache";
                    // Keeps only the last path segment as the file name. For example,
                    // "icons/a/b.svg" has its last slash at 7 and gives "b.svg". A path with no
                    // slash gives -1, so the whole path is kept, and "/b.svg" gives 0, which is
                    // not above 0, so it is kept whole as well.
                    final int slashIndex = imageRequest.path.lastIndexOf("/");
                    final String basicFileName = slashIndex > 0 ? imageRequest.path.substring(slashIndex+1) : imageRequest.path;
                    // If writing fails and null comes back, img stays null and the method returns
                    // null below without trying the public copy.
                    final File file = GeneralUtils.writeStreamToFile(stream, saveDir, basicFileName);
                    if (file != null) {
                        final FileInputStream fileStream = new FileInputStream(file);
                        try {
                            // The request path goes along with the stream. An SVGParseException
                            // from decoding lands in the catch below and leads to the fallback.
                            img = GeneralUtils.decodeDrawable(imageRequest.path, fileStream);
                        } finally {
                            try {
                                fileStream.close();
                            } catch (IOException se) {
                                Logger2.error(TAG, "On close file stream", se);
                            }
                        }
                    }
                } else {
                    img = GeneralUtils.decodeDrawable(imageRequest.path, stream);
                }
                } finally {
                try {
                    stream.close();
                }catch (IOException se) {
                    Logger2.error(TAG, "On close stream", se);
                }
                }
                // Returning here means the fallback runs only when the try block throws one of the
                // four caught exceptions. A null from decoding is returned as is.
                return img;
            }
        } catch (MalformedURLException mue) {
            Logger2.error(TAG, "Invalid URL format" , mue );
        } catch (FileNotFoundException fne) {
            Logger2.error(TAG, "File not found on URL "+imageRequest.getUrl() , fne );
        }  catch (IOException ioe) {
            Logger2.error(TAG, "Failed to open stream on URL "+imageRequest.path , ioe );
        } catch (SVGParseException se) {
            Logger2.error(TAG, "Not an SVG file" , se );
        }
            // Fall back to the public copy of the image
            String tempUrl = RemoteUrlAccessProvider.getTempName(imageRequest.path);
            // Second attempt against the public host, decoded directly from the network with no
            // caching.
            try {
                InputStream stream = new URL("https://content.example/pub/" + tempUrl).openStream();
                if (stream != null) {
                    try {
                        img = GeneralUtils.decodeDrawable(imageRequest.path, stream);
                    } finally {
                        try {
                            stream.close();
                        }catch (IOException se) {
                            Logger2.error(TAG, "On close stream 2", se);
                        }
                    }
                    return img;
                }
            } catch (MalformedURLException mue) {
                Logger2.error(TAG, "Invalid URL format" , mue );
            } catch (FileNotFoundException fne) {
                Logger2.error(TAG, "File not found on URL https://content.example/pub/"+tempUrl , fne );
            }  catch (IOException ioe) {
                Logger2.error(TAG, "Failed to open stream on URL "+tempUrl , ioe );
            } catch (SVGParseException se) {
                Logger2.error(TAG, "Not an SVG file" , se );
            }
        // Both attempts threw, so there is no image.
        return null;
    }

    @Override
    public void run() {
        // Network access and decoding happen on the thread running this method. Every view change
        // below is posted to the activity's UI thread.
        final Drawable drawable = downloadImage(remoteImageInfo);
        Objects.toString(remoteImageInfo);
        Objects.toString(drawable);
        // A substitute drawable lets the views be filled even when the download failed.
        if (drawable != null || substDrawable != null) {
            // With no activity, nothing is shown, and the not-found reporting in the else branch
            // is skipped too.
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (remoteImageInfo != null) {
                            try {
                                // The downloaded drawable takes precedence over the substitute.
                                if (drawable != null) {
                                    if (remoteImageInfo.imageView != null) {
                                        remoteImageInfo.imageView.setImageDrawable(drawable);
                                        if (remoteImageInfo.textView != null) {
                                            // Underlines the whole caption by spanning from index
                                            // 0 to the text's length.
                                            SpannableString spanString = new SpannableString(remoteImageInfo.text);
                                            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                                            remoteImageInfo.textView.setText(spanString);
                                            // A textSize of zero or less leaves the view's current
                                            // size unchanged.
                                            if (remoteImageInfo.textSize > 0) {
                                                remoteImageInfo.textView.setTextSize(remoteImageInfo.textSize);
                                            }
                                        }

                                        // The progress view is switched on only from GONE; a view
                                        // that is INVISIBLE is left as it is.
                                        if ((remoteImageInfo.progressView != null) && (remoteImageInfo.progressView.getVisibility() == View.GONE)) {
                                            remoteImageInfo.progressView.setVisibility(View.VISIBLE);
                                            remoteImageInfo.progressView.invalidate();
                                        }
                                    } else {
                                        // Without a main image view, the drawable goes to
                                        // fallbackImageView instead, and the caption and progress
                                        // steps are skipped.
                                        remoteImageInfo.fallbackImageView.setImageDrawable(drawable);
                                    }
                                } else {
                                    // Same steps as above, using the substitute drawable in place
                                    // of the download.
                                    if (remoteImageInfo.imageView != null) {
                                        remoteImageInfo.imageView.setImageDrawable(substDrawable);
                                        if (remoteImageInfo.textView != null) {
                                            SpannableString spanString = new SpannableString(remoteImageInfo.text);
                                            spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
                                            remoteImageInfo.textView.setText(spanString);
                                            if (remoteImageInfo.textSize > 0) {
                                                remoteImageInfo.textView.setTextSize(remoteImageInfo.textSize);
                                            }
                                        }

                                        if ((remoteImageInfo.progressView != null) && (remoteImageInfo.progressView.getVisibility() == View.GONE)) {
                                            remoteImageInfo.progressView.setVisibility(View.VISIBLE);
                                            remoteImageInfo.progressView.invalidate();
                                        }
                                    } else {
                                        remoteImageInfo.fallbackImageView.setImageDrawable(substDrawable);
                                    }
                                }
                            } catch (Exception ex) {
                                // Any exception from the view updates is logged here rather than
                                // propagated on the UI thread.
                                Logger2.error(TAG, "Exception!!!", ex);
                            }
                        }
                    }
                });
            }
        } else {
            // Object is not found on server
            // Report back if applicable
            if (remoteImageInfo.imageView == null) {
                // A missing image is reported to AppData only for requests that have no main image
                // view.
                AppData.reportUrlNotFoundOnServer(remoteImageInfo.getUrl());
            }
            // Switch progress off
            final View progressView = remoteImageInfo.progressView;
            // Hiding is posted only when the view is currently VISIBLE and there is an activity to
            // post through.
            if (progressView != null && progressView.getVisibility()==View.VISIBLE && activity!=null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            progressView.setVisibility(View.GONE);
                            progressView.invalidate();
                        } catch (Exception ex) {
                            Logger2.error(TAG, "Exception!!!", ex);
                        }
                    }
                });
            }
        }
        // Reached on both branches. The UI runnables go to the activity's thread, not this handler
        // thread, so quitting here does not drop them.
        handlerThread.quit();
    }
}
