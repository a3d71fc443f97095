/*
 * Called once per text chunk, in registration order, by Telnet.fireDataReceived.
 */
package com.elrorio.inet.telnet;

/**
 * Receives the text a {@link Telnet} session reads from the host.
 */
public interface TelnetListener {

    void dataReceived(String text);

}
