package com.cyrotia.audioguide.data.couch;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.couch.data.Comment.CommentMimeType;
import com.cyrotia.model.AudioFile;
import com.cyrotia.model.VideoFile;
import com.cyrotia.mtg.model.mobile.LatLng;
import com.cyrotia.mtg.model.mobile.Poi;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Turns journal comments to and from the forms the rest of the app uses. A comment's id is its
 * time; its files in the comments folder are named after it (id-mobile.jpg, id.mp4, ...).
 */
public class CommentHelper {

    /**
     * Builds a comment from the field map UserDb fills when saving or pulling one: time, lat, lng,
     * type (a CommentMimeType, or "POI" with objectId), deviceId, extId, journalId, sync,
     * isDeletedByUser, dcimfile. Null without a time.
     */
    public static Comment readComment(Map<String, Object> map, String userId) {
        Object time = map.get("time");
        if (time == null) return null;
        Comment comment = new Comment();
        comment.setDate(((Number) time).longValue());
        comment.setId(String.valueOf(comment.getDate()));
        comment.setDeviceId((String) map.get("deviceId"));
        comment.setExtId((String) map.get("extId"));
        comment.setJournalId((String) map.get("journalId"));
        comment.setLocation(new LatLng(Double.parseDouble(String.valueOf(map.get("lat"))), Double.parseDouble(String.valueOf(map.get("lng")))));
        Object type = map.get("type");
        if (type instanceof CommentMimeType) {
            comment.setMimeType((CommentMimeType) type);
        }
        comment.setObjectId((String) map.get("objectId"));
        comment.setFileName((String) map.get("dcimfile"));
        comment.setSync(Boolean.TRUE.equals(map.get("sync")));
        comment.setDeletedByUser(Boolean.TRUE.equals(map.get("isDeletedByUser")));
        return comment;
    }

    /** A user-defined POI showing the comment: its photo, video or audio. */
    public static Poi convertToPoi(Comment comment) {
        String id = comment.getId();
        Poi poi = new Poi();
        poi.setId(id);
        poi.setLocation(comment.getLocation());
        poi.setDate(comment.getDate());
        poi.setDeviceId(comment.getDeviceId());
        poi.setTitle(comment.getTitle());
        poi.setUserDefined(true);
        poi.setBoard(comment.getFileName());
        List<String[]> photos = new ArrayList<>();
        if (comment.getMimeType() == CommentMimeType.PHOTO) {
            String[] photo = {id + "-mobile.jpg", id + "-thumb.jpg", id + "-tablet.jpg"};
            photos.add(photo);
            poi.setMainPhotos(photo);
        } else if (comment.getMimeType() == CommentMimeType.VIDEO) {
            VideoFile video = new VideoFile();
            video.setId(id);
            video.setUrl(id);
            poi.setVideoFiles(new ArrayList<>(Collections.singletonList(video)));
        } else if (comment.getMimeType() == CommentMimeType.AUDIO) {
            poi.setAudioFiles(new ArrayList<>(Collections.singletonList(new AudioFile(id, new ArrayList<>()))));
        }
        poi.setPhotos(photos);
        return poi;
    }

    /** Saves a recorded file as a comment at the given place; null when saving fails. */
    public static Comment saveMarker(LatLng location, File file, CommentMimeType mimeType, String title) {
        Comment comment = new Comment();
        comment.setFileName(file.getAbsolutePath());
        comment.setDate(new Date().getTime());
        comment.setLocation(location);
        comment.setMimeType(mimeType);
        comment.setTitle(title);
        return UserDb.getInstance(null).saveComment(comment);
    }

    /** Turns a bitmap upright by its EXIF orientation. */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90
                : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180
                : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : 0;
        if (degrees == 0) return bitmap;
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        bitmap.recycle();
        return rotated;
    }

    public static String formatDate(long date) {
        return new SimpleDateFormat("d MMM yyyy, HH:mm").format(new Date(date));
    }
}
