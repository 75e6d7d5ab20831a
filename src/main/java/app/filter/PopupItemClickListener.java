/*
 * Handles taps in an adapter view belonging to a FilterView. It passes the tapped item and its
 * on-screen bounds to the view's listener, then shows the price title only while the view's
 * itemsByKey is not empty.
 */
package app.filter;

import android.graphics.Rect;
import android.view.View;
import android.widget.AdapterView;

public class PopupItemClickListener implements AdapterView.OnItemClickListener {
    public final FilterView popupMenu;

    public PopupItemClickListener(FilterView popupMenu) {
        this.popupMenu = popupMenu;
	}

	@Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);

        // The bounds are in screen coordinates; for example, a 100 x 40 px view at (20, 300) gives
        // (20, 300, 120, 340).
        Rect itemRect = new Rect(location[0], location[1], location[0] + view.getWidth(), location[1] + view.getHeight());

        if (popupMenu.itemClickListener != null)
            popupMenu.itemClickListener.onItemClicked(popupMenu.items.get(position), itemRect);

        // Runs whether or not a listener is set, so the title's visibility is refreshed on every
        // tap.
        if(popupMenu.itemsByKey.size() > 0){
            popupMenu.priceTitleView.setVisibility(View.VISIBLE);
        }else{
            popupMenu.priceTitleView.setVisibility(View.GONE);
        }
    }
}
