/*
 * Thin wrapper: encode calls commons-codec in strict mode and turns the ASCII result into chars;
 * decode maps chars to ISO-8859-1 bytes and decodes those.
 */
package com.elrorio.inet.util;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.QuotedPrintableCodec;

/**
 * Quoted-printable codec (RFC 2045), backed by commons-codec. Encoded lines
 * are at most 76 chars long, with soft line breaks.
 */
public class QuotedPrintable implements Codec {

    public char[] encode(byte[] bytes) {
        // null selects commons-codec's default printable set; true selects strict mode, which
        // gives the 76-char lines and soft breaks.
        byte[] encoded = QuotedPrintableCodec.encodeQuotedPrintable(null, bytes, true);
        return new String(encoded, StandardCharsets.US_ASCII).toCharArray();
    }

    public byte[] decode(char[] chars) throws DecoderException {
        return QuotedPrintableCodec.decodeQuotedPrintable(new String(chars).getBytes(StandardCharsets.ISO_8859_1));
    }
}
