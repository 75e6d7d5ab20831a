/*
 * Stand-in for ChatKit's MessageContentType (not served by the registry): the media a message
 * carries; a null url means the message has none of that kind.
 */
package com.stfalcon.chatkit.commons.models;

public interface MessageContentType extends IMessage {
    interface Image extends IMessage {
        String getImageUrl();
    }

    interface Voice extends IMessage {
        String getVoiceUrl();

        int getVoiceDuration();
    }

    interface Video extends IMessage {
        String getVideoUrl();

        int getVideoSize();
    }
}
