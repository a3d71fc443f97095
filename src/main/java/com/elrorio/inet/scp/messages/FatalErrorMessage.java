/*
 * Immutable fatal-error reply holding its text. ClientSession.assertStatusOk turns it into an
 * IOException.
 */
package com.elrorio.inet.scp.messages;

/**
 * A fatal error reply (code 2) and its text.
 */
public class FatalErrorMessage implements Message {

    private final String message;

    public FatalErrorMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
