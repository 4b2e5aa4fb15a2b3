/*
 * Drives the AdHelper plugin by name through the Godot host and checks what it leaves behind:
 * values in the USER_PREF_DATA preferences, signals recorded by PluginHarness, the Activity's last
 * permission request, log lines, and calls seen by two Robolectric shadows of the analytics SDK.
 * Where a test needs a second plugin load, it calls loadPlugins again, which builds new plugin
 * objects while the stored preferences carry over.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PermissionInfo;
import android.media.AudioManager;

import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.example.adhelper.AdHelper;
import com.example.adhelper.Main;
import com.example.adhelper.MyBroadcastReceiver;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

public class AdHelperTest extends PluginHarness {

    /**
     * One hour in milliseconds: 3600 * 1000 = 3,600,000, which fits in an int before it is widened
     * to long. It serves as the tolerance for "just written" timestamps and as the step for moving
     * stored times back.
     */
    private static final long HOUR = 3600 * 1000;

    /**
     * This is the private preferences file the plugin writes, so the keys taptapUserId and
     * lastRequestPermissionAt can be read and changed here directly.
     */
    private SharedPreferences prefs() {
        return activity.getSharedPreferences("USER_PREF_DATA", Context.MODE_PRIVATE);
    }

    /**
     * RECORD_AUDIO is defined as dangerous and INTERNET as normal, and the tests expect a
     * permission request to name RECORD_AUDIO alone.
     */
    @Before
    public void definePlatformPermissions() {
        ShadowPackageManager packageManager = shadowOf(activity.getPackageManager());
        packageManager.addPermissionInfo(permission(Manifest.permission.RECORD_AUDIO, PermissionInfo.PROTECTION_DANGEROUS));
        packageManager.addPermissionInfo(permission(Manifest.permission.INTERNET, PermissionInfo.PROTECTION_NORMAL));
    }

    /**
     * Dangerous and normal are base protection levels, so getProtection reports them unchanged.
     */
    private static PermissionInfo permission(String name, int protection) {
        PermissionInfo info = new PermissionInfo();
        info.name = name;
        info.protectionLevel = protection;
        return info;
    }

    @Test
    public void startStoresOneUserIdThatAnotherLoadKeeps() throws Exception {
        // The id is already non-empty after the harness's first load, before any call is made.
        String userId = prefs().getString("taptapUserId", "");
        assertFalse(userId.isEmpty());
        // A second load on the same Activity must reuse the stored id, not write a new one.
        loadPlugins();
        assertEquals(userId, prefs().getString("taptapUserId", ""));
    }

    @Test
    public void antiAddictionLetsPlayOnlyOnTypes500And1095AndThenStopsAsking() throws Throwable {
        // With the harness's default answer CHECK_UNAVAILABLE, the request yields no signal at
        // all.
        call("AdHelper", "requestAntiAddiction");
        assertEquals(List.of(), takeSignals());

        for (int type : new int[]{500, 1095}) {
            // Each type gets a fresh plugin load, so the previous round's granted state does not
            // carry over.
            godot = loadPlugins();
            AntiAddictionUIKit.setStartupAnswer(type);
            call("AdHelper", "requestAntiAddiction");
            call("AdHelper", "requestAntiAddiction");
            // Two requests give one signal: once play is allowed, the second request is not
            // answered again.
            assertEquals(List.of("TaptapCanplay[]"), takeSignals());
        }
    }

    @Test
    public void initAdPassesTheManifestKeysLogsDeviceInfoInDebugAndAsksPermissions() throws Throwable {
        // The harness left the SDK uninitialised, so this load fails with NOT_INITED.
        call("AdHelper", "initRewardAd", "unit");
        call("AdHelper", "loadRewardAd", "unit");
        assertEquals(List.of("RewardAdLoadFailed[unit, " + ATRewardVideoAd.NOT_INITED + "]"), takeSignals());

        // Clearing the log first means the deviceInfo check sees only lines written during initAd.
        ShadowLog.clear();
        call("AdHelper", "initAd", true);
        call("AdHelper", "loadRewardAd", "unit");
        // This load succeeds only if initAd gave the SDK a non-empty app id and key, since either
        // one empty leaves it uninitialised.
        assertEquals(List.of("RewardAdLoaded[unit]"), takeSignals());
        assertTrue(ShadowLog.getLogsForTag("AdHelper").stream().anyMatch(log -> log.msg.startsWith("deviceInfo: ")));
        // INTERNET is normal, not dangerous, so only RECORD_AUDIO is asked for.
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), askedPermissions());
    }

    private List<String> askedPermissions() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The value is null when the current Activity was never asked for any permission.
        return request == null ? null : Arrays.asList(request.requestedPermissions);
    }

    @Test
    public void permissionsAreAskedAtMostOnceIn12Hours() throws Throwable {
        call("AdHelper", "requestPermissions");
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), askedPermissions());
        long stored = prefs().getLong("lastRequestPermissionAt", 0);
        // The first call stores the current time in milliseconds.
        assertTrue(System.currentTimeMillis() - stored < HOUR);

        call("AdHelper", "requestPermissions");
        assertEquals(stored, prefs().getLong("lastRequestPermissionAt", 0));

        // Building a new Activity leaves no earlier request on record. An hour is less than 12, so
        // nothing is asked and the stored time stays the same.
        long hourAgo = System.currentTimeMillis() - HOUR;
        prefs().edit().putLong("lastRequestPermissionAt", hourAgo).commit();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        godot = loadPlugins();
        call("AdHelper", "requestPermissions");
        assertEquals(hourAgo, prefs().getLong("lastRequestPermissionAt", 0));
        assertNull(askedPermissions());

        // Thirteen hours is past the 12-hour window, so the permissions are asked for again and
        // the time is rewritten to now.
        prefs().edit().putLong("lastRequestPermissionAt", System.currentTimeMillis() - 13 * HOUR).commit();
        godot = loadPlugins();
        call("AdHelper", "requestPermissions");
        assertTrue(System.currentTimeMillis() - prefs().getLong("lastRequestPermissionAt", 0) < HOUR);
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), askedPermissions());

        // a non-zero stored time, once loaded, skips later calls without reading it again
        prefs().edit().putLong("lastRequestPermissionAt", 1).commit();
        call("AdHelper", "requestPermissions");
        // Had the call read the stored 1, far more than 12 hours would count as passed, so it
        // would have asked again and overwritten the value.
        assertEquals(1, prefs().getLong("lastRequestPermissionAt", 0));
    }

    @Test
    public void rewardAdsLoadShowAndReportTheirOwnUnit() throws Throwable {
        // Passing false starts the SDK without debug mode.
        call("AdHelper", "initAd", false);
        for (String unit : new String[]{"unitA", "unitB"})
            call("AdHelper", "initRewardAd", unit);
        for (String unit : new String[]{"unitA", "unitB"}) {
            call("AdHelper", "loadRewardAd", unit);
            call("AdHelper", "showRewardAd", unit);
            // Each signal carries the unit it came from. RewardAdEarned always has two empty
            // trailing arguments here.
            assertEquals(List.of("RewardAdLoaded[" + unit + "]", "RewardAdOpened[" + unit + "]",
                    "RewardAdEarned[" + unit + ", , ]", "RewardAdClosed[" + unit + "]"), takeSignals());
        }

        // the ad was used up
        call("AdHelper", "showRewardAd", "unitA");
        assertEquals(List.of("RewardAdShowFailed[unitA, " + ATRewardVideoAd.NOT_LOADED + "]"), takeSignals());

        call("AdHelper", "loadRewardAd", "unknown");
        call("AdHelper", "showRewardAd", "unknown");
        // A unit never given to initRewardAd fails both its load and its show with code -1.
        assertEquals(List.of("RewardAdLoadFailed[unknown, -1]", "RewardAdShowFailed[unknown, -1]"), takeSignals());
    }

    @Test
    public void adHelpersReceiverSendsVolumeAndAirplaneSignals() throws Exception {
        // The constructor is not public and takes the AdHelper, so it is reached by reflection.
        Constructor<MyBroadcastReceiver> create = MyBroadcastReceiver.class.getDeclaredConstructor(AdHelper.class);
        create.setAccessible(true);
        // The AdHelper is built on the harness's engine, so its signals go to that engine's
        // listener.
        MyBroadcastReceiver receiver = create.newInstance(new AdHelper(godot));
        receiver.startListen(activity);
        activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        // The expected 15 is the maximum music volume that AndroidHelperTest also asserts.
        broadcast(volumeChanged(AudioManager.STREAM_MUSIC));
        setAirplaneMode(1);
        broadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        assertEquals(List.of("VolumeChange[7, 15]", "AirplaneChange[1]"), takeSignals());
    }

    /** Spies on the real analytics SDK, which cannot finish its init here. */
    @Implements(UMConfigure.class)
    public static class UMConfigureSpy {
        /**
         * The list is static, so the test clears it before counting.
         */
        static final List<String> inits = new ArrayList<>();

        @Implementation
        protected static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
            // Replacing init keeps the real SDK's init from running, and only the key and channel
            // are recorded, e.g. "key/channel".
            inits.add(appKey + "/" + channel);
        }
    }

    @Implements(MobclickAgent.class)
    public static class MobclickAgentSpy {
        static final List<Context> kills = new ArrayList<>();

        @Implementation
        protected static void onKillProcess(Context context) {
            kills.add(context);
        }
    }

    /**
     * Robolectric applies shadows only to instrumented classes, so com.umeng must be listed for
     * the two spies to take effect.
     */
    @Test
    @Config(instrumentedPackages = "com.umeng", shadows = {UMConfigureSpy.class, MobclickAgentSpy.class})
    public void umengStartsOnceWithTheManifestKeyAndChannelAndHearsTheExit() throws Throwable {
        UMConfigureSpy.inits.clear();
        MobclickAgentSpy.kills.clear();
        call("AdHelper", "initUMeng");
        call("AdHelper", "initUMeng");
        // Two initUMeng calls give one init.
        assertEquals(List.of("sample_umeng_app_key/sample_channel"), UMConfigureSpy.inits);

        call("AdHelper", "notifyExit");
        // notifyExit hands the host Activity to onKillProcess.
        assertEquals(List.of(activity), MobclickAgentSpy.kills);
    }

    @Test
    public void mainPreInitialisesAnalyticsWithTheManifestKeyAndChannel() {
        // Robolectric builds the application class named in the manifest, here Main, and has
        // already run its onCreate once.
        Main application = (Main) RuntimeEnvironment.getApplication();
        // Setting the fields to null first proves that this onCreate call writes them.
        UMConfigure.sAppkey = null;
        UMConfigure.sChannel = null;
        application.onCreate();
        assertEquals("sample_umeng_app_key", UMConfigure.sAppkey);
        assertEquals("sample_channel", UMConfigure.sChannel);
    }
}
