/*
 * Supplies an AuthProvider through a lazily built UtilHolder, which picks bearer or no-op
 * authentication from the app preferences.
 */
package me.welretor.di;

import android.content.Context;

import me.welretor.AppPreferences;
import me.welretor.util.auth.AuthProvider;
import me.welretor.util.auth.BearerAuthProvider;
import me.welretor.util.auth.NoAuthProvider;

/**
 * Provides util classes.
 */
@SuppressWarnings("unused")
public class UtilModule {

    public static class UtilHolder {
        private AuthProvider util;

        public void init(Context context) {
            // The choice is made once, at init: later changes to the proxy preference do not
            // switch the provider, and getUtil returns null until init runs.
            if(AppPreferences.areAssetsProxied(context)) {
                util = new BearerAuthProvider(context);
            } else {
                util = new NoAuthProvider();
            }
        }

        public AuthProvider getUtil() {
            return util;
        }
    }

    private Context context;
    private UtilHolder utilHolder;

    public UtilModule(Context context) {
        // Keeps only the application context, so the module does not hold on to the Activity it
        // was built from.
        this.context = context.getApplicationContext();
    }

    AuthProvider getUtil() {
        return getUtilHolder().getUtil();
    }

    UtilHolder getUtilHolder() {
        if (utilHolder == null) {
            utilHolder = new UtilHolder();
            utilHolder.init(context);
        }

        return utilHolder;
    }

}
