/* Stand-in for the ChatKit sample's holder of another user's text message (its Payload and OnAvatarClickListener are MessageHolders.IncomingMessageViewHolder's); not served by the registry. */
package com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.sample.common.data.model.Message;

public class CustomIncomingTextMessageViewHolder extends MessageHolders.IncomingMessageViewHolder<Message> {

    public CustomIncomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }
}
