/*
 * Shows the playlist names from DBHelper, then, after one tap, the songs read from that playlist's
 * DBHelper2 table, and hands a tapped song to GenericWiseActivity.hittoplay before finishing.
 * mSongs doubles as the screen's mode: it is null while playlists are listed and set once a
 * playlist is opened.
 */
package com.minodor.musicplayer.activities;

import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.minodor.musicplayer.soundcloudclasses.DBHelper;
import com.minodor.musicplayer.soundcloudclasses.DBHelper2;

import java.util.ArrayList;

/**
 * Lists the stored playlists; a tapped playlist lists its songs, and a tapped song plays in the
 * song screen's player, to which this screen then goes back.
 */
public class OnlinePlaylist extends BaseThemedActivity implements AdapterView.OnItemClickListener {

    ListView mList;
    ArrayList<String> mPlaylists;
    ArrayList<String[]> mSongs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mList = new ListView(this);
        setContentView(mList);
        mPlaylists = new DBHelper(this).getAllPlaylists();
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, mPlaylists));
        mList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // Once a playlist has been opened, mSongs stays set, so every later tap indexes the song
        // list. Row positions match it because titles and mSongs are filled from the same cursor
        // in the same order.
        if (mSongs == null) {
            showSongs(mPlaylists.get(position));
        } else {
            String[] song = mSongs.get(position);
            // Indexes 0, 1 and 2 are title, url and thumbnail, the column order that getAllSongs
            // selects.
            GenericWiseActivity.hittoplay(song[0], song[1], song[2]);
            finish();
        }
    }

    private void showSongs(String playlist) {
        mSongs = new ArrayList<>();
        ArrayList<String> titles = new ArrayList<>();
        Cursor cursor = new DBHelper2(this).getAllSongs(playlist);
        while (cursor.moveToNext()) {
            mSongs.add(new String[]{cursor.getString(0), cursor.getString(1), cursor.getString(2)});
            titles.add(cursor.getString(0));
        }
        cursor.close();
        mList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
    }
}
