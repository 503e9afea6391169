/*
 * Drives the song screen as a user would, starting it through Start.launch against the stub song
 * API and checking what the stub tracks give: three rock songs, seven across all genres and one
 * search hit. A tapped row opens a list dialog whose entry 0 plays the song and whose entry 1 adds
 * it to a playlist. The helpers tap rows, dialog entries and OK. Playback timing comes from
 * Start's media info: a 1000 ms stream that reports full buffering 1 ms in.
 */
package com.minodor.musicplayer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.minodor.musicplayer.R;
import com.minodor.musicplayer.Start;
import com.minodor.musicplayer.soundcloudclasses.DBHelper;
import com.minodor.musicplayer.soundcloudclasses.DBHelper2;
import com.minodor.musicplayer.soundcloudclasses.SoundCloud;
import com.minodor.musicplayer.widgets.NotificationOnlineService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GenericWiseActivityTest {

    private final Context mContext = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheSongsOfTheGenre() throws Exception {
        Activity activity = Start.launch("rock");
        assertEquals("rock", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.songs_list);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Highway Lights", ((TextView) list.getChildAt(0).findViewById(R.id.song_title)).getText());
        // Artwork loads off the main thread, so the check sleeps between looper runs until the
        // first row's image has a drawable, for up to five seconds.
        Start.await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                Thread.sleep(50);
                return ((ImageView) list.getChildAt(0).findViewById(R.id.song_image)).getDrawable() != null;
            }
        });
        assertTrue(((ImageView) list.getChildAt(0).findViewById(R.id.song_image)).getDrawable() != null);
    }

    @Test
    public void launcherWithoutGenreListsAllGenres() throws Exception {
        Activity activity = Start.launch(null);
        // A null genre adds no Generic extra, so the whole stub list is requested.
        assertEquals(7, ((RecyclerView) activity.findViewById(R.id.songs_list)).getAdapter().getItemCount());
    }

    @Test
    public void aFailedSongRequestClosesTheLoadingDialogAndSaysSo() throws Exception {
        Start.host();
        String api = System.getProperty("soundcloud.api");
        // Nothing listens on port 1, so the request fails.
        System.setProperty("soundcloud.api", "http://localhost:1");
        // SoundCloud reads the endpoint only when it builds its cached service, so the cache is
        // cleared to make the next request use the dead address.
        ReflectionHelpers.setStaticField(SoundCloud.class, "sService", null);
        try {
            Robolectric.buildActivity(GenericWiseActivity.class, new Intent().putExtra("Generic", "rock")).setup();
            // The loading dialog is the latest one after setup. It is captured before waiting, so
            // the check follows that dialog.
            final Dialog loading = ShadowDialog.getLatestDialog();
            Start.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return !loading.isShowing();
                }
            });
            assertFalse(loading.isShowing());
            assertEquals("Could not load songs", ShadowToast.getTextOfLatestToast());
        } finally {
            // Restoring the endpoint and clearing the cache again keeps the dead address away from
            // later tests.
            System.setProperty("soundcloud.api", api);
            ReflectionHelpers.setStaticField(SoundCloud.class, "sService", null);
        }
    }

    @Test
    public void playShowsTheSongPostsTheNotificationAndPlays() throws Exception {
        Activity activity = Start.launch("rock");
        tapRow(activity, 1);
        choose(0);
        assertEquals("Stone River", ((TextView) activity.findViewById(R.id.selected_title)).getText());
        Dialog buffering = ShadowDialog.getLatestDialog();
        assertTrue(buffering.isShowing());

        // Android runs the service that playSong starts.
        Robolectric.buildService(NotificationOnlineService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService())
                .create().startCommand(0, 1);
        // The service posts its notification under id 112, and the title is read from its
        // collapsed view.
        NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(112);
        TextView track = (TextView) notification.contentView.apply(mContext, null).findViewById(R.id.status_bar_track_name);
        assertEquals("Stone River", track.getText());

        // By 100 ms the 1 ms buffering event has fired, and the asserts expect play to have
        // started and the buffering dialog to be gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(GenericWiseActivity.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause_black_36dp, icon(activity));
        assertFalse(buffering.isShowing());

        // Two more seconds pass the 1000 ms length of the stub stream, so the song has ended and
        // the button shows play again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(GenericWiseActivity.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black_36dp, icon(activity));
    }

    @Test
    public void playPauseButtonTogglesPlayback() throws Exception {
        Activity activity = Start.launch("rock");
        tapRow(activity, 0);
        choose(0);
        // Lets playback start before the first click, so that click pauses it.
        shadowOf(Looper.getMainLooper()).idle();
        ImageView button = (ImageView) activity.findViewById(R.id.playing_state);

        button.performClick();
        assertFalse(GenericWiseActivity.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_play_arrow_black_36dp, icon(activity));
        button.performClick();
        assertTrue(GenericWiseActivity.mMediaPlayer.isPlaying());
        assertEquals(R.drawable.ic_pause_black_36dp, icon(activity));
    }

    @Test
    public void addToPlaylistStoresTheSongInTheChosenPlaylist() throws Exception {
        // The name is a table name: quotes in it must not break the SQL.
        String playlist = "Dad's \"road\" trip";
        // The playlist is made in both databases, as a name and as a table, so the add dialog can
        // offer it. Entry 1 of that second dialog picks it, after entry 0 for a new playlist.
        new DBHelper(mContext).insertPlaylist(playlist);
        new DBHelper2(mContext).createtable(playlist);
        Activity activity = Start.launch("rock");
        tapRow(activity, 2);
        choose(1);
        choose(1);
        assertEquals("Broken Amp", firstStoredTitle(playlist));
    }

    @Test
    public void createNewPlaylistHoldsTheSongAndRefusesAnExistingName() throws Exception {
        Activity activity = Start.launch("jazz");
        tapRow(activity, 0);
        // Entry 0 of the add dialog makes a new playlist. OK is tapped without typing, so the
        // stored name is the one the dialog offers, expected to be playlist1.
        choose(1);
        choose(0);
        confirm();
        assertEquals("[playlist1]", new DBHelper(mContext).getAllPlaylists().toString());
        assertEquals("Blue Hour", firstStoredTitle("playlist1"));

        tapRow(activity, 1);
        choose(1);
        choose(0);
        confirm();
        // The same offered name a second time is refused with a toast, and no second row is
        // stored.
        assertEquals("playlist name already exists", ShadowToast.getTextOfLatestToast());
        assertEquals("[playlist1]", new DBHelper(mContext).getAllPlaylists().toString());
    }

    @Test
    public void searchReplacesTheListAndClosingItBringsItBack() throws Exception {
        Activity activity = Start.launch("rock");
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.songs_list);
        MenuItem search = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().findItem(R.id.search_view);
        // Submitting the query replaces the static song list asynchronously, so the test waits for
        // the single hit.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("night", true);
        Start.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() == 1;
            }
        });
        assertEquals("Night Drive", GenericWiseActivity.mSongs.get(0).getTitle());

        // Collapsing the search restores the three rock songs at once, with no wait.
        search.collapseActionView();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Highway Lights", GenericWiseActivity.mSongs.get(0).getTitle());
    }

    @Test
    public void aStoredPlaylistSongPlaysInTheSongScreen() throws Exception {
        Activity activity = Start.launch("rock");
        new DBHelper(mContext).insertPlaylist("mix");
        new DBHelper2(mContext).createtable("mix");
        // Uses the url of a stub rock song, so Start's player check finds audio at it.
        new DBHelper2(mContext).insertSong("mix", "Pulse", GenericWiseActivity.mSongs.get(1).getStreamURL(), null);

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_settings, 0);
        // The settings action starts the playlist screen, which is built here from that recorded
        // intent.
        OnlinePlaylist playlists = Robolectric.buildActivity(OnlinePlaylist.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        ListView list = playlists.mList;
        // The first tap opens the playlist at row 0. The second tap plays its one song and closes
        // the screen.
        list.performItemClick(null, 0, 0);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        assertTrue(playlists.isFinishing());

        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Pulse", ((TextView) activity.findViewById(R.id.selected_title)).getText());
        assertTrue(GenericWiseActivity.mMediaPlayer.isPlaying());
    }

    @Test
    public void upGoesBack() throws Exception {
        Activity activity = Start.launch("rock");
        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    /**
     * Position is the index among the list's child views, which matches the data position while
     * all rows are on screen.
     */
    private static void tapRow(Activity activity, int position) {
        ((RecyclerView) activity.findViewById(R.id.songs_list)).getChildAt(position).performClick();
    }

    /** Taps an entry of the list dialog on screen. */
    private static void choose(int which) {
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A real row view is built so the click carries one, and the position and id are both
        // which.
        list.performItemClick(list.getAdapter().getView(which, null, list), which, which);
    }

    /** Taps OK on the dialog on screen. */
    private static void confirm() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs what the OK click posted before the caller checks its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(Activity activity) {
        // Gives the resource id the shown drawable was created from, so it can be compared with
        // R.drawable ids.
        return shadowOf(((ImageView) activity.findViewById(R.id.playing_state)).getDrawable()).getCreatedFromResId();
    }

    private String firstStoredTitle(String playlist) {
        Cursor cursor = new DBHelper2(mContext).getAllSongs(playlist);
        // Assumes the playlist has at least one song. The first row is the earliest one added, and
        // column 0 is its title.
        cursor.moveToFirst();
        String title = cursor.getString(0);
        cursor.close();
        return title;
    }
}
