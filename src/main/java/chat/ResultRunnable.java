/*
 * Delivers a background result to the UI thread: the constructor takes a target, a payload and a
 * kind, and run casts both to the types that kind expects. Kind 0 adds polled chat messages, and
 * kind 1 hands a Comment to the polling task's activity. Every other kind ends a
 * HotelInfoStartPageActivity load with a string.
 */
package chat;

import android.view.View;
import android.widget.RelativeLayout;

import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoStartPageActivity;
import com.cyrotia.audioguide.ui.activities.hotels.PoiCommentPollingTask;

import java.util.ArrayList;
import java.util.Objects;

public final class ResultRunnable implements Runnable {
   
   public final int kind;
   public final Object target;
   public final Object payload;
   
   public ResultRunnable(final Object target, final Object payload, final int kind) {
      this.kind = kind;
      this.target = target;
      this.payload = payload;
   }
   
   public final void run() {
      switch (this.kind) {
         case 0: {
            final CustomHolderMessagesActivity.MessagePollTask task = (CustomHolderMessagesActivity.MessagePollTask)this.target;
            final ArrayList<Message> messages = (ArrayList<Message>)this.payload;
            Objects.requireNonNull(task);
            // Each message is added at the top of the list and marked read in the chat database
            // with the string "true"; the payload must be a non-null list.
            for (Message message : messages) {
               task.activity.messagesAdapter.addToStart(message, true);
               task.activity.chatDb.setMessageIsRead(message.getId(), "true");
            }
            break;
         }
         // Kind 1 opens the day of a just-made Comment from the polling task's host.
         case 1: {
            final PoiCommentPollingTask task = (PoiCommentPollingTask)this.target;
            final Comment comment = (Comment)this.payload;
            task.activity.openCommentsForDate(comment);
            break;
         }
         default: {
            final HotelInfoStartPageActivity activity = (HotelInfoStartPageActivity)this.target;
            final String result = (String)this.payload;
            // Hides the spinner and restores full opacity when the layout exists, then shows the
            // result either way.
            final RelativeLayout spinnerLayout = (RelativeLayout) activity.findViewById(R.id.spinnerRL);
            if (spinnerLayout != null) {
               spinnerLayout.setVisibility(View.GONE);
               spinnerLayout.setAlpha(1.0F);
            }
            activity.showContent(result);
         }
      }
   }
}
