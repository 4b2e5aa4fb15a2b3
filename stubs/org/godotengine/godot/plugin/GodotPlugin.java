// Stand-in for the Godot engine's v1 GodotPlugin base class.
package org.godotengine.godot.plugin;

import android.app.Activity;
import android.view.View;

import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.godotengine.godot.Godot;

public abstract class GodotPlugin {

    private final Godot godot;

    public GodotPlugin(Godot godot) {
        this.godot = godot;
    }

    protected Activity getActivity() {
        return godot.getActivity();
    }

    public View onMainCreate(Activity activity) {
        return null;
    }

    public abstract String getPluginName();

    public List<String> getPluginMethods() {
        return Collections.emptyList();
    }

    public Set<SignalInfo> getPluginSignals() {
        return Collections.emptySet();
    }

    /** Refuses a signal not declared in getPluginSignals, or arguments that do not match it. */
    protected void emitSignal(String signalName, Object... signalArgs) {
        for (SignalInfo signal : getPluginSignals()) {
            if (!signal.getName().equals(signalName))
                continue;
            Class<?>[] types = signal.getParamTypes();
            if (types.length != signalArgs.length)
                throw new IllegalArgumentException(signalName + " takes " + types.length + " arguments");
            for (int i = 0; i < types.length; i++) {
                if (!types[i].isInstance(signalArgs[i]))
                    throw new IllegalArgumentException(signalName + ": argument " + i + " is not " + types[i].getSimpleName());
            }
            // This stub passes the checked signal to the Godot object's onSignal on the calling
            // thread, whereas the real plugin hands it to the native engine on the render thread.
            godot.onSignal(getPluginName(), signalName, signalArgs);
            return;
        }
        throw new IllegalArgumentException("undeclared signal: " + signalName);
    }
}
