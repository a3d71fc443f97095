/*
 * Static helpers shared by the yEnc line classes. Prefix tests tell the line kind, and the char
 * arithmetic shifts and escapes encoded bytes modulo 256. getValue and getLong pull keyword values
 * out of a line for YEncHeader, YEncPart and YEncTrailer.
 */
package com.elrorio.inet.util;

/**
 * yEnc helpers: line kinds, the char arithmetic, and keyword values of the
 * =ybegin, =ypart and =yend lines.
 */
public class YEncUtil {

    public static boolean isHeader(char[] line) {
        return new String(line).startsWith("=ybegin ");
    }

    public static boolean isPart(char[] line) {
        return new String(line).startsWith("=ypart ");
    }

    public static boolean isTrailer(char[] line) {
        return new String(line).startsWith("=yend");
    }

    /**
     * @return the byte (0-255) an encoded char stands for.
     */
    public static int YDecode(char c) {
        // The subtraction wraps through the mask: char 41 gives 255, and char 107 gives 65.
        return (c - 42) & 0xFF;
    }

    /**
     * @return the encoded char of a byte held in a char.
     */
    public static char YEncode(char c) {
        return (char)((c + 42) & 0xFF);
    }

    /**
     * @return whether the encoded char c must be escaped at the given
     * position of a line: NUL, LF, CR and '=' always, TAB and space at the
     * start or end of a line, '.' at the start.
     */
    public static boolean YShouldEscape(char c, int lineLength, int maxLineLength) {
        if (c == 0 || c == '\n' || c == '\r' || c == '=')
            return true;
        // lineLength >= maxLineLength - 1 means the char would be the last one on the line.
        if ((c == '\t' || c == ' ') && (lineLength == 0 || lineLength >= maxLineLength - 1))
            return true;
        return c == '.' && lineLength == 0;
    }

    /**
     * @return the char written after the escape marker for the encoded char c.
     */
    public static char YEscape(char c) {
        // For '=' (61) this gives 125.
        return (char)((c + 64) & 0xFF);
    }

    /**
     * @return the value of key=value in a yEnc keyword line, or null; the
     * value of "name" is the rest of the line.
     */
    static String getValue(char[] line, String key) {
        String text = new String(line);
        int start = 0;
        // A match must start the line or follow a space, so a search for crc32= skips the tail of
        // pcrc32=.
        while ((start = text.indexOf(key + "=", start)) != -1) {
            if (start == 0 || text.charAt(start - 1) == ' ')
                break;
            start++;
        }
        // The loop leaves start at -1 when no acceptable match remains.
        if (start == -1)
            return null;
        start += key.length() + 1;
        // File names may contain spaces, so the name value runs to the end of the line.
        if (key.equals("name"))
            return text.substring(start).trim();
        int end = text.indexOf(' ', start);
        return end == -1 ? text.substring(start).trim() : text.substring(start, end);
    }

    static long getLong(char[] line, String key, int radix) {
        String value = getValue(line, key);
        // A value that is not a number in the given radix makes parseLong throw
        // NumberFormatException.
        return value == null ? -1 : Long.parseLong(value, radix);
    }
}
