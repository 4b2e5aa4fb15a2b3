/*
 * Turns system broadcasts for media-volume and airplane-mode changes into signals on
 * AndroidHelper, and offers static helpers for the current music volume, its maximum and the
 * airplane setting. The instance AndroidHelper creates only manages registration: startListen
 * registers a second instance that shares the same AndroidHelper, and that instance's onReceive
 * does the work. startListen calls stopListen first, so each manager keeps at most one registered
 * receiver.
 */
package com.example.androidhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class MyBroadcastReceiver extends BroadcastReceiver {

    /**
     * Literal names of the volume-change broadcast and its stream-type extra, written out as
     * strings.
     */
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private Context mContext;
    private IntentFilter mIntentFilter;
    /**
     * The registered receiver; null means nothing is registered.
     */
    private MyBroadcastReceiver mMyBroadcastReceiver;
    private AndroidHelper mAndroidHelper;

    MyBroadcastReceiver(AndroidHelper androidHelper)
    {
        mAndroidHelper = androidHelper;
    }

    public void startListen(Context currentActivity) {
        // A second start first drops the receiver registered by the first.
        stopListen();
        //new一个IntentFilter
        this.mContext = currentActivity;

        mIntentFilter = new IntentFilter();
        //IntentFilter指定广播的类型，这里接收音量改变和飞行模式改变广播
        mIntentFilter.addAction(VOLUME_CHANGED_ACTION);
        mIntentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // A new instance is registered rather than this one; it shares mAndroidHelper, so its
        // signals reach the same plugin.
        mMyBroadcastReceiver = new MyBroadcastReceiver(mAndroidHelper);
        mContext.registerReceiver(mMyBroadcastReceiver, mIntentFilter);
        Log.i("AndroidHelper", "监听开始");
    }

    public void stopListen() {
        // Before any start, or after a stop, there is nothing to unregister.
        if(mMyBroadcastReceiver == null)
            return;

        //取消注册对应的广播
        mContext.unregisterReceiver(mMyBroadcastReceiver);
        mMyBroadcastReceiver = null;
        Log.i("AndroidHelper", "停止监听");
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Only music-stream changes are reported, and a missing stream extra reads as -1 and is
        // ignored. Both values go out as strings, for example "7" and "15".
        if (VOLUME_CHANGED_ACTION.equals(action) && (intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC)) {
            Log.i("AdHelper", "VolumeKey----> 监听到了音量调节");
            //得到系统音量
            int current = getVolume(context);
            int max = getMaxVolume(context);
            Log.i("AdHelper", "current : " + current + " max : " + max);
            mAndroidHelper.mEmitSignal("VolumeChange", String.valueOf(current), String.valueOf(max));
        }
        else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)){
            // The signal carries 1 for on and 0 for off.
            int active = isAirplaneModeOn(context)? 1 : 0;
            Log.d("AdHelper","airplane_active changed," + (active == 1));
            mAndroidHelper.mEmitSignal("AirplaneChange", active);
        }
    }

    public static int getVolume(Context context)
    {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }
    public static int getMaxVolume(Context context)
    {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public static boolean isAirplaneModeOn(Context context) {
        // Below API 17 the flag is read from Settings.System, and from Settings.Global after that;
        // an unset value reads as 0, which counts as off.
        return Build.VERSION.SDK_INT <Build.VERSION_CODES.JELLY_BEAN_MR1
                ? Settings.System.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0
                : Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }



}
