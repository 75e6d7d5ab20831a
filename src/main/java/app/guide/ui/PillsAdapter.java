/*
 * Binds pill edit states to RecyclerView rows built from the pill_item layout. Each row shows the
 * pill's description or a placeholder name, a marker when it is disabled, an optional cached photo
 * and its times joined by commas. Binding stores the pill in its holder so a row click can report
 * that pill's id through the ViewTextCallback. It also gives the delete icon a listener carrying
 * the row position.
 */
package app.guide.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.sqllite.PushHistoryDB;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.HotelInfoSelfProtectionPillEditActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;

import logging.Logger2;
import app.settings.AppState;
import app.media.GeneralUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.List;

public class PillsAdapter extends RecyclerView.Adapter {

    public Context context;

    public List<HotelInfoSelfProtectionPillEditActivity.PillEditState> pills;

    public static PushHistoryDB historyDb = PushHistoryDB.getInstance();

    public ViewTextCallback listener = null;

    /**
     * onBindViewHolder reads photos from this folder by bare file name, so two photo paths ending
     * in the same name share one file.
     */
    public String imageCacheDir = AppState.getStoragePath() + File.separator + "RESTImageCache";

    public class PillViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener
    {

        public final PillsAdapter adapter = PillsAdapter.this;
        public HotelInfoSelfProtectionPillEditActivity.PillEditState pill;
        public View cell;
        public TextView nameView;
        public TextView timesView;
        public ImageView photoView;
        public ImageView deleteButton;
        public TextView activeView;
        /**
         * Captured once from the inflated layout so a recycled row can get it back after serving
         * as the last row; stays 0 when the cell's params carry no margins.
         */
        private int defaultBottomMargin;

        public PillViewHolder(View view) {
            super(view);
            cell = view.findViewById(R.id.cell);
            nameView = (TextView) view.findViewById(R.id.name);
            timesView = (TextView) view.findViewById(R.id.times);
            photoView = (ImageView) view.findViewById(R.id.photo);
            deleteButton = (ImageView) view.findViewById(R.id.delete);
            activeView = (TextView) view.findViewById(R.id.active);
            ViewGroup.LayoutParams lp = cell.getLayoutParams();
            if (lp instanceof ViewGroup.MarginLayoutParams) {
                defaultBottomMargin = ((ViewGroup.MarginLayoutParams) lp).bottomMargin;
            }
        }

        /**
         * Reports the clicked view with whichever pill was bound last, and does nothing when no
         * callback was given.
         */
        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onValueChosen(v, pill.id);
        }
    }

    public PillsAdapter(Context context, List<HotelInfoSelfProtectionPillEditActivity.PillEditState> pills, ViewTextCallback listener) {
        this.context = context;
        this.pills = pills;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.pill_item, parent, false);
        PillsAdapter.PillViewHolder vh = new PillsAdapter.PillViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        PillsAdapter.PillViewHolder holder = (PillsAdapter.PillViewHolder) viewHolder;
        Context ctx = this.context;
        holder.pill = pills.get(position);

        // Reset before the check because holders are recycled and may still show the label of an
        // earlier disabled pill.
        holder.activeView.setVisibility(View.GONE);

        if (!holder.pill.enabled) {
            holder.activeView.setVisibility(View.VISIBLE);
        }

        //最后一项的 margin bottom 设为200像素
        {
            // Set on every bind so a recycled holder cannot keep the extra space: with 5 pills
            // only position 4 gets 200, and positions 0 to 3 get the saved default.
            ViewGroup.LayoutParams cellParams = holder.cell.getLayoutParams();
            if (cellParams instanceof ViewGroup.MarginLayoutParams) {
                ((ViewGroup.MarginLayoutParams) cellParams).bottomMargin =
                        position == pills.size() - 1 ? 200 : holder.defaultBottomMargin;
                holder.cell.requestLayout();
            }
        }
        // Both branches set the typeface, so a reused row never keeps the italic of an unnamed
        // pill.
        if (holder.pill.description != null && !holder.pill.description.isEmpty()) {
            holder.nameView.setTextColor(ctx.getResources().getColor(R.color.color_grey));
            holder.nameView.setTypeface(null, Typeface.NORMAL);
            holder.nameView.setText(holder.pill.description);
        } else {
            holder.nameView.setTextColor(ctx.getResources().getColor(R.color.color_grey));
            holder.nameView.setTypeface(null, Typeface.ITALIC);
            holder.nameView.setText(ctx.getResources().getString(R.string.pills_not_named));
        }
        // Shown again only after a successful decode; any failure is logged and leaves the photo
        // hidden.
        holder.photoView.setVisibility(View.GONE);
        if (holder.pill.photoPath != null) {
            FileInputStream fis = null;
            try {
                // For a photo path ending in /p.jpg the stream opens imageCacheDir/p.jpg, while
                // the decoder still receives the full path.
                String[] tokens = holder.pill.photoPath.split("/");
                String filename = tokens[tokens.length - 1];
                fis = new FileInputStream(imageCacheDir + "/" + filename);
                Drawable d = GeneralUtils.decodeDrawableScaled(holder.pill.photoPath, fis, 0, 0);
                holder.photoView.setImageDrawable(d);
                holder.photoView.setVisibility(View.VISIBLE);
            } catch (Exception e) {
                Logger2.error("PillsRecyclerAdapter", "Exception!!!", e);
            } finally {
                if (fis != null) {
                    try { fis.close(); } catch (IOException ignored) { }
                }
            }
        }
        // Separators go only between entries: for times 8:00 and 20:00 the counter equals the size
        // on the last item, giving "8:00, 20:00".
        if (!holder.pill.times.isEmpty()) {
            int count = 0;
            String timesStr = "";
            for (String s : holder.pill.times) {
                count++;
                timesStr = timesStr + (count == holder.pill.times.size() ? s : (s + ", "));
            }
            holder.timesView.setText(timesStr);
        } else {
            holder.timesView.setText("");
        }

        // Made anew on each bind so it carries this row's current position.
        holder.deleteButton.setOnClickListener(new SelfProtectionDeleteListener(holder, position));
        holder.cell.setOnClickListener(holder);
    }

    @Override
    public int getItemCount() {
        return pills.size();
    }
}
