/*
 * Builds a resumed Activity before each test, resets the two SDKs' static state, and loads the
 * plugins into a Godot host. That host's listener appends every signal to one shared list, as the
 * name followed by its bracketed arguments. Subclasses drive the plugins through call and
 * broadcast, which both drain the main looper so that posted work ends before any assertion, and
 * read the signals through takeSignals.
 */
package com.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.anythink.core.api.ATSDK;
import com.tapsdk.antiaddictionui.AntiAddictionUIKit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.godotengine.godot.Godot;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts an Activity and the engine stand-in on it, and records the signals the script gets. */
@RunWith(RobolectricTestRunner.class)
public abstract class PluginHarness {

    protected Activity activity;
    protected Godot godot;
    /**
     * Every engine made by loadPlugins records into this one list, so signals still arrive after a
     * subclass replaces godot.
     */
    protected final List<String> signals = new ArrayList<>();

    @Before
    public void startEngine() throws Exception {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The stand-ins keep static state; each test starts from their defaults.
        ATSDK.init(activity, "", "");
        AntiAddictionUIKit.setStartupAnswer(AntiAddictionUIKit.CHECK_UNAVAILABLE);
        godot = loadPlugins();
    }

    /**
     * Each call builds new plugin objects from the current Activity's manifest meta-data. A signal
     * is stored as, e.g., "VolumeChange[7, 15]".
     */
    protected Godot loadPlugins() throws Exception {
        Godot engine = new Godot(activity);
        engine.setSignalListener((plugin, signal, args) -> signals.add(signal + Arrays.toString(args)));
        return engine;
    }

    protected Object call(String plugin, String method, Object... args) throws Throwable {
        Object result = godot.call(plugin, method, args);
        // Idling runs everything posted to the main looper, so callbacks from the call land before
        // the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
        return result;
    }

    protected Intent volumeChanged(int stream) {
        return new Intent("android.media.VOLUME_CHANGED_ACTION").putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream);
    }

    protected void setAirplaneMode(int on) {
        // 1 turns airplane mode on and 0 turns it off in Settings.Global, where the plugins read
        // it.
        Settings.Global.putInt(activity.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on);
    }

    protected void broadcast(Intent intent) {
        activity.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The signals recorded so far, then cleared. */
    protected List<String> takeSignals() {
        // The signals are copied before clearing, so the returned list keeps them.
        List<String> taken = new ArrayList<>(signals);
        signals.clear();
        return taken;
    }
}
