/*
 * Shows a genre's SoundCloud tracks, streams the chosen one through a shared MediaPlayer and saves
 * tracks into database-backed playlists. onCreate builds the player and its listeners, wires the
 * list's Play / Add to Playlist dialog, then getSongs fetches tracks for the genre from the
 * "Generic" intent extra. Playback goes through playSong or the static hittoplay: each resets the
 * player, sets the stream URL and calls prepareAsync, and onPrepared then starts playback through
 * togglePlayerState. Static fields hold the player, views, context and selected song, so the
 * static methods only work after onCreate and before onDestroy nulls the player. Expanding search
 * snapshots the list, a submitted query replaces it, and collapsing restores the snapshot.
 */
package com.minodor.musicplayer.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.StyleRes;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.minodor.musicplayer.R;
import com.minodor.musicplayer.soundcloudclasses.DBHelper;
import com.minodor.musicplayer.soundcloudclasses.DBHelper2;
import com.minodor.musicplayer.soundcloudclasses.Song;
import com.minodor.musicplayer.soundcloudclasses.SongsAdapter;
import com.minodor.musicplayer.soundcloudclasses.SoundCloud;
import com.minodor.musicplayer.soundcloudclasses.SoundCloudService;
import com.minodor.musicplayer.utils.PreferencesUtility;
import com.minodor.musicplayer.widgets.NotificationOnlineService;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Besides being a screen, it receives SearchView query events through onQueryTextSubmit and
 * onQueryTextChange.
 */
public class GenericWiseActivity extends BaseThemedActivity implements ATEActivityThemeCustomizer, AdapterView.OnItemClickListener,SearchView.OnQueryTextListener {

    /**
     * Backing list handed to the adapter; updateTracksOnView refills this same instance, so the
     * adapter keeps seeing it.
     */
    public static List<Song> mSongs;
    /**
     * Play/pause button whose icon tracks the player: togglePlayerState and the completion
     * listener set it.
     */
    private static ImageView mPlayingState;
    /**
     * The most recently created activity, kept so the static hittoplay can give Picasso a context.
     */
    private static Context mContext;
    /**
     * Copy of mSongs taken when search expands, put back when it collapses.
     */
    private List<Song> mPreviousSongs;
    private SongsAdapter mAdapter;
    /**
     * Artwork and title of the current track, updated by playSong and hittoplay.
     */
    public static ImageView mSelImage;
    public static TextView mSelTitle;
    private SearchView mSearchView;
    /**
     * Static so the notification and the playlist screen can reach it. The screen is singleTask,
     * so the notification brings back the running screen rather than starting a second one
     * that would replace the player.
     */
    public static MediaPlayer mMediaPlayer;
    static ProgressDialog progressDialog2;
    /**
     * Genre name from the "Generic" extra; used both as the toolbar title and as the query for
     * recentSongs.
     */
    String mGenre;
    ProgressDialog bufferingDialog;
    DBHelper playlistsDb;
    DBHelper2 playlistSongsDb;
    /**
     * Stream URL of the track being added to a playlist; set in the Add to Playlist branch and
     * read by both insert paths.
     */
    String songurl = null;
    String songtitle = null;
    String songthumbnail = null;
    Cursor cursor = null;
    boolean tableexists = false;
    ArrayList<String> playlist = new ArrayList<>();
    /**
     * Items of the Add to Playlist dialog: index 0 is the create entry, and index i holds
     * playlist.get(i - 1).
     */
    CharSequence[] chars = null;
    /**
     * Index in mSongs of the track last started by playSong.
     */
    public static int mPosition;
    /**
     * Track that playback or playlist actions apply to; replaced on each Play or Add to Playlist
     * choice.
     */
    public static Song selected=new Song();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme must be set before super.onCreate and setContentView so the views inflate with
        // it; values other than "dark" or "black" keep the manifest theme.
        if (PreferencesUtility.getInstance(this).getTheme().equals("dark"))
            setTheme(R.style.AppThemeNormalDark);
        else if (PreferencesUtility.getInstance(this).getTheme().equals("black"))
            setTheme(R.style.AppThemeNormalBlack);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_generic_wise);
        mContext=this;

        /* Reference for Database Class*/

        playlistsDb = new DBHelper(this);
        playlistSongsDb = new DBHelper2(this);
        mGenre = getIntent().getStringExtra("Generic");

        // Each onCreate overwrites the static reference with a fresh player.
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Placeholder listener; playSong installs the one that hides the buffering dialog.
        mMediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }
        });

        mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Right after preparation isPlaying() is false, so this dismiss does not run; the
                // buffering listener set in playSong dismisses the dialog instead.
                if(mMediaPlayer.isPlaying())
                    bufferingDialog.dismiss();
                // Freshly prepared, the player is not playing, so the toggle takes its start
                // branch and shows the pause icon.
                togglePlayerState();
            }
        });
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Playback has ended, so the button goes back to the play icon.
                mPlayingState.setImageResource(R.drawable.ic_play_arrow_black_36dp);
                requestfornewsong();
            }
        });
        final Toolbar playerToolbar = (Toolbar) findViewById(R.id.player_toolbar);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle("Online");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mSelImage=(ImageView)findViewById(R.id.selected_image);
        mSelTitle=(TextView)findViewById(R.id.selected_title);
        mPlayingState=(ImageView)findViewById(R.id.playing_state);
        mPlayingState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePlayerState();
            }
        });
        getSupportActionBar().setTitle(mGenre);
        RecyclerView rv = (RecyclerView) findViewById(R.id.songs_list);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets this same list, so later in-place changes show up after
        // notifyDataSetChanged.
        mSongs = new ArrayList();
        mAdapter = new SongsAdapter(this, mSongs);
        // Each row tap opens a two-item dialog; "which" follows the add order, so 0 is Play and 1
        // is Add to Playlist.
        mAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long l) {

                AlertDialog.Builder builderSingle = new AlertDialog.Builder(GenericWiseActivity.this);
                final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(GenericWiseActivity.this, android.R.layout.select_dialog_item);
                arrayAdapter.add("Play");
                arrayAdapter.add("Add to Playlist");

                builderSingle.setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        if (which == 0) {
                            playSong(position);


                        } else if (which == 1) {
                            // Stored in fields because the playlist dialogs read the track and URL
                            // later from their own callbacks.
                            selected=mSongs.get(position);
                            songurl=selected.getStreamURL();
                            openPlaylistDialog();

                        }
                    }
                });
                builderSingle.show();
            }
        });
        rv.setAdapter(mAdapter);
        getSongs();
    }
    private void getSongs() {
        // The loading dialog cannot be cancelled, so both callbacks dismiss it.
        final ProgressDialog loading = ProgressDialog.show(this, "Loading Songs", "Please wait...", false, false);
        SoundCloudService service = SoundCloud.getService();
        // Retrofit 1 calls these callbacks on the main thread, so they can touch views directly.
        service.recentSongs(mGenre, new Callback<List<Song>>() {
            @Override
            public void success(List<Song> songs, Response response) {
                loading.dismiss();
                updateTracksOnView(songs);
            }

            @Override
            public void failure(RetrofitError error) {
                loading.dismiss();
                Toast.makeText(GenericWiseActivity.this, "Could not load songs", Toast.LENGTH_SHORT).show();
            }
        });
    }
    public void requestfornewsong() {

    }
    private void openPlaylistDialog() {
        playlist = playlistsDb.getAllPlaylists();

        // Both branches reserve one slot more than the playlist count. With two playlists chars
        // has length 3 ("Create new playlist", p0, p1); with none it holds only the create entry.
        if (playlist.size() <= 0) {
            chars = new CharSequence[playlist.size() + 1];

        } else {
            chars = new CharSequence[playlist.size() + 1];
        }

        chars[0] = "Create new playlist";
        for (int i = 0; i <= playlist.size() - 1; i++) {
            chars[i + 1] = playlist.get(i);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add to Playlist").setItems(chars, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Index 0 opens the name dialog, which registers a new playlist and inserts the
                // track into it.
                if (i == 0) {

                    openDialog();

                } else {
                    songtitle = selected.getTitle();
                    songthumbnail = selected.getThumbNailURL();
                    // The chosen item's text is the playlist name, and insertSong uses it to place
                    // the selected track.
                    playlistSongsDb.insertSong(chars[i].toString(), songtitle, songurl, songthumbnail);

                    Toast.makeText(GenericWiseActivity.this, "Song is add to playlist " +chars[i], Toast.LENGTH_SHORT).show();
                }

            }
        });
        builder.show();
    }
    public void openDialog() {

        /**Linear Layout Creation for setting parameters to edittext*/

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setLayoutParams(new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.MATCH_PARENT));
        // Horizontal padding keeps the EditText from touching the dialog's edges.
        linearLayout.setPadding(30, 0, 30, 0);

        /**Creating an EditText for getting values from user*/

        final EditText saveas = new EditText(this);

        if (saveas.getLinksClickable())
            saveas.setLinkTextColor(Color.BLUE);
        saveas.setLayoutParams(new LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                LinearLayoutCompat.LayoutParams.MATCH_PARENT));
        saveas.setImeOptions(EditorInfo.IME_ACTION_DONE);
        saveas.setInputType(InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        saveas.setSelectAllOnFocus(true);
        saveas.setTextColor(Color.parseColor("#FF0000"));
        // Default name, fully selected on focus, so typing replaces it.
        saveas.setText("playlist1");

        /**AlertDialog to get the playlist name and verify that it is not the same as an existing one*/

        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setTitle("Create Playlist");
        dialog.setMessage("Name a Playlist");
        linearLayout.addView(saveas);
        dialog.setView(linearLayout);
        dialog.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int buttons) {
                // The name is used exactly as typed; an empty string still goes to playlistExists
                // like any other name.
                String name = saveas.getEditableText().toString();

                songtitle = selected.getTitle();
                songthumbnail = selected.getThumbNailURL();

                // The playlist name is registered and its table created only if playlistExists
                // reports no such name; duplicates just get a toast.
                tableexists = playlistsDb.playlistExists(name);

                if (!tableexists) {

                    // Order matters: the name is registered, its song table created, then the
                    // selected track is inserted into that table.
                    playlistsDb.insertPlaylist(name);
                    playlistSongsDb.createtable(name);
                    Toast.makeText(GenericWiseActivity.this, "playlist is created with name " + name, Toast.LENGTH_SHORT).show();
                    playlistSongsDb.insertSong(name, songtitle, songurl, songthumbnail);
                } else {
                    Toast.makeText(GenericWiseActivity.this, "playlist name already exists", Toast.LENGTH_SHORT).show();
                }


            }
        });

        // Cancel does nothing beyond the dialog's own dismissal, so no playlist is created.
        dialog.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int buttons) {

            }
        });
        dialog.show();

    }
    /**
     * The list is cleared and refilled in place rather than replaced, so the adapter's reference
     * stays valid.
     */
    private void updateTracksOnView(List<Song> songs) {
            mSongs.clear();
            mSongs.addAll(songs);
            mAdapter.notifyDataSetChanged();
	}

    public void playSong(int position) {
        mPosition = position;

        selected =mSongs.get(position);

        mSelTitle.setText(selected.getTitle());
        // Every play sends the start-foreground action to NotificationOnlineService.
        Intent serviceIntent = new Intent(this,NotificationOnlineService.class);
        serviceIntent.setAction("com.asquaremobileapps.audioplayer.musicplayer.action.startforeground");
        startService(serviceIntent);
        // Shown before preparing; the buffering listener below hides it.
        bufferingDialog = ProgressDialog.show(this, "Buffering",
                "Please wait while buffering ");
        Picasso.with(this).load(selected.getThumbNailURL()).into(mSelImage);
        // A stopped track would otherwise keep playing until reset; stop runs only if it is
        // playing.
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        // setDataSource is only valid in the idle state
        mMediaPlayer.reset();
        try {
            // The stream URL gets a client_id query parameter appended before it is handed to the
            // player.
            mMediaPlayer.setDataSource(selected.getStreamURL() +
                    "?client_id=YOUR_SOUNDCLOUD_CLIENT_ID");
            // Replaces onCreate's placeholder listener; the first buffering update dismisses the
            // dialog, and later updates call dismiss on the same dialog again.
            mMediaPlayer
                    .setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
                        @Override
                        public void onBufferingUpdate(MediaPlayer mp, int percent) {
                            bufferingDialog.dismiss();
                        }
                    });
            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Same stop, reset and prepare steps as playSong, driven by plain strings. Unlike playSong, it
     * shows no buffering dialog, starts no service and leaves selected and mPosition unchanged.
     * onPrepared then starts playback.
     */
    public static  void hittoplay(String songtitle,String songurl,String songthumbnail) {
        mSelTitle.setText(songtitle);
        Picasso.with(mContext).load(songthumbnail).into(mSelImage);


        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.stop();
        }
        mMediaPlayer.reset();
        try {
            mMediaPlayer.setDataSource(songurl +
                    "?client_id=YOUR_SOUNDCLOUD_CLIENT_ID");

            mMediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Flips between playing and paused based on isPlaying, swapping the button icon to match.
     */
    public static void togglePlayerState() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mPlayingState.setImageResource(R.drawable.ic_play_arrow_black_36dp);
        } else {
            mMediaPlayer.start();
            mPlayingState.setImageResource(R.drawable.ic_pause_black_36dp);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mMediaPlayer.isPlaying()) {
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player is released and nulled here, so later calls to the static methods would find
        // no player.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {

                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    @Override
    public boolean onQueryTextSubmit(String q) {
        // Clearing focus closes the keyboard after submission.
        mSearchView.clearFocus();
        SoundCloud.getService().searchSongs(q, new Callback<List<Song>>() {
            @Override
            public void success(List<Song> songs, Response response) {
                // Results replace the list shown; a failed search leaves the current list as it
                // is.
                updateTracksOnView(songs);
            }
            @Override
            public void failure(RetrofitError error) {

            }
        });
        return true;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // Returning false leaves per-keystroke handling to the SearchView; only submissions
        // trigger a search.
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_generic, menu);
        mSearchView = (SearchView) menu.findItem(R.id.search_view).getActionView();
        mSearchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(menu.findItem(R.id.search_view), new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionExpand(MenuItem menuItem) {
                // A copy, because updateTracksOnView clears mSongs in place and would otherwise
                // empty the snapshot too.
                mPreviousSongs = new ArrayList<>(mSongs);
                return true;
            }

            @Override
            public boolean onMenuItemActionCollapse(MenuItem menuItem) {
                // Restores the list that was showing before the search opened.
                updateTracksOnView(mPreviousSongs);
                return true;
            }
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean handled = true;
        int id = item.getItemId();

        switch (id) {
            // Treated as handled with no action, since the action view expands on its own.
            case R.id.search_view:
                break;
            case android.R.id.home:
                onBackPressed();
                break;
            // Opens OnlinePlaylist.
            case R.id.action_settings: /**Code For Showing List Of Playlist */
                Intent intent = new Intent(this, OnlinePlaylist.class);
                startActivity(intent);
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override @StyleRes
    public int getActivityTheme() {
        // Uses the "dark_theme" boolean (default false, giving the light theme), a separate
        // setting from the PreferencesUtility theme read in onCreate.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false) ? R.style.AppThemeDark : R.style.AppThemeLight;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

    }
}
