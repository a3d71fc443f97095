package com.elrorio.inet.mime;

/**
 * A body part that is attached to an e-mail message; it is built like any
 * other {@link MimeMessage} (content type, headers, body).
 */
public class Attachment extends MimeMessage {
}
