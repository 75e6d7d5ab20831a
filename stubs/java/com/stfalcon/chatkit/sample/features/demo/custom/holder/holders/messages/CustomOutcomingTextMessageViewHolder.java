/* Stand-in for the ChatKit sample's holder of an own text message; not served by the registry. */
package com.stfalcon.chatkit.sample.features.demo.custom.holder.holders.messages;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.sample.common.data.model.Message;

public class CustomOutcomingTextMessageViewHolder extends MessageHolders.BaseMessageViewHolder<Message> {

    public CustomOutcomingTextMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }
}
