/*
 * Parses a newsgroup's name and its first and last article numbers from one whitespace-separated
 * reply line. A boolean argument picks which of two token orders applies, and the values cannot be
 * changed afterwards.
 */
package com.elrorio.inet.nntp;

import java.io.Serializable;
import java.util.StringTokenizer;

/**
 * A newsgroup on an NNTP server: its name and the numbers of its first and
 * last articles.
 */
public class NntpNewsgroup implements Serializable {
    private String name;
    private int first;
    private int last;

    /**
     * Creates a newsgroup from a line of a LIST or NEWGROUPS reply:
     * <code>name last first status</code>.
     *
     * @param listLine the line
     */
    public NntpNewsgroup(String listLine) {
        this(listLine, false);
    }

    /**
     * Creates a newsgroup from the text of a GROUP reply after its code
     * (<code>count first last name</code>), or from a list line.
     *
     * @param text       the text
     * @param groupReply true if <code>text</code> is a GROUP reply, false if it is a list line
     */
    public NntpNewsgroup(String text, boolean groupReply) {
        // Splits on whitespace only. A missing token throws NoSuchElementException, and a
        // non-numeric or out-of-int-range number throws NumberFormatException.
        StringTokenizer st = new StringTokenizer(text);
        if (groupReply) {
            // For example, "42 3000 3041 comp.lang.java" gives first 3000, last 3041 and name
            // comp.lang.java. The count of 42 is discarded.
            st.nextToken(); // article count
            first = Integer.parseInt(st.nextToken());
            last = Integer.parseInt(st.nextToken());
            name = st.nextToken();
        } else {
            // In list order, last comes before first. For example, "comp.lang.java 3041 3000 y"
            // gives last 3041 and first 3000, and the status token is ignored.
            name = st.nextToken();
            last = Integer.parseInt(st.nextToken());
            first = Integer.parseInt(st.nextToken());
        }
    }

    public String getName() {
        return name;
    }

    public int getFirst() {
        return first;
    }

    public int getLast() {
        return last;
    }
}
