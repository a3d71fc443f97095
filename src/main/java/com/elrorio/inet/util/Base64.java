/*
 * encode picks java.util.Base64's basic or MIME encoder by the lines flag; decode always uses the
 * MIME decoder, so both kinds of output decode.
 */
package com.elrorio.inet.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 codec (RFC 2045), backed by java.util.Base64. A codec made with
 * new Base64() encodes on one line (headers, credentials); the one
 * CodecFactory gives for message bodies breaks lines at 76 chars.
 */
public class Base64 implements Codec {

    private final boolean lines;

    public Base64() {
        this(false);
    }

    Base64(boolean lines) {
        this.lines = lines;
    }

    public char[] encode(byte[] bytes) {
        // The MIME encoder ends lines with CRLF; the basic one never breaks a line.
        java.util.Base64.Encoder encoder = lines ? java.util.Base64.getMimeEncoder() : java.util.Base64.getEncoder();
        return new String(encoder.encode(bytes), StandardCharsets.US_ASCII).toCharArray();
    }

    /**
     * Decodes Base64 chars; line breaks and other non-alphabet chars are skipped.
     *
     * @throws IllegalArgumentException if the chars are not valid Base64.
     */
    public byte[] decode(char[] chars) {
        // ISO-8859-1 turns each char into one byte, so the decoder sees chars up to 255 unchanged.
        return java.util.Base64.getMimeDecoder().decode(new String(chars).getBytes(StandardCharsets.ISO_8859_1));
    }
}
