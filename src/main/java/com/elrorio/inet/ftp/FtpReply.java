/*
 * An immutable pair from readReply: the code is parsed from the last line, and the text keeps
 * every line, joined by '\n'.
 */
package com.elrorio.inet.ftp;

/**
 * A reply read from the control connection: its three-digit code and its full text.
 */
public class FtpReply {
    private final int code;
    private final String text;

    public FtpReply(int code, String text) {
        this.code = code;
        this.text = text;
    }

    public int getCode() { return code; }

    public String getText() { return text; }
}
