/*
 * Callback contract that reports a list dialog choice by its index.
 */
package com.minodor.musicplayer.activities;

public interface listDialogListener {

    public void onClick(int index);
}
