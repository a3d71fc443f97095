/*
 * Small string helpers: an emptiness test, and a split at a separator that can drop empty pieces.
 */
package com.elrorio.util;

import java.util.ArrayList;
import java.util.List;

/**
 * String helpers.
 */
public final class StringUtil
{
    private StringUtil()
    {
    }

    public static boolean isNotEmpty(String s)
    {
        return s != null && s.length() > 0;
    }

    /**
     * Splits s at each occurrence of the separator; empty pieces are kept only when keepEmpty is true.
     */
    public static String[] split(String s, String separator, boolean keepEmpty)
    {
        List<String> parts = new ArrayList<String>();
        // With no usable separator, the string stays whole as a one-element array.
        if (separator == null || separator.length() == 0)
        {
            parts.add(s);
        }
        else
        {
            int start = 0;
            int end;
            while ((end = s.indexOf(separator, start)) != -1)
            {
                if (keepEmpty || end > start)
                    parts.add(s.substring(start, end));
                start = end + separator.length();
            }
            // The text after the last separator is handled here: "a,,b," split at "," gives a, b,
            // or with keepEmpty a, "", b, "".
            if (keepEmpty || start < s.length())
                parts.add(s.substring(start));
        }
        return parts.toArray(new String[parts.size()]);
    }
}
