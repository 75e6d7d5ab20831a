/*
 * Uses the same kind-switched scheme as the other dispatch runnables here: run casts the stored
 * target to the type its kind names and performs one action. Kind 0 shows the generic error toast
 * through an AudioRecordListener's activity, and RecordAudioRunnable posts it that way when
 * recording fails.
 */
package chat;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoInformationActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;

import org.apache.commons.lang3.Functions;

public final class ActivityActionRunnable implements Runnable {
   
   public final int kind;
   public final Object target;
   
   public ActivityActionRunnable(final Object target, final int kind) {
      this.kind = kind;
      this.target = target;
   }
   
   public final void run() {
      switch (this.kind) {
         case 0:
            AGActionBarActivity.showToast(((CustomHolderMessagesActivity.AudioRecordListener) target).activity
                    .getResources().getString(R.string.something_went_wrong));
            break;
         case 1:
            ((HotelInfoInformationActivity)target).autoScrollImages();
            break;
         case 2:
            // Kind 2 calls a static helper on HotelInfoServicesActivity that takes the screen as
            // its argument, not an instance method.
            HotelInfoServicesActivity.hideSpinner(
              (HotelInfoServicesActivity)target);
            break;
         // Any kind other than 0 to 2 hands the target to Functions.run as a FailableRunnable.
         default:
            Functions.run((Functions.FailableRunnable)target);
      }
   }
}
