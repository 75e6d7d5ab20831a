/*
 * Lists labelled images in a RecyclerView, each row showing a thumbnail and a name. A click on a
 * row reaches a shared callback through a FilterItemClickListener built on every bind. Screen
 * density and size are read once, at construction, from the application context. Density scales
 * the row padding, and screens of at least 800dp in both directions set columns to 2.
 */
package app.guide.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.AGApplication;
import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;
import com.cyrotia.mtg.model.mobile.ILabelledImage;

import java.util.List;

public class HotelImageAdapter extends RecyclerView.Adapter<HotelImageAdapter.ImageViewHolder> {
    public List<ILabelledImage> images;
    public ViewTextCallback callback;

    public float density;
    public int columns = 0, layoutMode = 0;

    public HotelImageAdapter(List<ILabelledImage> images_, ViewTextCallback cb, int layoutMode) {
        this.images = images_;
        this.callback = cb;
        this.layoutMode = layoutMode;

        // Width and height are in pixels, so dividing by density gives dp. For example, 1600x2560
        // px at density 2.0 is 800x1280 dp and sets columns to 2, while 720x1280 px at 2.0 is
        // 360x640 dp and leaves columns at 0.
        this.density = AGApplication.appContext.getResources().getDisplayMetrics().density;
        int width =  AGApplication.appContext.getResources().getDisplayMetrics().widthPixels;
        int height =  AGApplication.appContext.getResources().getDisplayMetrics().heightPixels;
        // Two columns on screens of at least 800dp in both directions
        if (width / this.density >= 800 && height / this.density >= 800)
            this.columns = 2;
    }

    @NonNull
    @Override
    public HotelImageAdapter.ImageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.map_hotels_filters_full_screen_item, parent, false);
        return new HotelImageAdapter.ImageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull HotelImageAdapter.ImageViewHolder holder, int position) {
        ILabelledImage image = images.get(position);

        // Two dp of horizontal padding, truncated to whole pixels; at density 2.75 this turns 5.5
        // into 5.
        holder.itemLayout.setPadding(
                (int)(2*this.density),
                0,
                (int)(2*this.density),
                0);

        int stretch = this.columns;

        // The userThisDayComments id uses a fixed drawable. Any other image is loaded by name with
        // every "-mobile" replaced by "-thumb", so an img named castle-mobile is looked up as
        // castle-thumb.
        if (image.getId().equals("userThisDayComments")) {
            holder.iconView.setImageResource(R.drawable.walking_man_128_orange);
        } else {
            holder.iconView.setImageDrawable(AppData.getInstance().getImageByName(image.getImg().replace("-mobile","-thumb"),holder.iconView));
        }

        holder.titleView.setText(image.getName());
        // The listener is rebuilt on each bind so a recycled holder acts for its current image. It
        // reads the callback through the holder's adapter at click time, so a callback assigned
        // later is still used.
        FilterItemClickListener listener = new FilterItemClickListener(holder, image);
        holder.itemLayout.setOnClickListener(listener);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return this.images.size();
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder {
        // The owning adapter, used by click listeners outside this class
        public final HotelImageAdapter adapter = HotelImageAdapter.this;
        public LinearLayout itemLayout;
        public ImageView iconView;
        public TextView titleView;

        public ImageViewHolder(View view) {
            super(view);
            itemLayout = view.findViewById(R.id.item);
            iconView = view.findViewById(R.id.icon);
            titleView = view.findViewById(R.id.itemTitle);
        }
    }
}
