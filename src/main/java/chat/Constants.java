package chat;

import java.io.File;

import app.settings.AppState;

/**
 * The chat's folder; the chat screens reach it through BaseChatActivity, which implements this.
 */
public interface Constants {

    /** Folder of the chat's media files (photos, videos, voice messages, profile photos). */
    String CHAT_DIR = AppState.getStoragePath() + File.separator + "chat";
}
