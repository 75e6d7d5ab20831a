/* Stand-in for ChatKit's IUser (not served by the registry), written from the app's calls. */
package com.stfalcon.chatkit.commons.models;

public interface IUser {
    String getId();

    String getName();

    String getAvatar();
}
