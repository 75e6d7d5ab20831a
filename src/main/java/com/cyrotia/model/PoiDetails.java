/*
 * Holds one language's text and media for a point of interest: title, short body, long body, board
 * text, and audio and video file lists. SPoi keeps one instance per language in its details map
 * and reads the text fields through a numbered field lookup.
 */
package com.cyrotia.model;

import java.util.ArrayList;
import java.util.List;

public class PoiDetails {
    private List<AudioFile> audioFiles;
    private String board;
    private String body;
    private String bodyLong;
    private String title;
    private List<VideoFile> videoFiles;

    /**
     * Creates an empty list on first read so SPoi.getAllAudioFiles can add the result without a
     * null check; a null passed to the setter is replaced again here.
     */
    public List<AudioFile> getAudioFiles() {
        if (this.audioFiles == null) {
            this.audioFiles = new ArrayList();
        }
        return this.audioFiles;
    }

    public String getBoard() {
        return this.board;
    }

    public String getBody() {
        return this.body;
    }

    public String getBodyLong() {
        return this.bodyLong;
    }

    public String getTitle() {
        return this.title;
    }

    /**
     * Same lazy empty list as the audio getter, relied on by SPoi.getAllVideoFiles.
     */
    public List<VideoFile> getVideoFiles() {
        if (this.videoFiles == null) {
            this.videoFiles = new ArrayList();
        }
        return this.videoFiles;
    }

    public void setAudioFiles(List<AudioFile> audioFiles) {
        this.audioFiles = audioFiles;
    }

    public void setBoard(String board) {
        this.board = board;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setBodyLong(String bodyLong) {
        this.bodyLong = bodyLong;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoFiles(List<VideoFile> videoFiles) {
        this.videoFiles = videoFiles;
    }
}
