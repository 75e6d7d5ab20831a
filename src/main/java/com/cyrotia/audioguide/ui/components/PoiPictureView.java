/*
 * Inflates poi_picture_layout into this LinearLayout and keeps its picture card, image, caption
 * and two icon panels in public fields for other code to fill.
 */
package com.cyrotia.audioguide.ui.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.cyrotia.audioguide.nuremberg.R;

/**
 * Вью с картинкой и текстом
 */
public class PoiPictureView extends LinearLayout {

    public CardView pictureCard;
    public ImageView pictureView;
    public TextView captionView;

    public LinearLayout iconsPanel1;
    public LinearLayout iconsPanel2;

    public PoiPictureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Инфлэйтим разметку из файла (Это название XML-файла в папке layout)
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.poi_picture_layout, this);
        // In the layout editor preview the layout is still inflated, but every field stays null.
        if (isInEditMode()) {
            return;
        }
        pictureCard = findViewById(R.id.poiPicCardView);
        pictureView = findViewById(R.id.poiPicImageView);
        captionView = findViewById(R.id.poiPicTextView);
        iconsPanel1 = findViewById(R.id.iconsLLPanel1);
        iconsPanel2 = findViewById(R.id.iconsLLPanel2);
    }
}
