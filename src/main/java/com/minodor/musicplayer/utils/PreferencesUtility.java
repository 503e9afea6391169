package com.minodor.musicplayer.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

/**
 * Simple class that deals with preferences and defaults.
 */
public final class PreferencesUtility {
    /**
     * Values stored under these keys are sort-order strings in the same form as MediaStore's
     * DEFAULT_SORT_ORDER constants, which the getters below fall back to.
     */
    public static final String SONG_SORT_ORDER = "song_sort_order";
    public static final String ALBUM_SORT_ORDER = "album_sort_order";
    public static final String ALBUM_SONG_SORT_ORDER = "album_song_sort_order";
    public static final String ARTIST_SORT_ORDER = "artist_sort_order";
    public static final String ARTIST_ALBUM_SORT_ORDER = "artist_album_sort_order";
    public static final String ARTIST_SONG_SORT_ORDER = "artist_song_sort_order";

    private static final String NOW_PLAYNG_THEME_VALUE = "now_playing_theme_value";
    @SuppressLint("StaticFieldLeak")
    private static PreferencesUtility sInstance;
    /**
     * The key strings are where existing saved values live. Changing one, even to correct its
     * spelling, leaves old values unreachable, and the getter then returns its default.
     */
    private static final String TOGGLE_ANIMATIONS = "toggle_animations";
    private static final String TOGGLE_HEADPHONE_PAUSE = "toggle_headphone_pause";
    private static final String THEME_PREFERNCE = "theme_preference";
    private static final String START_PAGE_PREFERENCE_LASTOPENED = "start_page_preference_latopened";
    private static final String START_PAGE_INDEX = "start_page_index";
    private static final String NOW_PLAYING_SELECTOR = "now_paying_selector";
    private static final String TOGGLE_ARTIST_GRID = "toggle_artist_grid";
    private static final String TOGGLE_ALBUM_GRID = "toggle_album_grid";
    private static final String TOGGLE_SYSTEM_ANIMATIONS = "toggle_system_animations";
    private static final String TOGGLE_XPOSED_TRACKSELECTOR = "toggle_xposed_trackselector";
    /**
     * This field is static, so every constructor call replaces it for all instances. getInstance
     * only ever builds one instance.
     */
    private static SharedPreferences mPreferences;

    /**
     * Constructor of <code>PreferencesUtility</code>
     *
     * @param context The {@link Context} to use
     */
    public PreferencesUtility(final Context context) {
        // This is the app's default preferences file, the same one PreferenceManager-based
        // settings screens read and write.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * @param context The {@link Context} to use
     * @return The shared instance of this class.
     */
    public static final PreferencesUtility getInstance(final Context context) {
        // The application context is used so the cached instance never holds on to an Activity.
        if (sInstance == null) {
            sInstance = new PreferencesUtility(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * @param listener A {@link SharedPreferences.OnSharedPreferenceChangeListener} to register
     *                 for changes to any preference.
     */
    public void setOnSharedPreferenceChangeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        // SharedPreferences does not keep a strong reference to the listener. The caller must hold
        // it, or it can be garbage-collected and stop receiving changes.
        mPreferences.registerOnSharedPreferenceChangeListener(listener);
    }

    /**
     * @return The view animations.
     */
    public boolean getAnimations() {
        // Defaults to true when the key has never been written.
        return mPreferences.getBoolean(TOGGLE_ANIMATIONS, true);
    }

    /**
     * @return System animations.
     */
    public boolean getSystemAnimations() {
        return mPreferences.getBoolean(TOGGLE_SYSTEM_ANIMATIONS, true);
    }


    /**
     * @return True if artists should be in grid format, false if in list.
     */
    public boolean isArtistsInGrid() {
        return mPreferences.getBoolean(TOGGLE_ARTIST_GRID, true);
    }

    /**
     * @param isGrid Whether or not we want the artists in grid format.
     */
    public void setArtistsInGrid(final boolean isGrid) {
        // The write runs on a background task, so the in-memory value changes only when the task
        // runs. A get called straight after this set may still return the old value. apply() then
        // saves to disk asynchronously.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                final SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean(TOGGLE_ARTIST_GRID, isGrid);
                editor.apply();
                return null;
            }
        }.execute();
    }

    /**
     * @return True if albums should be in grid format, false if in list.
     */
    public boolean isAlbumsInGrid() {
        return mPreferences.getBoolean(TOGGLE_ALBUM_GRID, true);
    }

    /**
     * @param isGrid Whether or not we want the albums in grid format.
     */
    public void setAlbumsInGrid(final boolean isGrid) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                final SharedPreferences.Editor editor = mPreferences.edit();
                editor.putBoolean(TOGGLE_ALBUM_GRID, isGrid);
                editor.apply();
                return null;
            }
        }.execute();
    }

    /**
     * @return Whether or not playback should be paused when headphones are
     * detached.
     */
    public boolean pauseEnabledOnDetach() {
        return mPreferences.getBoolean(TOGGLE_HEADPHONE_PAUSE, true);
    }

    /**
     * @return The current theme name.
     */
    public String getTheme() {
        // Returns "light" until a theme has been stored.
        return mPreferences.getString(THEME_PREFERNCE, "light");
    }

    /**
     * @return The user default start page
     */
    public int getStartPageIndex() {
        // Returns 0 until an index has been stored.
        return mPreferences.getInt(START_PAGE_INDEX, 0);
    }

    /**
     * @param startPageIndex Set the start page index.
     */
    public void setStartPageIndex(final int startPageIndex) {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                final SharedPreferences.Editor editor = mPreferences.edit();
                editor.putInt(START_PAGE_INDEX, startPageIndex);
                editor.apply();
                return null;
            }
        }.execute();
    }

    /**
     * @param startPagePreference Set the start page preference.
     */
    public void setLastOpenedAsStartPagePreference(final boolean startPagePreference) {
        // Unlike the AsyncTask setters, apply() here updates the in-memory value before returning,
        // so an immediate read sees it.
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(START_PAGE_PREFERENCE_LASTOPENED, startPagePreference);
        editor.apply();
    }

    /**
     * @return whether to show last opened when the app launches
     */
    public boolean lastOpenedIsStartPagePreference() {
        // Defaults to true, so the last opened page is the start page until the user changes it.
        return mPreferences.getBoolean(START_PAGE_PREFERENCE_LASTOPENED, true);
    }

    /**
     * @param key        to use
     * @param sortOrder  to use
     */
    private void setSortOrder(final String key, final String sortOrder) {
        // This is shared by all the sort-order setters. It has the same delayed visibility as the
        // other AsyncTask writes.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                final SharedPreferences.Editor editor = mPreferences.edit();
                editor.putString(key, sortOrder);
                editor.apply();
                return null;
            }
        }.execute();
    }

    public final String getArtistSortOrder() {
        return mPreferences.getString(ARTIST_SORT_ORDER, MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
    }

    public void setArtistSortOrder(final String sortOrder) {
        setSortOrder(ARTIST_SORT_ORDER, sortOrder);
    }

    public final String getArtistSongSortOrder() {
        return mPreferences.getString(ARTIST_SONG_SORT_ORDER, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    public void setArtistSongSortOrder(final String sortOrder) {
        setSortOrder(ARTIST_SONG_SORT_ORDER, sortOrder);
    }

    public final String getArtistAlbumSortOrder() {
        return mPreferences.getString(ARTIST_ALBUM_SORT_ORDER, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
    }

    public void setArtistAlbumSortOrder(final String sortOrder) {
        setSortOrder(ARTIST_ALBUM_SORT_ORDER, sortOrder);
    }

    public final String getAlbumSortOrder() {
        return mPreferences.getString(ALBUM_SORT_ORDER, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
    }

    public void setAlbumSortOrder(final String sortOrder) {
        setSortOrder(ALBUM_SORT_ORDER, sortOrder);
    }

    public final String getAlbumSongSortOrder() {
        // By default, songs are sorted by track number, with MediaStore's default order breaking
        // ties: "track, " followed by that default.
        return mPreferences.getString(ALBUM_SONG_SORT_ORDER, MediaStore.Audio.Media.TRACK + ", "
                + MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    public void setAlbumSongSortOrder(final String sortOrder) {
        setSortOrder(ALBUM_SONG_SORT_ORDER, sortOrder);
    }

    public final String getSongSortOrder() {
        return mPreferences.getString(SONG_SORT_ORDER, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    public void setSongSortOrder(final String sortOrder) {
        setSortOrder(SONG_SORT_ORDER, sortOrder);
    }

    /**
     * Defaults to false, meaning no change is reported until one has been recorded.
     */
    public final boolean didNowplayingThemeChanged() {
        return mPreferences.getBoolean(NOW_PLAYNG_THEME_VALUE, false);
    }

    public void setNowPlayingThemeChanged(final boolean changed) {
        final SharedPreferences.Editor editor = mPreferences.edit();
        editor.putBoolean(NOW_PLAYNG_THEME_VALUE, changed);
        editor.apply();
    }

    /**
     * @return Whether or not to enable the Xposed trackselector feature
     */
    public boolean getXPosedTrackselectorEnabled() {
        // Off unless the key has been explicitly set to true.
        return mPreferences.getBoolean(TOGGLE_XPOSED_TRACKSELECTOR, false);
    }
}
