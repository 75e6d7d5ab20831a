/*
 * Feeds a RecyclerView one row per Journal, inflating a notebook-style planning-day layout and
 * filling in a day number and a title on bind. Each holder keeps the Journal it last showed, so
 * its three click listeners, attached once when the holder is created, act on the row it shows now
 * and not on the first one it was built for. Each listener reaches the adapter's listener through
 * the holder and hands the journal on to it.
 */
package app.guide.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelEventListener;
import com.cyrotia.model.Journal;

import java.util.List;

public class JournalAdapter extends RecyclerView.Adapter {
    /**
     * Must be non-null, since getItemCount and onBindViewHolder call it directly with no check.
     */
    public List<Journal> journals = null;
    public final HotelEventListener listener;

    public JournalAdapter(List<Journal> journals, HotelEventListener listener) {
        this.journals = journals;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return journals.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
        View view = layoutInflater.inflate(R.layout.planning_day_item_layout_notebook, parent, false);
        return new JournalViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        JournalViewHolder holder = (JournalViewHolder)h;

        Journal journal = journals.get(position);
        // Stored so the listeners, which are bound only once per holder, see the journal this
        // holder currently shows after recycling.
        holder.journal = journal;

        // Day numbers are one-based and follow list position, not any field of the journal:
        // position 0 shows "1" and position 4 shows "5".
        holder.dayNumberText.setText(position + 1 + "");
        holder.titleText.setText(journal.getTitle());
    }

    public class JournalViewHolder extends RecyclerView.ViewHolder {
        public TextView dayNumberText;
        public TextView titleText;
        public ImageButton deleteButton;
        public Journal journal;
        /**
         * Lets listener classes in other files read the adapter's listener field through a holder.
         */
        final JournalAdapter adapter = JournalAdapter.this;

        public JournalViewHolder(View itemView) {
            super(itemView);

            titleText = (TextView) itemView.findViewById(R.id.planningDayTitleText);
            deleteButton = (ImageButton) itemView.findViewById(R.id.planningDayDeleteButton);
            dayNumberText = (TextView) itemView.findViewById(R.id.dayNumber);

            // The listeners keep only the holder and read holder.journal when clicked, so nothing
            // row-specific is captured here.
            deleteButton.setOnClickListener(new PlanningDeleteClickListener(this, JournalAdapter.this));
            titleText.setOnClickListener(new PlanningEditClickListener(this, JournalAdapter.this));
            dayNumberText.setOnClickListener(new PlanningDayClickListener(this, JournalAdapter.this));
        }
    }
}
