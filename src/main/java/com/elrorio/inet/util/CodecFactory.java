/*
 * Maps a name to a new codec on each call; only "base64" gets the line-breaking Base64, while the
 * RFC 2047 letter "b" gets the one-line one.
 */
package com.elrorio.inet.util;

/**
 * Gives the codec for a Content-Transfer-Encoding name or an RFC 2047
 * encoding letter (B or Q).
 */
public class CodecFactory {

    /**
     * @param encoding a transfer-encoding name, an RFC 2047 letter, or null.
     * @return the codec, or null for identity encodings (7bit, 8bit,
     * binary), null and unknown names.
     */
    public static Codec getCodec(String encoding) {
        if (encoding == null)
            return null;
        // Trimmed and lower-cased first, so " Base64 " and "Q" match too.
        String name = encoding.trim().toLowerCase();
        if (name.equals("base64"))
            return new Base64(true);
        if (name.equals("b"))
            return new Base64();
        if (name.equals("quoted-printable") || name.equals("q"))
            return new QuotedPrintable();
        // Three names lead to the same Uuencode codec.
        if (name.equals("x-uuencode") || name.equals("x-uue") || name.equals("uuencode"))
            return new Uuencode();
        return null;
    }
}
