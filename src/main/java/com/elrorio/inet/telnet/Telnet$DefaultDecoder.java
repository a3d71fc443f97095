/*
 * Decodes the given bytes in one go with the connection's character set, never reading more from
 * the stream.
 */
package com.elrorio.inet.telnet;

import java.io.InputStream;

public class Telnet$DefaultDecoder extends Telnet$ByteDecoder {
    private final Telnet telnet;

    public Telnet$DefaultDecoder(Telnet telnet) {
        super(telnet);
        this.telnet = telnet;
    }

    public String getDecodedString(byte[] bytes, InputStream bis) {
        try {
            String characterSet = this.telnet.getCharacterSet();
            return characterSet != null?new String(bytes, characterSet):new String(bytes);
        } catch (Exception e) {
            return new String(bytes);
        }
    }
}
