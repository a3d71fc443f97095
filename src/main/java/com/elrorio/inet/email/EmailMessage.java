/*
 * Adds attachments to a MIME message: each attachment gets a Content-Disposition header and is
 * then appended as a body part through the inherited addPart.
 */
package com.elrorio.inet.email;

import com.elrorio.inet.mime.Attachment;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeMessage;

/**
 * An e-mail message: a MIME message whose attachments are added as body parts.
 */
public class EmailMessage extends MimeMessage {

    /**
     * Constructs a new, empty <code>EmailMessage</code>.
     */
    public EmailMessage() throws MimeException {
    }

    /**
     * Adds an attachment to the message as a body part.
     *
     * @param attachment the attachment
     * @param inline     true to show it inline, false to show it as an attachment
     */
    public void addAttachment(Attachment attachment, boolean inline) throws MimeException {
        // The disposition header is written before addPart, so the part already carries it when it
        // joins the message.
        attachment.addReplaceHeader("Content-Disposition", inline ? "inline" : "attachment");
        addPart(attachment);
    }
}
