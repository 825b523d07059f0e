/*
 * Requests the runtime permissions from the map's keys that the activity does not hold yet. When a
 * rationale applies and a reason is given, it first shows an indefinite snackbar and asks only
 * once OK is tapped. Otherwise it asks the system at once, through the fragment when one is given
 * and through the activity otherwise. When everything is already granted, it calls the callback
 * directly with the request code and no system dialog appears.
 */
package me.welretor.ui.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import me.welretor.kcwmh.walmartevents.R;

public class PermissionHelper
{
    /**
     * resultCallback is the request code passed to the system; the grant result arrives later in
     * the fragment's or activity's onRequestPermissionsResult, not through permissionCallback.
     */
    public static void requestPermissions(Map<String,String> permissions,
                                          androidx.fragment.app.Fragment fragment, int resultCallback,
                                          PermissionCallback permissionCallback, Activity activity, String reason)
    {

        List<String> permissionsToRequest = new ArrayList<>();
        for(String p : permissions.keySet()) {
            if(!isGranted(p,activity)) {
                permissionsToRequest.add(p);
            }
        }

        //if some permissions have not been granted yet
        if(permissionsToRequest.size() > 0) {

            //if a rationale should be shown and there is a reason, ask through a snackbar first
            if(anyGranted(permissions.keySet(), activity) && org.apache.commons.lang3.StringUtils.isNotEmpty(reason)) {
                // The snackbar keeps waiting until OK is tapped, so the request happens only
                // through this click handler.
                final List<String> finalPermissionsToRequest = permissionsToRequest;

                Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), reason, Snackbar.LENGTH_INDEFINITE);
                snackbar.setAction(R.string.ok, new View.OnClickListener() {
                    @Override
                    public void onClick(View view)
                    {
                        requestFromSystem(finalPermissionsToRequest, resultCallback, activity, fragment);
                    }
                });
                // Raises the message's line limit to three, so a longer reason is shown.
                TextView text = snackbar.getView().findViewById(R.id.snackbar_text);
                text.setMaxLines(3);
                snackbar.setActionTextColor(ContextCompat.getColor(activity, R.color.white_text_color));
                snackbar.show();

            } else {
                requestFromSystem(permissionsToRequest, resultCallback, activity, fragment);
            }
        } else {
            if(permissionCallback != null) {
                permissionCallback.onPermissionResult(resultCallback);
            }
        }
    }

    /**
     * Going through the fragment routes the result to that fragment; the activity path sends it to
     * the activity.
     */
    private static void requestFromSystem(List<String> permissions,int resultCallback,Activity activity, androidx.fragment.app.Fragment fragment) {
        if (fragment != null)
        {
            fragment.requestPermissions(permissions.toArray(new String[permissions.size()]),
                    resultCallback);
        } else
        {
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]),
                    resultCallback);
        }
    }

    private static boolean isGranted(String p, Activity a) {
        return ActivityCompat.checkSelfPermission(a,p) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Starts from the set size and counts down once for every permission that needs no rationale,
     * so it is true when at least one needs one; an empty set gives false. It checks every key in
     * the map, granted or not.
     */
    private static boolean anyGranted(Set<String> permissions, Activity a) {
        int passed = permissions.size();
        for(String s : permissions) {
            if(!ActivityCompat.shouldShowRequestPermissionRationale(a,s))
                passed--;
        }
        return passed != 0;
    }

    public interface PermissionCallback {

        void onPermissionResult(int fromFragment);
    }

}
