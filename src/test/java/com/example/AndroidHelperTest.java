/*
 * Calls the AndroidHelper plugin by name and checks it against Robolectric's shadowed services:
 * volume and airplane broadcasts, settings and display reads, network validation, compass sensors
 * and the microphone. Each test feeds input through a shadow, such as settings, sensor events or
 * an AudioRecord source. It then compares return values or recorded signals, checking listeners
 * both while started and after being stopped.
 */
package com.example;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.provider.Settings;
import android.view.Surface;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

public class AndroidHelperTest extends PluginHarness {

    /**
     * Gravity lies wholly along +z, so the device is lying flat.
     */
    private static final float[] GRAVITY_FLAT = {0f, 0f, 9.81f};
    /**
     * The horizontal part of this field points along +y, the device's top edge; the tests expect a
     * heading of 0 for it.
     */
    private static final float[] FIELD_NORTH = {0f, 30f, -40f};
    /**
     * This is the same field turned so its horizontal part lies along -x; the tests expect π/2 for
     * it.
     */
    private static final float[] FIELD_EAST = {-30f, 0f, -40f};
    /**
     * EAST is π/2 ≈ 1.5708, so headings are compared in radians.
     */
    private static final float EAST = (float) (Math.PI / 2);

    @Test
    public void broadcastsBecomeSignalsWhileListening() throws Throwable {
        // Stopping before any start must not throw.
        call("AndroidHelper", "stopBroadcastListen");
        call("AndroidHelper", "startBroadcastListen");
        activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);
        broadcast(volumeChanged(AudioManager.STREAM_MUSIC));
        // A ring-stream change gives no signal; only the music stream produces VolumeChange.
        broadcast(volumeChanged(AudioManager.STREAM_RING));
        setAirplaneMode(1);
        broadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        // Each airplane broadcast reports the setting as it is read at that moment: 1, then 0.
        setAirplaneMode(0);
        broadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        assertEquals(List.of("VolumeChange[7, 15]", "AirplaneChange[1]", "AirplaneChange[0]"), takeSignals());

        call("AndroidHelper", "stopBroadcastListen");
        broadcast(volumeChanged(AudioManager.STREAM_MUSIC));
        // After stopping, neither broadcast reaches the plugin.
        broadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED));
        assertEquals(List.of(), takeSignals());
    }

    @Test
    public void deviceStateIsRead() throws Throwable {
        setAirplaneMode(1);
        // The answer is an int, 1 or 0, not a boolean.
        assertEquals(1, call("AndroidHelper", "isAirplaneModeOn"));
        activity.getSystemService(AudioManager.class).setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        assertEquals(4, call("AndroidHelper", "getVolume"));
        assertEquals(15, call("AndroidHelper", "getMaxVolume"));

        assertEquals(125, call("AndroidHelper", "getBrightness"));
        // Writing 80 and reading it back shows the brightness comes from this setting, on the 0 to
        // 255 scale that getMaxBrightness reports.
        Settings.System.putInt(activity.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 80);
        assertEquals(80, call("AndroidHelper", "getBrightness"));
        assertEquals(255, call("AndroidHelper", "getMaxBrightness"));

        shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_90);
        // The display's rotation constant is passed through unchanged: ROTATION_90 is 1.
        assertEquals(Surface.ROTATION_90, call("AndroidHelper", "getScreenRotation"));
    }

    @Test
    public void networkIsUsableOnlyWhenValidated() throws Throwable {
        ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
        NetworkCapabilities capabilities = ShadowNetworkCapabilities.newInstance();
        // The same capabilities object is changed later, and the next call sees the change without
        // attaching it again.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), capabilities);
        assertEquals(0, call("AndroidHelper", "isNetworkUsable"));
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        assertEquals(1, call("AndroidHelper", "isNetworkUsable"));
    }

    @Test
    public void compassFollowsTheSensorsWhileListening() throws Throwable {
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getSystemService(Context.SENSOR_SERVICE));
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        // Both sensors must be registered for the plugin to find them and listen.
        sensors.addSensor(accelerometer);
        sensors.addSensor(magnetometer);

        call("AndroidHelper", "startCompassListen");
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, GRAVITY_FLAT).build());
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, FIELD_EAST).build());
        // The heading is worked out from the latest reading of each sensor.
        assertEquals(EAST, (float) call("AndroidHelper", "getCompassDegree"), 1e-4f);

        call("AndroidHelper", "stopCompassListen");
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(magnetometer, FIELD_NORTH).build());
        // After stopping, the north reading is not delivered, so the last heading, east, is kept.
        assertEquals(EAST, (float) call("AndroidHelper", "getCompassDegree"), 1e-4f);
    }

    @Test
    public void compassDegreeIsCalculatedFromGivenReadings() throws Throwable {
        // This method is given readings directly, so no sensor or listener is involved.
        assertEquals(0f, (float) call("AndroidHelper", "calcCompassDegree", GRAVITY_FLAT, FIELD_NORTH), 1e-4f);
        assertEquals(EAST, (float) call("AndroidHelper", "calcCompassDegree", GRAVITY_FLAT, FIELD_EAST), 1e-4f);
    }

    @Test
    public void microphoneSamplesFlowOnlyWhileListeningWithPermission() throws Throwable {
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
                // Every read gets the same two samples, whatever size or blocking mode is asked
                // for.
                audioData[offsetInShorts] = 120;
                audioData[offsetInShorts + 1] = -300;
                return 2;
            }
        });
        call("AndroidHelper", "startMicListen");
        // Without the permission, the start only asks for it, and reads stay empty.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertArrayEquals(new int[0], (int[]) call("AndroidHelper", "getMicVolume"));

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        call("AndroidHelper", "startMicListen");
        // The samples come back as an int[] with their signs kept: 120 and -300.
        assertArrayEquals(new int[]{120, -300}, (int[]) call("AndroidHelper", "getMicVolume"));
        call("AndroidHelper", "stopMicListen");
        // Stopping ends the reads, and the result is an empty array again.
        assertArrayEquals(new int[0], (int[]) call("AndroidHelper", "getMicVolume"));
    }
}
