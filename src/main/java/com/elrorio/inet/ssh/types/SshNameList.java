/*
 * Reads and writes SSH name-lists: the names are joined with commas into one US-ASCII SSH string,
 * and split back on commas when read.
 */
package com.elrorio.inet.ssh.types;

import com.elrorio.util.StringUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * SSH name-list (RFC 4251 section 5): a string of comma-separated US-ASCII names.
 */
public final class SshNameList {

    private final String[] names;

    public SshNameList(String[] names) {
        this.names = names;
    }

    public static String[] readNamesFrom(InputStream in) throws IOException {
        // Decodes the string as US-ASCII, then splits it on commas into the returned array.
        return StringUtil.split(SshString.readValue(in, "US-ASCII"), ",", false);
    }

    public static void writeNamesTo(String[] names, OutputStream out) throws IOException {
        // Wraps the array only so that toString can do the joining.
        SshString.writeValue(new SshNameList(names).toString(), "US-ASCII", out);
    }

    /**
     * Joins with commas and no spaces: {"a", "b"} gives "a,b", and an empty array gives an empty
     * string.
     */
    public String toString() {
        StringBuffer buff = new StringBuffer();
        for (int i = 0; i < names.length; i++) {
            if (i > 0) {
                buff.append(',');
            }
            buff.append(names[i]);
        }
        return buff.toString();
    }
}
