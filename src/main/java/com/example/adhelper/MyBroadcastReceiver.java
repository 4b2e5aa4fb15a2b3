/*
 * Listens for system broadcasts and forwards them to an AdHelper as named signals. A controller
 * instance is built with the AdHelper. startListen registers a fresh receiver instance that shares
 * that AdHelper, filtered to volume changes and airplane-mode changes, and stopListen unregisters
 * it through the context saved at start. onReceive reads the current and maximum music volume, or
 * the airplane setting as 1 or 0, through the static helpers and emits it. stopListen must run on
 * the object that called startListen, since only that object holds the registered receiver and its
 * context.
 */
package com.example.adhelper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

public class MyBroadcastReceiver extends BroadcastReceiver {
    private IntentFilter mIntentFilter; //广播过滤器
    /**
     * Receiver actually registered by startListen; null while not listening, which lets stopListen
     * skip unregistering.
     */
    private MyBroadcastReceiver mMyBroadcastReceiver; //广播接收者
    private static final String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION";
    private static final String EXTRA_VOLUME_STREAM_TYPE = "android.media.EXTRA_VOLUME_STREAM_TYPE";
    /**
     * Kept so stopListen unregisters through the same context that registered.
     */
    private Context mContext;
    private AdHelper mAdHelper;
    /**
     * The AdHelper is the only state the registered copy needs, since its onReceive uses nothing
     * else from the instance.
     */
    MyBroadcastReceiver(AdHelper adHelper){
        this.mAdHelper = adHelper;
    }
    public void startListen(Context context) {
        // A second start first drops the receiver registered by the first.
        stopListen();
        mContext = context;

        /** 注册广播 **/
        mIntentFilter = new IntentFilter(); //1.新建一个广播过滤器，将要接收的广播action添加进filter中
        mIntentFilter.addAction(VOLUME_CHANGED_ACTION);
        mIntentFilter.addAction(Intent.ACTION_AIRPLANE_MODE_CHANGED);
        // The registered object is a new instance, not this one, so this instance stays the
        // controller.
        mMyBroadcastReceiver = new MyBroadcastReceiver(mAdHelper); //2.新建事先编写好的广播接收者
        mContext.registerReceiver(mMyBroadcastReceiver, mIntentFilter); //3.用注册器将过滤器和接收者广播绑定在一起
        //注意：当这个自定义的广播接收者接收到可过滤的广播信息时，才开始执行其onReceive方法
        Log.i("AdHelper", "监听开始");
    }
    /**
     * 停止监听
     */
    public void stopListen() {
        if (mMyBroadcastReceiver != null) {
            mContext.unregisterReceiver(mMyBroadcastReceiver);
            // Cleared so a repeated stopListen does nothing instead of unregistering twice.
            mMyBroadcastReceiver = null;
            Log.i("AdHelper", "停止监听");
        }
    }
    public void onReceive(Context context, Intent intent) { //实现广播接收者的接收动作onReceive方法
        String action = intent.getAction();
        // A missing stream-type extra reads as -1 and matches no stream, so only music-stream
        // changes pass.
        if (VOLUME_CHANGED_ACTION.equals(action) && (intent.getIntExtra(EXTRA_VOLUME_STREAM_TYPE, -1) == AudioManager.STREAM_MUSIC /* STREAM_VOICE_CALL, STREAM_SYSTEM, STREAM_RING, STREAM_MUSIC and STREAM_ALARM */) ) {
            Log.i("AdHelper", "VolumeKey----> 监听到了音量调节" );
            // 音量变化
            int volume = getVolume(context);
            int maxVolume = getMaxVolume(context);
            Log.i("AdHelper", "max : " + maxVolume + " current : " + volume);
            // Values go out as strings, e.g. volume 7 of maximum 15 becomes "7" and "15".
            mAdHelper.mEmitSignal(SignalName.VolumeChange.name(),  String.valueOf(volume), String.valueOf(maxVolume));
        } else if (action.equals(Intent.ACTION_AIRPLANE_MODE_CHANGED)) {
            // 以 1/0 形式发送飞行模式状态
            int airplaneModeOn = isAirplaneModeOn(context) ? 1 : 0;
            Log.d("AdHelper", "airplane_active changed," + (airplaneModeOn != 0));
            // Unlike the volume signal, the state is passed as an int.
            mAdHelper.mEmitSignal(SignalName.AirplaneChange.name(),  airplaneModeOn);
        }
    }

    /**
     * 获取系统 音量
     * @param context
     * @return 当前音量
     */
    public static int getVolume(Context context){
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Reads the music stream, the same stream onReceive filters on.
        return mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC); //获取当前值
    }
    /**
     * 获取系统最大音量
     * @param context
     * @return 最大音量
     */
    public static int getMaxVolume(Context context){
        AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC); //获取最大值
    }

    /**
     * 判断是否开启了飞行模式
     * @param context
     * @return boolean
     */
    public static boolean isAirplaneModeOn(Context context) {
        // Before API 17 the setting is read through Settings.System, later through
        // Settings.Global; a missing value defaults to 0, meaning off.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1?Settings.System.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0:Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) != 0;
    }
}
