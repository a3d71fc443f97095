/*
 * Decodes a chunked transfer body read through a DataInputStream: each chunk starts with a
 * hexadecimal size line, and read passes through at most that many bytes before it parses the next
 * size line. A zero size marks the last chunk, after which readFooters collects the following
 * "name: value" lines into two parallel vectors. chunkRemaining, contentLength and the footer
 * vectors are shared state updated as the stream is consumed. The footer and length accessors only
 * return data once isDone reports the footers as read, so callers must drain the stream first.
 */
package com.elrorio.inet.http;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

class ChunkedInputStream extends FilterInputStream {
    /**
     * One-byte scratch array that lets read() go through the bulk read, so single-byte reads share
     * the same chunk accounting.
     */
    private byte buf[];
    private DataInputStream dataIn;
    /**
     * Running sum of every chunk size parsed, exposed by getContentLength only after the
     * terminating chunk.
     */
    private int contentLength;
    private static final String lineTerminator;

    /**
     * Bytes still unread in the current chunk; zero means the next read must parse a size line
     * first.
     */
    private int chunkRemaining = 0;
    /**
     * Stays null until the terminating chunk is parsed, so a non-null value doubles as the done
     * flag; entries line up by index with footerValues.
     */
    private Vector footerNames = null;
    private Vector footerValues = null;
    private static final String[] stringTable;

    static {
        // Each entry is XORed character by character with a key picked by position mod 5 and
        // interned; lineTerminator copies entry 1, and entry 0 is the message thrown for an
        // unparsable chunk size.
        String[] encoded = { "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int pos = 0; pos < chars.length; pos++) {
                int key;
                switch (pos % 5) {
                    case 0:
                        key = 117;
                        break;
                    case 1:
                        key = 70;
                        break;
                    case 2:
                        key = 125;
                        break;
                    case 3:
                        key = 43;
                        break;
                    default:
                        key = 18;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        stringTable = decoded;
        lineTerminator = new String(stringTable[1]);
    }

    public ChunkedInputStream(InputStream in) {
        // The wrapper is cast back into dataIn so every read, including readLine, goes through the
        // same DataInputStream.
        super(new DataInputStream(in));
        this.buf = new byte[1];
        dataIn = (DataInputStream)this.in;
        contentLength=0;
    }

    public int read() throws IOException {
        int ret = this.read(buf, 0, 1);
        // Masking keeps a 0xFF byte as 255 instead of -1, which callers would take as end of
        // stream.
        return (ret == -1) ? -1 : (buf[0] & 0xff);
    }

    public int read(byte b[], int off, int len) throws IOException {
        if (this.chunkRemaining == 0) {
            // the terminating chunk and its footers have already been consumed
            if (this.isDone()) {
                return -1;
            }
            // A size of zero means that chunk ended the body, so -1 is returned straight away.
            this.readChunkSize();
            if (this.chunkRemaining == 0) {
                return -1;
            }
        }
        // Example: asking for 100 bytes with 26 left in the chunk reads at most 26, so the next
        // size line is never handed to the caller as data.
        len = Math.min(this.chunkRemaining, len);

        // A short read leaves chunkRemaining positive, and the next call continues the same chunk
        // without reading a size line.
        int ret = dataIn.read(b, off, len);
        if (ret != -1) {
            chunkRemaining -= ret;
        }
        return ret;
    }

    private void readChunkSize() throws IOException {
        // Blank lines come from the terminator that follows the previous chunk's data.
        String chunkSize = this.readLine();

        // skip blank lines preceding the chunk size
        while (chunkSize != null && chunkSize.length() == 0) {
            chunkSize = this.readLine();
        }
        if (chunkSize == null) {
            throw new EOFException("end of stream before the chunk size");
        }

        try {
            // Parsed as hexadecimal, e.g. "1a" gives 26; surrounding spaces are trimmed first.
            chunkRemaining = Integer.parseInt(chunkSize.trim(), 16);
        } catch (NumberFormatException nfe) {
            throw new IOException(stringTable[0]);
        }

        contentLength += chunkRemaining;

        // a zero-sized chunk is the last one and is followed by the footers
        if (chunkRemaining == 0) {
            this.readFooters();
        }
    }

    private void readFooters() throws IOException {
        // Creating the vectors makes isDone true even when no footer lines follow.
        footerNames = new Vector();
        footerValues = new Vector();

        String footer;
        int colIdx;

        while (true) {
            footer = this.readLine();

            // Footers end at a blank line or at end of stream.
            if (footer == null || (footer.length() == 0)) {
                break;
            }

            colIdx = footer.indexOf(':');

            // Lines without a colon are dropped; names are lowercased, so "Expires: x" is stored
            // under "expires" and getFooter matches regardless of case.
            if (colIdx != -1) {
                String name  = footer.substring(0,colIdx).toLowerCase().trim();
                String value = footer.substring(colIdx+1).trim();
                footerNames.addElement(name.toLowerCase());
                footerValues.addElement(value);
            }
        }
    }

    /**
     * Returns null before the footers are read or when the name is absent; the argument is
     * lowercased to match the stored names.
     */
    public String getFooter(String name) {
        if (!isDone()) return null;
        int idx = footerNames.indexOf(name.toLowerCase());
        if (idx == -1) return null;
        return (String)footerValues.elementAt(idx);
    }
    /**
     * Enumerates only the lowercased names; values are fetched one by one through getFooter.
     */
    public Enumeration getFooters() { if (!isDone()) return null; return footerNames.elements(); }
    public int getContentLength() { if (!isDone()) return -1; return contentLength; }
    public boolean isDone() { return footerNames != null; }

    private String readLine() throws IOException {
        StringBuffer result = new StringBuffer();
        int pos = 0;

        // pos counts consecutive characters matched against lineTerminator; the loop ends once all
        // of it matched, and the terminator is not part of the result.
        while (pos != lineTerminator.length()) {
            int tmpRead = dataIn.read();
            if (tmpRead == -1) {
                // the stream ended: null when no line was read at all
                if (result.length() == 0) return null;
                break;
            }
            char ch = (char)tmpRead;

            if (ch == lineTerminator.charAt(pos)) {
                pos++;
                continue;
            }

            // a partial terminator match turned out to be line content
            if (pos > 0) {
                // Characters held back as a possible terminator are restored to the line so no
                // content is lost.
                result.append(lineTerminator.substring(0, pos));
                pos = 0;
            }

            result.append(ch);
        }

        return result.toString();
    }
}
