/*
 * Reads binary fields from a stream: big-endian 32-bit integers, byte strings prefixed by their
 * 4-byte length, text decoded from such strings, and non-negative big integers whose prefix counts
 * bits. Every read consumes bytes from the one wrapped stream, so callers must read fields in the
 * order they were written. Impossible lengths become IOException with a fixed message.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.util.ToggleState;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {


    private final static String charsetName;

    private final static String errorMessage;

    private final DataInputStream in;

    // decodes the string constants
    static {
        // Both strings are decoded the same way: each char is XORed with a key picked by its index
        // mod 5, then interned.
        char[] chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        errorMessage = new String(chars).intern();

        chars = "".toCharArray();
        for (int index = 0; index < chars.length; index++) {
            int key;
            switch (index % 5) {
                case 0:
                    key = 20;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 109;
                    break;
                case 3:
                    key = 100;
                    break;
                default:
                    key = 22;
                    break;
            }
            chars[index] = (char) (chars[index] ^ key);
        }
        charsetName = new String(chars).intern();
    }


    public DataReader(InputStream in) {
        ToggleState.checkNotNull(in);
        this.in = new DataInputStream(in);
    }


    public int readInt() throws IOException {
        return in.readInt();
    }


    public byte[] readStringAsByteArray() throws IOException {
        try {
            // A negative length raises NegativeArraySizeException and a huge one may raise
            // OutOfMemoryError; both become IOException. A stream that ends early fails inside
            // readFully with EOFException instead.
            byte[] data = new byte[in.readInt()];
            in.readFully(data);
            return data;
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }


    public String readString() throws IOException {
        // An unknown charset raises UnsupportedEncodingException, which is already an IOException
        // and passes through unchanged.
        return new String(readStringAsByteArray(), charsetName);
    }


    public BigInteger readMpint() throws IOException {
        // The prefix counts bits, rounded up to whole bytes: 1024 bits gives (1024 + 7) / 8 = 128
        // bytes, and 1 bit gives 1 byte. A prefix near Integer.MAX_VALUE wraps negative when 7 is
        // added, which ends in IOException.
        int length = (readInt() + 7) / 8;
        try {
            if (length == 0) {
                // A bit count of zero yields zero without reading any further bytes.
                return new BigInteger(new byte[1]);
            } else {
                byte[] data = new byte[length];
                in.readFully(data);
                return new BigInteger(prependZeroIfNegative(data));
            }
        } catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }


    // prepends a zero byte when the high bit is set so the value is read as positive
    private byte[] prependZeroIfNegative(byte[] data) {
        // Example: {0x80} would read as -128 in two's complement, while {0x00, 0x80} reads as 128.
        // An empty array is returned as it is.
        if ((data.length >= 1) && (data[0] < 0)) {
            byte[] newData = new byte[data.length + 1];
            System.arraycopy(data, 0, newData, 1, data.length);
            return newData;
        } else {
              return data;
        }
    }
}
