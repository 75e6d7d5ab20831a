/*
 * Runs one of several fixed UI actions on a single target object, chosen by an integer kind, so
 * one Runnable class can be posted for work on different screens. run casts the stored target to
 * the type its kind expects, so a kind paired with the wrong target type fails with a
 * ClassCastException only when it runs.
 */
package chat;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIBusinessActivity;

public final class ActionRunnable implements Runnable {
   
   public final Object target;
   public final int kind;
   
   public final void run() {
      switch (this.kind) {
         case 0:
            ChatStartActivity.populateHotelList(
                    (ChatStartActivity)target);
            break;
         // Kind 1 expects a VideoSendTask, kind 2 an AudioRecordListener; both show the generic
         // error message.
         case 1:
            AGActionBarActivity.showToast(((VideoSendTask)target).activity.getResources()
                    .getString(R.string.something_went_wrong));
            break;
         case 2:
            AGActionBarActivity.showToast(((CustomHolderMessagesActivity.AudioRecordListener)target).activity
                    .getResources().getString(R.string.something_went_wrong));
            break;
         // Every kind other than 0, 1 and 2, negatives included, treats the target as a
         // HotelInfoPOIBusinessActivity.
         default:
            ((HotelInfoPOIBusinessActivity)target).showImages();
      }
   }
   
   public ActionRunnable(final Object target, final int kind) {
      this.kind = kind;
      this.target = target;
   }
}
