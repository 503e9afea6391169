/*
 * Keeps each playlist's songs in PlaylistSongs.db, in a table of its own named after the playlist.
 * createtable must run for a playlist before insertSong or getAllSongs can use its table. Every
 * statement passes the name through table(), which quotes it as an identifier.
 */
package com.minodor.musicplayer.soundcloudclasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Stores the songs of each playlist, one table a playlist, named by the playlist.
 */
public class DBHelper2 extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "PlaylistSongs.db";
    public static final String SONGS_COLUMN_TITLE = "title";
    public static final String SONGS_COLUMN_URL = "url";
    public static final String SONGS_COLUMN_THUMBNAIL = "thumbnail";

    public DBHelper2(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    /**
     * Nothing is made here, because createtable makes the tables one per playlist.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** The playlist name as an SQL identifier. */
    private static String table(String playlist) {
        // Wraps the name in double quotes and doubles each double quote inside, so Dad's "road"
        // trip becomes "Dad's ""road"" trip". A single quote needs no escape inside a quoted
        // identifier.
        return "\"" + playlist.replace("\"", "\"\"") + "\"";
    }

    /**
     * Because of if not exists, calling this again for a playlist that already has a table leaves
     * that table and its songs untouched.
     */
    public void createtable(String playlist) {
        getWritableDatabase().execSQL("create table if not exists " + table(playlist)
                + " (id integer primary key autoincrement, " + SONGS_COLUMN_TITLE + " text, "
                + SONGS_COLUMN_URL + " text, " + SONGS_COLUMN_THUMBNAIL + " text)");
    }

    public boolean insertSong(String playlist, String title, String url, String thumbnail) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(SONGS_COLUMN_TITLE, title);
        contentValues.put(SONGS_COLUMN_URL, url);
        contentValues.put(SONGS_COLUMN_THUMBNAIL, thumbnail);
        return getWritableDatabase().insert(table(playlist), null, contentValues) != -1;
    }

    /** The songs of a playlist in the order they were added: title, url and thumbnail. */
    public Cursor getAllSongs(String playlist) {
        // The caller owns the returned cursor and must close it.
        return getReadableDatabase().rawQuery("select " + SONGS_COLUMN_TITLE + ", " + SONGS_COLUMN_URL
                + ", " + SONGS_COLUMN_THUMBNAIL + " from " + table(playlist) + " order by id", null);
    }
}
