/*
 * Callback interface for the events of an NNTP session. Each method receives exactly one event
 * type, so an implementation must provide all six methods, even those it ignores.
 */
package com.elrorio.inet.nntp;

import java.util.EventListener;

/**
 * Receives the events of an {@link Nntp} session.
 *
 * @see Nntp#addNntpListener
 */
public interface NntpListener extends EventListener {

    void connected(NntpConnectedEvent evt);

    void disconnected(NntpDisconnectedEvent evt);

    void articlePosted(NntpArticlePostedEvent evt);

    void articleRetrieved(NntpArticleEvent evt);

    void articleHeaderRetrieved(NntpArticleHeaderEvent evt);

    void progress(NntpProgressEvent evt);
}
