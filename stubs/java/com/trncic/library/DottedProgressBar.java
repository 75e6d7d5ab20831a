// Stand-in for DottedProgressBar (com.trncic:library is not served): a plain progress view.
package com.trncic.library;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class DottedProgressBar extends ProgressBar {
    public DottedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }

    public void startProgress() {
        setVisibility(VISIBLE);
    }
}
