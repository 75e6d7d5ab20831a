/*
 * Reacts to an activity result by starting the media capture named by the activity's
 * pendingMediaType, first showing the GPS dialog or starting location updates when location is
 * enabled. It also acts as a success listener for AppUpdateInfo and passes that info to the hotel
 * entry activity. The activity is held as Object and cast in each callback, so each callback
 * depends on the runtime type the handler was built with.
 */
package app.ui.handlers;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.gms.tasks.OnSuccessListener;
import com.goterl.lazysodium.interfaces.Box;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoHotelAndCityEnterActivity;

import java.util.Objects;

import location.LocationManager2;
import logging.Logger2;
import app.prefs.AppPreferences;
import app.settings.AppState;

public final class ActivityResultHandler implements ActivityResultCallback, OnSuccessListener {
    public final Object activity;
    
    public ActivityResultHandler(AGActionBarActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public void onActivityResult(Object result) {
        AGActionBarActivity self = (AGActionBarActivity) activity;
        ActivityResult ar = (ActivityResult) result;
        Box.Native lock = AGActionBarActivity.nativeBox;
        // The null check sits outside the try, so a missing activity throws instead of being
        // logged by the catch below.
        Objects.requireNonNull(self);
        // Set just before a capture is launched, so the catch can tell where a failure came from:
        // only failures before this point fall back to launching the capture, which keeps a
        // capture from starting twice.
        boolean captureStarted = false;
        try {
            // With location off, the capture starts at once and no location updates are requested.
            if (!AppState.instance.isLocationEnabled()) {
                captureStarted = true;
                if ("photo".equals(self.pendingMediaType)) {
                    self.takePhoto();
                } else if ("video".equals(self.pendingMediaType)) {
                    self.recordVideo();
                } else if ("audio".equals(self.pendingMediaType)) {
                    self.showSoundRecorder(self.pendingMediaContext);
                }
                return;
            }
            // Until the "gps_popup_shown" preference holds some string, the GPS dialog is shown
            // instead and no capture starts here.
            if (AppPreferences.instance.preferences.getString("gps_popup_shown", null) == null) {
                self.showGpsPermissionDialog(self.pendingMediaType, self.pendingMediaContext);
                return;
            }
            // Updates start only when hasPermissions accepts both location permission names; the
            // capture below runs either way.
            if (self.hasPermissions(new String[]{"android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.ACCESS_COARSE_LOCATION"})) {
                LocationManager2.instance.startUpdates(60000L);
            }
            captureStarted = true;
            if ("photo".equals(self.pendingMediaType)) {
                self.takePhoto();
            } else if ("video".equals(self.pendingMediaType)) {
                self.recordVideo();
            } else if ("audio".equals(self.pendingMediaType)) {
                self.showSoundRecorder(self.pendingMediaContext);
            }
        } catch (Exception e) {
            Logger2.error("AGActionBarActivity", "Exception!!!", e);
            if (captureStarted) {
                return;
            }
            if ("photo".equals(self.pendingMediaType)) {
                self.takePhoto();
            } else if ("video".equals(self.pendingMediaType)) {
                self.recordVideo();
            } else if ("audio".equals(self.pendingMediaType)) {
                self.showSoundRecorder(self.pendingMediaContext);
            }
        }
    }
    
    @Override
    public void onSuccess(Object appUpdateInfo) {
        // The handler must have been built with a HotelInfoHotelAndCityEnterActivity here, or the
        // cast throws ClassCastException.
        HotelInfoHotelAndCityEnterActivity.onResumeUpdateInfo(
                (HotelInfoHotelAndCityEnterActivity) activity, (AppUpdateInfo) appUpdateInfo);
    }
}
