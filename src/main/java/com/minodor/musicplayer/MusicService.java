package com.minodor.musicplayer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's local music service. NotificationOnlineService stops it before each of its commands,
 * so that only the online player plays.
 */
public class MusicService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null refuses binding, so this service can only be started and stopped.
        return null;
    }
}
