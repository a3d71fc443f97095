/*
 * Decodes input with the class's charset, using the high bits of each lead byte to decide how many
 * continuation bytes to read from the stream before decoding the whole sequence. A lead byte
 * outside these three ranges is decoded on its own.
 */
package com.elrorio.inet.telnet;

import java.io.InputStream;

public class Telnet$UTF8Decoder extends Telnet$ByteDecoder {
    private final Telnet telnet;
    private static final String charsetName;

    public Telnet$UTF8Decoder(Telnet telnet) {
        super(telnet);
        this.telnet = telnet;
    }

    public String getDecodedString(byte[] bytes, InputStream bis) {
        byte[] sequence = null;

        String result;
        try {
            // the high bits of the lead byte tell how many bytes follow
            if((bytes[0] & 240) == 240) {
                sequence = this.getBytes(3, bis);
            } else if((bytes[0] & 224) == 224) {
                sequence = this.getBytes(2, bis);
            } else if((bytes[0] & 192) == 192) {
                sequence = this.getBytes(1, bis);
            }

            if(sequence == null) {
                return new String(bytes, charsetName);
            }

            // The lead byte fills the slot getBytes left at index 0; a lead of 0xE2 gives a
            // three-byte array with two bytes taken from the stream.
            sequence[0] = bytes[0];
            result = new String(sequence, charsetName);
        } catch (Exception e) {
            // On end of stream or a decoding failure, only the lead byte is decoded, with the
            // platform default charset.
            result = new String(bytes);
        }

        return result;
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
                    key = 20;
                    break;
                case 1:
                    key = 51;
                    break;
                case 2:
                    key = 1;
                    break;
                case 3:
                    key = 68;
                    break;
                default:
                    key = 33;
            }

            chars[i] = (char)(c ^ key);
            ++i;
        }

        charsetName = (new String(chars)).intern();
    }
}
