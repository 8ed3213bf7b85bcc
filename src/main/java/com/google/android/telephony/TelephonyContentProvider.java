/*
 * Exposes telephony maintenance actions through ContentProvider.call, choosing the action by the
 * arg string and ignoring method. Each branch checks a permission on the caller before acting. Two
 * branches restart telephony parts, either by ending the hosting process or by setting a system
 * property, and one answers a feature-flag lookup with a Bundle. The table-style operations are
 * all unsupported.
 */
package com.google.android.telephony;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.SystemProperties;
import android.util.Log;

public class TelephonyContentProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Returning true reports a successful start, since there is no state to set up.
        return true;
    }

    @Override
    public Bundle call(String method, String arg, String extra, Bundle extras) {
        Log.d("TelephonyContentProvider", "called " + method + " " + arg + " " + extra);

        // These come from the incoming binder transaction and are used only to name the caller in
        // the log lines below.
        int pid = Binder.getCallingPid();
        int uid = Binder.getCallingUid();

        if ("restartPhoneProcess".equals(arg)) {
            // This throws SecurityException when the caller lacks the permission, so System.exit
            // is never reached for that caller.
            getContext().enforceCallingOrSelfPermission("android.permission.RESTART_TELEPHONY_PROCESS", null);
            Log.i("TelephonyContentProvider", "Restart com.android.phone process by killing it. [uid " + uid + " pid " + pid + "]");
            // This ends the process, so no Bundle goes back to the caller.
            System.exit(0);
        } else if ("restartRild".equals(arg)) {
            getContext().enforceCallingOrSelfPermission("android.permission.RESTART_TELEPHONY_PROCESS", null);
            Log.i("TelephonyContentProvider", "Restart RILD by set telephony.ril.silent_reset property to 1. [uid " + uid + " pid " + pid + "]");
            // This only sets the property and falls through to return null at once. The restart is
            // not waited for.
            SystemProperties.set("telephony.ril.silent_reset", "1");
        } else if ("getTelephonyFeatureFlag".equals(arg)) {
            getContext().enforceCallingOrSelfPermission("android.permission.READ_PRIVILEGED_PHONE_STATE", null);
            Log.i("TelephonyContentProvider", "Check feature flag for " + extra);
            // String.valueOf turns a null extra into "null", which falls to the default branch
            // instead of throwing in the switch.
            switch (String.valueOf(extra)) {
                case "carrierEnabledSatellite":
                    Bundle flags = new Bundle();
                    flags.putBoolean("carrierEnabledSatellite", true);
                    return flags;
                case "esimBootstrapProvisioning":
                    Bundle esimFlags = new Bundle();
                    esimFlags.putBoolean("esimBootstrapProvisioning", true);
                    return esimFlags;
                default:
                    Log.w("TelephonyContentProvider", "Unknown feature flag " + extra);
                    return null;
            }
        }

        // This is reached for any unrecognised arg and after either restart branch.
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Only call is served, and every row-based operation rejects its caller.
        throw new UnsupportedOperationException();
    }

    @Override
    public String getType(Uri uri) {
        throw new UnsupportedOperationException();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException();
    }
}
