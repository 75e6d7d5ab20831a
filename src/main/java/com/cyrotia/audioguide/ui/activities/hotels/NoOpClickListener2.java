/*
 * Shared, stateless dialog click listener whose onClick does nothing. Use INSTANCE rather than
 * creating new objects.
 */
package com.cyrotia.audioguide.ui.activities.hotels;

import android.content.DialogInterface;

public final class NoOpClickListener2 implements DialogInterface.OnClickListener {

    public static final NoOpClickListener2 INSTANCE = new NoOpClickListener2();

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // no op
    }

}
