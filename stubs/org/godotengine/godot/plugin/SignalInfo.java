// Stand-in for the Godot engine's SignalInfo: a signal's name and parameter types.
package org.godotengine.godot.plugin;

public class SignalInfo {

    private final String name;
    private final Class<?>[] paramTypes;

    public SignalInfo(String name, Class<?>... paramTypes) {
        this.name = name;
        this.paramTypes = paramTypes;
    }

    public String getName() {
        return name;
    }

    public Class<?>[] getParamTypes() {
        return paramTypes;
    }
}
