/*
 * Asks for confirmation in a two-button dialog when a journal row's delete button is tapped. It
 * records the holder's journal as the PlanningView's currentJournal and builds the message from a
 * localized prefix plus the journal title. The actual deletion is left to a DeleteJournalListener,
 * given the view and the journal, on the positive button.
 */
package app.guide.ui;

import android.content.Context;
import android.view.View;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelEventListener;
import com.cyrotia.audioguide.ui.components.hotels.PlanningView;
import com.cyrotia.model.Journal;

import app.filter.DeleteJournalListener;
import dialogs.AlertDialogBuilder;

public class PlanningDeleteClickListener implements View.OnClickListener {
    public final JournalAdapter.JournalViewHolder holder;

    public PlanningDeleteClickListener(JournalAdapter.JournalViewHolder holder, JournalAdapter journalAdapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        HotelEventListener listener = holder.adapter.listener;
        if(listener != null) {
            Journal journal = holder.journal;
            PlanningView planningView = (PlanningView)listener;
            // Set before the dialog opens, so code reading currentJournal while the dialog is
            // showing sees this journal.
            planningView.currentJournal = journal;

            Context context = planningView.getContext();
            String positiveText = planningView.getResources().getString(android.R.string.yes);
            String negativeText = planningView.getResources().getString(android.R.string.no);
            String title = "";
            // The prefix and title are joined with no separator, so any spacing has to come from
            // the string resource.
            String message = planningView.getResources().getText(
                    R.string.planning_delete_text) + journal.getTitle();

            // No handler is passed for the negative button, and the dialog uses a custom planning
            // layout.
            AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(
                    context, title, message, positiveText,
                    negativeText,
                    new DeleteJournalListener(planningView, journal),
                    null,
                    R.layout.alert_dialog_planning).show();
        }
    }
}
