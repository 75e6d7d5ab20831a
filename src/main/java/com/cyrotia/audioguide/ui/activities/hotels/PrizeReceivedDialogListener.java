/*
 * Records a received prize for the activity's current question when the dialog button is clicked.
 * It stores the prize in the local prize table, sends it to the server only when mobile data is
 * connected, and hides the check yourself card.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;
import android.view.View;

import androidx.cardview.widget.CardView;

import com.cyrotia.audioguide.data.questions.QuestionsHelper;
import com.cyrotia.audioguide.nuremberg.R;

import app.settings.AppState;

/**
 * Listener for "Prize received" dialog buttons
 */
public final class PrizeReceivedDialogListener implements DialogInterface.OnClickListener {

    public final HotelInfoInformationActivity activity;

    public PrizeReceivedDialogListener(HotelInfoInformationActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        String questionId = activity.node.getId();
        // The local key is the text after the last hyphen, so "tour-3-q7" gives "q7"; an id with
        // no hyphen past position 0 is used whole. The server call still gets the full id.
        int qStart = activity.node.getId().lastIndexOf("-");
        if (qStart > 0) {
            questionId = activity.node.getId().substring(qStart + 1);
        }
        QuestionsHelper.addToPrizeReceivedTable(questionId, "{}");
        if (AppState.isMobileDataConnected()) {
            QuestionsHelper.sendPrizedReceivedToServer(activity.node.getId());
        }

        CardView CheckYourselfV = activity.findViewById(R.id.check_yourself_CV);
        if (CheckYourselfV != null) {
            CheckYourselfV.setVisibility(View.GONE);
        }

    }
}
