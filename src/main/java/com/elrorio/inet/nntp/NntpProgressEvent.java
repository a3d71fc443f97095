/*
 * Event that carries the running count of list items read so far, fired once for each item. The
 * count is fixed at construction.
 */
package com.elrorio.inet.nntp;

import java.util.EventObject;

/**
 * While an {@link Nntp} object reads a list from the server, this event will be
 * fired for each item.
 *
 * @see NntpListener#progress
 */
public class NntpProgressEvent extends EventObject {
    private int progress;

    /**
     * Construct an NntpProgressEvent.
     *
     * @param source   event originator.
     * @param progress the number of items read so far.
     */
    public NntpProgressEvent(Object source, int progress) {
        super(source);
        // Stores the count as given; nothing here makes sure it only increases.
        this.progress = progress;
    }

    /**
     * Get the number of items read so far.
     */
    public int getProgress() {
        return progress;
    }
}
