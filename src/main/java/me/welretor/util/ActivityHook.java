/*
 * The constructor and attach both return without doing anything with their arguments.
 */
package me.welretor.util;

import android.app.Activity;
import android.content.Context;

public class ActivityHook {

    public ActivityHook(Context context) {

    }

    public void attach(Activity activity) {

    }

}
