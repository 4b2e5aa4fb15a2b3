// Stand-in for the Godot engine's Android host (the real one is native engine code for devices).
// It does the engine's part for v1 plugins: loads them from the manifest, calls them by name and
// hands their signals to the script's listener.
package org.godotengine.godot;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeSet;

import org.godotengine.godot.plugin.GodotPlugin;

public class Godot {

    /** The script's side of the signals. */
    public interface SignalListener {
        void onSignal(String plugin, String signal, Object[] args);
    }

    private static final String PLUGIN_PREFIX = "org.godotengine.plugin.v1.";

    private final Activity activity;
    private final Map<String, GodotPlugin> plugins = new LinkedHashMap<>();
    private SignalListener signalListener;

    public Godot(Activity activity) throws Exception {
        this.activity = activity;
        Bundle metaData = activity.getPackageManager()
                .getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
        for (String key : new TreeSet<>(metaData.keySet())) {
            if (!key.startsWith(PLUGIN_PREFIX))
                continue;
            GodotPlugin plugin = (GodotPlugin) Class.forName(metaData.getString(key))
                    .getConstructor(Godot.class).newInstance(this);
            plugin.onMainCreate(activity);
            plugins.put(plugin.getPluginName(), plugin);
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public void setSignalListener(SignalListener listener) {
        signalListener = listener;
    }

    /** The public method that the script may call as plugin.method; anything else is refused. */
    public Method getPluginMethod(String plugin, String method) {
        GodotPlugin target = plugins.get(plugin);
        if (target == null || !target.getPluginMethods().contains(method))
            throw new IllegalArgumentException("not callable: " + plugin + "." + method);
        for (Method candidate : target.getClass().getMethods()) {
            if (candidate.getName().equals(method))
                return candidate;
        }
        throw new IllegalArgumentException("no public method: " + plugin + "." + method);
    }

    /** Calls plugin.method as the script does; a failure inside the plugin is rethrown as is. */
    public Object call(String plugin, String method, Object... args) throws Throwable {
        try {
            return getPluginMethod(plugin, method).invoke(plugins.get(plugin), args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
    }

    /** Called by GodotPlugin.emitSignal once the signal has passed its checks. */
    public void onSignal(String plugin, String signal, Object[] args) {
        if (signalListener != null)
            signalListener.onSignal(plugin, signal, args);
    }
}
