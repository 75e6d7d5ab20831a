/*
 * Passes a chosen value to ChatUserProfileActivity as the "chatUserId" extra, ignoring a null view
 * or value. It sets no layout of its own, saves itself as the last visited page when destroyed,
 * and plays the reverse slide animation on back.
 */
package com.cyrotia.audioguide.ui.activities.chat;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;

import app.prefs.AppPreferences;

public class ChatUsersListActivity extends AGActionBarActivity implements ViewTextCallback {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onValueChosen(View view, String value) {
		if (view == null)
			return;

		if (value == null)
			return;

		Intent intent = new Intent(this, ChatUserProfileActivity.class);
		intent.putExtra("chatUserId", value);
		startActivity(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		AppPreferences.instance.setLastPageIdValue("class:.chat.ChatUsersListActivity");
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.move_back_in, R.anim.move_back_out);
	}
}
