/*
 * Immutable warning reply holding its text. ClientSession.assertStatusOk turns it into an
 * IOException.
 */
package com.elrorio.inet.scp.messages;

/**
 * A warning reply (code 1) and its text.
 */
public class ErrorMessage implements Message {

    private final String message;

    public ErrorMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
