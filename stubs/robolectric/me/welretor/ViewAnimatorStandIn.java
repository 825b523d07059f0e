package me.welretor;

import android.widget.ViewAnimator;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets android.widget.ViewAnimator switch its children with the platform's own code, as on a
 * device. Robolectric's own shadow keeps the shown child in a field of its own, which
 * ViewSwitcher.getNextView and showNext do not read, so a TextSwitcher (the satisfaction card's
 * text) writes its new text into a hidden child. Tests take it with
 * {@code @Config(shadows = ViewAnimatorStandIn.class)}.
 */
@Implements(ViewAnimator.class)
public class ViewAnimatorStandIn extends ShadowViewGroup {
}
