/*
 * Tests YEnc.decode on yEnc text built here by the same rule: each byte plus 42, modulo 256, with
 * the four critical results escaped. The built text carries ybegin, ypart and yend lines. This
 * lets the tests check the parsed header fields, the whole-file CRC, the part CRC of a partial
 * file, and data that falls short of its stated size.
 */
package com.elrorio.inet.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrowsExactly;

import java.util.Arrays;
import java.util.zip.CRC32;

import org.junit.jupiter.api.Test;

class YEncTest {

    // 4 bytes that need escapes (NUL, LF, CR, '=' once shifted), then letters: 1504 bytes on one 1508-char line
    private static final byte[] DATA = new byte[1504];
    static {
        // 214 + 42 = 256, which masks to 0, so the first byte must be escaped; the other three
        // land on 10, 13 and 61 in the same way.
        byte[] escaped = { (byte)214, (byte)224, (byte)227, 19 };
        for (int i = 0; i < DATA.length; i++)
            DATA[i] = i < 4 ? escaped[i] : (byte)('a' + i % 26);
    }

    private static String yEncFile(long crc) {
        return yEncPart(1504, crc, crc);
    }

    // part 1 of the file DATA, holding its first end bytes
    private static String yEncPart(int end, long pcrc, long crc) {
        // line=2000 is more than the 1508 characters of data, so all of the data sits on one line;
        // end sets how many bytes of DATA are encoded.
        StringBuilder text = new StringBuilder();
        text.append("=ybegin part=1 line=2000 size=1504 name=my file.bin\r\n");
        text.append("=ypart begin=1 end=" + end + "\r\n");
        for (int i = 0; i < end; i++) {
            int c = (DATA[i] + 42) & 0xFF;
            if (c == 0 || c == '\n' || c == '\r' || c == '=')
                text.append('=').append((char)((c + 64) & 0xFF));
            else
                text.append((char)c);
        }
        // the last line has no line end
        return text.append("\r\n=yend size=" + end + " part=1 pcrc32=").append(Long.toHexString(pcrc))
            .append(" crc32=").append(Long.toHexString(crc)).toString();
    }

    private static long crc() {
        return crc(DATA.length);
    }

    private static long crc(int length) {
        CRC32 crc = new CRC32();
        crc.update(DATA, 0, length);
        return crc.getValue();
    }

    @Test
    void decodesSinglePartFileAndReportsItsHeader() throws Exception {
        YEnc yEnc = new YEnc();

        assertArrayEquals(DATA, yEnc.decode(yEncFile(crc()).toCharArray()));
        assertEquals("my file.bin", yEnc.getFileName());
        assertEquals(1504, yEnc.getSize());
        assertEquals(2000, yEnc.getLineLength());
        assertEquals(1, yEnc.getBegin());
        assertEquals(1504, yEnc.getEnd());
    }

    @Test
    void crcMismatchInLastLineThrows() {
        char[] chars = yEncFile(crc() ^ 1).toCharArray();

        // assertThrowsExactly demands a plain Exception, not a subclass, when the CRC is flipped
        // in its lowest bit.
        assertThrowsExactly(Exception.class, () -> new YEnc().decode(chars));
    }

    @Test
    void decodesOnePartOfAMultipartFileAgainstItsPartCrc() throws Exception {
        // The part holds 1000 of the 1504 bytes, so pcrc32 covers those 1000 while crc32 still
        // covers the whole file; decode must check the part against pcrc32.
        char[] chars = yEncPart(1000, crc(1000), crc()).toCharArray();

        assertArrayEquals(Arrays.copyOf(DATA, 1000), new YEnc().decode(chars));
    }

    @Test
    void returnsOnlyTheBytesThatDataShortOfItsSizeHolds() throws Exception {
        // 0x8B less 42 is 0x61, 'a', and 0x8C gives 'b'; with no ypart or yend line and only two
        // data characters, decode returns two bytes even though size says 4.
        char[] chars = "=ybegin line=128 size=4 name=a\r\n\u008b\u008c\r\n".toCharArray();

        assertArrayEquals("ab".getBytes("US-ASCII"), new YEnc().decode(chars));
    }
}
