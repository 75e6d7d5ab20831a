/*
 * Holds one chat message as a mutable record, filled field by field through its setters and read
 * directly or through a few getters. AddVoiceMessageRunnable reads userId, text, fileName and
 * durationSec from it to build the message shown on screen. RecordAudioRunnable passes a list of
 * these records to the activity's upload call.
 */
package chat;

public class ChatMessageData {

    // The message id
    public Long id;

    // The chatroom id
    public String chatRoomId;

    // The message uid
    public String remoteId;

    // The sender room id
    public String roomId;

    // The sender user id
    public String userId;

    // The sender userName
    public String senderName;

    public String avatarUrl;

    public Long updatedAt;

    // The message creation date - time
    public Long createdAt;

    // The message text
    public String text;

    public String localPath;

    /**
     * Length of a voice clip in seconds, handed to the chatkit Voice as its duration; it is boxed,
     * so it can be null when unset.
     */
    public Integer durationSec;

    public String mimeType;

    /**
     * File name only, without a directory; AddVoiceMessageRunnable joins it to
     * BaseChatActivity.CHAT_DIR to find the voice file.
     */
    public String fileName;

    public void setId(Long id) {

        this.id = id;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public void setRemoteId(String messageUid) {
        this.remoteId = messageUid;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSenderName(String user) {
        this.senderName = user;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setLocalPath(String localPath) { this.localPath = localPath;}

    public void setDurationSec(Integer durationSec) {
        this.durationSec = durationSec;
    }

    public void setCreatedAt(Long createdAt) {
        this.createdAt = createdAt;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public void setFileName(String fileName) { this.fileName = fileName; }

    public String getRemoteId() {return this.remoteId;}

    public String getFileName() {return this.fileName;}

    public Long getCreatedAt() {return this.id;}

    public Integer getDurationSec() { return this.durationSec; }

    public String getUserId() {return this.userId;}

    public String getMimeType() {return this.mimeType;}
}
