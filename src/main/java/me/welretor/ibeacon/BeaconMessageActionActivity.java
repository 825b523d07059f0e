/*
 * A pass-through activity opened from a beacon message notification. createIntent packs a route, a
 * message id and a tracked beacon into extras, and onCreate reads them back under the same keys.
 * onCreate then sends an "action" metric, starts the deep-link route and finishes at once.
 */
package me.welretor.ibeacon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import me.welretor.analytics.MetricBuilder;
import me.welretor.analytics.ScreenTypeResolver;
import me.welretor.api.impl.deeplink.DeepLinkRouter;
import me.welretor.util.session.SessionAware;

public class BeaconMessageActionActivity extends Activity implements SessionAware {

    /**
     * The three extra keys must match the ones onCreate reads. The beacon is read back with
     * getSerializable, so it travels as a Serializable extra.
     */
    public static Intent createIntent(Context context, String route, String messageId, ScreenTypeResolver.TrackedBeacon beaconInfo) {
        Intent intent = new Intent(context, BeaconMessageActionActivity.class);
        intent.putExtra("routeKey", route);
        intent.putExtra("messageIdKey", messageId);
        intent.putExtra("beaconInfoKey", beaconInfo);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is dereferenced without a null check, so this expects an intent built by
        // createIntent.
        String route = getIntent().getExtras().getString("routeKey");
        String messageId = getIntent().getExtras().getString("messageIdKey");
        ScreenTypeResolver.TrackedBeacon beaconInfo = (ScreenTypeResolver.TrackedBeacon)getIntent().getExtras().getSerializable("beaconInfoKey");

        trackBeaconAction(messageId, beaconInfo);

        startActivity(DeepLinkRouter.createIntent(route, this, null));
        // Finishing right after launching the route keeps this activity off the back stack.
        finish();
    }

    private void trackBeaconAction(String messageId, ScreenTypeResolver.TrackedBeacon beaconInfo) {
        MetricBuilder.create()
            .withMetricType("action")
            .withIdentifier("beaconNotification")
            .withProperty("MessageId", (Object) messageId)
            .withProperty("Beacon", beaconInfo)
            .send();
    }
}
