/*
 * Stand-in for the ChatKit sample's Message model (not served by the registry), from the app's
 * calls: a text, image, voice or video message of one user.
 */
package com.stfalcon.chatkit.sample.common.data.model;

import com.stfalcon.chatkit.commons.models.MessageContentType;

import java.util.Date;

public class Message implements MessageContentType, MessageContentType.Image,
        MessageContentType.Voice, MessageContentType.Video {

    private final String id;
    private String text;
    private Date createdAt;
    private final User user;
    private Image image;
    private Voice voice;
    private Video video;

    public Message(String id, User user, String text) {
        this(id, user, text, new Date());
    }

    public Message(String id, User user, String text, Date createdAt) {
        this.id = id;
        this.text = text;
        this.user = user;
        this.createdAt = createdAt;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public String getText() {
        return text;
    }

    @Override
    public Date getCreatedAt() {
        return createdAt;
    }

    @Override
    public User getUser() {
        return user;
    }

    @Override
    public String getImageUrl() {
        return image == null ? null : image.url;
    }

    @Override
    public String getVoiceUrl() {
        return voice == null ? null : voice.url;
    }

    @Override
    public int getVoiceDuration() {
        return voice == null ? 0 : voice.duration;
    }

    @Override
    public String getVideoUrl() {
        return video == null ? null : video.url;
    }

    @Override
    public int getVideoSize() {
        return video == null ? 0 : video.size;
    }

    public Voice getVoice() {
        return voice;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public void setImage(Image image) {
        this.image = image;
    }

    public void setVoice(Voice voice) {
        this.voice = voice;
    }

    public void setVideo(Video video) {
        this.video = video;
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }
    }

    public static class Voice {
        private final String url;
        private final int duration;

        public Voice(String url, int duration) {
            this.url = url;
            this.duration = duration;
        }

        public String getUrl() {
            return url;
        }

        public int getDuration() {
            return duration;
        }
    }

    /** size is the file size in KB, as the app stores it for videos. */
    public static class Video {
        private final String url;
        private final int size;

        public Video(String url, int size) {
            this.url = url;
            this.size = size;
        }
    }
}
