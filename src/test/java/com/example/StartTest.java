/*
 * Checks that the Godot host loads both plugins from manifest meta-data and lets callers reach
 * only the methods each plugin lists in getPluginMethods.
 */
package com.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;

public class StartTest extends PluginHarness {

    @Test
    public void bothPluginsLoadFromTheManifestAndOnlyTheirMethodsAreCallable() throws Throwable {
        assertEquals(15, call("AndroidHelper", "getMaxVolume"));
        call("AdHelper", "loadRewardAd", "unit");
        // The code is -1, not NOT_INITED, because no initRewardAd came before the load.
        assertEquals("[RewardAdLoadFailed[unit, -1]]", takeSignals().toString());

        // public, but not in getPluginMethods
        assertThrows(IllegalArgumentException.class, () -> godot.call("AdHelper", "initTaptap"));
        // An unknown plugin name is refused in the same way.
        assertThrows(IllegalArgumentException.class, () -> godot.call("Missing", "getVolume"));
    }
}
