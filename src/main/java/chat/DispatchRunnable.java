/*
 * Posts one of several UI actions as a Runnable, chosen by kind, and casts the stored target to
 * the type that kind expects. Kinds 0 to 5 are handled directly, and any other kind is passed to
 * commons-lang Failable.run. The casts happen only in run, so a kind paired with the wrong target
 * fails there with a ClassCastException rather than at construction.
 */
package chat;

import android.view.View;
import android.widget.RelativeLayout;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.chat.ChatStartActivity;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoPOIBusinessActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoServicesActivity;

import tasks.ChatRunnable;

import org.apache.commons.lang3.function.Failable;
import org.apache.commons.lang3.function.FailableRunnable;

public final class DispatchRunnable implements Runnable {
   
   public final Object target;
   public final int kind;
   
   public final void run() {
      switch (this.kind) {
         case 0:
            ChatStartActivity.populateHotelList(
                    (ChatStartActivity)target);
            break;
         case 1:
            // Shows the spinner with the compress text. It is skipped entirely if the layout is
            // not inflated yet, and when it is shown it assumes spinnerText is set too.
            final CustomHolderMessagesActivity customHolderMessagesActivity = (CustomHolderMessagesActivity) this.target;
            final RelativeLayout spinnerLayout = customHolderMessagesActivity.spinnerLayout;
            if (spinnerLayout != null) {
               spinnerLayout.setVisibility(View.VISIBLE);
               customHolderMessagesActivity.spinnerLayout.invalidate();
               customHolderMessagesActivity.spinnerText.setText(customHolderMessagesActivity.getResources().getString(R.string.chat_compress));
               customHolderMessagesActivity.spinnerText.invalidate();
               break;
            }
            break;
         case 2:
            VideoSendTask.update((VideoSendTask)target);
            break;
         case 3:
            AGActionBarActivity.showToast(((CustomHolderMessagesActivity.AudioRecordListener)target).activity
                    .getResources().getString(R.string.something_went_wrong));
            break;
         case 4:
            ((HotelInfoPOIBusinessActivity)target).showImages();
            break;
         case 5:
            final HotelInfoServicesActivity hotelInfoServicesActivity = (HotelInfoServicesActivity) this.target;
            // With no adapter or no item list there is nothing to refresh, so only the loading
            // flag is set.
            if (hotelInfoServicesActivity.adapter == null || hotelInfoServicesActivity.items == null) {
               hotelInfoServicesActivity.loading = true;
               break;
            }
            hotelInfoServicesActivity.adapter.notifyDataSetChanged();
            // Posting ChatRunnable kind 4 to the RecyclerView queues it on the UI thread behind
            // the current work, so it runs after notifyDataSetChanged has been handled here.
            hotelInfoServicesActivity.recyclerView.post(new ChatRunnable(hotelInfoServicesActivity, 4));
            break;
         // Kinds above 5 hand the target to Failable.run as a FailableRunnable.
         default:
            Failable.run((FailableRunnable)target);
      }
   }
   
   public DispatchRunnable(final Object target, final int kind) {
      this.kind = kind;
      this.target = target;
   }
}
