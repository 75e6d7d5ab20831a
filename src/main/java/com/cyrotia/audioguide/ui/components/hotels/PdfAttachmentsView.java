/*
 * Lists a hotel's or POI's document attachments in a horizontal strip. Tapping one opens the hotel
 * information activity with that item's id, the document number and the attachment name. A null or
 * empty list leaves the view untouched.
 */
package com.cyrotia.audioguide.ui.components.hotels;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrotia.audioguide.data.sqllite.GlobalSearchHelper;
import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;
import com.cyrotia.audioguide.ui.activities.hotels.ViewTextCallback;
import com.cyrotia.mtg.model.misc.NamedList;

import app.guide.ui.AttachmentsAdapter;

import java.util.HashMap;
import java.util.List;

public class PdfAttachmentsView extends LinearLayout {
    public Context context;

    // view elements
    public RecyclerView attachmentList;

    public PdfAttachmentsView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.context=context;
        
        LayoutInflater inflater=(LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_pdf_attachments_view, this);

        if (this.isInEditMode())
            return;

        this.attachmentList = (RecyclerView) this.findViewById(R.id.hotelInfoAttachmentRecyclerView);
    }

    /**
     * poiSearch chooses whether itemId is passed on as "poiId" or as "nodeId".
     */
    public void showAttachments(final List<NamedList> attachments, final String itemId, final boolean poiSearch) {

        if(attachments == null)
            return;

        if( !attachments.isEmpty() ) {
            this.setVisibility(View.VISIBLE);
            this.attachmentList.setVisibility(View.VISIBLE);

            // A new horizontal layout manager and adapter are set on each call.
            LinearLayoutManager mLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            attachmentList.setLayoutManager(mLayoutManager);

            GlobalSearchHelper.isHotelItem(itemId);
            // The hotel flag is passed to the adapter along with the attachments.
            boolean isHotel = GlobalSearchHelper.isHotelItem(itemId);

            AttachmentsAdapter adapter = new AttachmentsAdapter(new ViewTextCallback() {
                @Override
                public void onValueChosen(View v, String documentNumber) {

                    HashMap<String, Object> params = new HashMap<String, Object>();

                    if (poiSearch) {
                        params.put("poiId", itemId);
                    } else {
                        params.put("nodeId", itemId);
                    }

                    // documentNumber is parsed as an index into attachments, so it must be a
                    // decimal position inside the list, such as "0" for the first one. context
                    // must be an AGActionBarActivity for the activity to open.
                    params.put("documentNumber", documentNumber);
                    String activityTitle = attachments.get(Integer.parseInt(documentNumber)).getName();
                    params.put("activityTitle", activityTitle);

                    ((AGActionBarActivity)context).openActivity(".hotels.HotelInfoInformationActivity",
                            params);
                }
            }, attachments, null, isHotel);
            attachmentList.setAdapter(adapter);
        }
    }
}
