/*
 * Wraps the raw bytes of a news article as a MIME message. All parsing of headers, the empty
 * separator line and the body is left to the MimeMessage constructor.
 */
package com.elrorio.inet.nntp;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeMessage;

/**
 * A news article: a MIME message (headers, empty line, body).
 */
public class NntpArticle extends MimeMessage {

    /**
     * Creates an article from its bytes.
     *
     * @param article headers, empty line and body
     * @throws MimeException if the article cannot be parsed
     */
    public NntpArticle(byte[] article) throws MimeException {
        // If the bytes cannot be parsed, the superclass constructor throws MimeException.
        super(article);
    }
}
