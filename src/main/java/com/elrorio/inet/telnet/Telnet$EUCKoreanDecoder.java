/*
 * Turns each lead byte into a string with the class's charset, first reading one trailing byte
 * when the lead byte opens a two-byte character. The charset name is computed once in the static
 * initializer and shared by all instances.
 */
package com.elrorio.inet.telnet;

import java.io.InputStream;

public class Telnet$EUCKoreanDecoder extends Telnet$ByteDecoder {
    private final Telnet telnet;
    private static final String charsetName;

    public Telnet$EUCKoreanDecoder(Telnet telnet) {
        super(telnet);
        this.telnet = telnet;
    }

    public String getDecodedString(byte[] bytes, InputStream bis) {
        byte[] sequence = null;

        String result;
        try {
            // Masking with 255 gives the unsigned value, so byte 0xB0 compares as 176 rather than
            // -80.
            int lead = bytes[0] & 255;
            // a lead byte in 161..254 starts a two-byte character
            if(lead >= 161 && lead <= 254) {
                sequence = this.getBytes(1, bis);
            }

            if(sequence == null) {
                return new String(bytes, charsetName);
            }

            // getBytes left index 0 free for the lead byte, so lead 176 with trail 161 is decoded
            // as the pair {176, 161}.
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

        // Each character is XORed with a key picked by its position modulo 5; position 7, for
        // example, uses the remainder-2 key.
        while(length > i) {
            char c = chars[i];
            byte key;
            switch(i % 5) {
                case 0:
                    key = 101;
                    break;
                case 1:
                    key = 55;
                    break;
                case 2:
                    key = 50;
                    break;
                case 3:
                    key = 5;
                    break;
                default:
                    key = 48;
            }

            chars[i] = (char)(c ^ key);
            ++i;
        }

        charsetName = (new String(chars)).intern();
    }
}
