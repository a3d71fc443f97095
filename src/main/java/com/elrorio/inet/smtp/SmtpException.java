/*
 * Checked SMTP failure that carries a message and an optional cause; readResponse passes a null
 * cause.
 */
package com.elrorio.inet.smtp;

/**
 * Thrown when an SMTP session fails: a connection error or a 4xx/5xx reply.
 */
public class SmtpException extends Exception {

    public SmtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
