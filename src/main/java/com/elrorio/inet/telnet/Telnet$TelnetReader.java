/*
 * Runs on its own thread, reading the connection one byte at a time, turning each byte plus any
 * continuation bytes into text and handing it to the Telnet object as received data. The decoder
 * is chosen once in the constructor from the connection's character set: two names select
 * Telnet$UTF8Decoder, one selects Telnet$EUCKoreanDecoder, and any other name, or none, selects
 * Telnet$DefaultDecoder. When reading stops, by end of stream or failure, the connection is
 * disconnected.
 */
package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.InputStream;

public class Telnet$TelnetReader implements Runnable {
    InputStream input = null;
    private Telnet$ByteDecoder decoder = null;
    private final Telnet telnet;
    /**
     * Character set names the constructor compares against, filled in by the static initializer.
     */
    private static final String[] charsetNames;

    public Telnet$TelnetReader(Telnet telnet, InputStream inputStream) {
        this.telnet = telnet;
        this.input = null;
        this.decoder = null;
        this.input = inputStream;
        String characterSet = telnet.getCharacterSet();
        if(characterSet != null) {
            // Trimming and lower-casing mean input that differs only by case or surrounding spaces
            // selects the same decoder.
            characterSet = characterSet.trim().toLowerCase();

            if(characterSet.equals(charsetNames[2]) || characterSet.equals(charsetNames[0])) {
                this.decoder = new Telnet$UTF8Decoder(telnet);
                return;
            }

            if(characterSet.equals(charsetNames[1])) {
                this.decoder = new Telnet$EUCKoreanDecoder(telnet);
                return;
            }

            this.decoder = new Telnet$DefaultDecoder(telnet);
            return;
        }

        this.decoder = new Telnet$DefaultDecoder(telnet);
    }

    public void run() {
        // A one-byte buffer makes each pass hand a single lead byte to the decoder, which may then
        // read further bytes straight from input.
        byte[] buffer = new byte[1];

        try {
            int count;
            do {
                if((count = this.input.read(buffer)) == -1) {
                    break;
                }

                // A zero count would otherwise loop with nothing to decode.
                if(count == 0) {
                    break;
                }

                this.telnet.fireDataReceived(this.decoder.getDecodedString(buffer, this.input));
            } while(true);
        } catch (IOException e) {
            // the connection is closed below
        } finally {
            // Runs after end of stream, a zero read and an I/O failure alike, so the reader thread
            // tears down the connection whenever the loop ends.
            this.telnet.disconnect();
        }

    }

    static {
        // All three names are built with the same five-key XOR loop, and indexes 0 to 2 match the
        // order the constructor tests them in.
        String[] names = new String[3];
        String encoded0 = "".intern();
        char[] chars0 = encoded0.toCharArray();
        int length0 = chars0.length;
        int i0 = 0;

        while(length0 > i0) {
            char c = chars0[i0];
            byte key;
            switch(i0 % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 96;
            }

            chars0[i0] = (char)(c ^ key);
            ++i0;
        }

        names[0] = (new String(chars0)).intern();
        String encoded1 = "".intern();
        char[] chars1 = encoded1.toCharArray();
        int length1 = chars1.length;
        int i1 = 0;

        while(length1 > i1) {
            char c = chars1[i1];
            byte key;
            switch(i1 % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 96;
            }

            chars1[i1] = (char)(c ^ key);
            ++i1;
        }

        names[1] = (new String(chars1)).intern();
        String encoded2 = "".intern();
        char[] chars2 = encoded2.toCharArray();
        int length2 = chars2.length;
        int i2 = 0;

        while(length2 > i2) {
            char c = chars2[i2];
            byte key;
            switch(i2 % 5) {
                case 0:
                    key = 82;
                    break;
                case 1:
                    key = 95;
                    break;
                case 2:
                    key = 113;
                    break;
                case 3:
                    key = 63;
                    break;
                default:
                    key = 96;
            }

            chars2[i2] = (char)(c ^ key);
            ++i2;
        }

        names[2] = (new String(chars2)).intern();
        charsetNames = names;
    }
}
