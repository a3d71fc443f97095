/*
 * Reads the crc32 and pcrc32 values of a =yend line as hexadecimal numbers into longs, which hold
 * any 32-bit value without going negative.
 */
package com.elrorio.inet.util;

/**
 * The =yend line: CRC32 of the whole data (crc32) and of the part (pcrc32),
 * each -1 when absent.
 */
public class YEncTrailer {

    private long crc = -1;
    private long pcrc = -1;

    public void parseTrailer(char[] line) {
        crc = YEncUtil.getLong(line, "crc32", 16);
        pcrc = YEncUtil.getLong(line, "pcrc32", 16);
    }

    public long getCRC() {
        return crc;
    }

    public long getPCRC() {
        return pcrc;
    }
}
