/*
 * RecyclerView adapter for notebook rows whose look depends on the current EditMode. Row count
 * comes from items. Each bound row shows the icon and a fixed " - " text and hides the on-map
 * button. The edit button appears only in EDIT mode. Row text gets a shared click listener in any
 * mode other than EDIT. That listener looks up the clicked view in viewData.
 */
package app.ui.handlers;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.ManageData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NotebookAdapter extends RecyclerView.Adapter
{

    /**
     * Only its size is read, to give the row count; an empty list shows no rows.
     */
    public List<?> items = new ArrayList<>();
    /**
     * Only EDIT changes binding, so CHOOSE rows bind like VIEW rows. Rows already on screen change
     * only when rebound, for example after notifyDataSetChanged.
     */
    public EditMode mode = EditMode.VIEW;

    /**
     * Maps keyed by arbitrary objects; viewData is read by the click listener using the clicked
     * View as key.
     */
    public Map<Object, Object> itemData = new HashMap<>();
    public Map<Object, Object> viewData = new HashMap<>();

    public View.OnClickListener itemClickListener =  new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Object o = viewData.get(v);
        }
    };


    public NotebookAdapter(final ManageData context)
    {

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        // attachToRoot is false because the RecyclerView attaches row views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notebook_record, parent, false);
        return new NotebookViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        // The cast holds because every holder comes from onCreateViewHolder above.
        NotebookViewHolder view = (NotebookViewHolder)holder;

        view.icon.setVisibility(View.VISIBLE);


        view.text.setText(" - ");

        if (mode != EditMode.EDIT)
        {
            view.text.setOnClickListener(itemClickListener);
        }

        view.onMapButton.setVisibility(View.GONE);

        // Recomputed on every bind, so a recycled row cannot keep the visibility from the previous
        // mode.
        view.editButton.setVisibility(mode == EditMode.EDIT ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount()
    {
        return items.size();
    }

    public enum EditMode
    {
        VIEW, EDIT, CHOOSE
    }

    /**
     * Looks up the four child views once per inflated row so binding does not search the layout
     * again.
     */
    public static class NotebookViewHolder extends RecyclerView.ViewHolder
    {
        public TextView text;
        public ImageView icon;
        public ImageButton editButton;
        public ImageButton onMapButton;

        public NotebookViewHolder(View view)
        {
            super(view);
            text = (TextView) view.findViewById(R.id.notebook_rec_txt);
            icon = (ImageView) view.findViewById(R.id.notebook_rec_ico);
            editButton = (ImageButton) view.findViewById(R.id.notebook_rec_edit);
            onMapButton = (ImageButton) view.findViewById(R.id.notebook_rec_onmap);
        }
    }

}
