/*
 * Reads a file of plugin calls named by the calls system property and plays them in order on a
 * Godot host over a new Robolectric Activity. Each call's result, each signal and each error are
 * printed to standard output. A method's parameter types, found through the host's list of
 * callable methods, decide how the remaining words of its line are converted. A line that fails is
 * printed and skipped, so the lines after it still run.
 */
package com.example;

import android.app.Activity;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import org.godotengine.godot.Godot;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: plays a game script's calls against both plugins, as the engine joins them.
 * Run: mvn -q test -Dtest=GameScript -Dcalls=src/test/java/com/example/calls.txt
 * Each line of the calls file is "PluginName method arg...".
 */
@RunWith(RobolectricTestRunner.class)
public class GameScript {

    @Test
    public void play() throws Exception {
        // Routing android.util.Log to stdout puts the plugins' log lines in with the call output.
        ShadowLog.stream = System.out;
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Godot godot = new Godot(activity);
        godot.setSignalListener((plugin, signal, args) ->
                System.out.println("signal " + plugin + "." + signal + " " + Arrays.toString(args)));
        // Without -Dcalls, the property is null, Paths.get throws NullPointerException and the
        // test fails.
        for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
            String[] words = line.trim().split("\\s+");
            // Blank and # lines are skipped before words[1] is read. A non-comment line of a
            // single word throws inside the try and is printed as an error.
            if (line.isBlank() || words[0].startsWith("#"))
                continue;
            try {
                // This throws for an unknown plugin or an unlisted method. With overloads, the
                // first public method of that name is used.
                Method method = godot.getPluginMethod(words[0], words[1]);
                Class<?>[] types = method.getParameterTypes();
                // The word count must match exactly: "AdHelper loadRewardAd unitA" has three
                // words, so one argument.
                if (words.length - 2 != types.length)
                    throw new IllegalArgumentException(words[1] + " takes " + types.length + " arguments");
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++)
                    args[i] = convert(types[i], words[i + 2]);
                Object result = godot.call(words[0], words[1], args);
                // An int[] prints its elements; any other result prints through its own toString.
                System.out.println("call " + line.trim() + " -> " + (result instanceof int[] ? Arrays.toString((int[]) result) : result));
            } catch (Throwable e) {
                System.out.println("error " + line.trim() + ": " + e);
            }
        }
    }

    /**
     * The conversion goes by parameter type. A boolean is true only for "true" in any case. A bad
     * int or float throws NumberFormatException, which is printed by the caller. A float[] takes
     * comma-separated values, e.g. "0,0,9.81" gives {0, 0, 9.81}. Any other type gets the word as
     * a String.
     */
    private static Object convert(Class<?> type, String text) {
        if (type == boolean.class)
            return Boolean.parseBoolean(text);
        if (type == int.class)
            return Integer.parseInt(text);
        if (type == float.class)
            return Float.parseFloat(text);
        if (type == float[].class) {
            String[] parts = text.split(",");
            float[] values = new float[parts.length];
            for (int i = 0; i < parts.length; i++)
                values[i] = Float.parseFloat(parts[i]);
            return values;
        }
        return text;
    }
}
