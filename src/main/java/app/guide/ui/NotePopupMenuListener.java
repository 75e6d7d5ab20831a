/*
 * On click, builds a popup menu from the note menu resource, anchored to the clicked view. It
 * sends item clicks to the planning view holder and shows the menu with its icons forced visible.
 */
package app.guide.ui;

import android.view.View;

import androidx.appcompat.widget.PopupMenu;

import com.cyrotia.audioguide.nuremberg.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotePopupMenuListener implements View.OnClickListener {

    public final PlanningAdapter.PlanningViewHolder holder;

    public NotePopupMenuListener(PlanningAdapter.PlanningViewHolder holder, PlanningAdapter adapter) {
        this.holder = holder;
    }

    @Override
    public void onClick(final View view) {
        //creating a popup menu
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        //inflating menu from xml resource
        popup.getMenuInflater().inflate(R.menu.note_popup_menu, popup.getMenu());
        //adding click listener
        popup.setOnMenuItemClickListener(holder);
        // PopupMenu hides item icons by default, so this reaches its private mPopup helper by
        // reflection and calls setForceShowIcon(true) on it. Any failure is only printed, and the
        // menu still shows, just without icons.
        try {
            Field[] fields = PopupMenu.class.getDeclaredFields();
            for (Field field : fields) {
                if ("mPopup".equals(field.getName())) {
                    field.setAccessible(true);
                    Object menuPopupHelper = field.get(popup);
                    Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                    Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                    setForceIcons.invoke(menuPopupHelper, true);
                    // Stops scanning once the helper field has been handled.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        //displaying the popup
        popup.show();
    }

}
