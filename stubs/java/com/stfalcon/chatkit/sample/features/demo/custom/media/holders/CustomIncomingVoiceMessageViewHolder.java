/* Stand-in for the ChatKit sample's holder of another user's voice message (its Payload and OnAvatarClickListener are MessageHolders.IncomingMessageViewHolder's); not served by the registry. */
package com.stfalcon.chatkit.sample.features.demo.custom.media.holders;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.sample.common.data.model.Message;

public class CustomIncomingVoiceMessageViewHolder extends MessageHolders.IncomingMessageViewHolder<Message> {

    public CustomIncomingVoiceMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }
}
