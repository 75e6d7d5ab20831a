/*
 * Receives engine commands and switches the activity to its alter or main partner mode on the UI
 * thread for "setPartnerInAlterMode" or "setPartnerInBaseMode"; other commands are ignored.
 */
package app.ui.handlers;

import com.goterl.lazysodium.interfaces.Box;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

import java.util.Objects;

import app.bus.EngineHolder;

public final class ServiceCommandListener implements EngineHolder.EngineListener {
    public final AGActionBarActivity activity;
    
    public ServiceCommandListener(AGActionBarActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCommand(String command) {
        AGActionBarActivity self = activity;
        Box.Native lock = AGActionBarActivity.nativeBox;
        Objects.requireNonNull(self);
        // command must not be null, since equals is called on it; runOnUiThread runs the action at
        // once when already on the UI thread and posts it otherwise.
        if (command.equals("setPartnerInAlterMode"))
            activity.runOnUiThread(() -> AGActionBarActivity.applyPendingAlterMode(activity));
        if (command.equals("setPartnerInBaseMode"))
            activity.runOnUiThread(() -> AGActionBarActivity.applyPendingMainMode(activity));
    }
}
