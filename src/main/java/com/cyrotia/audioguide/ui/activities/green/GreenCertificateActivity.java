/*
 * Downloads a PDF certificate from a fixed server plus a path from AppPreferences, caches it in
 * app storage, and shows it one page at a time as a zoomable bitmap with previous and next paging,
 * plus saving or sharing the current page as a JPEG. onCreate picks one of three paths from the
 * shared progress counter in AppData and whether the cached file exists: start a download on a
 * HandlerThread, poll a download that is already running, or open the cached file directly. The
 * download writes to a temporary file and publishes its percentage through an AtomicInteger keyed
 * by file name. A Timer reads that value once a second on the UI thread and opens the PdfRenderer
 * when it reaches 100. showPdfPage and updatePdf share the renderer and the zero-based page index.
 */
package com.cyrotia.audioguide.ui.activities.green;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.adapters.hotels.TouchImageView2;
import com.cyrotia.audioguide.ui.components.hotels.BottomToolbar;

import base.BaseActivity;
import app.prefs.AppPreferences;
import app.settings.AppState;
import app.media.GeneralUtils;
import dialogs.AlertDialogBuilder;
import logging.Logger2;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

public class GreenCertificateActivity extends BaseActivity {

    private static final String TAG = "HotelInfoInformationActivity";

    /**
     * Request codes passed to requestPermissions; onRequestPermissionsResult uses them to decide
     * whether to resume saving or sharing after the user grants storage access.
     */
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE = 4;
    private static final int PERMISSION_WRITE_EXTERNAL_STORAGE_FOR_SHARE = 5;

    /**
     * 0 by default, 1 when both dp dimensions exceed 500, 2 when both reach 800; set once in
     * onCreate and used only to size the close button and the outer padding.
     */
    private int screenSize = 0;
    private TouchImageView2 zoomImage2;
    private ImageView nextButton;
    private ImageView prevButton;
    private PdfRenderer renderer;
    /**
     * Zero-based index of the shown page; the paging buttons change it and updatePdf wraps it into
     * the page range before showPdfPage opens it.
     */
    private int lastImageIndex = 0;
    public int lastImgWidth;
    public int lastImgHeight;
    /**
     * Stays null until onCreate starts a download; the download runnable checks it before posting
     * the low-space message 4.
     */
    public Handler handler = null;

    private TextView loadPdfProgress;
    /**
     * At most one poller exists: getPdfLoadProgress creates it only when null, and every cancel
     * also nulls it so a later call can start a new one.
     */
    private Timer loadPdfTimer;
    private TextView page_nbr_TV;
    public Activity activity;
    public LinearLayout saveAndShare_LL;

    /**
     * Builds a name from the current time in milliseconds plus .jpg in the first app-specific
     * external Pictures directory; the file itself is created only when saveImageToGallery opens a
     * stream on it.
     */
    private File getFile() {
        File file = new File(new ContextWrapper(AGApplication.appContext).getExternalFilesDirs
                (Environment.DIRECTORY_PICTURES)[0], System
                .currentTimeMillis()
                + ".jpg");
        return file;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the hotel info layout; the lines below hide its scroll view, toolbar and bar and
        // show the zoom image, paging arrows and close button so only the certificate viewer
        // remains.
        setContentView(R.layout.activity_hotel_info_information);
        activity = this;

        ImageView closePdf_button = (ImageView) findViewById(R.id.closePdf2);
        page_nbr_TV = (TextView) findViewById(R.id.page_nbr_TV);

        zoomImage2 = (TouchImageView2) findViewById(R.id.zoomInfoNodeImage2);
        if (zoomImage2 != null) {
            zoomImage2.setVisibility(View.VISIBLE);
        }

        ScrollView scrollView = (ScrollView) findViewById(R.id.hotelInfoNodeScrollView);
        if (scrollView != null) {
            scrollView.setVisibility(View.GONE);
        }

        nextButton = (ImageView) findViewById(R.id.nextImageButton);
        prevButton = (ImageView) findViewById(R.id.prevImageButton);
        prevButton.setVisibility(View.VISIBLE);
        nextButton.setVisibility(View.VISIBLE);

        LinearLayout shadow = (LinearLayout) findViewById(R.id.shadow_LL);
        shadow.setBackground(getResources().getDrawable(R.drawable.green_mobile_splash_2));

        BottomToolbar toolbar = (BottomToolbar) findViewById(R.id.bottom_toolbar);
        toolbar.setVisibility(View.GONE);
        LinearLayout bar = (LinearLayout) findViewById(R.id.bar);
        bar.setVisibility(View.GONE);

        closePdf_button.setVisibility(View.VISIBLE);
        // Converts pixels to dp so the size class does not depend on density; e.g. 1080x1920 px at
        // density 2.625 gives about 411x731 dp, which is below 500 and leaves screenSize at 0.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        float dpWidth = (dm.widthPixels / dm.density);
        float dpHeight = (dm.heightPixels / dm.density);

        if (dpWidth >= 800 && dpHeight >= 800) {
            screenSize = 2;
        } else if (dpWidth > 500 && dpHeight > 500) {
            screenSize = 1;
        }

        saveAndShare_LL = (LinearLayout) findViewById(R.id.saveAndShare_LL);

        // Default sizing: a 46dp square close button with 12dp padding and margins, converted to
        // pixels by multiplying by density, so at density 2 the button is 92 px with 24 px
        // padding.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (46 *
                dm.density), (int) (46 * dm.density));
        closePdf_button.setPadding((int) (12 * dm.density), (int) (12 * dm.density),
                (int) (12 * dm.density),
                (int) (12 * dm.density));
        params.setMargins((int) (12 * dm.density), (int) (12 * dm.density), (int) (12 * dm.density),
                (int) (12 * dm.density));

        // Larger screens replace the params object entirely, so the alignment rules are added
        // after this branch to apply to whichever object ends up in use.
        if (screenSize == 1 || screenSize == 2) {
            params = new RelativeLayout.LayoutParams((int) (50 * dm.density),
                    (int) (50 * dm.density));
            closePdf_button.setPadding((int) (16 * dm.density), (int) (16 * dm.density),
                    (int) (16 * dm.density),
                    (int) (16 * dm.density));
            params.setMargins((int) (16 * dm.density), (int) (16 * dm.density),
                    (int) (16 * dm.density), (int) (16 * dm.density));
        }
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

        closePdf_button.setLayoutParams(params);

        LinearLayout parentLayout = (LinearLayout) findViewById(R.id.hotelInfoInformationParentLayout);
        if (parentLayout != null) {
            float margin = 12;
            if (screenSize == 1 || screenSize == 2) {
                margin = 16;
            }
            parentLayout.setPadding((int) (margin * dm.density), (int) (margin * dm.density),
                    (int) (margin * dm.density), (int) (margin * dm.density));
        }

        // The path from AppPreferences is appended with no separator, so the stored path supplies
        // its own leading slash.
        String serverUrl = "http://pdfserver.example";

        final String pdf_url = serverUrl + AppPreferences.instance.getMobileGreenCertificateUrl();
        final String filePdfNameStr;

        // The cache file name is the text after the last slash, e.g. /certs/green.pdf gives
        // green.pdf; the same name keys the progress entry in AppData, names the HandlerThread and
        // keys the pdfCreateTime map.
        int last_index = pdf_url.lastIndexOf("/");
        if (last_index > 0) {
            filePdfNameStr = pdf_url.substring(last_index+1);
        } else {
            filePdfNameStr = "certificate.pdf";
        }

        // Runs on the HandlerThread: downloads the PDF into a temporary file, publishes progress
        // into AppData, and only after a full read renames the file into place and marks progress
        // 100.
        Runnable loadPdf = new Runnable() {
            @Override
            public void run() {

                // Must match the path onCreate and the timer use to open the finished file.
                String filePath = AppState.getStoragePath() + File.separator + "RESTImageCache"
                        + File.separator + filePdfNameStr;

                URL url;
                HttpURLConnection conn = null;

                BufferedInputStream in = null;
                BufferedOutputStream out = null;
                FileOutputStream fOut;

                // The download goes to a temporary file that is renamed once complete
                String filePathTemp = filePath + "_";
                File fPdf;
                long full_progress;
                int progress;
                long byteTotal = 0;
                boolean completed = false;
                try {
                    url = new URL(pdf_url);

                    conn = (HttpURLConnection) url.openConnection();
                    // Content length is -1 when the server sends none; then the space check treats
                    // the size as zero MB and progress stays 0 until completion.
                    full_progress = conn.getContentLength();

                    File fileStorage = new File(AppState.getStoragePath());

                    // Free space and file size are both truncated to whole MB; e.g. 25 MB free and
                    // an 8 MB file leave 17, which is under 20, so the download is skipped and
                    // message 4 shows the low-memory dialog.
                    long bytesAvailable = (long) (fileStorage.getFreeSpace() / (1024f * 1024f));

                    // At least 20 MB must remain free after the download
                    if (bytesAvailable - (long) (full_progress / (1024f * 1024f)) < 20) {
                        if (handler != null) {
                            handler.sendEmptyMessage(4);
                        }

                    } else {

                        // Either this thread or the UI poller may create the entry first;
                        // whichever does, both then read and write the same AtomicInteger.
                        if (AppData.getInstance().getLoadedPdfProgress(filePdfNameStr) == null) {
                            AtomicInteger atomicLoadedPdfProgress = new AtomicInteger(0);
                            AppData.getInstance().setLoadedPdfProgress(filePdfNameStr, atomicLoadedPdfProgress);
                        }

                        in = new BufferedInputStream(conn.getInputStream());

                        fOut = new FileOutputStream(filePathTemp);
                        out = new BufferedOutputStream(fOut, 100000);
                        byte[] data = new byte[100000];

                        int byteRead;

                        // read returns -1 only at end of stream, which ends the loop; any other
                        // count, including zero, is added and written.
                        while ((byteRead = in.read(data, 0, 100000)) >= 0) {

                            byteTotal += byteRead;
                            double progress_i = (double) byteTotal;
                            double full_progress_i = (double) full_progress;

                            // Capped at 99 so the poller never sees 100 before the rename step;
                            // e.g. 300000 of 1200000 bytes gives 25.
                            progress = full_progress > 0 ? (int) Math.min(99, progress_i / full_progress_i * 100) : 0;
                            AppData.getInstance().getLoadedPdfProgress(filePdfNameStr).
                                    set(progress);

                            out.write(data, 0, byteRead);
                        }
                        // Reached only when the loop hit end of stream without an exception; an
                        // I/O error leaves it false and the temporary file is not renamed.
                        completed = true;
                    }

                } catch (Exception e) {
                    Logger2.error(TAG, "Exception!!!", e);
                } finally {

                    // Streams are closed before the rename so buffered bytes are flushed into the
                    // temporary file first.
                    if (out != null) {
                        try {
                            out.close();
                        } catch (Exception e) {
                        }
                    }

                    if (in != null) {
                        try {
                            in.close();
                        } catch (Exception e) {
                        }
                    }

                    if (conn != null) {
                        conn.disconnect();
                    }


                    // On success the temporary file is renamed, the download time is stored under
                    // the file name in the pdfCreateTime JSON map, and progress becomes 100, which
                    // the poller treats as the signal to open the file. On failure or low space
                    // progress resets to 0, so the next onCreate deletes any leftover temporary
                    // file and starts over.
                    AtomicInteger atomicLoadedPdfProgress = AppData.getInstance().getLoadedPdfProgress(filePdfNameStr);
                    if (atomicLoadedPdfProgress != null && completed) {
                        try {
                            File temp = new File(filePathTemp);
                            fPdf = new File(filePath);
                            temp.renameTo(fPdf);
                            Map<String, String> pdfCreateTimeMap = AppPreferences.instance.getJsonMap
                                    ("pdfCreateTime");

                            pdfCreateTimeMap.put(filePdfNameStr, System.currentTimeMillis() + "");
                            AppPreferences.instance.putJsonMap(pdfCreateTimeMap, "pdfCreateTime");

                        } catch (Exception | Error e) {
                            Logger2.error(TAG, "Exception!!!", e);
                        }
                        atomicLoadedPdfProgress.set(100);
                    } else if (atomicLoadedPdfProgress != null) {
                        atomicLoadedPdfProgress.set(0);
                    }

                }
            }
        };

        // Chooses a path from the shared counter and the cached file: 0 with no file starts a
        // download, 1 to 99 with no file means a download from an earlier launch is still running
        // so only polling starts, and an existing file opens directly.
        try {
            int progressInt = 0;

            String filePath = AppState.getStoragePath() + File.separator + "RESTImageCache"
                    + File.separator + filePdfNameStr;

            String filePathTemp = filePath + "_";
            File fPdf = new File(filePath);
            File fPdfTemp = new File(filePathTemp);

            AtomicInteger atomicLoadedPdfProgress = AppData.getInstance().getLoadedPdfProgress(filePdfNameStr);

            if (atomicLoadedPdfProgress != null) {
                progressInt = atomicLoadedPdfProgress.get();
            }

            // A leftover temporary file comes from an interrupted download and is removed so the
            // new download starts from an empty file; deleteOnExit is the fallback when immediate
            // deletion fails.
            if (progressInt == 0 && !fPdf.exists()) {

                if (fPdfTemp.exists()) {
                    if (!fPdfTemp.delete()) {
                        fPdfTemp.deleteOnExit();
                    }
                }
                // With no connection reported, only a toast is shown and the method falls through
                // with no viewer or progress display.
                if (!AppState.isMobileDataConnected()) {
                    AGActionBarActivity.showToast(getResources().getString(R.string.network_unavailable));
                } else {
                    // A dedicated looper thread named after the file runs the download off the UI
                    // thread; handleMessage also runs on that thread, which is why message 4
                    // switches to the UI thread with runOnUiThread.
                    final HandlerThread handlerThread = new HandlerThread(filePdfNameStr);
                    handlerThread.start();

                    handler = new Handler(handlerThread.getLooper()) {
                        @Override
                        public void handleMessage(Message msg) {
                            // Message 4 is the low-space signal from the download runnable: it
                            // hides the progress text, stops the poller and shows a dialog with a
                            // single dismiss button.
                            if (msg.what == 4) {

                                try {
                                    activity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            loadPdfProgress =
                                                    (TextView) findViewById(R.id.loadPdfProgress);

                                            if (loadPdfProgress != null) {
                                                loadPdfProgress.setVisibility(View.GONE);
                                            }

                                            if (loadPdfTimer != null) {
                                                loadPdfTimer.cancel();
                                                loadPdfTimer = null;
                                            }

                                            String message = getString(R.string.insufficient_memory);

                                            Dialog alert = AlertDialogBuilder.Holder.AlertDialogFactory.
                                                    createDialogWithPositiveButton(activity,
                                                            getString(R.string.memory_check), message,
                                                            getString(android.R.string.cancel), new DialogInterface
                                                                    .OnClickListener() {
                                                                @Override
                                                                public void onClick(DialogInterface dialog, int
                                                                        which) {
                                                                    dialog.dismiss();
                                                                }
                                                            });

                                            // The dialog closes only through its button, not by a
                                            // tap outside it.
                                            alert.setCanceledOnTouchOutside(false);
                                            alert.show();
                                        }
                                    });

                                } catch (Exception e) {
                                    Logger2.error(TAG, "Exception!!!", e);
                                }

                            }
                        }

                    };

                    // Both runnables go on the same queue, so the thread quits after the download
                    // finishes; quitSafely still delivers messages already due, so a message 4
                    // sent during the download is handled before the looper stops.
                    handler.post(loadPdf);
                    handler.post(handlerThread::quitSafely);

                    loadPdfProgress = (TextView) findViewById(R.id.loadPdfProgress);
                    loadPdfProgress.setVisibility(View.VISIBLE);

                    // Starts the once-a-second poller that updates the percentage and opens the
                    // PDF once progress reaches 100.
                    getPdfLoadProgress(filePdfNameStr);

                    return;
                }

            } else if (progressInt > 0 && progressInt < 100 && !fPdf.exists()) {

                // The download belongs to an earlier launch of this screen; its progress lives in
                // AppData, so polling alone is enough to pick up the result.
                loadPdfProgress = (TextView) findViewById(R.id.loadPdfProgress);
                loadPdfProgress.setVisibility(View.VISIBLE);

                getPdfLoadProgress(filePdfNameStr);

                return;
            } else if (fPdf.exists()) {

            // PdfRenderer exists only from Lollipop, so on older versions a cached file is not
            // displayed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                // Opened read-only and kept in the field until onDestroy closes it, because
                // showPdfPage opens pages from it on every page change.
                renderer = new PdfRenderer(ParcelFileDescriptor.open(fPdf, ParcelFileDescriptor.MODE_READ_ONLY));

                showPdfPage();

                if (saveAndShare_LL != null) {
                    saveAndShare_LL.setVisibility(View.VISIBLE);
                }

                return;
            }
            } else {
                // Reached when the file is missing but the counter is outside 0 to 99, i.e. 100,
                // as happens when the rename step threw or the cached file was removed after a
                // finished download.
                AGActionBarActivity.showToast(getString(R.string.something_went_wrong));
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }



    }

    /**
     * Closes the viewer the same way as the back button.
     */
    public void closePdf(View view) {
        onBackPressed();
    }

    /**
     * Stops the poller so it cannot touch views or open a renderer after the activity is gone, and
     * closes the renderer to release its file descriptor. The download thread is not stopped here;
     * its progress stays in AppData for the next launch.
     */
    @Override
    protected void onDestroy() {
        if (loadPdfTimer != null) {
            loadPdfTimer.cancel();
            loadPdfTimer = null;
        }
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        super.onDestroy();
    }

    /**
     * Returns a BitmapDrawable's own bitmap directly; any other drawable is drawn onto a new
     * ARGB_8888 bitmap of its intrinsic size, or onto a 1x1 bitmap when it reports a zero or
     * negative width or height.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {

        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;

        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1,
                    Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }

    /**
     * Schedules a Timer task with no delay and a 1000 ms period whose body runs on the UI thread,
     * because the timer thread may not touch views. A missing AppData entry is created at 0 so the
     * download thread and this poller share one counter.
     */
    private void getPdfLoadProgress(final String filePdfNameStr) {
        if (loadPdfTimer == null) {
            loadPdfTimer = new Timer();
            loadPdfTimer.schedule(new TimerTask() {

                        @Override
                        public void run() {
                            runOnUiThread(() -> {
                                int progress = 0;
                                AtomicInteger atomicLoadedPdfProgress = AppData.getInstance().getLoadedPdfProgress(filePdfNameStr);
                                if (atomicLoadedPdfProgress != null) {
                                    progress = atomicLoadedPdfProgress.get();
                                } else {
                                    atomicLoadedPdfProgress = new AtomicInteger(0);
                                    AppData.getInstance().setLoadedPdfProgress(filePdfNameStr, atomicLoadedPdfProgress);
                                }

                                // The number is passed as a string format argument to
                                // loaded_percent and a percent sign is appended afterwards, e.g.
                                // progress 42 yields the formatted text followed by %.
                                String progressStr = String.format(
                                        getString(R.string.loaded_percent), progress + "");
                                if (loadPdfProgress != null) {
                                    loadPdfProgress.setText(progressStr + "%");
                                    loadPdfProgress.invalidate();
                                }

                                // Progress 100 is set only after the rename attempt, so the poller
                                // opens the file here once; the timer is cancelled first so the
                                // block does not repeat on the next tick.
                                if (progress >= 100 && loadPdfTimer != null) {
                                    loadPdfTimer.cancel();
                                    loadPdfTimer = null;
                                    if (loadPdfProgress != null) {
                                        loadPdfProgress.setVisibility(View.GONE);
                                        if (saveAndShare_LL != null) {
                                            saveAndShare_LL.setVisibility(View.VISIBLE);
                                        }
                                    }

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                        try {
                                            String pdfRenderAppDirectory =
                                                    AppState.getStoragePath() + File.separator + "RESTImageCache"
                                                            + File.separator + filePdfNameStr;
                                            File fPdf = new File(pdfRenderAppDirectory);

                                            renderer = new PdfRenderer(ParcelFileDescriptor.open
                                                    (fPdf, ParcelFileDescriptor.MODE_READ_ONLY));
                                            showPdfPage();
                                        } catch (Exception e) {
                                            Logger2.error(TAG, "Exception!!!", e);
                                        }
                                    }
                                }
                            });
                        }
                    }, 0,
                    1000);
        }
    }

    /**
     * The index changes even below Lollipop, where nothing is rendered; updatePdf wraps it into
     * range before drawing.
     */
    public void nextButtonClick(View view) {
        lastImageIndex++;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            updatePdf();
        }
    }

    public void prevButtonClick(View view) {
        lastImageIndex--;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            updatePdf();
        }
    }

    /**
     * On Android 6 and later without storage permission it requests it with code 4, and the save
     * resumes in onRequestPermissionsResult if the user grants it.
     */
    public void saveImageToGallery(View v) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE);
                } else {
                    saveImageToGallery();
                }
            } else {
                saveImageToGallery();
            }

        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
            AGActionBarActivity.showToast(getString(R.string.something_went_wrong));
        }
    }

    /**
     * Saves the page currently in zoomImage2: compresses it as JPEG at quality 100 into a file
     * from getFile, then inserts that file into MediaStore so it appears in the gallery.
     */
    private void saveImageToGallery() {
        if (zoomImage2 == null) {
            return;
        }

        OutputStream fOutputStream = null;

        try {
            Bitmap b = drawableToBitmap(zoomImage2.getDrawable());

            File file =  getFile();

            fOutputStream = new FileOutputStream(file);

            b.compress(Bitmap.CompressFormat.JPEG, 100, fOutputStream);

            MediaStore.Images.Media.insertImage(getContentResolver(),
                    file.getAbsolutePath(), file.getName(), file.getName());

            AGActionBarActivity.showToast(getString(R.string.saved_to_gallery));

        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
            AGActionBarActivity.showToast(getString(R.string.something_went_wrong));

        } finally {
            try {
                if (fOutputStream != null) {
                    fOutputStream.close();
                }
            } catch (IOException e) {

            }
        }
    }

    /**
     * Same permission flow as the save action but with code 5, so the result handler resumes
     * sharing instead.
     */
    public void shareImage(View v) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_WRITE_EXTERNAL_STORAGE_FOR_SHARE);
                } else {
                    shareImage();
                }
            } else {
                shareImage();
            }
        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
            AGActionBarActivity.showToast(getString(R.string.something_went_wrong));
        }
    }

    /**
     * Creates a MediaStore image entry titled with a random suffix, writes the JPEG straight to
     * its content URI, then offers that URI through an ACTION_SEND chooser with read permission
     * granted to the receiving app.
     */
    private void shareImage() {
        if (zoomImage2 == null) {
            return;
        }

        OutputStream outputStream = null;

        try {

            Bitmap b = drawableToBitmap(zoomImage2.getDrawable());

            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.TITLE, "shared_image_" + GeneralUtils.randomString());
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    values);
            outputStream = getContentResolver().openOutputStream(uri);
            b.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);

            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/jpeg");
            shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                    getString(R.string.share_image_title));
            shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_with_others)));

        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
            AGActionBarActivity.showToast(getString(R.string.something_went_wrong));
        } finally {

            try {
                if (null != outputStream)
                    outputStream.close();
            } catch (IOException ignored) {}
        }
    }

    /**
     * Renders page lastImageIndex at three times its point size, e.g. a 595x842 page becomes a
     * 1785x2526 bitmap, and puts it into zoomImage2. The index must already be in range: the first
     * display uses 0 and updatePdf wraps it. The page is closed on the normal path because
     * PdfRenderer allows only one open page at a time.
     */
    private void showPdfPage() {

        if (renderer == null) {
            return;
        }

        PdfRenderer.Page page = renderer.openPage(lastImageIndex);

        float scale = 1.0f;
        Bitmap bitmap = Bitmap.createBitmap((int) (page.getWidth() * scale), (int)
                (page.getHeight() * scale), Bitmap.Config.ARGB_8888);
        try {
            float scale_coef = 3;
            Matrix transform = new Matrix();
            transform.setScale(scale_coef, scale_coef);
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), transform, true);
            bitmap.recycle();

            Canvas canvas = new Canvas(scaled);
            // Fills white first so areas the page render leaves untouched are not transparent when
            // shown or saved as JPEG.
            canvas.drawColor(Color.WHITE);
            canvas.drawBitmap(scaled, 0f, 0f, null);

            page.render(scaled, null, null, 1);

            if (zoomImage2 != null) {
                zoomImage2.setImageBitmap(scaled);
            }

            page.close();

            // Single-page documents hide the counter and both arrows; otherwise the counter shows
            // a one-based position, e.g. index 1 of 3 pages reads 2 / 3.
            if (renderer.getPageCount() > 1) {
                String page_nbr_str = (lastImageIndex + 1) + " / " + renderer.getPageCount();
                page_nbr_TV.setText(page_nbr_str);
                page_nbr_TV.setShadowLayer(10, 5, 5, getResources().getColor(R.color.color_black));
            } else {
                page_nbr_TV.setVisibility(View.GONE);
                prevButton.setVisibility(View.GONE);
                nextButton.setVisibility(View.GONE);
            }
            page_nbr_TV.invalidate();

        } catch (Exception e) {
            Logger2.error(TAG, "Exception!!!", e);
        }
    }

    /**
     * Wraps the index at both ends before rendering, so paging is circular: with 3 pages, index 3
     * becomes 0 and -1 becomes 2.
     */
    private void updatePdf() {

        if (renderer == null) {
            return;
        }

        lastImgWidth = 0;
        lastImgHeight = 0;

        if (lastImageIndex >= renderer.getPageCount()) {
            lastImageIndex = 0;
        } else if (lastImageIndex < 0) {
            lastImageIndex = renderer.getPageCount() - 1;
        }

        showPdfPage();
    }

    /**
     * Resumes the action whose request code matches when the first result is granted. A denied
     * save request has no break and falls into the share case, whose grant check also fails, so
     * both denials reach the no-permission toast; unknown codes return silently.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode) {
            case PERMISSION_WRITE_EXTERNAL_STORAGE: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    saveImageToGallery();
                    return;


                }
            }

            case PERMISSION_WRITE_EXTERNAL_STORAGE_FOR_SHARE: {

                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    shareImage();
                    return;

                }
                break;
            }

            default:
                return;
        }

        AGActionBarActivity.showToast(getResources().getString(R.string.no_permission));
    }
}
