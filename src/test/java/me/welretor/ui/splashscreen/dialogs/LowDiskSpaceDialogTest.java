/*
 * Shows LowDiskSpaceDialog twice on one Robolectric activity, then checks that only one fragment
 * exists, that the positive button carries the Free_Space text, and that the negative button
 * finishes the activity.
 */
package me.welretor.ui.splashscreen.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import me.welretor.kcwmh.walmartevents.R;

@RunWith(RobolectricTestRunner.class)
public class LowDiskSpaceDialogTest {

    @Test
    public void startupStopsOnLowDiskSpace() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // An AppCompat theme is set before showing the dialog, since androidx.appcompat dialogs
        // need one to inflate.
        activity.setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);

        LowDiskSpaceDialog.show(activity.getSupportFragmentManager());
        // Draining the main looper lets the first show's fragment transaction commit before the
        // second call.
        ShadowLooper.idleMainLooper();
        // shown once however often startup asks
        LowDiskSpaceDialog.show(activity.getSupportFragmentManager());
        ShadowLooper.idleMainLooper();
        // This counts every fragment in the manager, so a second dialog or any other fragment
        // fails it.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());

        LowDiskSpaceDialog dialog = (LowDiskSpaceDialog) activity.getSupportFragmentManager().findFragmentByTag("LowDiskSpaceDialog");
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        assertEquals(activity.getString(R.string.Free_Space), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling again lets any work the click posts run before the finishing check.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
