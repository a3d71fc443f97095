/*
 * Event that carries one retrieved NntpArticle from its source to the listeners. The article is
 * set once in the constructor and is only read after that.
 */
package com.elrorio.inet.nntp;

import java.util.EventObject;

/**
 * When an {@link Nntp} object retrieves an article, this event will be fired.
 *
 * @see NntpListener#articleRetrieved
 */
public class NntpArticleEvent extends EventObject {
    private NntpArticle article;

    /**
     * Construct an NntpArticleEvent.
     *
     * @param source  event originator.
     * @param article the article.
     */
    public NntpArticleEvent(Object source, NntpArticle article) {
        super(source);
        this.article = article;
    }

    /**
     * Get the article.
     */
    public NntpArticle getArticle() {
        // Returns the stored reference itself, so every listener sees the same article object.
        return article;
    }
}
