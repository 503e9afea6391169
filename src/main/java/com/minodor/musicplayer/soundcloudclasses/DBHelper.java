/*
 * Keeps playlist names in one SQLite table of Playlists.db, which gives each row an id in
 * insertion order. Callers add a name with insertPlaylist, test for one with playlistExists and
 * read them all, oldest first, with getAllPlaylists. Each call opens the database through the
 * helper.
 */
package com.minodor.musicplayer.soundcloudclasses;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Stores the names of the playlists.
 */
public class DBHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "Playlists.db";
    public static final String PLAYLISTS_TABLE_NAME = "playlists";
    public static final String PLAYLISTS_COLUMN_NAME = "name";

    public DBHelper(Context context) {
        super(context, DATABASE_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs only when Playlists.db is first made. The name column has no unique constraint, so
        // the table itself accepts the same name twice.
        db.execSQL("create table " + PLAYLISTS_TABLE_NAME
                + " (id integer primary key autoincrement, " + PLAYLISTS_COLUMN_NAME + " text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean insertPlaylist(String name) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(PLAYLISTS_COLUMN_NAME, name);
        // SQLiteDatabase.insert returns -1 when the row cannot be written, which becomes false
        // here.
        return getWritableDatabase().insert(PLAYLISTS_TABLE_NAME, null, contentValues) != -1;
    }

    /** True when a playlist of that name is stored. */
    public boolean playlistExists(String name) {
        // The name is bound as an argument rather than pasted into the SQL, so quotes in it need
        // no escaping.
        Cursor cursor = getReadableDatabase().rawQuery("select 1 from " + PLAYLISTS_TABLE_NAME
                + " where " + PLAYLISTS_COLUMN_NAME + " = ?", new String[]{name});
        boolean exists = cursor.moveToFirst();
        cursor.close();
        return exists;
    }

    /** The playlist names in the order they were made. */
    public ArrayList<String> getAllPlaylists() {
        ArrayList<String> names = new ArrayList<>();
        Cursor cursor = getReadableDatabase().rawQuery("select " + PLAYLISTS_COLUMN_NAME + " from "
                + PLAYLISTS_TABLE_NAME + " order by id", null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(0));
        }
        cursor.close();
        return names;
    }
}
