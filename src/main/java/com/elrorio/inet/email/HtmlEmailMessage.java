package com.elrorio.inet.email;

import javax.activation.MimetypesFileTypeMap;

import com.elrorio.inet.mime.Attachment;
import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Provides capabilities for constructing html messages, including embedding
 * of content.
 */

public class HtmlEmailMessage extends EmailMessage {

    private Hashtable embeddedResources;
    private String textBody;
    private String htmlBody;
    private boolean needsBuild;
    private static final String[] strings;

    static {
        final String[] encoded = {"", "", "", "", "", "", ""};
        final String[] s = new String[7];
        for (int index = 0; index < s.length; ++index) {
            final char[] charArray = encoded[index].toCharArray();
            for (int pos = 0; pos < charArray.length; ++pos) {
                final char c = charArray[pos];
                int key = 0;
                switch (pos % 5) {
                    default:
                        key = 25;
                        break;
                    case 0:
                        key = 32;
                        break;
                    case 1:
                        key = 17;
                        break;
                    case 2:
                        key = 118;
                        break;
                    case 3:
                        key = 105;
                        break;
                    case 4:
                        key = 25;
                        break;
                }
                charArray[pos] = (char) (c ^ key);
            }
            s[index] = new String(charArray).intern();
        }
        strings = s;
    }

    /**
     * Constructs a new <code>HtmlEmailMessage</code> instance
     */
    public HtmlEmailMessage() throws MimeException {
        this.needsBuild = true;
        this.embeddedResources = new Hashtable();
        this.textBody = "";
        this.htmlBody = "";
    }

    /**
     * Adds an attachment to the message.
     */
    public void addAttachment(Attachment attachment) throws MimeException {
        super.addAttachment(attachment, false);
    }

    /**
     * Sets the text body of the message.  When the message is built,
     * the text is added first and the html is added second.
     *
     * @param textBody string representation of message body
     */
    public void setTextBody(String textBody) {
        this.textBody = textBody;
    }

    /**
     * Sets the html body of the message.  When the message is built,
     * the text is added first and the html is added second.
     *
     * @param htmlBody string representation of message body
     */
    public void setHtmlBody(String htmlBody) {
        this.htmlBody = htmlBody;
    }

    /**
     * Sets the html body of the message.  When the message is built,
     * the text is added first and the html is added second.
     *
     * @param htmlFile file containing html content
     */
    public void setHtmlBody(File htmlFile) throws IOException {
        this.htmlBody = new String(this.readFile(htmlFile));
    }

    /**
     * Sets the text body of the message.  When the message is built,
     * the text is added first and the html is added second.
     *
     * @param textFile file containing text content
     */
    public void setTextBody(final File textFile) throws IOException {
        this.textBody = new String(this.readFile(textFile));
    }

    /**
     * Adds resource to embed content in message.
     *
     * @param resourcePointer URL of resource;
     * @param contentId       content ID that is embedded into the html body
     */
    public void embed(final URL resourcePointer, final String contentId) {
        this.embeddedResources.put(contentId, resourcePointer);
    }

    /**
     * Adds resource to embed content in message.
     *
     * @param resourcePointer file of resource;
     * @param contentId       content ID that is embedded into the html body
     */
    public void embed(final File resourcePointer, final String contentId) {
        this.embeddedResources.put(contentId, resourcePointer);
    }

    /**
     * Returns message as byte array ready to be sent to server
     *
     * @return message as byte array
     */
    public byte[] getMessage() throws MimeException {
        final boolean bypass = EmailAddress.bypass;
        if (!bypass) {
            if (this.needsBuild) {
                final MimeMessage mimeMessage = new MimeMessage();
                mimeMessage.setContentType(HtmlEmailMessage.strings[2]);
                try {
                    final MimeMessage textPart = new MimeMessage();
                    textPart.setContentType(HtmlEmailMessage.strings[1]);
                    textPart.addHeader(new MimeHeader(HtmlEmailMessage.strings[5], HtmlEmailMessage.strings[0]));
                    textPart.setBody(this.textBody);
                    mimeMessage.addPart(textPart);
                } catch (Exception ex) {
                    System.out.println(ex);
                }
                try {
                    final MimeMessage htmlPart = new MimeMessage();
                    htmlPart.setContentType(HtmlEmailMessage.strings[3]);
                    htmlPart.addHeader(new MimeHeader(HtmlEmailMessage.strings[5], HtmlEmailMessage.strings[0]));
                    htmlPart.setBody(this.htmlBody);
                    mimeMessage.addPart(htmlPart);
                } catch (Exception ex) {
                    System.out.println(ex);
                }
                try {
                    final Enumeration keys = this.embeddedResources.keys();
                    while (keys.hasMoreElements()) {
                        final String contentId = (String) keys.nextElement();
                        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        final Object resource = this.embeddedResources.get(contentId);
                        String contentType;
                        final InputStream inputStream;
                        if (resource instanceof URL) {
                            final URLConnection connection = ((URL) this.embeddedResources.get(contentId)).openConnection();
                            contentType = connection.getContentType();
                            inputStream = connection.getInputStream();
                        } else {
                            final File file = (File) this.embeddedResources.get(contentId);
                            inputStream = new FileInputStream(file);
                            contentType = new MimetypesFileTypeMap().getContentType(file.getName());
                        }
                        int read;
                        try {
                            while ((read = inputStream.read()) != -1) {
                                byteArrayOutputStream.write(read);
                            }
                        } finally {
                            inputStream.close();
                        }
                        final MimeMessage resourcePart = new MimeMessage();
                        if (contentType == null) {
                            contentType = HtmlEmailMessage.strings[6];
                        }
                        resourcePart.setContentType(contentType);
                        resourcePart.addHeader(HtmlEmailMessage.strings[4], "" + contentId + "");
                        resourcePart.addHeader(new MimeHeader(HtmlEmailMessage.strings[5], HtmlEmailMessage.strings[0]));
                        resourcePart.setBody(byteArrayOutputStream.toByteArray());
                        super.addPart(resourcePart);
                    }
                } catch (Exception ex) {
                    throw new MimeException(ex.getMessage(), ex);
                }
                super.addPart(mimeMessage);
                this.needsBuild = false;
            }
        }
        return super.getMessage();
    }

    private byte[] readFile(final File file) throws IOException {
        final FileInputStream in = new FileInputStream(file);
        try {
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            int read;
            while ((read = in.read()) != -1) {
                out.write(read);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }
}
