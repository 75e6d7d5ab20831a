/*
 * Screen for recording an audio comment. It locks portrait, builds a fixed output path under the
 * app's external data folder, and hands the start and stop buttons plus that path to
 * AudioRecorder. Recorder callbacks start and stop a chronometer, then close the screen with an OK
 * or cancelled result. The back key and the toolbar home button either stop a running recording or
 * leave the screen.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.io.File;

import recording.AudioRecorder;

public class HotelInfoCommentRecordActivity extends AGActionBarActivity {

	/**
	 * Created in onCreate; onBackPressed checks it for null and reads its recording flag to choose
	 * between stopping and leaving.
	 */
	public AudioRecorder recorder;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
        setContentView(R.layout.activity_hotel_info_comment_record);

        String commentViewTitle = getResources().getString(R.string.hotel_info_comment_title);
        setupToolbar(commentViewTitle);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        ImageView recordStartButton = findViewById(R.id.recordStartButton);
        ImageView recordStopButton = findViewById(R.id.recordStopButton);
        final Chronometer chronometer = (Chronometer)findViewById(com.google.firebase.R.id.chronometer);

		// The path resolves to <external storage>/Android/data/<package>/comments, and mkdirs
		// creates any missing folders so the recorder can write Audio.mp4 there.
		String commentDirectoryPath = "";
		commentDirectoryPath += Environment.getExternalStorageDirectory().toString() + File.separator + "Android" + File.separator + "data";
		commentDirectoryPath += File.separator + getPackageName() + File.separator + "comments";
		new File(commentDirectoryPath).mkdirs();
		String audioCommentFullPath = commentDirectoryPath + File.separator + "Audio.mp4";

		recorder = new AudioRecorder(this, recordStartButton, recordStopButton, audioCommentFullPath);

		// Callbacks are attached before prepare() runs. Both ending callbacks stop and hide the
		// chronometer and return an empty Intent, so the caller learns only OK or cancelled and
		// must know the fixed file path itself.
		recorder.callback = new AudioRecorder.RecordingCallback() {
			@Override
			public void onCancelled() { // -> cancel recording
				chronometer.stop();
				chronometer.setVisibility(View.GONE);
				Intent startActivityResult = new Intent();
				HotelInfoCommentRecordActivity.this.setResult(Activity.RESULT_CANCELED, startActivityResult);
				HotelInfoCommentRecordActivity.this.finish();		
			}

			@Override
			public void onFinished() { // -> completed audio recording
				chronometer.stop();
				chronometer.setVisibility(View.GONE);
				Intent startActivityResult = new Intent();
				HotelInfoCommentRecordActivity.this.setResult(Activity.RESULT_OK, startActivityResult);
				HotelInfoCommentRecordActivity.this.finish();		
			}

			@Override
			public void onStarted() { // -> starting to record audio
				chronometer.setVisibility(View.VISIBLE);
				chronometer.start();
			}
		};

		recorder.prepare();
	}
	
	/**
	 * While recording, back only stops the recorder; otherwise the activity finishes.
	 * super.onBackPressed() still runs afterwards in every branch.
	 */
	@Override
	public void onBackPressed() {
		if (recorder != null) {
			if (recorder.recording) {
				recorder.stopRecording();
			} else {
				finish();		
			}
		} else {
			finish();
		}
		super.onBackPressed();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Toolbar home goes through onBackPressed, so it follows the same stop-or-leave rules as
		// the back key.
		case android.R.id.home:
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
