/*
 * Keeps the begin and end values of a =ypart line, -1 before parsing or when a key is absent;
 * calling parsePart again overwrites both.
 */
package com.elrorio.inet.util;

/**
 * The =ypart line: the 1-based offsets of the first and last byte of a part.
 */
public class YEncPart {

    private long begin = -1;
    private long end = -1;

    public void parsePart(char[] line) {
        begin = YEncUtil.getLong(line, "begin", 10);
        end = YEncUtil.getLong(line, "end", 10);
    }

    public long getBegin() {
        return begin;
    }

    public long getEnd() {
        return end;
    }
}
