/*
 * Activity base that turns on vector drawables from resources when created. When destroyed, it
 * walks its content view tree to detach drawables from views and to empty each ViewGroup.
 */
package app.ui.handlers;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import androidx.appcompat.app.AppCompatDelegate;



public class ViewCleanupActivity extends HotelAdActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The setting is static, so it applies to the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public final void releaseViews(View view) {
        if (view == null) {
            return;
        }

        if (view.getBackground() != null) {
            Drawable background = view.getBackground();
            if (background != null) {
                // Clearing the callback stops the drawable from holding a reference back to the
                // view.
                background.setCallback(null);
            }
        }

        if (view instanceof ImageView) {
            ImageView imageView = (ImageView) view;
            if (imageView.getDrawable() != null) {
                Drawable drawable = imageView.getDrawable();
                if (drawable != null) {
                    drawable.setCallback(null);
                }
            }
        }

        // AdapterView is skipped because its removeAllViews throws UnsupportedOperationException;
        // its background is still detached above.
        if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
            int i = 0;
            ViewGroup group;
            // Children are visited depth-first and removed only after the loop, so the indexes
            // stay valid during the walk.
            for (int count = (group = (ViewGroup) view).getChildCount(); i < count; ++i) {
                releaseViews(group.getChildAt(i));
            }

            group.removeAllViews();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        View content = this.findViewById(android.R.id.content);
        // The walk starts from the first child of android.R.id.content. If content is empty, that
        // child is null and releaseViews returns at once; a child that is not a ViewGroup throws
        // ClassCastException.
        ViewGroup contentGroup = (ViewGroup) content;
        View child = contentGroup.getChildAt(0);
        ViewGroup root = (ViewGroup) child;
        releaseViews(root);
    }
}
