/*
 * Checks how ConfigModule reads typed values from one module's JSON object, namely booleans,
 * comma-separated lists and RGBA colours, including what comes back for absent or malformed keys.
 */
package de.rennemex.mlfbase.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

/**
 * The rules by which a module's config section is read.
 */
@RunWith(RobolectricTestRunner.class)
public class ConfigModuleTest {

    private static ConfigModule module(String json) {
        return new ConfigModule((JsonObject) JsonParser.parseString(json));
    }

    @Test
    public void booleansAreJsonBooleansAndAbsentKeysFallBack() {
        ConfigModule m = module("{\"On\":true,\"Off\":false,\"One\":1}");
        assertTrue(m.getBool("On"));
        assertFalse(m.getBool("Off"));
        assertFalse(m.getBool("Missing"));
        assertTrue(m.getBoolOrDefault("Missing", true));
        // Only JSON true counts: the number 1 reads as false, and so does a missing key unless a
        // default is passed.
        assertFalse("1 is no JSON boolean", m.getBool("One"));
    }

    @Test
    public void listsAreCommaSeparatedStrings() {
        ConfigModule m = module("{\"L\":\"a, b\",\"T\":\"a,b,\",\"E\":\"\"}");
        // Items are split at commas without trimming, so "a, b" keeps the space in " b", and a
        // trailing comma adds no empty item.
        assertEquals(Arrays.asList("a", " b"), m.getStringList("L"));
        assertEquals(Arrays.asList("a", "b"), m.getStringList("T"));
        // The two readers differ on an empty string: getStringListOrNew gives an empty list,
        // getStringList a list holding one empty string, and a missing key gives an empty list.
        assertEquals(Collections.emptyList(), m.getStringListOrNew("E"));
        assertEquals(Collections.singletonList(""), m.getStringList("E"));
        assertEquals(Collections.emptyList(), m.getStringList("Missing"));
    }

    @Test
    public void coloursAreRgbaFractions() {
        ConfigModule m = module("{\"C\":\"1,0.5,0,1\",\"Half\":\"1,0,0,0.5\",\"Bad\":\"1,0\"}");
        // Components are red, green, blue and alpha fractions, scaled by 255 and truncated, so 0.5
        // becomes 127, not 128; a value with fewer than four parts, or an absent key, reads as 0.
        assertEquals(Color.argb(255, 255, 127, 0), m.getColorAsInt("C"));
        assertEquals(127, m.getAlphaFromColor("Half"));
        assertEquals(0, m.getColorAsInt("Bad"));
        assertEquals(0, m.getColorAsInt("Missing"));
    }
}
