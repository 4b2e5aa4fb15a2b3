/*
 * Godot Android plugin that gives scripts device state: volume, brightness, airplane mode, network
 * validation, screen rotation, compass heading and microphone levels. Most queries are direct
 * calls that return ints or floats. Volume and airplane changes are pushed instead:
 * MyBroadcastReceiver calls back into mEmitSignal while listening is on. Compass and microphone
 * work in three steps: a start call begins collection in CompassHelper or VoiceHelper, getter
 * calls read the latest values, and a stop call ends it.
 */
package com.example.androidhelper;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.provider.Settings;
import android.util.ArraySet;
import android.view.Display;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.godotengine.godot.Godot;
import org.godotengine.godot.plugin.GodotPlugin;
import org.godotengine.godot.plugin.SignalInfo;

public class AndroidHelper extends GodotPlugin {

    /**
     * Holds a back reference to this plugin so that received broadcasts become signals here.
     */
    private final MyBroadcastReceiver myBroadcastReceiver;
    private final CompassHelper compassHelper;
    private final VoiceHelper voiceHelper;
    public AndroidHelper(Godot godot) {
        super(godot);
        myBroadcastReceiver = new MyBroadcastReceiver(this);
        // CompassHelper requires a non-null Activity, so construction throws if getActivity() is
        // still null.
        compassHelper = new CompassHelper(getActivity());
        voiceHelper = new VoiceHelper(getActivity());
    }

    @NonNull
    @Override
    public String getPluginName() {
        return "AndroidHelper";
    }

    @NonNull
    @Override
    public List<String> getPluginMethods() {
        // Only these names can be called from scripts; each must match a public method below.
        return Arrays.asList("startBroadcastListen", "stopBroadcastListen", "isAirplaneModeOn", "getVolume", "getMaxVolume","getBrightness", "getMaxBrightness", "isNetworkUsable", "getCompassDegree", "startCompassListen", "stopCompassListen", "calcCompassDegree", "getScreenRotation", "startMicListen", "stopMicListen", "getMicVolume");
    }

    @NonNull
    @Override
    public Set<SignalInfo> getPluginSignals() {
        Set<SignalInfo> signals = new ArraySet<>();
        // Signal names and argument types must match what MyBroadcastReceiver emits.
        signals.add(new SignalInfo("VolumeChange", String.class, String.class));
        signals.add(new SignalInfo("AirplaneChange", Integer.class));
        return signals;
    }

    public void startBroadcastListen()
    {
        myBroadcastReceiver.startListen(getActivity());
    }

    public void stopBroadcastListen()
    {
        myBroadcastReceiver.stopListen();
    }

    /**
     * Lets MyBroadcastReceiver emit signals through this plugin.
     */
    void mEmitSignal(String name, Object... args)
    {
        emitSignal(name,args);
    }

    public int isAirplaneModeOn()
    {
        // Booleans are returned as 1 or 0.
        return MyBroadcastReceiver.isAirplaneModeOn(getActivity())?1:0;
    }

    public int getVolume()
    {
        return MyBroadcastReceiver.getVolume(getActivity());
    }
    public int getMaxVolume()
    {
        return MyBroadcastReceiver.getMaxVolume(getActivity());
    }

    public int getBrightness() {
        Activity mContext = Objects.requireNonNull(getActivity());
        // Falls back to 125 when the brightness setting is missing.
        return Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,125);
    }

    /**
     * Looks up the framework's maximum brightness integer resource by name; an id of 0 means it
     * was not found. That case, or any exception, gives 255.
     */
    public int getMaxBrightness() {
            try {
                Resources system = Resources.getSystem();
                int maxBrightnessId = system.getIdentifier("config_screenBrightnessSettingMaximum", "integer", "android");
                if (maxBrightnessId != 0) {
                    return system.getInteger(maxBrightnessId);
                }
            } catch (Exception ignored) {}
        return 255;
    }

    public void startCompassListen()
    {
        // This registerListener overload with a report latency needs API 19, so older devices
        // never start the compass.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            compassHelper.start();
        }
    }
    public void stopCompassListen()
    {
        compassHelper.stop();
    }

    public float getCompassDegree()
    {
        return compassHelper.getDegree();
    }

    /**
     * Pure function of the two 3-value readings. It returns the azimuth from
     * SensorManager.getOrientation in radians, from -π to π.
     */
    public float calcCompassDegree(float[] accelerometer, float[] magnetic)
    {
        float[] rotationMatrix = new float[9];
        float[] orientationAngles = new float[3];

        SensorManager.getRotationMatrix(rotationMatrix, null, accelerometer, magnetic);
        SensorManager.getOrientation(rotationMatrix, orientationAngles);

        return orientationAngles[0];
    }

    public int getScreenRotation() {
        Activity mContext = Objects.requireNonNull(getActivity());
        WindowManager wm = mContext.getWindowManager();
        Display display = wm.getDefaultDisplay();

        // Returns a Surface rotation constant, 0 to 3, counting quarter turns from the natural
        // orientation.
        return display.getRotation();
    }

    /**
     * Returns 1 only when the active network has passed validation. A missing active network gives
     * null capabilities and 0, and devices below API 23 always get 0.
     */
    public int isNetworkUsable() {
        Activity mContext = Objects.requireNonNull(getActivity());
        ConnectivityManager connectivityManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Network network = connectivityManager.getActiveNetwork();
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (capabilities != null) {
                return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)?1:0;
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    public void startMicListen()
    {
        voiceHelper.startListen();
    }
    public void stopMicListen()
    {
        voiceHelper.stopListen();
    }

    /**
     * Widens each short sample to int so the result is an int array of the same length.
     */
    public int[] getMicVolume()
    {
        short[]  value = voiceHelper.getVolume();
        int[] ret  = new int[value.length];
        for(int i=0;i< value.length;i++)
            ret[i] = value[i];

        return ret;
    }
}
