/*
 * Immutable SCP message that starts a directory, holding only the directory name, fixed at
 * construction.
 */
package com.elrorio.inet.scp.messages;

/**
 * The start of a directory (<code>D</code>).
 */
public class DirectoryMessage implements Message {

    private final String name;

    public DirectoryMessage(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
