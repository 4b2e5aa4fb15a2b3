// Stand-in for the AnyThink ad SDK's entry point (an ad service, not rebuilt here): it keeps
// whether the SDK was initialised, which decides whether reward ads load.
package com.anythink.core.api;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

public class ATSDK {

    public interface DeviceInfoCallback {
        void deviceInfo(String info);
    }

    private static boolean inited;

    /** The SDK counts as initialised only when both the app id and the app key are non-empty. */
    public static void init(Context context, String appId, String appKey) {
        inited = !appId.isEmpty() && !appKey.isEmpty();
    }

    public static boolean isInited() {
        return inited;
    }

    public static void setNetworkLogDebug(boolean debug) {
        Log.i("ATSDK", "network log debug: " + debug);
    }

    public static void integrationChecking(Context context) {
        Log.i("ATSDK", "integration: SDK " + (inited ? "initialised" : "not initialised"));
    }

    public static void testModeDeviceInfo(Context context, DeviceInfoCallback callback) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        callback.deviceInfo(android.os.Build.MODEL + " " + androidId);
    }
}
