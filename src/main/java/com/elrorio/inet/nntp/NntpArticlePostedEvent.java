/*
 * Event announcing that an article was posted, carrying the posted NntpArticle along with the
 * source. The article is fixed at construction.
 */
package com.elrorio.inet.nntp;

import java.util.EventObject;

/**
 * When an {@link Nntp} object posts an article, this event will be fired.
 *
 * @see NntpListener#articlePosted
 */
public class NntpArticlePostedEvent extends EventObject {
    private NntpArticle article;

    /**
     * Construct an NntpArticlePostedEvent.
     *
     * @param source  event originator.
     * @param article the article.
     */
    public NntpArticlePostedEvent(Object source, NntpArticle article) {
        super(source);
        this.article = article;
    }

    /**
     * Get the article.
     */
    public NntpArticle getArticle() {
        // Returns the stored reference, so every listener sees the same article object.
        return article;
    }
}
