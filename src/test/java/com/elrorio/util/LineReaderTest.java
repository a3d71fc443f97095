/*
 * Feeds CRLF-ended bytes to LineReader and checks lines come back without terminators, blank as
 * empty, then null at stream end.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;

import org.junit.jupiter.api.Test;

class LineReaderTest
{
    @Test
    void readsCrlfLinesUpToTheEndOfTheStream() throws Exception
    {
        LineReader reader = new LineReader(new ByteArrayInputStream("HTTP/1.1 200 OK\r\n\r\nb\u00e9\r\n".getBytes("UTF-8")));

        assertEquals("HTTP/1.1 200 OK", reader.readLine());
        assertEquals("", reader.readLine());
        // The two-byte é survives because this line is decoded as UTF-8.
        assertEquals("b\u00e9", reader.readLine("UTF-8"));
        assertNull(reader.readLine());
    }
}
