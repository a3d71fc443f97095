/*
 * Builds one ByteBuffer from strings, chars, a single byte and a byte array, then checks its text,
 * searches, prefix and suffix tests, slices and equality against that content.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ByteBufferTest
{
    @Test
    void appendsSearchesSlicesAndCompares() throws Exception
    {
        ByteBuffer buf = new ByteBuffer(2);
        buf.append("Content: ", "US-ASCII");
        buf.append(new char[] { 'x', 'y' });
        buf.append((byte) '\r');
        buf.append("\nbody".getBytes("US-ASCII"));

        assertEquals("Content: xy\r\nbody", buf.toString("US-ASCII"));
        // Index 11 holds the carriage return: "Content: " takes nine bytes and "xy" two more.
        assertEquals(11, buf.indexOf("\r\n", "US-ASCII"));
        assertEquals(-1, buf.indexOf("zz", "US-ASCII"));
        assertTrue(buf.contains("\r\n".getBytes(), true));
        assertTrue(buf.startsWith("Content", "US-ASCII"));
        assertTrue(buf.endsWith("body", "US-ASCII"));
        // The slice 9 to 11 yields just the two chars, so the end index is exclusive.
        assertArrayEquals("xy".getBytes(), buf.getBuffer(9, 11).toByteArray());
        assertEquals(new ByteBuffer("body".getBytes()), buf.getBuffer(13));
        assertFalse(buf.getBuffer(13).equals(buf.getBuffer(12)));
    }

    @Test
    void indexOfFindsMatchStartingInsideAPartialMatch() throws Exception
    {
        // Matching "aa" then failing on the third "a" must resume from index 1, where "aab"
        // starts.
        assertEquals(1, new ByteBuffer("aaab".getBytes("US-ASCII")).indexOf("aab", "US-ASCII"));
    }
}
