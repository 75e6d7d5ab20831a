/*
 * Turns a stored voice ChatMessageData into a chatkit Message and adds it to the owning activity's
 * message list. RecordAudioRunnable posts it to the UI thread because it touches the adapter.
 */
package chat;

import com.stfalcon.chatkit.sample.common.data.model.Message;
import com.stfalcon.chatkit.sample.common.data.model.User;
import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;

import java.io.File;
import java.util.Objects;

public final class AddVoiceMessageRunnable implements Runnable {

    public final CustomHolderMessagesActivity.AudioRecordListener owner;
    public final ChatMessageData message;

    public final void run() {
        CustomHolderMessagesActivity.AudioRecordListener owner = this.owner;
        ChatMessageData message = this.message;
        BaseChatActivity activity = owner.activity;
        // Fails fast with a NullPointerException if the listener has no activity.
        Objects.requireNonNull(activity);
        User user = new User(message.userId, "", "currently_not_used", true);
        Message newMessage = new Message(message.text, user, (String)null);

        // The voice path is the chat directory plus the record's file name, so a name rec.mp4
        // gives CHAT_DIR/rec.mp4.
        String dstPath = BaseChatActivity.CHAT_DIR + File.separator + message.fileName;
        newMessage.setVoice(new Message.Voice(dstPath, message.durationSec));
        activity.messagesAdapter.addToStart(newMessage, true);
    }

    public AddVoiceMessageRunnable(CustomHolderMessagesActivity.AudioRecordListener owner, ChatMessageData message) {
        this.owner = owner;
        this.message = message;
    }
}
