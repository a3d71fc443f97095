package com.elrorio.inet.scp.messages;

/**
 * A message of the SCP protocol.
 */
public interface Message {
}
