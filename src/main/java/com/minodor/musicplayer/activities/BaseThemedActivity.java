package com.minodor.musicplayer.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens: an AppCompatActivity, so that a screen can set its own Toolbar as
 * the action bar.
 */
public class BaseThemedActivity extends AppCompatActivity {
}
