/*
 * Lists visitors in a RecyclerView, each row showing name, surname and phone plus either a check
 * box or a delete icon. When showDeleteButtons is true the check box shows, and when it is false
 * the delete icon shows, never both. Binding attaches VisitorCheckListener to the check box,
 * VisitorDeleteClickListener to the icon and the holder itself to the row, which passes the
 * visitor id to the ViewTextCallback. The last row gets a 150-pixel bottom margin; every other row
 * gets the margin read from the layout when its holder was created.
 */
package app.guide.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;
import com.cyrotia.model.Visitor;

import listeners.SelectionListener;

import java.util.List;

public class VisitorAdapter extends RecyclerView.Adapter {
    public boolean showDeleteButtons = false;
    public ViewTextCallback listener = null;
    public SelectionListener host;

    public List<Visitor> visitors;

    public VisitorAdapter(Context context, List<Visitor> list, ViewTextCallback listener, SelectionListener host, boolean showDeleteButtons) {
        visitors = list;
        this.listener = listener;
        this.host = host;
        this.showDeleteButtons = showDeleteButtons;
    }

    @Override
    public int getItemCount() {
        return visitors.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.my_footprint_visitor_item, parent, false);
        return new VisitorViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder h, int position) {
        VisitorViewHolder holder = (VisitorViewHolder)h;
        Visitor visitor = visitors.get(position);
        // holder.visitor is updated before setChecked, so a listener left from an earlier bind
        // that fires on the state change acts on this row's visitor.
        holder.visitor = visitor;
        holder.nameText.setText(visitor.getName());
        holder.surnameText.setText(holder.visitor.getSurname());
        holder.phoneText.setText(holder.visitor.getPhone());
        holder.checkBox.setChecked(holder.visitor.isChecked());
        // New listeners are created on each bind; each keeps only the holder and reads
        // holder.visitor when it fires.
        holder.checkBox.setOnCheckedChangeListener(new VisitorCheckListener(holder));
        holder.deleteButton.setOnClickListener(new VisitorDeleteClickListener(holder));
        holder.cellView.setOnClickListener(holder);

        // check if last item
        ViewGroup.LayoutParams layoutParams = holder.cellView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;

            // With 5 items, position 4 gets 150 pixels and positions 0 to 3 get
            // defaultBottomMargin. Resetting the margin on every bind undoes the extra margin on a
            // recycled holder that was last before, and requestLayout applies the change.
            marginLayoutParams.bottomMargin = (position == (getItemCount() - 1)) ? 150 : holder.defaultBottomMargin;
            holder.cellView.requestLayout();
        }
    }

    public class VisitorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public View cellView;
        public TextView nameText;
        public TextView surnameText;
        public TextView phoneText;
        public CheckBox checkBox;
        public ImageView deleteButton;
        final VisitorAdapter adapter = VisitorAdapter.this;
        public Visitor visitor;
        /**
         * Read once from the inflated layout so any row can return to its original margin; it
         * stays 0 when the params are not margin params, a case bind skips too.
         */
        int defaultBottomMargin;

        public VisitorViewHolder(View itemView) {
            super(itemView);

            cellView = itemView.findViewById(R.id.cell);
            ViewGroup.LayoutParams cellParams = cellView.getLayoutParams();
            if (cellParams instanceof ViewGroup.MarginLayoutParams) {
                defaultBottomMargin = ((ViewGroup.MarginLayoutParams) cellParams).bottomMargin;
            }
            nameText = (TextView) itemView.findViewById(R.id.name);
            surnameText = (TextView) itemView.findViewById(R.id.surname);
            phoneText = (TextView) itemView.findViewById(R.id.telephone);
            checkBox = (CheckBox) itemView.findViewById(R.id.checkbox);
            deleteButton = (ImageView) itemView.findViewById(R.id.delete);

            // Fixed at holder creation, so changing showDeleteButtons later does not affect
            // holders that already exist.
            int checkBoxVisibility = showDeleteButtons ? View.VISIBLE : View.GONE;
            int deleteButtonVisibility = !showDeleteButtons ? View.VISIBLE : View.GONE;
            checkBox.setVisibility(checkBoxVisibility);
            deleteButton.setVisibility(deleteButtonVisibility);
        }

        @Override
        public void onClick(View v) {
            if(adapter.listener != null) {
                // Uses the visitor assigned in the most recent bind.
                adapter.listener.onValueChosen(v, visitor.getId());
            }
        }
    }
}
