package mapwidgets;

import android.view.View;
import android.widget.Toast;

import com.cyrotia.audioguide.ui.components.PoiPictureView;

/**
 * A tag icon on the POI card shows the tag's name (kept as the icon's tag).
 */
public class TagIconClickListener implements View.OnClickListener {
    public final PoiPictureView pictureView;

    public TagIconClickListener(PoiPictureView pictureView) {
        this.pictureView = pictureView;
    }

    @Override
    public void onClick(View v) {
        Toast.makeText(pictureView.getContext(), String.valueOf(v.getTag()), Toast.LENGTH_SHORT).show();
    }
}
