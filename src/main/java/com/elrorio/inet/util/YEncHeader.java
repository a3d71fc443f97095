/*
 * Holds the size, line and name values read from a =ybegin line; each number stays -1 until it is
 * parsed, or when its key is missing.
 */
package com.elrorio.inet.util;

/**
 * The =ybegin line: line length, size and file name.
 */
public class YEncHeader {

    private long size = -1;
    private long lines = -1;
    private String fileName;

    public void parseHeader(char[] line) {
        size = YEncUtil.getLong(line, "size", 10);
        lines = YEncUtil.getLong(line, "line", 10);
        fileName = YEncUtil.getValue(line, "name");
    }

    public long getSize() {
        return size;
    }

    public long getLines() {
        return lines;
    }

    public String getFileName() {
        return fileName;
    }
}
