/*
 * Stand-in for the ChatKit sample's DemoMessagesActivity (not served by the registry): only the
 * message formatter that the app calls.
 */
package com.stfalcon.chatkit.sample.features.demo;

import com.stfalcon.chatkit.sample.common.data.model.Message;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class DemoMessagesActivity {

    /** "name: text (time)"; a media message has no text and shows "[attachment]". */
    public static String formatMessage(Message message) {
        String createdAt = new SimpleDateFormat("MMM d, EEE 'at' h:mm a", Locale.getDefault())
                .format(message.getCreatedAt());
        String text = message.getText() == null ? "[attachment]" : message.getText();
        return String.format(Locale.getDefault(), "%s: %s (%s)",
                message.getUser().getName(), text, createdAt);
    }
}
