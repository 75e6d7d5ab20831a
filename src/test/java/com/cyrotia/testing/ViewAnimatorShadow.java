package com.cyrotia.testing;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Tests and the Launcher (robolectric.properties): ViewAnimator runs its own code. Robolectric's
 * ShadowViewAnimator keeps the shown child in a field of its own, which ViewSwitcher.getNextView
 * doesn't read, so each ImageSwitcher.setImageDrawable filled the same child whichever was shown.
 */
@Implements(ViewAnimator.class)
public class ViewAnimatorShadow extends ShadowViewGroup {
}
