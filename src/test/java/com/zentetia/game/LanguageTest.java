/*
 * Tests GameActivity's string lookup by resource name and the mapping of the device locale onto
 * the supported ones, which a lookup applies to the resources as a side effect. setLocalLanguage
 * is static state; 0 forces English and 1 follows the device, so every test ends by restoring 1.
 */
package com.zentetia.game;

import static org.junit.Assert.assertEquals;

import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private GameActivity game;

    @Before
    public void startGame() {
        game = Game.start();
    }

    @After
    public void keepDeviceLanguage() {
        // Restored after each test because the setting is static and would otherwise carry over to
        // later tests in the sandbox.
        GameActivity.setLocalLanguage(1);
    }

    /** The locale a string lookup applies when the device is set to the given one. */
    private Locale appliedFor(Locale device) {
        // Sets the device locale in the resource configuration, runs one lookup so GameActivity
        // applies its mapped locale, then reads back the locale that lookup left in place.
        Resources resources = game.getResources();
        Configuration config = resources.getConfiguration();
        config.locale = device;
        resources.updateConfiguration(config, resources.getDisplayMetrics());
        GameActivity.getLocalString("app_name");
        return resources.getConfiguration().locale;
    }

    @Test
    public void stringsAreLookedUpByNameInTheDeviceLanguage() {
        assertEquals("Ohana Island", GameActivity.getLocalString("app_name"));
        // An unknown name gives back the name itself, not null.
        assertEquals("no_such_string", GameActivity.getLocalString("no_such_string"));
        appliedFor(Locale.JAPAN);
        assertEquals("JP", GameActivity.getLocalLanguage());
    }

    @Test
    public void deviceLocaleMapsOntoTheSupportedOnes() {
        // zh with CN gives simplified Chinese, zh without a country gives traditional, any pt
        // gives pt_BR, es keeps only the language, and an unsupported locale such as sv_SE falls
        // back to English.
        assertEquals(Locale.SIMPLIFIED_CHINESE, appliedFor(new Locale("zh", "CN")));
        assertEquals(Locale.TRADITIONAL_CHINESE, appliedFor(new Locale("zh")));
        assertEquals(new Locale("pt", "BR"), appliedFor(new Locale("pt", "PT")));
        assertEquals(new Locale("es", ""), appliedFor(new Locale("es", "MX")));
        assertEquals(Locale.ENGLISH, appliedFor(new Locale("sv", "SE")));
        // After the English fallback the language code is empty; Japanese gives "JP".
        assertEquals("", GameActivity.getLocalLanguage());
    }

    @Test
    public void localLanguageOffGivesEnglish() {
        GameActivity.setLocalLanguage(0);
        // With local language off, even a supported device locale such as French is replaced by
        // English.
        assertEquals(Locale.ENGLISH, appliedFor(Locale.FRANCE));
        assertEquals("", GameActivity.getLocalLanguage());
    }
}
