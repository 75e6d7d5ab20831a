package tasks;

import com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;

/**
 * Runs one action chosen by kind on the UI thread: 1 fills the chat partner list after a sync,
 * 4 marks the services list as loaded after its refresh.
 */
public final class ChatRunnable implements Runnable {

   public final Object target;
   public final int kind;

   public ChatRunnable(final Object target, final int kind) {
      this.target = target;
      this.kind = kind;
   }

   public final void run() {
      if (kind == 1) {
         ChatStartActivity.populateHotelList((ChatStartActivity) target);
      } else {
         ((HotelInfoServicesActivity) target).infoLoaded = true;
      }
   }
}
