/*
 * Toggles one filter option when its row is tapped. The option's id is removed from or added to
 * the adapter's shared selectedIds list, and the checkbox background is swapped to match. The
 * adapter's callback, if one is set, then receives the tapped view and the id.
 */
package app.guide.ui;

import android.view.View;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

public class FilterItemClickListener2 implements View.OnClickListener {
    public final ILabelledImage image;
    public final FilterListAdapter.FilterViewHolder holder;

    public FilterItemClickListener2(FilterListAdapter.FilterViewHolder holder, ILabelledImage image) {
        this.holder = holder;
        this.image = image;
    }

    @Override
    public void onClick(View v) {
        // These two drawables match the ones onBindViewHolder picks from selectedIds, so a later
        // rebind shows the same state.
        if (holder.adapter.selectedIds.contains(image.getId())) {
            holder.checkboxView.setBackgroundResource(R.drawable.ic_background_square);
            holder.adapter.selectedIds.remove(image.getId());
        } else {
            holder.checkboxView.setBackgroundResource(R.drawable.ic_background_square_2);
            holder.adapter.selectedIds.add(image.getId());
        }

        ViewTextCallback listener = holder.adapter.listener;
        if (listener != null) {
            // Runs after selectedIds has changed, so the callback sees the updated selection.
            listener.onValueChosen(v, image.getId());
        }
    }
}
