/*
 * Shows a list of named attachments as cards, each with a title and an image found through the URL
 * maps in the shared app data container. onCreateViewHolder inflates a card and wraps it in an
 * AttachmentViewHolder. onBindViewHolder first clears that holder's views. It then tries three
 * keys in turn against the hotel or city maps, chosen by isHotel: the first list entry, the file
 * shortcut, and a derived .pdf name in the language map. The image name passed on is the map value
 * with a file name appended. A tap on a card sends the card's bound position, as text, to the
 * callback given to the constructor.
 */
package app.guide.ui;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.json.AppDataContainer;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;
import com.cyrotia.mtg.model.misc.NamedList;

import java.util.List;

import logging.Logger2;
import app.settings.AppState;

/**
 * Declared with the raw adapter type, so onBindViewHolder has to cast the holder it gets;
 * onCreateViewHolder only ever creates AttachmentViewHolder instances.
 */
public class AttachmentsAdapter extends RecyclerView.Adapter
{
    /**
     * Receives every card tap through AttachmentViewHolder.onClick, with the bound position
     * converted to a String.
     */
    public final ViewTextCallback activity;

    /**
     * Each entry's list must hold the file name as a String at index 0. Empty or null entries
     * are shown with an empty title and no image.
     */
    public List<NamedList> attachments;
    /**
     * Chooses which maps onBindViewHolder reads: the hotel maps when true, the city maps when
     * false. It is read through the holder's adapter field, which points back to this same
     * instance.
     */
    public boolean isHotel = false;

    /**
     * The list is stored by reference, so getItemCount and binding see later changes to it;
     * RecyclerView only redraws once it is notified of them.
     */
    public AttachmentsAdapter(ViewTextCallback activity, List<NamedList> attachments, String hotelId, boolean isHotel) {
        this.attachments = attachments;
        this.isHotel = isHotel;
        this.activity = activity;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because RecyclerView attaches the item view itself.
        View view = inflater.inflate(R.layout.hotel_info_attachments_list_item, parent, false);

        return new AttachmentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
    {
        AttachmentViewHolder mHolder = (AttachmentViewHolder) holder;
        NamedList container = attachments.get(position);

        // Stored on every bind because holders are recycled; onClick reports this value rather
        // than asking the adapter.
        mHolder.position = position;

        // Clear views left over from a previously bound attachment.
        if (mHolder.title != null) {
            mHolder.title.setText("");
        }
        if (mHolder.image != null) {
            mHolder.image.setImageDrawable(null);
        }

        // Only a non-empty list has an element 0 to use as the file name. Otherwise the views
        // cleared above stay empty, and so does a holder without an image view.
        if(container != null && container.getList() != null && !container.getList().isEmpty()) {
            if(mHolder.image != null)
            {
                // The container is fetched again on every bind. When it is null the holder stays
                // blank.
                AppDataContainer appDataContainer = AppData.getInstance().getContainer();

                if (appDataContainer != null) {
                    if(mHolder.adapter.isHotel) {
                        // First key tried is the file name itself. Example: map value "m/" for key
                        // "room.jpg" gives the lookup name "m/room.jpg".
                        if(appDataContainer.hotelMediaUrls != null && appDataContainer.hotelMediaUrls.containsKey(container.getList().get(0))) {
                            Drawable image = AppData.getInstance().getImageByName(appDataContainer.hotelMediaUrls.get(container.getList().get(0)) + container.getList().get(0), mHolder.image);
                            //set name and image
                            mHolder.title.setText(container.getName());
                            mHolder.image.setImageDrawable(image);
                        } else if (appDataContainer.hotelMediaUrls != null && appDataContainer.hotelMediaUrls.containsKey(container.getFileShortcut())) {
                            Drawable image = AppData.getInstance().getImageByName(appDataContainer.hotelMediaUrls.get(container.getFileShortcut()) + container.getFileShortcut(), mHolder.image);
                            //set name and image
                            mHolder.title.setText(container.getName());
                            mHolder.image.setImageDrawable(image);
                        } else {
                            //check if internet is available
                            if(AppState.isMobileDataConnected()) {
                                try {
                                    //derive pdf name from the image name
                                    String name = container.getList().get(0).split("-")[0];
                                    //if name contains .jpg then remove it
                                    if (name.contains(".jpg")) {
                                        // Drops the last four characters, so it removes ".jpg"
                                        // only when that is the ending.
                                        name = name.substring(0, name.length() - 4);
                                    }
                                    //add .pdf as suffix
                                    name = name + ".pdf";
                                    //use language media url of the pdf if known
                                    if (appDataContainer.hotelLangMediaUrls != null && appDataContainer.hotelLangMediaUrls.containsKey(name)) {
                                        // The map is keyed by the pdf name, but the image name
                                        // still appends the original first list entry, not the pdf
                                        // name.
                                        Drawable image = AppData.getInstance().getImageByName(appDataContainer.hotelLangMediaUrls.get(name) + container.getList().get(0), mHolder.image);
                                        //set name and image
                                        mHolder.title.setText(container.getName());

                                        mHolder.image.setImageDrawable(image);
                                    }
                                } catch (Exception ex) {
                                    // A non-String entry or an empty name fails here and is only
                                    // logged, leaving the holder's views empty.
                                    Logger2.error("HotelInfoImagesRecyclerListAdapter", "Exception!!!", ex);
                                }
                            }
                        }
                    } else {
                        // The city branch repeats the hotel branch step for step, using
                        // cityMediaUrls and cityLangMediaUrls.
                        if(appDataContainer.cityMediaUrls != null && appDataContainer.cityMediaUrls.containsKey(container.getList().get(0))) {
                            Drawable image = AppData.getInstance().getImageByName(appDataContainer.cityMediaUrls.get(container.getList().get(0)) + container.getList().get(0), mHolder.image);
                            //set name and image
                            mHolder.title.setText(container.getName());
                            mHolder.image.setImageDrawable(image);
                        } else if (appDataContainer.cityMediaUrls != null && appDataContainer.cityMediaUrls.containsKey(container.getFileShortcut())) {
                            Drawable image = AppData.getInstance().getImageByName(appDataContainer.cityMediaUrls.get(container.getFileShortcut()) + container.getFileShortcut(), mHolder.image);
                            //set name and image
                            mHolder.title.setText(container.getName());
                            mHolder.image.setImageDrawable(image);
                        } else {
                            //check if internet is available
                            if(AppState.isMobileDataConnected()) {
                                try {
                                    //derive pdf name from the image name
                                    String name = container.getList().get(0).split("-")[0];
                                    //if name contains .jpg then remove it
                                    if (name.contains(".jpg")) {
                                        name = name.substring(0, name.length() - 4);
                                    }
                                    //add .pdf as suffix
                                    name = name + ".pdf";
                                    //use language media url of the pdf if known
                                    if (appDataContainer.cityLangMediaUrls != null && appDataContainer.cityLangMediaUrls.containsKey(name)) {
                                        Drawable image = AppData.getInstance().getImageByName(appDataContainer.cityLangMediaUrls.get(name) + container.getList().get(0), mHolder.image);
                                        //set name and image
                                        mHolder.title.setText(container.getName());

                                        mHolder.image.setImageDrawable(image);
                                    }
                                } catch (Exception ex) {
                                    // As in the hotel branch, a failure is only logged and the
                                    // holder keeps its cleared views.
                                    Logger2.error("HotelInfoImagesRecyclerListAdapter", "Exception!!!", ex);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public int getItemCount()
    {
        // A null attachments list makes this throw.
        return attachments.size();
    }

    /**
     * A non-static inner class, so each holder can reach the adapter that created it and that
     * adapter's callback.
     */
    public class AttachmentViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
    {
        public final AttachmentsAdapter adapter;
        public CardView card;
        public ImageView image;
        public TextView title;
        public int position;

        public AttachmentViewHolder(View itemView)
        {
            super(itemView);
            adapter = AttachmentsAdapter.this;

            // The three ids must exist in the inflated layout; card is used straight away, so a
            // missing card view throws here.
            card = itemView.findViewById(R.id.hotelInfoAttachmentsCard);
            image = itemView.findViewById(R.id.hotelInfoAttachmentsItemImage);
            title = itemView.findViewById(R.id.hotelInfoAttachmentsItemTitleText);

            // The listener is on the card only, so taps elsewhere in the item view are not
            // reported.
            card.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Sends the position from the last bind as text; for example, 3 becomes "3".
            activity.onValueChosen(v, ""+position);
        }
    }
}
