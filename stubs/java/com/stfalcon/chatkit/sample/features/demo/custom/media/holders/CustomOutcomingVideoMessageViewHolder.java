/* Stand-in for the ChatKit sample's holder of an own video message; not served by the registry. */
package com.stfalcon.chatkit.sample.features.demo.custom.media.holders;

import android.view.View;

import com.stfalcon.chatkit.messages.MessageHolders;
import com.stfalcon.chatkit.sample.common.data.model.Message;

public class CustomOutcomingVideoMessageViewHolder extends MessageHolders.BaseMessageViewHolder<Message> {

    public CustomOutcomingVideoMessageViewHolder(View itemView, Object payload) {
        super(itemView, payload);
    }
}
