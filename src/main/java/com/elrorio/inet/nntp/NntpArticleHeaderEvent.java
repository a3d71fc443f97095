/*
 * Event that hands one retrieved NntpArticleHeader from its source to the listeners. The header is
 * fixed at construction and the getter returns it unchanged.
 */
package com.elrorio.inet.nntp;

import java.util.EventObject;

/**
 * When an {@link Nntp} object retrieves an article header, this event will be fired.
 *
 * @see NntpListener#articleHeaderRetrieved
 */
public class NntpArticleHeaderEvent extends EventObject {
    private NntpArticleHeader articleHeader;

    /**
     * Construct an NntpArticleHeaderEvent.
     *
     * @param source        event originator.
     * @param articleHeader the article header.
     */
    public NntpArticleHeaderEvent(Object source, NntpArticleHeader articleHeader) {
        super(source);
        this.articleHeader = articleHeader;
    }

    /**
     * Get the article header.
     */
    public NntpArticleHeader getArticleHeader() {
        // Returns the stored reference itself, so all listeners share the same header object.
        return articleHeader;
    }
}
