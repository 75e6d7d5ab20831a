/*
 * Item handler for the language popup menu. It highlights the tapped item and closes the popup. If
 * the item is the current language, it shows a toast and returns false. Otherwise it shows a
 * yes/no dialog whose yes button is a LanguageChangeConfirmListener for that language. The item's
 * itemId is used as the index into the languages list.
 */
package app.ui.handlers;

import android.view.View;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.List;

import app.filter.HotelPopupMenu;
import app.filter.MenuItem2;
import app.prefs.AppPreferences;
import app.task.TaskClosePopup;
import dialogs.AlertDialogBuilder;

public class LanguageChoiceListener implements HotelPopupMenu.ItemClickListener
{

    public final AGActionBarActivity activity;
    public final List languages;

    @Override
    public boolean onItemClick2(MenuItem2 item, View view)
    {
        item.backgroundRes = R.color.color_very_light_gray;
        activity.languageMenu.adapter.notifyDataSetChanged();
        // After the data-changed notice, the same adapter is set on the grid again.
        activity.languageMenu.gridView.setAdapter(activity.languageMenu.adapter);

        // The popup is passed to TaskClosePopup through its constructor, so execute is given an
        // empty array.
        new TaskClosePopup(activity.languageMenu).execute(new HotelPopupMenu[0]);
        String currentLanguage = AppPreferences.instance.getCurrentLanguage();
        // itemId indexes languages directly, so menu items must be numbered from 0 in list order.
        // For example, itemId 2 picks the third entry. The element is cast to CharSequence and
        // turned into a String.
        final String selectedLanguage = ((CharSequence) languages.get(item.itemId)).toString();
        if (selectedLanguage.equals(currentLanguage))
        {
            AGActionBarActivity.showToast(activity.getResources().getString(R.string.you_chosen_current_lang));
            return false;
        }

        // The no button gets a null listener, so no code here runs when it is chosen. The return
        // value is true once the dialog is shown.
        AlertDialogBuilder.Holder.AlertDialogFactory.createDialogFromFourResIds(
                activity,
                R.string.attention,
                R.string.change_language_text,
                R.string.answer_yes,
                R.string.answer_no,
                new LanguageChangeConfirmListener(activity, selectedLanguage),
                null).show();
        return true;
    }

    public LanguageChoiceListener( AGActionBarActivity activity, List languages )
    {
        this.activity = activity;
        this.languages = languages;
    }
}
