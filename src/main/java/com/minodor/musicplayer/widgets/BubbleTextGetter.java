package com.minodor.musicplayer.widgets;

/**
 * An interface called by a scroller to retrieve the text to display
 * based on position
 */
public interface BubbleTextGetter {

    /**
     * Called with a list position; returns the label shown in the scroller bubble.
     */
    public String getTextToShowInBubble(final int pos);
}
