/*
 * Checks that the stored theme choice reaches an activity's theme, and that PreferencesUtility
 * returns defaults until a value is set and then keeps that value. Each test clears the cached
 * instance first, so getInstance builds one against this test's application.
 */
package com.minodor.musicplayer.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.preference.PreferenceManager;

import com.minodor.musicplayer.R;
import com.minodor.musicplayer.Start;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class PreferencesUtilityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Before
    public void forgetEarlierTestsStore() {
        // Robolectric gives each test a new application but keeps the app's own singletons.
        ReflectionHelpers.setStaticField(PreferencesUtility.class, "sInstance", null);
    }

    @Test
    public void darkThemePicksTheDarkScreenTheme() throws Exception {
        // commit writes at once, so the theme is stored before launch creates the screen.
        PreferenceManager.getDefaultSharedPreferences(mContext).edit().putString("theme_preference", "dark").commit();
        Activity activity = Start.launch("rock");
        assertEquals(R.style.AppThemeNormalDark, (int) shadowOf(activity).callGetThemeResId());
    }

    @Test
    public void readsDefaultsAndKeepsWhatIsSet() {
        // With nothing stored, the theme is light and the last-opened flag is true.
        PreferencesUtility preferences = PreferencesUtility.getInstance(mContext);
        assertEquals("light", preferences.getTheme());
        assertTrue(preferences.lastOpenedIsStartPagePreference());
        preferences.setLastOpenedAsStartPagePreference(false);
        // A second getInstance call must see the false that was just set.
        assertFalse(PreferencesUtility.getInstance(mContext).lastOpenedIsStartPagePreference());
    }
}
