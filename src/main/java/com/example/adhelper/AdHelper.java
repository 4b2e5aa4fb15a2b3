/*
 * Godot Android plugin that connects game scripts to a reward-video ad SDK (ATSDK,
 * ATRewardVideoAd), an anti-addiction kit (AntiAddictionUIKit) and an analytics SDK (UMConfigure,
 * MobclickAgent). onMainCreate stores the Activity and starts the anti-addiction setup, so every
 * other method depends on it having run first. Scripts call the names listed in getPluginMethods,
 * and results come back only as the signals declared in getPluginSignals; each reward-ad signal
 * carries the unit id that produced it. App ids and keys come from manifest meta-data, while a
 * per-install user id and the last permission-request time persist in the USER_PREF_DATA
 * preferences.
 */
package com.example.adhelper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.ArraySet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.anythink.china.api.ATChinaSDKHandler;
import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.tapsdk.antiaddiction.config.AntiAddictionFunctionConfig;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;

public class AdHelper extends GodotPlugin {

    /**
     * Set in onMainCreate; preference reads and SDK calls all go through it, so a call made before
     * then dereferences null.
     */
    private Activity context;
    /**
     * Stays zero until requestPermissions reads a nonzero saved time; once nonzero, later
     * requestPermissions calls return at once.
     */
    private long lastRequestPermissionAt = 0;
    /**
     * Set by the anti-addiction callback; once true, requestAntiAddiction does nothing.
     */
    private boolean taptapCanPlay = false;
    /**
     * Random UUID created on first launch and kept in preferences, so the same id goes to
     * AntiAddictionUIKit.startup on every run.
     */
    private String taptapUserId;
    private boolean isUmengInited = false;

    /**
     * One ad object per unit id, filled by initRewardAd; loadRewardAd and showRewardAd look ads up
     * here and answer unknown ids with a failure signal carrying code -1.
     */
    private final Map<String, ATRewardVideoAd>  rewardAdMap = new HashMap<>();

    public AdHelper(Godot godot) {
        super(godot);
    }

    @NonNull
    @Override
    public View onMainCreate(Activity instance) {
        context = instance;
        // The Activity has to be stored first, because initTaptap reads preferences and meta-data
        // through it.
        initTaptap();
        return  super.onMainCreate(instance);
    }

    @NonNull
    @Override
    public String getPluginName() {
        return "AdHelper";
    }

    @NonNull
    @Override
    public List<String> getPluginMethods() {
        // Only these names can be called from scripts, and each must match a public method of this
        // class.
        return Arrays.asList("initAd","requestAntiAddiction","initRewardAd", "requestPermissions", "loadRewardAd", "showRewardAd", "initUMeng", "notifyExit");
    }

    @NonNull
    @Override
    public Set<SignalInfo> getPluginSignals() {
        // A signal has to be declared here before emitSignal can fire it; the classes given set
        // each signal's argument types.
        Set<SignalInfo> signals = new ArraySet<>();
        signals.add(new SignalInfo("AdInited"));
        signals.add(new SignalInfo("TaptapCanplay"));
        signals.add(new SignalInfo("RewardAdLoaded", String.class));
        signals.add(new SignalInfo("RewardAdEarned",String.class, String.class,String.class));
        signals.add(new SignalInfo("RewardAdLoadFailed",String.class, String.class));
        signals.add(new SignalInfo("RewardAdShowFailed",String.class, String.class));
        signals.add(new SignalInfo("RewardAdOpened", String.class));
        signals.add(new SignalInfo("RewardAdClosed", String.class));
        signals.add(new SignalInfo(SignalName.VolumeChange.name(), String.class, String.class));
        signals.add(new SignalInfo(SignalName.AirplaneChange.name(), Integer.class));
        return signals;
    }

    /**
     * Reads a string from the application's manifest meta-data. A missing key yields the empty
     * default, and any exception, such as a failed package lookup or a null meta-data bundle, also
     * yields "".
     */
    private String getConfigString(String key)
    {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo( context.getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData.getString(key,"");
        }catch (Exception e) {
            return "";
        }
    }

    /**
     * Loads or creates the persistent user id, then initialises AntiAddictionUIKit with the client
     * id from meta-data and with payment limits, online-time limits and account switching turned
     * off. The callback runs later: result codes 500 and 1095 both set taptapCanPlay and emit
     * TaptapCanplay, and any other code is only logged.
     */
    public void initTaptap()
    {
        SharedPreferences mUserPref = context.getSharedPreferences("USER_PREF_DATA", Context.MODE_PRIVATE);

        this.taptapUserId = mUserPref.getString("taptapUserId", "");
        // The preference default is empty, so an empty value marks a first run.
        if(this.taptapUserId.isEmpty())
        {
            this.taptapUserId = UUID.randomUUID().toString();
            mUserPref.edit().putString("taptapUserId", this.taptapUserId).apply();
        }

        String taptapClientId = getConfigString("AD_taptapClientId");
        AntiAddictionFunctionConfig config = new AntiAddictionFunctionConfig.Builder()
                .enablePaymentLimit(false)
                .enableOnLineTimeLimit(false)
                .showSwitchAccount(false)
                .build();

        AntiAddictionUIKit.init(context, taptapClientId, config, (type, detail) -> {
            if (type == 500) {
                Log.d("AdHelper", "AntiAddiction can play 1");
                taptapCanPlay = true;
                emitSignal("TaptapCanplay");
            }else if (type == 1095) {
                Log.d("AdHelper", "AntiAddiction can play 2");
                taptapCanPlay = true;
                emitSignal("TaptapCanplay");
            } else {
                Log.d("AdHelper", "AntiAddiction can not play: " + type);
            }
        });
    }

    /**
     * Creates the ad object for a unit id and wires a listener that sends that unit id with every
     * signal. It must be called before loadRewardAd or showRewardAd for the same id, and calling
     * it again for an id replaces the stored ad.
     */
    public void initRewardAd(String unitId)
    {
        ATRewardVideoAd rewardAd = new ATRewardVideoAd(context,unitId);
        rewardAd.setAdListener(new ATRewardVideoListener() {

            @Override
            public void onRewardedVideoAdLoaded() {
                emitSignal("RewardAdLoaded", unitId);
            }

            @Override
            public void onRewardedVideoAdFailed(AdError error) {
                Log.e("AdHelper", "loadRewardFailed: " + error.getFullErrorInfo());
                // The SDK's error code goes out as the second signal argument.
                emitSignal("RewardAdLoadFailed", unitId, error.getCode());
            }

            @Override
            public void onRewardedVideoAdPlayStart(ATAdInfo atAdInfo) {
                emitSignal("RewardAdOpened", unitId);
            }

            // Play-end events and clicks are ignored.
            @Override
            public void onRewardedVideoAdPlayEnd(ATAdInfo atAdInfo) {

            }

            @Override
            public void onRewardedVideoAdPlayFailed(AdError error, ATAdInfo atAdInfo) {
                emitSignal("RewardAdShowFailed", unitId, error.getCode());
            }

            @Override
            public void onRewardedVideoAdClosed(ATAdInfo atAdInfo) {
                emitSignal("RewardAdClosed", unitId);
            }

            @Override
            public void onRewardedVideoAdPlayClicked(ATAdInfo atAdInfo) {

            }

            @Override
            public void onReward(ATAdInfo atAdInfo) {
                // No reward details are forwarded; the two extra arguments are always empty
                // strings that fill the three-string signal.
                emitSignal("RewardAdEarned", unitId, "", "");
            }
        });
        rewardAdMap.put(unitId, rewardAd);
    }

    /**
     * Runs once per plugin instance because the flag makes repeat calls return. The policy grant
     * is submitted as true before init, and init uses the same meta-data key and channel that Main
     * passes to preInit.
     */
    public void initUMeng()
    {
        if(isUmengInited)
            return;

        String appKey = getConfigString("AD_umengAppKey");
        String appChannel = getConfigString("AD_umengAppChannel");
        UMConfigure.submitPolicyGrantResult(context, true);
        UMConfigure.init(context, appKey, appChannel ,UMConfigure.DEVICE_TYPE_PHONE, "");
        isUmengInited = true;
    }
    public void notifyExit() {
        // Reports the coming process exit to MobclickAgent.
        MobclickAgent.onKillProcess(context);
    }
    /**
     * Initialises the ad SDK with the app id and key from meta-data and sets network logging from
     * the debug flag. In debug mode it also runs the integration check and logs the test-device
     * info. It ends with requestPermissions, so that method's 12-hour throttle applies here too.
     */
    public  void initAd(boolean debug)
    {
        String appId = getConfigString("AD_appId");
        String appKey = getConfigString("AD_appKey");
        Log.i("AdHelper", "start init");
        ATSDK.init(context, appId, appKey);

        if(debug)
        {
            ATSDK.setNetworkLogDebug(true);
            ATSDK.integrationChecking(context);
            ATSDK.testModeDeviceInfo(context, info-> {
                Log.i("AdHelper", "deviceInfo: "+info);
            });
        }
        else {
            ATSDK.setNetworkLogDebug(false);
        }

        requestPermissions();

        Log.i("AdHelper", "inited");
    }

    /**
     * Asks the ad SDK to request permissions at most once per 12 hours, using the time saved in
     * preferences. After a first-ever request the field stays 0, so the next call rereads the time
     * just saved and is skipped by the 12-hour check.
     */
    public void requestPermissions()
    {
        if(lastRequestPermissionAt > 0)
        {
            Log.i("AdHelper", "requestPermissions skip");
            return;
        }

        SharedPreferences mUserPref = context.getSharedPreferences("USER_PREF_DATA", Context.MODE_PRIVATE);
        this.lastRequestPermissionAt = mUserPref.getLong("lastRequestPermissionAt", 0);
        long now = System.currentTimeMillis();
        // 12 * 3600 * 1000 is 43,200,000 ms and fits in int. On a first run the saved value is 0,
        // so the gap is larger and the request goes out; a time saved five hours ago gives about
        // 18,000,000 and is skipped.
        if(now - this.lastRequestPermissionAt > 12 * 3600 * 1000)
        {
            // Saving the time before asking makes the next check measure from this request.
            mUserPref.edit().putLong("lastRequestPermissionAt", now).apply();
            ATChinaSDKHandler.requestPermissionIfNecessary(context);
            Log.i("AdHelper", "requestPermissions go");
        }else {
            Log.i("AdHelper", "requestPermissions skip");
        }
    }

    /**
     * The outcome arrives later through the listener, as RewardAdLoaded or RewardAdLoadFailed.
     */
    public  void loadRewardAd(String unitId)
    {
        ATRewardVideoAd rewardAd = rewardAdMap.get(unitId);
        if(rewardAd == null)
        {
            emitSignal("RewardAdLoadFailed", unitId, "-1");
            return;
        }

        rewardAd.load(context);
    }

    /**
     * The outcome arrives through the listener as RewardAdOpened, RewardAdShowFailed,
     * RewardAdEarned or RewardAdClosed.
     */
    public  void showRewardAd(String unitId)
    {
        ATRewardVideoAd rewardAd = rewardAdMap.get(unitId);
        if(rewardAd == null)
        {
            emitSignal("RewardAdShowFailed", unitId, "-1");
            return;
        }

        rewardAd.show(context);
    }

    /**
     * Package-level wrapper that lets other classes in this package emit signals through this
     * plugin.
     */
    void mEmitSignal(String name, Object... args)
    {
        emitSignal(name,args);
    }

    /**
     * Starts the anti-addiction flow for the stored user id unless play is already allowed; the
     * result comes through the callback set in initTaptap.
     */
    public  void requestAntiAddiction()
    {
        if(taptapCanPlay)
            return;

        AntiAddictionUIKit.startup(context, false,this.taptapUserId);
    }
}
