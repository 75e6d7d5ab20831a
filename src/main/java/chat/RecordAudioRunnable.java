/*
 * Runs on a worker HandlerThread after a voice clip is recorded. It asks the activity to create
 * the media message record and adds it on screen only while BaseChatActivity.loadCounter is zero.
 * It then uploads the record over mobile data and quits the thread.
 */
package chat;

import android.os.HandlerThread;

import app.settings.AppState;

import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;

import java.util.ArrayList;
import java.util.Objects;

import logging.Logger2;

public final class RecordAudioRunnable implements Runnable {
   
   public final int durationSec;
   public final String fileName;
   public final HandlerThread thread;
   public final CustomHolderMessagesActivity.AudioRecordListener owner;
   
   public RecordAudioRunnable(final CustomHolderMessagesActivity.AudioRecordListener owner, final String fileName, final int durationSec, final HandlerThread thread) {
      this.owner = owner;
      this.fileName = fileName;
      this.durationSec = durationSec;
      this.thread = thread;
   }
   
   public final void run() {
      final CustomHolderMessagesActivity.AudioRecordListener owner = this.owner;
      final String fileName = this.fileName;
      final int durationSec = this.durationSec;
      final HandlerThread thread = this.thread;
      Objects.requireNonNull(owner);
      try {
         final ChatMessageData message = owner.activity.createMediaMessage(fileName, "AUDIO", ".mp4", durationSec);
         if (BaseChatActivity.loadCounter.get() == 0) {
            owner.activity.runOnUiThread(new AddVoiceMessageRunnable(owner, message));
         }
         // Without a mobile data connection the message is created but this call does not upload
         // it.
         if (AppState.isMobileDataConnected()) {
            final ArrayList<ChatMessageData> items = new ArrayList<ChatMessageData>();
            items.add(message);
            owner.activity.uploadMessages(items);
         }
      }
      catch (Exception ex) {
         // Failures post ActivityActionRunnable kind 0 to the UI thread, which shows the generic
         // error toast, and are then logged.
         owner.activity.runOnUiThread(new ActivityActionRunnable(owner, 0));
         Logger2.error("CustomHolderMessagesActivity", "Exception!!!", (Throwable) ex);
      }
      finally {
         // quitSafely lets messages already queued on the thread finish before its looper stops.
         thread.quitSafely();
      }
   }
}
