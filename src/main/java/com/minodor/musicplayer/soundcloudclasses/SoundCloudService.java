package com.minodor.musicplayer.soundcloudclasses;

import java.util.List;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * The song API's calls; every request sends the client id.
 */
public interface SoundCloudService {

    String CLIENT_ID = "YOUR_SOUNDCLOUD_CLIENT_ID";

    /** The recent tracks of a genre; a null genre asks for all genres. */
    @GET("/tracks?client_id=" + CLIENT_ID)
    void recentSongs(@Query("genres") String genre, Callback<List<Song>> cb);

    /** The tracks that match the search text. */
    @GET("/tracks?client_id=" + CLIENT_ID)
    void searchSongs(@Query("q") String query, Callback<List<Song>> cb);
}
