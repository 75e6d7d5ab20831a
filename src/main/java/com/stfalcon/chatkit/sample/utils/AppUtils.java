/*
 * Shows an Android toast from a string resource or from plain text, long or short according to the
 * flag.
 */
package com.stfalcon.chatkit.sample.utils;

import android.content.Context;
import android.widget.Toast;

public class AppUtils {

    /**
     * Resolves the resource through the context, then delegates to the text overload.
     */
    public static void showToast(Context context, int stringResId, boolean isLong) {
        showToast(context, context.getString(stringResId), isLong);
    }

    public static void showToast(Context context, String text, boolean isLong) {
        Toast.makeText(context, text, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
