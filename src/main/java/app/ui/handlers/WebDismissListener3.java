/*
 * Shared dialog click listener with no action. One instance is created during class initialisation
 * and exposed as instance.
 */
package app.ui.handlers;

import android.content.DialogInterface;

public final class WebDismissListener3 implements DialogInterface.OnClickListener
{
    public static final WebDismissListener3 instance;

    public WebDismissListener3()
    {
    }

    static
    {
        instance = new WebDismissListener3();
    }

    @Override
    public final void onClick(DialogInterface dialog, final int which)
    {
        // Intentionally does nothing.
    }
}
