/*
 * Camera screen that shows a live preview, takes one picture on demand and stores it. The picture
 * goes to a public OffersPictures folder when the intent brought no special offer, otherwise it is
 * saved as an invoice for that offer in the user database. onCreate builds the preview with the
 * preview and focus callbacks and sets up a fade-out that, when it ends, releases the camera and
 * returns to the offers list. Autofocus repeats by reposting itself one second after each focus
 * result until stopCamera clears previewActive. A successful save sets pictureTaken, switches the
 * views to the accepted state and plays a short tone before the fade-out starts.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.getbase.floatingactionbutton.FloatingActionButton;
import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.SpecialOffer;
import com.cyrotia.audioguide.data.couch.UserDb;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import anim.AnimationListenerBase;
import app.filter.CameraPreview;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HotelInfoCameraActivity extends AGActionBarActivity {
    public static final int defaultValue = 0;
    public FloatingActionButton takePictureButton;
    public Handler handler;
    public CameraPreview cameraPreview;
    public FloatingActionButton cancelButton;
    /**
     * Stays false until the cancel button's appear animation ends; onCancelPicture ignores taps
     * before then.
     */
    public boolean cancelEnabled = false;
    public TextView infoText;
    public TextView acceptedText;
    public LinearLayout acceptedLayout;
    public Animation fadeOutAnimation; 
    public ImageView background;
    public ImageView acceptedImage;
    /**
     * Set only after a successful save; from then on onTakePicture returns early.
     */
    public boolean pictureTaken = false;
    /**
     * Cleared by stopCamera so a pending autofocus runnable stops calling the camera.
     */
    public boolean previewActive = true;
    /**
     * Null when the intent has no "specialOffer" extra; this chooses between the file and the
     * invoice path in pictureCallback.
     */
    public SpecialOffer offer;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_hotel_info_camera);
        
        final Toolbar toolbar = (Toolbar)findViewById(R.id.app_actionbar);
        
        setSupportActionBar(toolbar);
        
        getSupportActionBar().setTitle(getString(R.string.camera_toolbar_title));
        
        getSupportActionBar().setSubtitle("");
        
        setSupportActionBar(((Toolbar)findViewById(R.id.app_actionbar)));
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_hotel_info_btn_back);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        
        findViewById(R.id.back_toolbar).setOnClickListener(new View.OnClickListener() {
	    	 @Override
			   public void onClick(View v) {
	    		 HotelInfoCameraActivity.this.onBackPressed();
	    		 
	    	 }
    	});
       
        handler = new Handler();
        
        // The autofocus callback passed here starts the refocus loop.
        cameraPreview = new CameraPreview(this, previewCallback, autoFocusCallback);
        
        FrameLayout cameraPreviewFrame = (FrameLayout)findViewById(R.id.hotelInfoScanCameraPreview);
        cameraPreviewFrame.addView(cameraPreview);
        
        Animation appear = AnimationUtils.loadAnimation(HotelInfoCameraActivity.this, R.anim.appear);
        
        appear.setAnimationListener(new AnimationListenerBase() {
			@Override
			public void onAnimationEnd(Animation animation) {
				cancelEnabled = true;
			}
        });
        
        cancelButton = (FloatingActionButton)findViewById(R.id.HotelInfoOfferCameraCancelPicture);
        takePictureButton = (FloatingActionButton)findViewById(R.id.HotelInfoOfferCameraTakePicture);
        cancelButton.startAnimation(appear);
        infoText = (TextView)findViewById(R.id.hotelInfoOfferCameraInfotmation);
        acceptedText = (TextView)findViewById(R.id.hotelInfoScanAcceptedText);
        background = (ImageView)findViewById(R.id.hotelInfoScanBackground);
        acceptedImage = (ImageView)findViewById(R.id.hotelInfoScanAcceptedImage);
        acceptedLayout = (LinearLayout)findViewById(R.id.hotelInfoScanAcceptedLayout);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out_slow);
        
        // The camera is stopped before navigating; FLAG_ACTIVITY_CLEAR_TOP reuses an offers list
        // already in the task and closes the activities above it.
        fadeOutAnimation.setAnimationListener(new AnimationListenerBase() {
			@Override
			public void onAnimationEnd(Animation animation) {
				stopCamera();
				Intent intent = new Intent(HotelInfoCameraActivity.this, HotelInfoOffersListActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}
		});
        
        Bundle extras = getIntent().getExtras();
        
        if (extras != null) {
	        offer = extras.getParcelable("specialOffer");
        }
        
    }
    
    /**
     * Both buttons are hidden before the pictureTaken check, so a tap after a successful capture
     * leaves them hidden; they come back only when saving a file fails.
     */
    public void onTakePicture(View view) {
    	cancelButton.setVisibility(View.GONE);
    	takePictureButton.setVisibility(View.GONE);
    	
    	if (pictureTaken) {
    		return;
    	}
    	
		System.gc();
	
		
		Camera camera;

		// Uses the preview's camera and falls back to CameraPreview.getCameraInstance when the
		// preview has none.
		if (cameraPreview.getCamera() != null) {
			camera = cameraPreview.getCamera();
		} else {
			camera = CameraPreview.getCameraInstance();
		}
		
		// Preview callbacks are cleared so no frames are delivered while the capture runs.
		camera.setPreviewCallback(null);
		camera.setOneShotPreviewCallback(null);
		
		camera.takePicture(null, null, pictureCallback);
    }
    
    /**
     * Refocuses only while the preview is active; exceptions, such as calling a camera that was
     * already released, are swallowed.
     */
    public Runnable autoFocusRunnable = new Runnable() {
    	@Override
    	public void run() {
    		try {
        		if (previewActive) {
    	    		cameraPreview.getCamera().autoFocus(autoFocusCallback);
        		}
    		} catch (Exception e) {
    		}
    		
    	}
    };

	public Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
	  @Override
	  public void onPreviewFrame(byte[] data, Camera camera) {
		  
	  }
	};

    public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Without an offer the JPEG goes to the public Pictures folder under OffersPictures;
			// if that directory cannot be created a toast is shown and the capture is dropped.
			if (offer == null) {
				File pictureFileDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
				File directory = new File(pictureFileDir, "OffersPictures");
			
			if (!directory.exists()) {
				if (!directory.mkdirs()) {
					Toast.makeText(getBaseContext(), "Can't create directory to save image.", Toast.LENGTH_LONG).show();
					return;
				}
			}
			
			// The pattern has second resolution, so two captures in the same second get the same
			// file name.
			SimpleDateFormat timeStampFormat = new SimpleDateFormat("yyyyMMddHHmmss");
			String date = timeStampFormat.format(new Date());
			String photoFile = "Picture_" + date + ".jpg";
			
			String filename = directory.getPath() + File.separator + photoFile;
		
			File pictureFile = new File(filename);
			
			// takePicture stops the preview, so it is restarted here before the file is written.
			camera.startPreview();
			
			
			try {
				FileOutputStream fos = new FileOutputStream(pictureFile);
				try {
					fos.write(data);
				} finally {
					fos.close();
				}
				
				// The flag and accepted state change only after the bytes are fully written and
				// the stream is closed.
				pictureTaken   = true;
				setSearchingState(false);
				playAcceptedFeedback();
				
			} catch (Exception error) {
				// On failure the buttons are shown again and pictureTaken stays false, so the user
				// can retry.
				Toast.makeText(getBaseContext(), "Can't save image.", Toast.LENGTH_LONG).show();
				cancelButton.setVisibility(View.VISIBLE);
				takePictureButton.setVisibility(View.VISIBLE);
			}
			} else {
				// With an offer the raw bytes are stored as that offer's invoice; without a UserDb
				// instance nothing is saved and the screen stays as it is.
				if (UserDb.getInstance(AGApplication.context) != null) {
					UserDb.getInstance(AGApplication.context).saveInvoice(offer, data);

					pictureTaken   = true;
					setSearchingState(false);
					playAcceptedFeedback();
				}
			}
		}		
	};
	
	
	public Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
		@Override
		public void onAutoFocus(boolean success, Camera camera) {
			// Each focus result, success or not, schedules another attempt after 1000 ms.
			handler.postDelayed(autoFocusRunnable, 1000);
		}
	};
	
	/**
	 * Plays a 150 ms tone at volume 100, releases the generator after the same 150 ms, and starts
	 * the fade-out whose end stops the camera and opens the offers list.
	 */
	public void playAcceptedFeedback() {
		final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 100);
	    toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 150);
	    handler.postDelayed(new Runnable() {
	    	@Override
	    	public void run() {
	    		toneGenerator.release();
	    	}
	    }, 150);
	    acceptedLayout.startAnimation(fadeOutAnimation);
	}
    
    /**
     * Called on back press and at the end of the fade-out; previewActive is cleared first so the
     * autofocus loop stops touching the camera.
     */
    public void stopCamera() {
    	previewActive = false;
    	
		Camera camera;

		if (cameraPreview.getCamera() != null) {
			camera = cameraPreview.getCamera();
		} else {
			camera = CameraPreview.getCameraInstance();
		}
		
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
    }
    
    /**
     * true shows the info text and searching background; false shows the accepted text and image
     * on the check background.
     */
    public void setSearchingState(boolean searching) {
		if (searching) {
			infoText.setVisibility(View.VISIBLE);
			background.setImageResource(R.drawable.bg_check_searching);
			acceptedText.setVisibility(View.GONE);
			acceptedImage.setVisibility(View.INVISIBLE);
		} else {
			infoText.setVisibility(View.GONE);
			background.setImageResource(R.drawable.bg_check);
			acceptedText.setVisibility(View.VISIBLE);
			acceptedImage.setVisibility(View.VISIBLE);
		}
	}
    
    @Override
    public void onBackPressed() {
    	// The camera is released before the activity leaves.
    	stopCamera();
    	super.onBackPressed();
    }
    
    public void onCancelPicture(View view) {
    	if (cancelEnabled) {
    		onBackPressed();
    	}
    }
}
