/*
 * Gson fills the three fields from the JSON keys named in @SerializedName; a key missing from a
 * track leaves its field null.
 */
package com.minodor.musicplayer.soundcloudclasses;

import com.google.gson.annotations.SerializedName;

/**
 * One track as the song API's JSON gives it.
 */
public class Song {

    @SerializedName("title")
    private String mTitle;

    @SerializedName("stream_url")
    private String mStreamURL;

    @SerializedName("artwork_url")
    private String mThumbNailURL;

    public String getTitle() {
        return mTitle;
    }

    public String getStreamURL() {
        return mStreamURL;
    }

    public String getThumbNailURL() {
        return mThumbNailURL;
    }
}
