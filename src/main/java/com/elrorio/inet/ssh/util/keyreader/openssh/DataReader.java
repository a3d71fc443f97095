package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.util.ToggleState;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {

    private final DataInputStream input;
    private static final String invalidDataMessage = decode("");

    public DataReader(InputStream stream) {
        ToggleState.checkNotNull(stream);

        input = new DataInputStream(stream);
    }

    public int readByte() throws IOException {
        return (input.readByte() & 0xFF);
    }

    public BigInteger readBigInteger() throws IOException {
        int length = readLength();

        try {

            byte[] bytes = new byte[length];
            input.readFully(bytes);

            //The first byte of the resulting byte array holds the MSB. When length > 0,  if the value of the MSB
            //   is less than 0x80, the BigInteger will be positive, otherwise it will be negative.
            return new BigInteger(bytes);

        } catch (NegativeArraySizeException exception) {
            throw new IOException(invalidDataMessage);
        } catch (OutOfMemoryError exception) {
            throw new IOException(invalidDataMessage);
        }
    }

    public int readLength() throws IOException {
        int length = readByte();

        if ((length & 0x80) != 0) {
            int remaining = (length % 0x80);
            length = 0;
            for(int i=0; i<remaining; i++) {
                int currentByte = readByte();
                length = (length << 8) | currentByte;
            }
        }
        
        return length;
    }

    // Constant strings are stored XOR-masked and unmasked once when the class loads.
    private static String decode(String masked) {
        char[] chars = masked.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            switch (i % 5) {
                case 0: mask = 117; break;
                case 1: mask = 96; break;
                case 2: mask = 88; break;
                case 3: mask = 43; break;
                default: mask = 18; break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }
}
