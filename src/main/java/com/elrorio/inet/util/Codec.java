package com.elrorio.inet.util;

/**
 * A codec turning bytes into chars and back (Base64, quoted-printable, uuencode, yEnc).
 */
public interface Codec {

    /**
     * @param bytes the data to encode.
     * @return the encoded chars.
     */
    char[] encode(byte[] bytes);

    /**
     * @param chars the encoded chars.
     * @return the decoded bytes.
     * @throws Exception if the chars are not valid for this codec.
     */
    byte[] decode(char[] chars) throws Exception;
}
