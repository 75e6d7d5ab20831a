/*
 * Shows a list of VisitInfo records with one row per visit, giving its date and time, event name
 * and visitor names. Each bind also adjusts the row's bottom margin. The last row gets extra
 * space, and every other row gets back the margin its layout had when the holder was created.
 */
package app.guide.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.model.VisitInfo;
import com.cyrotia.model.Visitor;

import java.text.DateFormat;
import java.util.List;
import java.util.Locale;

import listeners.SelectionListener;

public class VisitHistoryAdapter extends RecyclerView.Adapter {

    public List<VisitInfo> visits;

    public SelectionListener visitStore;

    public VisitHistoryAdapter(Context ctx, List<VisitInfo> visits) {
        this.visits = visits;
        this.visitStore = visitStore;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.my_footprint_visit_item, parent, false);
        return new VisitViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        VisitViewHolder item = (VisitViewHolder) holder;

        item.visit = visits.get(position);


        // Medium date with short time, in the device's default locale.
        final DateFormat dFormat = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());

        item.date.setText(dFormat.format(item.visit.getTimestamp()));
        item.restaurantName.setText(item.visit.getEventName());

        int i = 0;
        String visitorList = "";

        // Joins visitors as name and surname, one per line. Two visitors give the first pair, a
        // newline, then the second; no visitors leave the text empty.
        for (Visitor visitor : item.visit.getVisitors()) {
            if (i == 0) {
                visitorList += visitor.getName() + " " + visitor.getSurname();
            } else {
                visitorList += "\n" + visitor.getName() + " " + visitor.getSurname();
            }
            i++;
        }
        item.visitors.setText(visitorList);

        // The last row gets a bottom margin of 150, in pixels, as layout margins are.
        if (position == this.getItemCount() - 1) {
            ViewGroup.LayoutParams layoutParams = item.cell.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = 150;
                item.cell.requestLayout();
            }
        } else {
            // Other rows are reset because a recycled holder may still carry the last row's
            // margin; requestLayout runs only when the value actually changes.
            ViewGroup.LayoutParams layoutParams = item.cell.getLayoutParams();
            if (layoutParams instanceof ViewGroup.MarginLayoutParams
                    && ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin != item.defaultBottomMargin) {
                ((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin = item.defaultBottomMargin;
                item.cell.requestLayout();
            }
        }
    }

    @Override
    public int getItemCount() {
        return visits.size();
    }

    public class VisitViewHolder extends RecyclerView.ViewHolder {

        public VisitInfo visit;

        public View cell;
        public TextView date;
        public TextView restaurantName;
        public TextView visitors;
        /**
         * Bottom margin read from the freshly inflated layout in the constructor, before any bind
         * changes it; it is 0 when the params carry no margins.
         */
        private int defaultBottomMargin;

        public VisitViewHolder(View v) {
            super(v);

            cell = v.findViewById(R.id.cell);
            ViewGroup.LayoutParams lp = cell.getLayoutParams();
            defaultBottomMargin = lp instanceof ViewGroup.MarginLayoutParams ? ((ViewGroup.MarginLayoutParams) lp).bottomMargin : 0;
            date = (TextView)v.findViewById(R.id.date);
            restaurantName = (TextView)v.findViewById(R.id.restaurantName);
            visitors = (TextView)v.findViewById(R.id.visitors);
        }
    }
}
