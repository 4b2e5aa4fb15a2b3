// Stand-in for the TapTap anti-addiction SDK (a sign-in and real-name service, not rebuilt here).
// No real-name check can be done here, so startup answers a type that allows no play; only a
// test's own call to setStartupAnswer changes that.
package com.tapsdk.antiaddictionui;

import android.app.Activity;

import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;

import java.util.HashMap;
import java.util.Map;

public class AntiAddictionUIKit {

    public interface Callback {
        void onCallback(int type, Map<String, Object> detail);
    }

    /** The answer when no real-name check could be made: play is not allowed. */
    public static final int CHECK_UNAVAILABLE = 9002;

    private static Callback callback;
    private static int startupAnswer = CHECK_UNAVAILABLE;

    public static void init(Activity activity, String clientId, AntiAddictionFunctionConfig config, Callback callback) {
        AntiAddictionUIKit.callback = callback;
    }

    public static void startup(Activity activity, boolean useTapLogin, String userId) {
        Map<String, Object> detail = new HashMap<>();
        detail.put("userId", userId);
        callback.onCallback(startupAnswer, detail);
    }

    public static void setStartupAnswer(int type) {
        startupAnswer = type;
    }
}
