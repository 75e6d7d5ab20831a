/*
 * Each click flips the holder's expanded flag and switches the title between full height with no
 * ellipsis and a single line cut off with a trailing ellipsis. The flag is read first, so state
 * and display stay paired.
 */
package app.guide.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

public class ToggleEllipsisListener implements View.OnClickListener {

    public final PlanningAdapter.PlanningViewHolder holder;

    public ToggleEllipsisListener(PlanningAdapter.PlanningViewHolder holder, PlanningAdapter adapter) {
        this.holder =  holder;
    }

    @Override
    public void onClick(View view) {
        if (!holder.expanded) {
            holder.expanded = true;
            holder.titleView.setMaxLines(Integer.MAX_VALUE);
            holder.titleView.setEllipsize(null);
        } else {
            holder.expanded = false;
            holder.titleView.setMaxLines(1);
            holder.titleView.setEllipsize(TextUtils.TruncateAt.END);
        }
    }
}
