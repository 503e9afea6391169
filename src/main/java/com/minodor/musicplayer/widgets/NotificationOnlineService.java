/*
 * Runs the ongoing playback notification for streamed songs and turns taps on its buttons back
 * into player actions. Each action arrives as an intent in onStartCommand, and the notification
 * buttons are PendingIntents that start this same service again with the play, next, prev or
 * stopforeground action. The service has no player of its own: it reads and changes static state
 * on GenericWiseActivity, namely the song list, position, selection, title view and MediaPlayer.
 * showNotification rebuilds both layouts from the current selection and posts them under id 112,
 * so the selection must be updated before it runs.
 */
package com.minodor.musicplayer.widgets;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.minodor.musicplayer.MusicService;
import com.minodor.musicplayer.R;
import com.minodor.musicplayer.activities.GenericWiseActivity;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class NotificationOnlineService extends Service {
    private final String LOG_TAG = "NotificationService";

    public static final String NO_ACTION_TOGGLE_PLAY = "toggleplayback";
    public static final String NO_ACTION_NEXT = "nextmedia";
    public static final String NO_ACTION_PREVIOUS = "previousmedia";
    public static final String NO_ACTION_STOP = "stopmedia";

    private NotificationCompat.Builder mBuilder;
    private NotificationManager mNotificationManager;


    /**
     * Expanded and collapsed layouts; showNotification replaces both on every call.
     */
    RemoteViews bigViews;
    RemoteViews views;

    /**
     * Last built notification, which startForeground posts on the startforeground action.
     */
    Notification status;
    /**
     * Thumbnail address of the current selection, set in showNotification and read by
     * RetrieveFeedTask.
     */
    String url;

    Bitmap bitmap;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused, so the service is driven only by start intents.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every command stops MusicService first, whatever its action.
        Intent newIntent = new Intent(this, MusicService.class);
        this.stopService(newIntent);
        // A sticky restart after the system killed the service brings no intent: nothing to show.
        if (intent == null) {
            stopSelf();
            return START_STICKY;
        }
        if (intent.getAction().equals("com.asquaremobileapps.audioplayer.musicplayer.action.startforeground")) {
            // Must come before startForeground, which posts the status field that this call
            // builds; before the first call status is null.
            this.showNotification();
            // In the foreground, so that stopForeground(true) removes the notification.
            startForeground(112, status);
            Toast.makeText(this, "Service Started", Toast.LENGTH_SHORT).show();

        } else if (intent.getAction().equals("com.asquaremobileapps.audioplayer.musicplayer.action.play")) {
            // The notification is rebuilt after the toggle so it reflects the current selection.
            GenericWiseActivity.togglePlayerState();
            showNotification();
            Toast.makeText(this, "Clicked Play", Toast.LENGTH_SHORT).show();
            Log.i(LOG_TAG, "Clicked Play");
        } else if (intent.getAction().equals("com.asquaremobileapps.audioplayer.musicplayer.action.next")
                || intent.getAction().equals("com.asquaremobileapps.audioplayer.musicplayer.action.prev")) {
            // The action suffix picks the direction: "...action.next" gives true and moves
            // mPosition from 4 to 5, while "...action.prev" gives false and moves it from 4 to 3.
            boolean next = intent.getAction().endsWith(".next");
            GenericWiseActivity.mPosition += next ? 1 : -1;
            // The selection and title change before showNotification so that the notification
            // shows the new song.
            GenericWiseActivity.selected = GenericWiseActivity.mSongs.get(GenericWiseActivity.mPosition);
            GenericWiseActivity.mSelTitle.setText(GenericWiseActivity.selected.getTitle());
            // setDataSource is only legal in the Idle state, and reset() returns the player to it
            // from any state.
            if (GenericWiseActivity.mMediaPlayer.isPlaying()) {
                GenericWiseActivity.mMediaPlayer.stop();
            }
            GenericWiseActivity.mMediaPlayer.reset();
            try {
                Toast.makeText(getApplicationContext(), "Fetching Song...", Toast.LENGTH_LONG).show();
                GenericWiseActivity.mMediaPlayer.setDataSource(GenericWiseActivity.selected.getStreamURL() + "?client_id=YOUR_CLIENT_ID");
                // The prepared listener starts playback.
                GenericWiseActivity.mMediaPlayer.prepareAsync();
            } catch (IOException ioe) {
                // On failure the player stays reset with no source, but the notification is still
                // rebuilt below.
                ioe.printStackTrace();
            }
            showNotification();
            Toast.makeText(this, next ? "Clicked Next" : "Clicked Previous", Toast.LENGTH_SHORT).show();
            Log.i(LOG_TAG, next ? "Clicked Next" : "Clicked Previous");
        } else if (intent.getAction().equals("com.asquaremobileapps.audioplayer.musicplayer.action.stopforeground")) {
            Log.i(LOG_TAG, "Received Stop Foreground Intent");
            Toast.makeText(this, "Service Stoped", Toast.LENGTH_SHORT).show();
            // Removes the notification, and stopSelf then ends the service.
            stopForeground(true);
            stopSelf();
        }
        // All action paths end here and ask for a sticky restart.
        return START_STICKY;
    }

    private void showNotification() {
        Intent resultIntent = new Intent(this, GenericWiseActivity.class);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, 0);

        // Requires a current selection; its thumbnail and title fill both layouts.
        url = GenericWiseActivity.selected.getThumbNailURL();
        String title = GenericWiseActivity.selected.getTitle();

        // All four use request code 0, but they stay distinct PendingIntents because their intents
        // differ in action, which intent equality compares.
        PendingIntent toggleIntent = makePendingIntent(NotificationOnlineService.class, "com.asquaremobileapps.audioplayer.musicplayer.action.play");
        PendingIntent nextIntent = makePendingIntent(NotificationOnlineService.class, "com.asquaremobileapps.audioplayer.musicplayer.action.next");
        PendingIntent prevIntent = makePendingIntent(NotificationOnlineService.class, "com.asquaremobileapps.audioplayer.musicplayer.action.prev");
        PendingIntent stopIntent = makePendingIntent(NotificationOnlineService.class, "com.asquaremobileapps.audioplayer.musicplayer.action.stopforeground");

        // Only the expanded layout gets a collapse button, wired to the stopforeground action.
        bigViews = new RemoteViews(getPackageName(), R.layout.status_bar_expanded);
        bigViews.setTextViewText(R.id.status_bar_track_name, title);
        bigViews.setOnClickPendingIntent(R.id.status_bar_play,toggleIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_next,nextIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_prev,prevIntent);
        bigViews.setOnClickPendingIntent(R.id.status_bar_collapse,stopIntent);

        views = new RemoteViews(getPackageName(), R.layout.status_bar);
        views.setTextViewText(R.id.status_bar_track_name, title);
        // The collapsed layout keeps this placeholder because Picasso loads artwork only into the
        // expanded layout.
        views.setImageViewResource(R.id.status_bar_album_art, R.drawable.ic_empty_music2);
        views.setOnClickPendingIntent(R.id.status_bar_play,toggleIntent);
        views.setOnClickPendingIntent(R.id.status_bar_next,nextIntent);
        views.setOnClickPendingIntent(R.id.status_bar_prev,prevIntent);

        mBuilder = new NotificationCompat.Builder(NotificationOnlineService.this)
                .setSmallIcon(R.drawable.ic_notification)
                .setOngoing(true)
                .setContentIntent(resultPendingIntent);
        
        // The custom layouts are set on the built notification, so they replace whatever content
        // views the builder produced.
        status = mBuilder.build();

        status.bigContentView = bigViews;
        status.contentView = views;
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Same id as startForeground, so this replaces the foreground notification instead of
        // adding a second one.
        mNotificationManager.notify(112, status);
        // Picasso posts the notification again, under the same id, once the artwork is in.
        Picasso.with(getApplicationContext()).load(url).into(bigViews, R.id.status_bar_album_art, 112, status);
    }

    /**
     * Fetches the thumbnail at the url field into the bitmap field on a background thread; url
     * must be set by showNotification first.
     */
    class RetrieveFeedTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            bitmap = getBitmapFromURL(url);
            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Opens an HTTP connection and decodes the response body into a bitmap; it returns null on any
     * IOException, and decodeStream also gives null when the data is not an image.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url
                    .openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            return BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Request code and flags are both 0, so an existing PendingIntent for an equal intent is
     * returned rather than a new one.
     */
    private PendingIntent makePendingIntent(Class<NotificationOnlineService> partnerClass, String action){
        Intent intent = new Intent(this, partnerClass);
        intent.setAction(action);
        return PendingIntent.getService(this, 0, intent, 0);
    }
}
