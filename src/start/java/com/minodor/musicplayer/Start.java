package com.minodor.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

import songapi.SongApiServer;

/**
 * Starts the app in Robolectric as Android's launcher would, against the song API stand-in, and
 * prints what the song screen shows. Run it with
 * mvn test -Dtest=Start -Dgenre=rock
 * The tests start the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    private static SongApiServer sSongApi;

    /** Starts the song API stand-in once, points the app at it and lets the player play its streams. */
    public static void host() throws Exception {
        // Only the first call starts the server and sets the property; later tests in the same JVM
        // reuse both.
        if (sSongApi == null) {
            sSongApi = new SongApiServer(new File("stubs/songapi/tracks.json"));
            System.setProperty("soundcloud.api", sSongApi.getUrl());
        }
        // The device's player fetches the stream; a source that gives no audio does not play.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource dataSource) {
                try {
                    // The URL the player was given is read from DataSource's private dataSource
                    // field.
                    String url = ReflectionHelpers.getField(dataSource, "dataSource");
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    // Only a 200 reply with an audio content type counts as playable. A missing
                    // content type throws and ends up in the catch.
                    boolean audio = connection.getResponseCode() == 200 && connection.getContentType().startsWith("audio");
                    connection.disconnect();
                    if (!audio) {
                        // A null MediaInfo tells the shadow player that this source cannot be
                        // played.
                        return null;
                    }
                } catch (Exception e) {
                    return null;
                }
                // A 1000 ms track with no preparation delay, which is why the tests idle two
                // seconds to see it end.
                ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(1000, 0);
                // At 1 ms the listener is told the stream is 100% buffered, so code that waits on
                // buffering goes on.
                info.scheduleEventAtOffset(1, new ShadowMediaPlayer.MediaEvent() {
                    @Override
                    public void run(MediaPlayer mp, ShadowMediaPlayer smp) {
                        // Read from MediaPlayer's private field. If the app set no buffering
                        // listener this is null and the call throws.
                        MediaPlayer.OnBufferingUpdateListener listener = ReflectionHelpers.getField(mp, "mOnBufferingUpdateListener");
                        listener.onBufferingUpdate(mp, 100);
                    }
                });
                return info;
            }
        });
    }

    /** Opens the launcher activity with the "Generic" extra, when given, and waits for its songs. */
    public static Activity launch(String genre) throws Exception {
        host();
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        if (genre != null) {
            intent.putExtra("Generic", genre);
        }
        // The class comes from the manifest's launcher entry, so a change of launcher activity
        // needs no change here.
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start, postCreate, resume and visible, as a real launch would.
        final Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.songs_list);
        // The songs come from an HTTP call, so the list stays empty until its callback has run on
        // the main looper.
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getItemCount() > 0;
            }
        });
        return activity;
    }

    /** Runs the main looper until the condition holds, for five seconds at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 250 rounds of 20 ms make the five seconds. It returns without failing when time runs
        // out, so callers assert afterwards.
        for (int i = 0; i < 250 && !condition.call(); i++) {
            // Replies posted to the main looper run only when Robolectric idles it.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void run() throws Exception {
        Activity activity = launch(System.getProperty("genre"));
        System.out.println("Toolbar: " + ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.songs_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.song_title)).getText());
        }
    }
}
