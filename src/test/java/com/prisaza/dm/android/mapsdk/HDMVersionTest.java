/*
 * Checks isSDKCompatible against a table of targetSDKVersion strings and their expected answers. A
 * bare version must match exactly, and the operators >, <, >=, <= and ~> compare versions. An
 * unknown operator, an empty string, a doubled space or a non-numeric part all give false.
 */
package com.prisaza.dm.android.mapsdk;

import static org.junit.Assert.assertEquals;

import com.prisaza.dm.android.utils.DeepMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HDMVersionTest {

    @Test
    public void checksEachOperatorAgainstSdk231() {
        String[][] cases = {
                {"2.3.1", "true"}, {"2.3", "false"}, {"2.3.0", "false"},
                {"> 2.3.0", "true"}, {"> 2.3.1", "false"},
                {"< 2.4", "true"}, {"< 2.3.1", "false"},
                {">= 2.3.1", "true"}, {">= 2.3.2", "false"},
                {"<= 2.3.1", "true"}, {"<= 2.3.0", "false"},
                {"~> 2.3", "true"}, {"~> 2.3.1", "true"}, {"~> 2.2.5", "false"}, {"~> 2.4", "false"},
                {"= 2.3.1", "false"}, {"", "false"}, {">=  2.3.1", "false"}, {"> 2.x", "false"},
        };
        for (String[] c : cases) {
            DeepMap map = new DeepMap(null);
            map.targetSDKVersion = c[0];
            // The version string is the assertion message, so a failure names its case.
            assertEquals(c[0], Boolean.parseBoolean(c[1]), HDMVersion.isSDKCompatible(map));
        }
    }
}
