// Stand-in for the AnyThink ad SDK's reward video ad (an ad service, not rebuilt here): an ad
// loads once the SDK is initialised, and showing a loaded ad plays it through and uses it up.
// Callbacks run at once on the caller's thread.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;

public class ATRewardVideoAd {

    public static final String NOT_INITED = "2001";
    public static final String NOT_LOADED = "2002";

    private final String unitId;
    private ATRewardVideoListener listener;
    private boolean loaded;

    public ATRewardVideoAd(Context context, String unitId) {
        this.unitId = unitId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public void load(Context context) {
        if (!ATSDK.isInited()) {
            listener.onRewardedVideoAdFailed(new AdError(NOT_INITED, "SDK not initialised, unit " + unitId));
            return;
        }
        loaded = true;
        listener.onRewardedVideoAdLoaded();
    }

    public void show(Activity activity) {
        ATAdInfo info = new ATAdInfo();
        if (!loaded) {
            listener.onRewardedVideoAdPlayFailed(new AdError(NOT_LOADED, "ad not loaded, unit " + unitId), info);
            return;
        }
        loaded = false;
        listener.onRewardedVideoAdPlayStart(info);
        listener.onReward(info);
        listener.onRewardedVideoAdPlayEnd(info);
        listener.onRewardedVideoAdClosed(info);
    }
}
