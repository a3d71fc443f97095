/*
 * Immutable message that starts a file, holding its name and length in bytes. The content travels
 * separately, for example through ClientSession.upload with the same length.
 */
package com.elrorio.inet.scp.messages;

/**
 * The start of a file (<code>C</code>): its name and length; the bytes follow.
 */
public class FileMessage implements Message {

    private final String name;

    private final long length;

    public FileMessage(String name, long length) {
        this.name = name;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public long getLength() {
        return length;
    }
}
