/*
 * Runnable that looks up the beacon layout in the given activity and stores the result in the
 * activity's beaconButton field. It makes that view visible only when it was found.
 */
package app.ui.handlers;

import android.view.View;

import com.cyrotia.audioguide.nuremberg.R;
import com.cyrotia.audioguide.ui.activities.AGActionBarActivity;

public class BeaconVisibilityTask implements Runnable
{
    public final AGActionBarActivity activity;

    @Override
    public void run()
    {
        AGActionBarActivity activity = this.activity;
        this.activity.beaconButton = activity.findViewById(R.id.beaconLL);
        // findViewById returns null when the current layout has no view with this id, so the
        // visibility change is skipped rather than failing.
        if (this.activity.beaconButton != null)
        {
            this.activity.beaconButton.setVisibility(View.VISIBLE);
        }
    }

    public BeaconVisibilityTask( AGActionBarActivity activity )
    {
        this.activity = activity;
    }
}
