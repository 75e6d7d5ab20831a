/*
 * Shows a live camera preview on a surface and feeds frames and autofocus results to the callbacks
 * given at construction. The camera is opened when the view is built and reopened in
 * surfaceCreated if that failed. surfaceChanged picks a preview size, configures the camera and
 * starts the preview. surfaceDestroyed hands the camera back so other apps can open it. The
 * constructor registers the view with its own holder, so the surface callbacks drive the whole
 * lifecycle.
 */
package app.filter;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;
import java.util.List;

import logging.Logger2;

public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
   public SurfaceHolder holder;
   public Camera.PreviewCallback previewCallback;
   public Camera.AutoFocusCallback autoFocusCallback;
   /**
    * Initialised before the constructor body runs; null when the camera could not be opened.
    */
   public Camera camera = getCameraInstance();   
   
   @Override
	public void surfaceChanged(SurfaceHolder surfaceholder, int format, int reqWidth, int reqHeight) {
	      
		  // Both guards leave the camera untouched when there is no surface or camera yet.
		  if (surfaceholder.getSurface() == null) {
	            // preview surface does not exist
	            return;
	        }	
		  if (camera == null) {
	            return;
	        }
		  Camera.Parameters parameters = camera.getParameters();
		  
		  List<Camera.Size> cameraPreviewSizes = parameters.getSupportedPreviewSizes();
	      Camera.Size cameraPreviewSize = null;

		  // pick the largest supported preview size that fits the surface
		  for (Camera.Size size : camera.getParameters().getSupportedPreviewSizes()) {
		            // Keeps the largest area that fits inside the surface; e.g. for 1080x1920 with
		            // sizes 1920x1080, 1280x720 and 640x480, only 640x480 fits and is chosen.
		            if (size.width <= reqWidth && size.height <= reqHeight) {
		                if (cameraPreviewSize == null
		                        || size.width * size.height > cameraPreviewSize.width * cameraPreviewSize.height) {
		                	cameraPreviewSize = size;
		                }
		            }
		   }
		   
	        // set preview size
	        try {
	        	camera.stopPreview();
	        } catch (Exception ignored){
	        }
	        try {
	        // When no size fits, cameraPreviewSize stays null, the NullPointerException is caught
	        // and the camera keeps its current parameters.
	        parameters.setPreviewSize(cameraPreviewSize.width, cameraPreviewSize.height);
	        camera.setParameters(parameters);
	        } catch (java.lang.NullPointerException ignored){
	        	
	        }
	        
	        // start preview with new settings
	        try {
	        	// Rotates the preview 90 degrees before it is attached and started.
	        	camera.setDisplayOrientation(90);
	           camera.setPreviewDisplay(holder);
	          
	           camera.setPreviewCallback(previewCallback);
	           
	           camera.startPreview();
	           // Autofocus needs a running preview, so it comes after startPreview.
	           camera.autoFocus(autoFocusCallback);
	       
	        } catch (Exception e){
	           
	        	String m = e.getMessage();
	        	Logger2.error("HotelInfoCameraPreview", "Camera preview could not be started.", e);
	        	return;
	        }
	        
	        // Runs only when the steps above succeeded.
	        camera.startPreview();

    }

	public CameraPreview(Context context, Camera.PreviewCallback previewCallback, Camera.AutoFocusCallback autoFocusCallback) {
       
        super(context);      
        this.previewCallback = previewCallback;
        this.autoFocusCallback = autoFocusCallback;
        // Registering this view as the holder callback is what makes the surface methods below get
        // called.
        holder = getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }
   
  
    public static Camera getCameraInstance(){
    	  Camera c = null;
    	  try {
    		  c = Camera.open(); // attempt to get a Camera instance
    	  }
    	  catch (Exception e){
    		// Camera is not available (in use or does not exist)
    		  Logger2.error("HotelInfoCameraPreview", "Exception was hidden now shown.",e);
    	  }
    	  return c; // returns null if camera is unavailable
    }
    
    public Camera getCamera() {
         return camera;
    }
    


 	@Override
    public void surfaceCreated(SurfaceHolder holder) {
    	if (camera == null) {
    		camera = getCameraInstance();
    	}
    	if (camera == null) {
    		return;
    	}
    	// On failure the camera is released and nulled, so surfaceChanged returns early.
    	try {
    		 camera.setPreviewDisplay(holder);
    	}
    	catch (IOException e) {
            camera.release();
    		camera = null;
    		e.getMessage();
    	}
    }
    

    

    
	@Override
    public void surfaceDestroyed(SurfaceHolder holder) {
		Camera cam=null;
    	
		if (getCamera()!=null) {
		    cam=getCamera();
    	}else cam=getCameraInstance();
		
		// The field is cleared before release, so no other method reaches the released camera
		// through it.
		camera = null;
		if (cam!=null){
			   
			        // Each step has its own try, so a failure in stopping or clearing the callback
			        // still lets release run.
			        try {
			        	cam.stopPreview();
			        } catch (Exception e){
			          // ignore: tried to stop a non-existent preview
			        }
			        try {
			        	cam.setPreviewCallback(null);
			        } catch (Exception e){
			        }
			        try {
			        	cam.release();        // release the camera for other applications
			        } catch (Exception e){
			          
			        }
		}
    }

}
