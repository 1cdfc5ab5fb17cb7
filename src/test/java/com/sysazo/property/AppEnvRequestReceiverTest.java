/*
 * Checks that AppEnvRequestReceiver answers the request broadcast only when the password extra
 * matches. The matching request gets exactly one response broadcast, which carries the package
 * name and a source version.
 */
package com.sysazo.property;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppEnvRequestReceiverTest {

    private static final String REQUEST = "com.sysazo.tool.appenvcheck.APP_ENV_REQUEST";

    @Test
    public void answersOnlyARequestWithThePassword() {
        Application app = RuntimeEnvironment.getApplication();
        AppEnvRequestReceiver receiver = new AppEnvRequestReceiver();

        // A request with no password and one with a wrong password must both be ignored.
        receiver.onReceive(app, new Intent(REQUEST));
        receiver.onReceive(app, new Intent(REQUEST).putExtra("password", "wrong"));
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());

        receiver.onReceive(app, new Intent(REQUEST).putExtra("password", "PASSWORD_PLACEHOLDER"));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // Exactly one broadcast, so the two earlier requests sent nothing.
        assertEquals(1, sent.size());
        Intent response = sent.get(0);
        assertEquals("com.sysazo.tool.appenvcheck.APP_ENV_RESPONSE", response.getAction());
        assertEquals(app.getPackageName(), response.getStringExtra("PACKAGE_NAME"));
        assertEquals("0.5.45.0", response.getStringExtra("SOURCE_VERSION"));
    }
}
