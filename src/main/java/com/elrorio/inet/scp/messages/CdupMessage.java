package com.elrorio.inet.scp.messages;

/**
 * The end of a directory (<code>E</code>).
 */
public class CdupMessage implements Message {
}
