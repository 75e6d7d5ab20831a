/*
 * Item-click handler for a list of PoiItem entries that asks the shared PlayerController to
 * navigate to the clicked point of interest by its id.
 */
package app.ui.handlers;

import android.view.View;
import android.widget.AdapterView;

import app.bus.PlayerController;
import app.guide.PoiItem;
import com.cyrotia.audioguide.ui.activities.PlaybackControls;

public class PlaceClickListener implements AdapterView.OnItemClickListener {
    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // The adapter behind the list must hold PoiItem objects, or this cast throws
        // ClassCastException.
        final PoiItem item = (PoiItem) parent.getItemAtPosition(position);
        PlayerController.instance.navigateToPoi(item.getId());
    }

    public PlaceClickListener(PlaybackControls activity) {

    }
}
