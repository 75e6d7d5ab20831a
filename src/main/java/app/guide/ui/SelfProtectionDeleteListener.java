/*
 * Deletes a pill row's self-protection record from the history database when its control is
 * tapped. Only if exactly one row was deleted does it update reminders and remove the item from
 * the adapter's list.
 */
package app.guide.ui;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;

import com.cyrotia.audioguide.AGApplication;

public class SelfProtectionDeleteListener implements View.OnClickListener {

    public final PillsAdapter.PillViewHolder holder;
    public final int position;

    public SelfProtectionDeleteListener(PillsAdapter.PillViewHolder holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public void onClick(View v) {
        int rowsAffected = PillsAdapter.historyDb.deleteSelfProtectionData(holder.pill.id);
        if(rowsAffected == 1) {
            // After the delete, reminders are cancelled when none are left.
            if(!AGApplication.hasPillReminders()) {
                AGApplication.cancelPillReminders();
            }

            // position is fixed when the listener is created, so it has to still match the pill's
            // index at click time; the whole list is then redrawn.
            holder.adapter.pills.remove(position);
            holder.adapter.notifyDataSetChanged();
        }
    }
}
