/*
 * Text watcher that stores every edit of the search field in AppData at once but runs the filter
 * view's search-word runnable only after input goes quiet, using that view's UI handler.
 */
package mapwidgets;

import android.text.Editable;
import android.text.TextWatcher;

import com.cyrotia.audioguide.data.AppData;
import com.cyrotia.audioguide.ui.components.FilterViewFast;

/**
 * Keeps the map's search word and filters again once typing pauses.
 */
public class SearchTextWatcher implements TextWatcher {
    /**
     * Milliseconds of quiet after the last edit before the runnable fires.
     */
    private static final long DELAY = 500;
    public final FilterViewFast filter;

    public SearchTextWatcher(FilterViewFast filter) {
        this.filter = filter;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        AppData.getInstance().setMapSearchWordFilter(s.toString());
        // Removing the pending post first restarts the wait on each keystroke: typing three
        // letters quickly posts the runnable to run once, 500 ms after the third letter.
        filter.uiHandler.removeCallbacks(filter.searchWordAppliedRunnable);
        filter.uiHandler.postDelayed(filter.searchWordAppliedRunnable, DELAY);
    }
}
