/*
 * Wraps the connection in a buffered stream and strips Telnet protocol bytes from it: a doubled
 * 255 becomes one data byte, other command codes go to the Telnet object, and a NUL after a
 * carriage return is dropped. The bulk reads, flush, readLine and readBlock all work through the
 * single-byte read, so they see only cleaned data. Mark, reset, skip and available act on the
 * buffered stream directly.
 */
package com.elrorio.inet.telnet;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

public class TelnetInputStream extends InputStream {
    BufferedInputStream stream = null;
    /**
     * Last byte returned by tread; it starts at -1 so a leading NUL is never dropped.
     */
    int lastByte = -1;
    Telnet telnet = null;
    private static final String errorMessage;

    public TelnetInputStream(Telnet telnet, InputStream inputStream) {
        this.telnet = telnet;
        this.stream = new BufferedInputStream(inputStream);
    }

    public InputStream getStream() {
        return this.stream;
    }

    public int read() throws IOException {
        int ret = this.tread();
        // 255 starts a command; a doubled 255 stands for the data byte 255
        if(ret == Telnet.IAC) {
            // The byte after 255 is read raw, without the carriage-return filter.
            ret = this.stream.read();
            if(ret == Telnet.IAC) {
                return 255;
            }

            this.telnet.commandRead(ret);
            // After the command is reported, read calls itself to return the next data byte, so
            // each command in a run adds one level of recursion.
            ret = this.read();
        }

        return ret;
    }

    public int tread() throws IOException {
        int ret;
        // a NUL that follows a carriage return is dropped
        do {
            ret = this.stream.read();
            // Exits unless the previous byte was 13 and this one is 0; for input 13, 0, 65 the
            // caller gets 13 and then 65.
            if(this.lastByte != 13 || ret != 0) {
                break;
            }

            this.lastByte = ret;
        } while(true);

        this.lastByte = ret;
        return ret;
    }

    public int read(byte[] data) throws IOException {
        return this.read(data, 0, data.length);
    }

    public int read(byte[] data, int offset, int length) throws IOException {
        int i = offset;

        while(i < offset + length) {
            int value = this.read();
            if(value == -1) {
                // Returns -1 only when nothing was stored; otherwise it returns how many bytes
                // came before the end of stream.
                return i == offset ? -1 : i - offset;
            }

            data[i] = (byte)value;
            ++i;
        }

        return length;
    }

    public boolean markSupported() {
        return this.stream.markSupported();
    }

    public synchronized long skip(long count) throws IOException {
        return this.stream.skip(count);
    }

    public synchronized void mark(int readLimit) {
        this.stream.mark(readLimit);
    }

    public int available() throws IOException {
        return this.stream.available();
    }

    public void flush() throws IOException {
        // Discards waiting input; commands met along the way are still reported through read.
        while(this.available() > 0) {
            this.read();
        }

    }

    public synchronized void reset() throws IOException {
        this.stream.reset();
    }

    public String readLine(String[] terminators) throws IOException {
        StringBuffer buffer = new StringBuffer();
        // One match position per terminator, counting how many of its leading characters the
        // latest input ends with.
        int[] terminatorIndexes = new int[terminators.length];

        int i;
        for(i = 0; i < terminatorIndexes.length; ++i) {
            terminatorIndexes[i] = 0;
        }

        while(true) {
            for(i = 0; i < terminatorIndexes.length; ++i) {
                // This check comes before each read, so a terminator completed by the last
                // character ends the line at once.
                if(terminatorIndexes[i] == terminators[i].length()) {
                    return buffer.toString();
                }
            }

            int value = this.read();
            if(value == -1) {
                throw new IOException(errorMessage);
            }

            char c = (char)value;

            // advance every terminator whose next expected character was read
            for(i = 0; i < terminatorIndexes.length; ++i) {
                if(c == terminators[i].charAt(terminatorIndexes[i])) {
                    terminatorIndexes[i]++;
                } else terminatorIndexes[i] = c == terminators[i].charAt(0) ? 1 : 0;
            }

            // Line breaks still count toward terminator matching but are left out of the returned
            // text.
            if(c != '\n' && c != '\r') {
                buffer.append(c);
            }
        }
    }

    public String readBlock(String[] terminators) throws IOException {
        StringBuffer buffer = new StringBuffer();
        int[] terminatorIndexes = new int[terminators.length];

        int i;
        for(i = 0; i < terminatorIndexes.length; ++i) {
            terminatorIndexes[i] = 0;
        }

        while(true) {
            for(i = 0; i < terminatorIndexes.length; ++i) {
                if(terminatorIndexes[i] == terminators[i].length()) {
                    return buffer.toString();
                }
            }

            // stops as soon as no more input is waiting
            if(this.available() < 1) {
                return buffer.toString();
            }

            int value = this.read();
            if(value == -1) {
                throw new IOException(errorMessage);
            }

            char c = (char)value;
            buffer.append(c);

            for(i = 0; i < terminatorIndexes.length; ++i) {
                if(c == terminators[i].charAt(terminatorIndexes[i])) {
                    terminatorIndexes[i]++;
                } else terminatorIndexes[i] = c == terminators[i].charAt(0) ? 1 : 0;
            }
        }
    }


    static {
        String encoded = "".intern();
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        int i = 0;

        while(length > i) {
            char c = chars[i];
            byte key;
            switch(i % 5) {
                case 0:
                    key = 59;
                    break;
                case 1:
                    key = 124;
                    break;
                case 2:
                    key = 76;
                    break;
                case 3:
                    key = 125;
                    break;
                default:
                    key = 46;
            }

            chars[i] = (char)(c ^ key);
            ++i;
        }

        errorMessage = (new String(chars)).intern();
    }
}
