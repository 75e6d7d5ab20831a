/*
 * Does nothing on a click: the constructor keeps no reference to the activity it is given, and
 * onClick is empty.
 */
package chat;

import android.content.DialogInterface;

import com.cyrotia.audioguide.ui.activities.chat.CustomHolderMessagesActivity;

public class DialogClickListener implements DialogInterface.OnClickListener{

    public DialogClickListener(CustomHolderMessagesActivity activity){
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}
