/*
 * Plays a rock song from the song screen, then drives the player only through the notification
 * that NotificationOnlineService posts. One service controller, kept in mService, takes every
 * command. Each button press applies the expanded notification's views, clicks the button, takes
 * the intent that click started and hands it to the same service. Titles are read from
 * notification 112's collapsed view, and the stub stream's 1000 ms length lets two seconds of
 * looper time end a song.
 */
package com.minodor.musicplayer.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.minodor.musicplayer.MusicService;
import com.minodor.musicplayer.R;
import com.minodor.musicplayer.Start;
import com.minodor.musicplayer.activities.GenericWiseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class NotificationOnlineServiceTest {

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final NotificationManager mManager = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * Built from the first started intent and reused for each later command, so state between
     * commands lives in one service object.
     */
    private ServiceController<NotificationOnlineService> mService;

    @Test
    public void theNotificationButtonsDriveThePlayer() throws Exception {
        Activity activity = Start.launch("rock");
        ((RecyclerView) activity.findViewById(R.id.songs_list)).getChildAt(0).performClick();
        ListView choices = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Entry 0 of the row's dialog plays the song, which starts the service whose intent is
        // used below.
        choices.performItemClick(null, 0, 0);
        mService = Robolectric.buildService(NotificationOnlineService.class, shadowOf(mApp).getNextStartedService()).create();
        run();
        assertEquals(1, shadowOf(mManager).size());
        assertEquals("Highway Lights", shownTitle());
        assertTrue(GenericWiseActivity.mMediaPlayer.isPlaying());

        press(R.id.status_bar_play);
        assertFalse(GenericWiseActivity.mMediaPlayer.isPlaying());
        press(R.id.status_bar_play);
        assertTrue(GenericWiseActivity.mMediaPlayer.isPlaying());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse("the song has ended", GenericWiseActivity.mMediaPlayer.isPlaying());

        // The list holds Highway Lights, Stone River and Broken Amp in that order. Next and prev
        // step through it and start play again even after the song has ended.
        press(R.id.status_bar_next);
        assertEquals("Stone River", shownTitle());
        press(R.id.status_bar_next);
        assertEquals("Broken Amp", shownTitle());
        assertEquals("Broken Amp", ((TextView) activity.findViewById(R.id.selected_title)).getText());
        assertTrue(GenericWiseActivity.mMediaPlayer.isPlaying());
        press(R.id.status_bar_prev);
        assertEquals("Stone River", shownTitle());
        assertTrue(GenericWiseActivity.mMediaPlayer.isPlaying());

        // Collapse cancels the notification, stops the service itself and stops MusicService.
        press(R.id.status_bar_collapse);
        assertEquals(0, shadowOf(mManager).size());
        assertTrue(shadowOf(mService.get()).isStoppedBySelf());
        assertEquals(MusicService.class.getName(), shadowOf(mApp).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void aRestartWithoutACommandStopsTheService() {
        // Android restarts a sticky service that it killed with a null intent.
        NotificationOnlineService service = Robolectric.setupService(NotificationOnlineService.class);
        // A null intent must lead to stopSelf rather than a failure.
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Taps a button of the expanded notification and hands what it sends to the service. */
    private void press(int button) throws Exception {
        mManager.getActiveNotifications()[0].getNotification().bigContentView.apply(mApp, null).findViewById(button).performClick();
        // withIntent swaps in the intent that the button click started before the next command
        // runs.
        mService.withIntent(shadowOf(mApp).getNextStartedService());
        run();
    }

    private void run() {
        mService.startCommand(0, 1);
        // 100 ms lets the stub stream's 1 ms buffering event and any posted work run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private String shownTitle() {
        TextView track = (TextView) shadowOf(mManager).getNotification(112).contentView.apply(mApp, null).findViewById(R.id.status_bar_track_name);
        return track.getText().toString();
    }
}
