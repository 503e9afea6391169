package com.minodor.musicplayer.soundcloudclasses;

import retrofit.RestAdapter;

/**
 * Holds the one SoundCloudService. Its endpoint is SoundCloud's API unless the system property
 * "soundcloud.api" names another one.
 */
public class SoundCloud {

    private static final String API_URL = "https://api.soundcloud.com";

    private static SoundCloudService sService;

    public static SoundCloudService getService() {
        // Built on the first call only. A later change of the property takes effect only after
        // sService is set back to null, as the tests do.
        if (sService == null) {
            RestAdapter restAdapter = new RestAdapter.Builder()
                    .setEndpoint(System.getProperty("soundcloud.api", API_URL))
                    .build();
            sService = restAdapter.create(SoundCloudService.class);
        }
        return sService;
    }
}
