/*
 * Callbacks an Smtp client fires with the server host name when it connects and when it
 * disconnects.
 */
package com.elrorio.inet.smtp;

/**
 * Receives the connected and disconnected events of an {@link Smtp} client.
 */
public interface SmtpListener {

    void connected(String hostname);

    void disconnected(String hostname);
}
