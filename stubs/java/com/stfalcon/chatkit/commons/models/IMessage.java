/* Stand-in for ChatKit's IMessage (not served by the registry), written from the app's calls. */
package com.stfalcon.chatkit.commons.models;

import java.util.Date;

public interface IMessage {
    String getId();

    String getText();

    IUser getUser();

    Date getCreatedAt();
}
