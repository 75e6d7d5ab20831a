/*
 * A layout that inflates a recorder card and drives an AudioRecorder wired to its start and stop
 * images, reacting through one callback. When recording starts, the callback names the output file
 * by the current epoch milliseconds under a "comments" folder in app storage and starts the
 * chronometer. On finish it resets the card and saves the file as an audio comment placed at the
 * last known user location, or the map center if there is none. The close image stops the recorder
 * with true, and a cancel hides the whole view.
 */
package com.cyrotia.audioguide.ui.components;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import recording.AudioRecorder;

import app.settings.AppState;

import com.cyrotia.audioguide.data.couch.CommentHelper;
import com.cyrotia.audioguide.data.couch.data.Comment;
import com.cyrotia.audioguide.data.map.TrackingMode;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.FastMapHolder;
import com.cyrotia.mtg.model.mobile.LatLng;

import java.io.File;
import java.util.Date;

public class SoundRecorder extends LinearLayout {

    public CardView recorderCard;
    public ImageView startImage, stopImage, closeImage;
    public Chronometer progressChronometer;
    public ImageButton indicatorButton;
    public AudioRecorder recorder;

    private void setRecordImagesSet(boolean recording) {
    }

	public SoundRecorder(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.sound_recorder_layout, this);
        // Returning before any findViewById keeps the layout editor preview from building a
        // recorder or touching app state, so every field stays null in edit mode.
        if (isInEditMode()) return;

        recorderCard = (CardView)findViewById(R.id.recorderCardView);
		startImage = (ImageView)findViewById(R.id.recordStartImage);
		stopImage = (ImageView)findViewById(R.id.recordStopImage);
		progressChronometer = (Chronometer)findViewById(R.id.recordProgress);
		indicatorButton = (ImageButton)findViewById(R.id.recordIndicator);
        closeImage = (ImageView)findViewById(R.id.closeSoundRecorder);
        closeImage.setImageResource(R.drawable.ic_cancel_white);
        indicatorButton.setEnabled(false);

        // The cast means this view can only be inflated with an Activity context; any other
        // context throws ClassCastException here.
        recorder = new AudioRecorder((Activity) context, startImage, stopImage, null);
        recorder.callback = new AudioRecorder.RecordingCallback() {
            @Override
            public void onStarted() {
                // The file name is the epoch time in milliseconds, so a start at 1700000000000
                // gives <storage>/comments/1700000000000.mp4; mkdirs runs first so the folder
                // exists before the path is handed over.
                Long time = new Date().getTime();
                String pathToSave = AppState.getStoragePath() + File.separator + "comments";
                File outputDir = new File(pathToSave);
                outputDir.mkdirs();
                pathToSave += File.separator + time + ".mp4";
                recorder.filePath = pathToSave;

                progressChronometer.setBase(SystemClock.elapsedRealtime());
                progressChronometer.start();
                indicatorButton.setEnabled(true);
            }

            @Override
            public void onCancelled() {
                // A cancel hides this whole view as well as the card, while onFinished hides only
                // the card.
                setVisibility(GONE);
                recorderCard.setVisibility(GONE);
                progressChronometer.stop();
                indicatorButton.setEnabled(false);
                progressChronometer.setText("00:00");
            }

            @Override
            public void onFinished() {
                progressChronometer.stop();
                indicatorButton.setEnabled(false);
                recorderCard.setVisibility(GONE);
                progressChronometer.setText("00:00");

                String path = recorder.filePath;
                // filePath is set only in onStarted, so a null here means there is no file to
                // save.
                if (path != null) {
                    File soundFile = new File(path);
                    FastMapHolder holder = FastMapHolder.INSTANCE;

                    Bitmap mic = ((BitmapDrawable)getResources().getDrawable(R.drawable.mic_144_blue)).getBitmap();
                    Comment.CommentMimeType mimeType = Comment.CommentMimeType.AUDIO;
                    // The tracking mode is read before saving and written back only when the save
                    // returns a comment.
                    TrackingMode origMode = holder.getMapView().getUserLocationTrackingMode();
                    LatLng mapCenter = holder.getMapView().getMapCenter();

                    LatLng userLocation = AppState.instance.getLastLocation();
                    if (null != userLocation) {
                        // The comment gets its own LatLng built from the stored coordinates rather
                        // than the object held by AppState.
                        userLocation = new LatLng(userLocation.getLat(), userLocation.getLng());
                    }
                    LatLng commentLoc = userLocation != null ? userLocation : mapCenter;

                    Comment comment = CommentHelper.saveMarker(commentLoc, soundFile, mimeType, null);
                    // A null comment is treated as a failed save and reported with a toast; the
                    // recorded file stays on disk.
                    if (null == comment) {
                        String errMsg = holder.activity.getResources().getString(R.string.save_comment_failed);
                        AGActionBarActivity.showToast(errMsg);
                    } else {
                        holder.getMapView().setUserLocationTrackingMode(origMode);
                    }
                }
            }
        };
        // prepare runs only after the callback is assigned, so the recorder has its handlers
        // before it is used.
        recorder.prepare();

        closeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recorder != null) {
                    recorder.stop(true);
                }
            }
        });
	}
}
