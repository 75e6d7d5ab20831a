/*
 * Shows a journal's trackers as a RecyclerView list of planning rows, each labelled and given an
 * icon by tracker type. The adapter keeps the journal and the tracker list it got from it at
 * construction. Each bind stores the row's tracker in its holder, so the holder's menu handler
 * knows which tracker to delete or rename. Menu actions go through the listener, which is cast to
 * PlanningView, so the listener passed in must be one. Row taps and the menu button get their own
 * listener objects, wired up in the holder constructor.
 */
package app.guide.ui;

import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelEventListener;
import com.cyrotia.audioguide.ui.components.hotels.PlanningView;
import com.cyrotia.model.Journal;
import com.cyrotia.mtg.model.mobile.Tracker;

import java.util.List;

import app.filter.RemoveTrackerListener;
import dialogs.AlertDialogBuilder;

public class PlanningAdapter extends RecyclerView.Adapter 
{

    /**
     * Kept so the delete dialog and the rename path can pass the journal on together with the
     * tracker.
     */
    public Journal journal = null;
    /**
     * Taken from the journal in the constructor; getItemCount reads its size, so it must not be
     * null once the adapter is attached.
     */
    public List<Tracker> trackers = null;
    public final HotelEventListener listener;

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        // Every row uses this one layout whatever the tracker type, since viewType is ignored.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.day_list_item_expanded,  viewGroup, false);
        return new PlanningViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder dayViewHolder, int position) 
    {
        PlanningViewHolder holder = (PlanningViewHolder) dayViewHolder;   
        Tracker day = trackers.get(position);
        // Stored so onMenuItemClick acts on the tracker this row shows now; rebinding a recycled
        // holder overwrites it.
        holder.tracker = day;
        
        String title = "";
        int textResource = 0;
        int iconResource = 0;

        title = day.getTitle();
        // Cleared first because holders are reused: without it, a route's tint would stay on a
        // place or note row bound later.
        holder.iconView.clearColorFilter();

        if (day.getType().equals(Tracker.TYPE.route)){
            textResource = R.string.planning_route;
            iconResource = R.drawable.ic_route_24dp;
            // For routes, the end value holds the tint as an integer, parsed through its string
            // form; a non-numeric value makes Integer.valueOf throw NumberFormatException. A
            // parsed 0 falls back to violet.
            int color = Integer.valueOf(""+day.getEnd());
            if (color == 0){
                color = holder.iconView.getResources().getColor(R.color.color_violet);
            }
            holder.iconView.setColorFilter(color);
        }else if (day.getType().equals(Tracker.TYPE.faw)){
            textResource = R.string.planning_place;
            iconResource = R.drawable.ic_place_24dp;
        }else{
            textResource = R.string.planning_note;
            iconResource = R.drawable.ic_note_24dp;
        }
        
        holder.titleView.setText(title);
        holder.iconView.setImageResource(iconResource);
        holder.typeView.setText(textResource);
        // Only the last row shows the placeholder, so with 5 trackers only position 4 does. Other
        // rows hide it with GONE so it takes no space, and recycled rows are reset each time.
        if (position == getItemCount()-1){
        	holder.placeholder.setVisibility(View.VISIBLE);
        }else{
        	holder.placeholder.setVisibility(View.GONE);
        }
        
    }

    @Override
    public int getItemCount()
    {
        return trackers.size();
    }


    public PlanningAdapter(Journal journal, HotelEventListener listener)
    {
        this.journal = journal;
        this.trackers = journal.getTrackersList();
        this.listener = listener;
    }




    public class PlanningViewHolder extends RecyclerView.ViewHolder implements PopupMenu.OnMenuItemClickListener {
    	public ImageView iconView;
    	public ImageButton menuButton;
    	public TextView typeView;
    	public TextView titleView;
    	public LinearLayout placeholder;
        public boolean expanded = false;

		public Tracker tracker;

        public PlanningViewHolder(View v)
        {
            super(v);
            titleView = (TextView) v.findViewById(R.id.planningItemText);
            iconView = (ImageView) v.findViewById(R.id.planningItemIcon);
            menuButton = (ImageButton) v.findViewById(R.id.planningItemMenuButton);
            typeView = (TextView) v.findViewById(R.id.planningItemType);
            placeholder = (LinearLayout) v.findViewById(R.id.placeholder);

            // Both listeners get this holder and the adapter, so they can reach the row's tracker
            // and the adapter's journal and listener.
            v.setOnClickListener(new ToggleEllipsisListener(this, PlanningAdapter.this));
            menuButton.setOnClickListener(new NotePopupMenuListener(this, PlanningAdapter.this));
            
        }

        /**
         * Rename opens the text editor on the tracker's title (action 4); delete asks before
         * RemoveTrackerListener takes it out of the journal.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            // The constructor's listener is cast here, so it must be a PlanningView, or the first
            // menu click throws ClassCastException.
            PlanningView planningView = (PlanningView) listener;
            // Only delete is tested; every other item id falls through to the rename path below.
            if (item.getItemId() == R.id.menu_delete) {
                // The message is the delete text followed by the tracker title. The positive
                // button runs RemoveTrackerListener, and the negative button gets no listener.
                AlertDialogBuilder.Holder.AlertDialogFactory.createDialogWithTwoButtons(
                        planningView.getContext(), "",
                        planningView.getResources().getText(R.string.planning_delete_text) + tracker.getTitle(),
                        planningView.getResources().getString(android.R.string.yes),
                        planningView.getResources().getString(android.R.string.no),
                        new RemoveTrackerListener(planningView, journal, tracker), null,
                        R.layout.alert_dialog_planning).show();
                return true;
            }
            // The shared fields on the PlanningView are set before the editor opens, so the edit
            // result can be applied to this journal and tracker.
            planningView.currentJournal = journal;
            planningView.currentTracker = tracker;
            planningView.currentAction = 4; // Edit Tracker
            planningView.showTitle(R.string.menu_rename);
            planningView.editDayDialog.reset();
            planningView.editTextDialog.setCurrentAction(planningView.currentAction);
            planningView.editTextDialog.setText(tracker.getTitle());
            planningView.editTextDialog.show4(tracker.getTitle());
            return true;
        }

    }

}
