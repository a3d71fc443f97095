/*
 * Base for decoders that turn a lead byte from the connection into text, reading any further bytes
 * of a multibyte character from the same stream.
 */
package com.elrorio.inet.telnet;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public abstract class Telnet$ByteDecoder {
    private final Telnet telnet;

    public Telnet$ByteDecoder(Telnet telnet) {
        this.telnet = telnet;
    }

    public abstract String getDecodedString(byte[] bytes, InputStream bis);

    // Reads size bytes into positions 1..size; position 0 is left free for the lead byte.
    public byte[] getBytes(int size, InputStream bis) throws IOException {
        byte[] bytes = new byte[size + 1];
        int i = 0;

        while (i < size) {
            int value = bis.read();
            if (value == -1) {
                // A stream that ends mid-character aborts the whole sequence instead of returning
                // a partial array.
                throw new EOFException();
            }
            bytes[i+1] = (byte)value;
            ++i;
        }

        return bytes;
    }
}
