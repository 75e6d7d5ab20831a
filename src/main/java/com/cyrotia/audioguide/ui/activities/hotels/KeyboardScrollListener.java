/*
 * Global-layout listener that compares the root view's height with the watched view's height after
 * each layout pass; when they differ by more than 100 pixels, it scrolls the questionnaire to its
 * bottom.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.view.View;
import android.view.ViewTreeObserver;

public class KeyboardScrollListener implements ViewTreeObserver.OnGlobalLayoutListener {
	public final HotelInfoQuestionnaireActivity activity;
	public final View view;

	@Override
	public void onGlobalLayout() {
		int heightDiff = view.getRootView().getHeight() - view.getHeight();
		if (heightDiff > 100) { 
			// Posting defers fullScroll until after the current layout pass has finished.
			activity.questionnaireScrollView.post(new Runnable() {
				
				@Override
				public void run() {
					activity.questionnaireScrollView.fullScroll(View.FOCUS_DOWN);
		        }
		    });
		}
	}

	public KeyboardScrollListener(HotelInfoQuestionnaireActivity activity, View view) {
		this.activity = activity;
		this.view = view;
	}
}
