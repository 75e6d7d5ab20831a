/*
 * Shared dialog click listener with no action. One instance is created during class initialisation
 * and exposed as instance.
 */
package app.ui.handlers;

import android.content.DialogInterface;

public final class QuestionsDismissListener2 implements DialogInterface.OnClickListener
{
    public static final QuestionsDismissListener2 instance;

    public QuestionsDismissListener2()
    {
    }

    static
    {
        instance = new QuestionsDismissListener2();
    }

    @Override
    public final void onClick(DialogInterface dialog, final int which)
    {
        // Intentionally does nothing.
    }
}
