/*
 * Holds an article header in one of two forms: the raw header bytes the server sent, or the
 * number, subject, sender and date of an overview line, filled in through the setters. toString
 * picks the form to show.
 */
package com.elrorio.inet.nntp;

/**
 * The header of a news article: either the header lines the server sent
 * (HEAD), or the subject, sender and date of an overview line (XOVER), with the
 * article number.
 */
public class NntpArticleHeader {
    private byte[] header;
    private String subject;
    private String from;
    private String date;
    private int id;

    /**
     * Creates an empty header, to be filled from an overview line.
     */
    public NntpArticleHeader() {
    }

    /**
     * Creates a header from the header lines the server sent.
     *
     * @param header the header lines
     */
    public NntpArticleHeader(byte[] header) {
        this.header = header;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public void setID(int id) {
        this.id = id;
    }

    /**
     * Returns the header lines, or the number, subject, sender and date of an overview line.
     */
    public String toString() {
        // Raw header bytes take priority, so the overview fields are used only when no bytes were
        // given.
        if (header != null) {
            // Decodes the bytes with the platform default charset.
            return new String(header);
        }
        // Unset fields print as "null" and the number as 0. For example, an empty header gives
        // "0\tnull\tnull\tnull".
        return id + "\t" + subject + "\t" + from + "\t" + date;
    }
}
