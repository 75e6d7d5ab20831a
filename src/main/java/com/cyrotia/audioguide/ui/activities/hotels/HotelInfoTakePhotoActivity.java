/*
 * Runs a single-shot camera capture screen that writes one JPEG to the file named by the launching
 * intent's "output" extra and returns that file's path. onCreate adds a CameraPreview, starts an
 * orientation listener and reads outputUri. autoFocusCallback and autoFocusRunnable then refocus
 * once a second until autoFocusEnabled is cleared. onTakePicture configures and triggers the
 * capture; pictureCallback writes the bytes, sets the result and calls onBackPressed, which
 * releases the camera and finishes. outputUri must be set before a picture is taken, since the
 * callback and returnPhotoResult both read its path.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.ExifInterface;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import anim.AnimationListenerBase;
import app.filter.CameraPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

public class HotelInfoTakePhotoActivity extends AGActionBarActivity {
    public static final int INITIAL_ORIENTATION = 0;
    /**
     * Cancel is ignored until the buttons' appear animation has finished.
     */
    public boolean appearAnimationDone = false;
    public FloatingActionButton cancelButton;
    public FloatingActionButton takePictureButton;
    /**
     * Set only after the JPEG is written. It blocks a second capture and decides whether
     * onBackPressed sets RESULT_OK.
     */
    public boolean photoTaken = false;
    /**
     * Cleared in onBackPressed so the once-a-second autofocus loop stops calling into a released
     * camera.
     */
    public boolean autoFocusEnabled = true;
    public Handler focusHandler;
    /**
     * Orientation code 1 to 4 produced by updateOrientation; it stays 0 until that method matches
     * a range.
     */
    public int orientation;
    public CameraPreview cameraPreview;
    public OrientationEventListener orientationListener;
    public Activity activity = this;		    // used to read the display rotation
    public Uri outputUri;				// file the photo is written to

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_hotel_info_take_photo);

        Toolbar toolbar = (Toolbar) findViewById(R.id.app_actionbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setSubtitle("");
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_hotel_info_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);

        // The display orientation here is an index from 0 to 3, so it always falls in the first
        // range of updateOrientation. In the natural rotation this gives code 3, and in any other
        // rotation code 1.
        updateOrientation(getWindowManager().getDefaultDisplay().getOrientation());

        /** Listen for orientation changes */
        if (orientationListener == null) {
            orientationListener = new PhotoOrientationListener(this, this.activity, SensorManager.SENSOR_DELAY_NORMAL);
        }

        // The listener is enabled only on devices whose sensors can report orientation. onResume
        // repeats the same check.
        if (orientationListener.canDetectOrientation() == true) {
            orientationListener.enable();
        }

        /** Back button */
        View backView = findViewById(R.id.back_toolbar);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        focusHandler = new Handler();

        /** Create a new camera preview */
        cameraPreview = new CameraPreview(this, previewCallback, autoFocusCallback);
        FrameLayout preview = (FrameLayout) findViewById(R.id.hotelInfoScanCameraPreview);
        preview.addView(cameraPreview);

        /** Animate buttons */
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.appear);
        // When the animation ends, appearAnimationDone is set and onCancelPicture starts working.
        anim.setAnimationListener(new AnimationListenerBase() {
            @Override
            public void onAnimationEnd(Animation animation) {
                appearAnimationDone = true;
            }
        });

        /** Cancel button */
        cancelButton = (FloatingActionButton) findViewById(R.id.HotelInfoOfferCameraCancelPicture);

        /** Take picture button */
        takePictureButton = (FloatingActionButton) findViewById(R.id.HotelInfoOfferCameraTakePicture);

        cancelButton.startAnimation(anim);
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.hotelInfoScanAcceptedLayout);

	    Bundle bundle = getIntent().getExtras();
	    // Without extras outputUri stays null, and a later capture then fails when the callback
	    // reads its path.
	    if (bundle != null) {
		    Parcelable p = bundle.getParcelable("output");
            outputUri = (Uri)p;
	    }
    }

    @Override
    public void onBackPressed() {
        // Runs before the camera is released so a pending autoFocusRunnable skips its autoFocus
        // call.
        autoFocusEnabled = false;

        Camera camera = null;
        // Uses the preview's camera when it has one, otherwise gets an instance from
        // CameraPreview, then stops and releases it.
        if (cameraPreview.getCamera() != null) {
            camera = cameraPreview.getCamera();
        } else {
            camera = CameraPreview.getCameraInstance();
        }

        camera.setPreviewCallback(null);
        camera.stopPreview();
        camera.release();

        Intent resultData = new Intent();
        // RESULT_OK with the output path is set only when a photo was taken.
        if (photoTaken) {
            // Without a photo, no result is set here and the activity closes with whatever result
            // it already had.
            returnPhotoResult();
        }

        if (orientationListener != null) {
            orientationListener.disable();
            // Nulling the listener stops onResume from enabling it again while the activity
            // finishes.
            orientationListener = null;
        }

        super.onBackPressed();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (orientationListener != null) {
            orientationListener.disable();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (orientationListener != null && orientationListener.canDetectOrientation()) {
            orientationListener.enable();
        }
    }

    public void onCancelPicture(View view) {
        if (appearAnimationDone) {
            onBackPressed();
        }
    }

    public void onTakePicture(View view) {
        // Both buttons are hidden before the photoTaken check, so a repeated tap after a capture
        // also leaves them hidden.
        cancelButton.setVisibility(View.GONE);
        takePictureButton.setVisibility(View.GONE);
        if (photoTaken) {
            return;
        }
        System.gc();
        Camera camera = null;
        if (cameraPreview.getCamera() != null) {
            camera = cameraPreview.getCamera();
        } else {
            camera = CameraPreview.getCameraInstance();
        }
        // Preview callbacks are cleared before the capture so no frame handling runs alongside it.
        camera.setPreviewCallback(null);
        camera.setOneShotPreviewCallback(null);
        Camera.Parameters params = camera.getParameters();
        params.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
        params.setExposureCompensation(0);
        params.setPictureFormat(ImageFormat.JPEG);
        params.setJpegQuality(100);
        // Asks the camera to rotate the JPEG by 90 degrees, as far as the device supports it.
        params.setRotation(90);
        // pick the widest supported picture size
        List<Camera.Size> sizes = params.getSupportedPictureSizes();
        // Keeps the size with the greatest width, and on a tie the first one listed. For example,
        // from 1920×1080, 4000×3000 and 3264×2448 it picks 4000×3000.
        Camera.Size chosenSize = sizes.get(0);
        for (int j = 0; j < sizes.size(); j++) {
            if (sizes.get(j).width > chosenSize.width) {
                chosenSize = sizes.get(j);
            }
        }
        params.setPictureSize(chosenSize.width, chosenSize.height);
        camera.setParameters(params);
        // Only the JPEG callback is passed, so the shutter and raw stages run without handlers.
        camera.takePicture(null, null, null, pictureCallback);
    }

    /** Define picture callback for handling of picture taking */
    public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera camera) {

            // The file path comes from outputUri, so outputUri has to be non-null at this point.
            File file = new File(outputUri.getPath());
            try {
                ExifInterface exif = new ExifInterface(file.getPath());
                exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
            } catch (IOException eio) {
                eio.printStackTrace();
            }
            // The preview is restarted after the capture.
            camera.startPreview();

            try {
                FileOutputStream outStream = new FileOutputStream(file);
                try {
                    // The stream is closed in finally whether or not the write succeeds.
                    outStream.write(data);
                } finally {
                    outStream.close();
                }
                // Set only after the write completes; a failed write leaves the result unset and
                // closes the screen.
                photoTaken = true;
                final ToneGenerator tone = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
                tone.startTone(93, 150);
                // The tone generator is released after the same 150 ms that the tone plays.
                focusHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tone.release();
                    }
                }, 150);
                returnPhotoResult();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs after both success and failure: it releases the camera and finishes, and after
            // a successful write photoTaken makes it set the result again.
            onBackPressed();
        }
    };

    public void returnPhotoResult() {
        // The launching intent is reused as the result, so its extras go back to the caller
        // together with the "filename" path.
        Intent result = getIntent();
        result.putExtra("filename", outputUri.getPath());
        setResult(Activity.RESULT_OK, result);
    }

    /** Maps the sensor angle to the orientation code stored for the photo. */
    public final void updateOrientation(int orientation) {

        // Reads the current display rotation, then maps the angle to a code using one of two
        // tables. In the natural rotation: 315 to 45 gives 3, 225 to 315 gives 2, 135 to 225 gives
        // 4, and 45 to 135 gives 1. In any other rotation the codes are 1, 3, 2 and 4 in the same
        // order. An angle of exactly 45 matches no range and leaves the code unchanged.
        if (activity == null) return;

        if ((activity.getWindowManager().getDefaultDisplay().getRotation()) == Surface.ROTATION_0) {
            if ((orientation >= 315) || (orientation < 45)) {

                // Each early return only skips rewriting a code that is already set.
                if (this.orientation == 3) return;

                this.orientation = 3;

            } else if ((orientation < 315) && (orientation >= 225)) {

                if (this.orientation == 2) return;

                this.orientation = 2;

            } else if ((orientation < 225) && (orientation >= 135)) {

                if (this.orientation == 4) return;

                this.orientation = 4;

            } else if ((orientation < 135) && (orientation > 45)) {

                if (this.orientation == 1) return;

                this.orientation = 1;
            }
        } else {
            if ((orientation >= 315) || (orientation < 45)) {

                if (this.orientation == 1) return;

                this.orientation = 1;

            } else if ((orientation < 315) && (orientation >= 225)) {

                if (this.orientation == 3) return;

                this.orientation = 3;

            } else if ((orientation < 225) && (orientation >= 135)) {

                if (this.orientation == 2) return;

                this.orientation = 2;

            } else if ((orientation < 135) && (orientation > 45)) {

                if (this.orientation == 4) return;

                this.orientation = 4;
            }
        }
    }

    public Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {

        @Override
        public void onAutoFocus(boolean success, Camera camera) {

            /**
             * Restart autofocus after one second.
             */
            focusHandler.postDelayed(autoFocusRunnable, 1000l);
        }

    };

    public Runnable autoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            // Any exception, such as the camera being released or null, is swallowed, so a pass
            // that fails just ends the loop.
            try {
                if (autoFocusEnabled) {
                    cameraPreview.getCamera().autoFocus(autoFocusCallback);
                }
            } catch (Exception e) { }
        }
    };

    /**
     * Frames are passed to CameraPreview but nothing is done with them.
     */
    public Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
        @Override
        public void onPreviewFrame(byte[] data, Camera camera) {}
    };
}
