/*
 * Checks that createAuthHeaders sends the client id and secret as HTTP Basic credentials and asks
 * for JSON.
 */
package me.welretor.api.impl.request;

import static org.junit.Assert.assertEquals;

import android.util.Base64;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiConfigTest {

    @Test
    public void identityRequestsCarryTheClientCredentials() {
        ApiConfig config = new ApiConfig();
        config.setClientId("app-client");
        config.setClientSecret("s3cr?t>");

        Map<String, String> headers = config.createAuthHeaders();

        String basic = headers.get("Authorization");
        assertEquals("Basic ", basic.substring(0, 6));
        // After the "Basic " prefix comes Base64 of "id:secret"; the '?' and '>' in the secret
        // must come back unchanged.
        assertEquals("app-client:s3cr?t>", new String(Base64.decode(basic.substring(6), Base64.DEFAULT)));
        assertEquals("application/json", headers.get("Accept"));
    }
}
