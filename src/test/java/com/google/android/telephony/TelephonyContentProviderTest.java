/*
 * Exercises the telephony content provider through the resolver's call() under one authority. Each
 * privileged method must throw SecurityException until Robolectric grants its permission, and only
 * then take effect: feature-flag bundles, a silent-reset system property, or a process exit caught
 * by a security manager. Table operations must always throw UnsupportedOperationException.
 */
package com.google.android.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemProperties;
import java.security.Permission;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TelephonyContentProviderTest {
    private static final String AUTHORITY = "com.google.android.telephony";
    private final Application application = RuntimeEnvironment.getApplication();

    /**
     * The method name goes in arg and its string argument in extra, with no extras bundle.
     */
    private Bundle call(String arg, String extra) {
        return application.getContentResolver().call(AUTHORITY, arg, extra, null);
    }

    private void grant(String permission) {
        // Callers pass only the short permission name, such as "RESTART_TELEPHONY_PROCESS".
        shadowOf(application).grantPermissions("android.permission." + permission);
    }

    @Test
    public void featureFlags() {
        assertThrows(SecurityException.class, () -> call("getTelephonyFeatureFlag", "carrierEnabledSatellite"));
        grant("READ_PRIVILEGED_PHONE_STATE");
        for (String flag : new String[] {"carrierEnabledSatellite", "esimBootstrapProvisioning"}) {
            assertEquals("Bundle[{" + flag + "=true}]", call("getTelephonyFeatureFlag", flag).toString());
        }
        // A null flag name returns null rather than throwing.
        assertNull(call("getTelephonyFeatureFlag", null));
    }

    @Test
    public void restartRild() {
        assertThrows(SecurityException.class, () -> call("restartRild", null));
        // Read before the grant, so the later "1" can only come from the permitted call.
        assertEquals("", SystemProperties.get("telephony.ril.silent_reset"));
        grant("RESTART_TELEPHONY_PROCESS");
        assertNull(call("restartRild", null));
        assertEquals("1", SystemProperties.get("telephony.ril.silent_reset"));
    }

    @Test
    public void restartPhoneProcess() {
        // A one-element array lets the anonymous manager record the exit code, and -1 means no
        // exit was attempted.
        int[] status = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Allowing every permission lets the manager be installed and removed without blocking
            // other checks.
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int code) {
                status[0] = code;
                // Throwing keeps System.exit from ending the test JVM, so a permitted call still
                // surfaces as SecurityException and only the recorded 0 tells it apart.
                throw new SecurityException();
            }
        });
        try {
            assertThrows(SecurityException.class, () -> call("restartPhoneProcess", null));
            assertEquals(-1, status[0]);
            grant("RESTART_TELEPHONY_PROCESS");
            assertThrows(SecurityException.class, () -> call("restartPhoneProcess", null));
            assertEquals(0, status[0]);
        } finally {
            // Runs in finally so the manager never outlives this test, even when an assertion
            // fails.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void otherMethodsNeedNoPermission() {
        // Unrecognised method names need no permission and return null.
        assertNull(call("other", null));
    }

    @Test
    public void tableOperationsAreUnsupported() {
        var resolver = application.getContentResolver();
        Uri uri = Uri.parse("content://" + AUTHORITY);
        assertThrows(UnsupportedOperationException.class, () -> resolver.query(uri, null, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.getType(uri));
        assertThrows(UnsupportedOperationException.class, () -> resolver.insert(uri, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.update(uri, null, null, null));
        assertThrows(UnsupportedOperationException.class, () -> resolver.delete(uri, null, null));
    }
}
