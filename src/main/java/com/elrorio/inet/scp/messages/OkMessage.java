package com.elrorio.inet.scp.messages;

/**
 * The OK reply (a zero byte).
 */
public class OkMessage implements Message {
}
