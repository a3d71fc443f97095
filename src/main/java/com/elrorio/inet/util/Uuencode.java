/*
 * Encodes bytes into uuencode chars and back. encode packs up to three bytes into a 24-bit group
 * and emits one char per 6 bits. decode gathers four chars into a group, writes three bytes, and
 * then finishes any short last group.
 */
package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;

/**
 * Uuencode codec: each 3 bytes become 4 chars of 6 bits each, a value v
 * written as the char v + 32 ('`' for 0). The output has no line breaks
 * (MimeMessage breaks it every 64 chars, i.e. every 48 bytes) and no
 * padding: a last group of 1 or 2 bytes gives 2 or 3 chars. Decoding skips
 * line breaks.
 */
public class Uuencode implements Codec {

    public char[] encode(byte[] bytes) {
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < bytes.length; i += 3) {
            int n = Math.min(3, bytes.length - i);
            int group = 0;
            for (int k = 0; k < 3; k++)
                group = (group << 8) | (k < n ? bytes[i + k] & 0xFF : 0);
            // n bytes give n+1 chars: the bytes 0x4D 0x61 make the group 0x4D6100, which is
            // written as the values 19, 22 and 4.
            for (int k = 0; k <= n; k++)
                out.append(toChar((group >> (18 - 6 * k)) & 0x3F));
        }
        char[] chars = new char[out.length()];
        out.getChars(0, out.length(), chars, 0);
        return chars;
    }

    public byte[] decode(char[] chars) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int group = 0;
        int count = 0;
        for (int i = 0; i < chars.length; i++) {
            char c = chars[i];
            if (c == '\r' || c == '\n')
                continue;
            if (c < ' ' || c > '`')
                throw new Exception("Invalid uuencode char: " + (int)c);
            group = (group << 6) | ((c - ' ') & 0x3F);
            if (++count == 4) {
                // write keeps only the low 8 bits of its argument, so the shifted group needs no
                // mask.
                out.write(group >> 16);
                out.write(group >> 8);
                out.write(group);
                group = 0;
                count = 0;
            }
        }
        // One leftover char holds only 6 bits, which is less than a byte.
        if (count == 1)
            throw new Exception("Invalid uuencode length");
        if (count > 0) {
            // Zero bits take the place of the missing chars so the bytes sit at the usual shifts:
            // 3 chars give 2 bytes, and 2 chars give 1.
            group <<= 6 * (4 - count);
            out.write(group >> 16);
            if (count == 3)
                out.write(group >> 8);
        }
        return out.toByteArray();
    }

    private static char toChar(int value) {
        // decode maps both '`' and space back to 0 through its & 0x3F.
        return value == 0 ? '`' : (char)(value + ' ');
    }
}
