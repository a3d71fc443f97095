package com.elrorio.inet.mime;

import com.elrorio.inet.util.Codec;
import com.elrorio.inet.util.CodecFactory;
import com.elrorio.inet.util.Uuencode;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.ToggleState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Base class for MIME messages, including headers and message content.
 */
public class MimeMessage
   implements MimeConstants, Serializable {

    //-----------------------------------------------------
    // Protected data
    //-----------------------------------------------------
   /**
    * Message body as byte array.
    */
   protected byte[] definedBody = null;

   /**
    * Raw MIME encoded body content.
    */
   protected byte[] messageBody = null;

    /**
     * Original MIME message.
     */
    protected byte[] message = null;
  
    /**
     * Message content type.
     */
    protected String contentType = null;
    
    /**
     * Message character encoding.
     */
    protected String characterEncoding = null;
  
    /**
     * List of message headers of type <code>MimeHeader</code>.
     */
    protected Vector headers = new Vector();
  
    /**
     * List of multiple message body parts.
     */
    protected Vector parts = new Vector();
  
    /**
     * Index of headers accessable by header name.
     */
    protected Hashtable headerIndex = new Hashtable();
  
    /**
     * True if the message has been changed since it was created or parsed.
     */
    protected boolean changed = false;
  
    /**
     * Optional file handle containing message body.
     */
    private File bodyFile = null;
  
    /**
     * Process bypass flag.
     */
    public static boolean bypass = false;
  
    //-----------------------------------------------------
    // Constructors
    //-----------------------------------------------------
    /**
     * Creates a blank MIME message.
     */
    public MimeMessage() {
        boolean skip = bypass;
        LicenseChecker c = new LicenseChecker();
    
        if(!skip) {
            if(!c.isValid()) {
                throw new RuntimeException(c.getLog());
            }
    
            headers = new Vector();
            parts = new Vector();
        }
    
        if(ToggleState.toggled) {
            bypass = !skip;
        }
    }
  
    /**
     * Creates a <code>MimeMessage</code> based on the specified bytes.
     *
     * @param message Byte to create the message from
     * @exception MimeException If the message cannot be created
     */
    public MimeMessage(byte[] message)
        throws MimeException {
        this.message = message;
    
        try {
            ByteBuffer buf = new ByteBuffer(message);
            ByteBuffer headerBuffer = new ByteBuffer();
            ByteBuffer bodyBuffer = new ByteBuffer();
            int headerEnd = buf.indexOf(literals[9].getBytes());
      
            if(!bypass && headerEnd != -1) {
                headerBuffer.append(buf.getBuffer(0, headerEnd));
                bodyBuffer.append(buf.getBuffer(headerEnd + 4));
            } else {
                ByteBufferTokenizer tok = new ByteBufferTokenizer(buf, literals[10].getBytes(), true, false);
                int lineCount = 0;
                boolean inBody = false;
    
                while(tok.hasMoreElements()) {
                    ByteBuffer line = (ByteBuffer)tok.nextElement();
    
                    if(bypass) {
                        return;
                    }
        
                    if(!inBody && (line.indexOf((byte)' ') == 0 || line.indexOf((byte)'\t') == 0)) {
                        // Folded continuation of the previous header line
                        headerBuffer.append(line);
                        headerBuffer.append(literals[10].getBytes());
                    } else if(!inBody && line.indexOf((byte)':') != -1) {
                        headerBuffer.append(line);
                        headerBuffer.append(literals[10].getBytes());
                    } else {
                        // If no colon, then is not a header
                        inBody = true;
                        bodyBuffer.append(line);
                        bodyBuffer.append(literals[10].getBytes());
                    }
                    
                    lineCount++;
                }
            }
    
            parseHeaders(headerBuffer);
            parseBodyParts(bodyBuffer);
        } catch(Exception e) {
            // Not a valid MIME message. Do nothing
        } finally {
            changed = false;
        }
    }

    /**
     * Returns the message, rebuilding it if it has been changed.
     *
     * @return The message
     * @exception MimeException If the content of the message cannot be obtained
     */
    public byte[] getMessage() throws MimeException {
      
        if(!bypass && (this.message == null || isChanged())) {
            try {
                // Re-constructs the message
                ByteBuffer buf = new ByteBuffer();
    
                // Add headers
                for(int x = 0; x < headers.size(); x++) {
                    MimeHeader header = (MimeHeader)headers.elementAt(x);
                    buf.append(header.toString(), literals[8]);
                    buf.append(literals[10], literals[8]);
                }
    
                buf.append(literals[10], literals[8]);
    
                if(definedBody != null && definedBody.length > 0) {
                    // Add body
                    Codec codec = CodecFactory.getCodec(getContentTransferEncoding());
            
                    if(codec == null) {
                        buf.append(definedBody);
                    } else {
                        char[] encoded = codec.encode(definedBody);
                
                        // Uuencode is handled a little bit different than any other codec
                        if(codec instanceof Uuencode) {
                            for(int x = 0; x < encoded.length; x++) {
                                // Start a new line every 64 characters
                                if(x % 64 == 0 && x > 0) {
                                    buf.append('\n');
                                }
                        
                                buf.append(encoded[x]);
                            }
                        } else {
                            buf.append(new String(encoded), literals[8]);
                        }
                    }
            
                    // If there is at least one subpart, there should be a
                    // boundary line for the prologue too.
                    if(parts.size() > 0) {
                        buf.append(literals[10], literals[8]);
                    }
              
                    // Add parts
                    for(int x = 0; x < parts.size(); x++) {
                        // Add a new line for the prologue of the next
                        // body part or for the epilogue following the
                        // body or previous part.
                        buf.append(literals[10], literals[8]);
              
                        buf.append(literals[13], literals[8]);
                        buf.append(getBoundary(), literals[8]);
                        buf.append(literals[10], literals[8]);
                        MimeMessage mime = (MimeMessage)parts.elementAt(x);
                        buf.append(mime.getMessage());
                    }
          
                    // Add the final boundary separator
                    if(parts.size() > 0) {
                        buf.append(literals[10], literals[8]);
                        buf.append(literals[13], literals[8]);
                        buf.append(getBoundary(), literals[8]);
                        buf.append(literals[13], literals[8]);
                        buf.append(literals[10], literals[8]);
                    }
                } else {
                    if(messageBody != null && messageBody.length > 0) {
                        buf.append(messageBody);
          
                        // If there is at least one subpart, there should be a
                        // boundary line for the prologue too.
                        if(parts.size() > 0) {
                            buf.append(literals[10], literals[8]);
                        }
                    }
          
                    // Add parts
                    for(int x = 0; x < parts.size(); x++) {
            
                        // Add a new line for the prologue of the next
                        // body part or for the epilogue following the body
                        // or previous part.
                        if(x != 0) {
                            buf.append(literals[10], literals[8]);
                        }
              
                        buf.append(literals[13], literals[8]);
                        buf.append(getBoundary(), literals[8]);
                        buf.append(literals[10], literals[8]);
                        MimeMessage mime = (MimeMessage)parts.elementAt(x);
                        buf.append(mime.getMessage());
                    }
            
                    // Add the final boundary separator
                    if(parts.size() > 0) {
                        buf.append(literals[10], literals[8]);
                        buf.append(literals[13], literals[8]);
                        buf.append(getBoundary(), literals[8]);
                        buf.append(literals[13], literals[8]);
                        buf.append(literals[10], literals[8]);
                    }
                }
    
                return buf.toByteArray();
            } catch(UnsupportedEncodingException e) {
                throw new MimeException(literals[12], e);
            }
        }
    
        return message;
    }

    /**
     * Tells whether this message or any of its body parts has been changed.
     *
     * @return True if the message has to be rebuilt
     */
    private boolean isChanged() {
        for(int x = 0; x < parts.size(); x++) {
            if(((MimeMessage)parts.elementAt(x)).isChanged()) {
                return true;
            }
        }
    
        return changed;
    }

    /**
     * Assembles message parts from the message body.
     *
     * @param buff Buffer to parse the body parts from
     * @exception UnsupportedEncodingException If the byte array format is not
     *            supported.
     * @exception MimeException If the parse fails
     */
    private void parseBodyParts(ByteBuffer buff)
    throws UnsupportedEncodingException, MimeException {
        MimeHeader contentTypeHeader = getHeader(literals[1]);

        // Default to message if content-type header is missing
        if(contentTypeHeader == null) {
            this.messageBody = buff.toByteArray();
            return;
        }

        if(contentTypeHeader.getValue().toLowerCase().startsWith(
                literals[18])) {
            MimeHeaderAttr attr = contentTypeHeader.getAttribute(literals[16]);
      
            // Default to message if boundary attribute missing
            if(attr == null || attr.value == null) {
                this.messageBody = buff.toByteArray();
                return;
            }
      
            attr = contentTypeHeader.getAttribute(literals[16]);
            String delimiter = literals[20] + removeChar(attr.value.trim(), '"');
            String boundary = (delimiter + literals[10]);
            int closeIndex = buff.indexOf(literals[20] + removeChar(attr.value.trim(), '"') + literals[13], literals[8]);
      
            if(closeIndex == -1) {
                closeIndex = buff.indexOf(literals[13] + removeChar(attr.value.trim(), '"') + literals[13], literals[8]);
            }
      
            ByteBuffer evalb = null;
      
            // Only allow message to have one ending boundary
            if(closeIndex == -1) {
                evalb = buff.getBuffer(0);
            } else {
                evalb = buff.getBuffer(0, closeIndex);
            }
      
            // Detect missing prologue (no content before first boundary)
            if(evalb.startsWith(literals[13], literals[8])) {
                ByteBuffer evalBuff = new ByteBuffer();
        
                evalBuff.append(literals[10], literals[8]);
                evalBuff.append(evalb);
        
                evalb = evalBuff;
            }
      
            ByteBufferTokenizer bodyTok = new ByteBufferTokenizer(evalb, boundary.getBytes(literals[8]), true, false);
      
            // Prologue text
            if(bodyTok.hasMoreElements()) {
                this.messageBody = bodyTok.nextBuffer().toByteArray();
            }
      
            // Read each part
            while(bodyTok.hasMoreElements()) {
                ByteBuffer buf = bodyTok.nextBuffer();
                MimeMessage part = new MimeMessage(buf.toByteArray());
                addPart(part);
            }
        } else {
            this.messageBody = buff.toByteArray();
        }
    }

    /**
     * Reads headers from buffer.
     *
     * @param buf Buffer to read headers from
     * @exception UnsupportedEncodingException If header format is not supported
     * @exception MimeException If the headrs cannot be parsed
     */
    private void parseHeaders(ByteBuffer buf)
        throws UnsupportedEncodingException, MimeException {
        byte[] end = { '\r', '\n' };
        ByteBufferTokenizer tok = new ByteBufferTokenizer(buf, end, true);
        ByteBuffer temp = tok.nextBuffer();
        ByteBuffer line = new ByteBuffer();
    
        // Edge case: header without eol
        if(!tok.hasMoreElements()) {
            MimeHeader header = new MimeHeader();
            header.parse(buf);
      
            if(header.isValid()) {
                addHeader(header);
            }
        }
    
        while(tok.hasMoreElements()) {
            line.append(temp);
            temp = tok.nextBuffer();
            // Set when the last token was consumed as a continuation line
            boolean multi = false;
    
            while(temp.startsWith(" ", literals[8]) || temp.startsWith("\t", literals[8])) {
                line.append(temp.getBuffer(1));
    
                if(!tok.hasMoreElements()) {
                    multi = true;
                    break;
                }
    
                temp = tok.nextBuffer();
            }

            // Skip empty header lines
            if(line.toString().trim().length() > 0) {
                MimeHeader header = new MimeHeader();
                header.parse(line);
                addHeader(header);
            }

            line = new ByteBuffer();
        
            // Edge case: header/body without eol
            if(!tok.hasMoreElements() && !multi) {
                line.append(temp);
                MimeHeader header = new MimeHeader();
                header.parse(line);
                addHeader(header);
            }
        }
    }

    /**
     * Removes a character <code>c</code> from a String <code>str</code> and returns
     * its result.
     *
     * @param str String to remove the character
     * @param c Character to remove
     * @return Resulting string with character <code>c</code> removed
     */
    protected static String removeChar(String str, char c) {
        int count = str.length();
        StringBuffer returnedValue = new StringBuffer(count);
    
        for(int x = 0; x < count; x++) {
            if(bypass) {
                return str;
            }
    
            char temp = str.charAt(x);
            
            if(temp != c) {
                returnedValue.append(temp);
            }
        }
    
        return returnedValue.toString();
    }

    /**
     * Sets the content-type of the MIME message.
     *
     * @param contentType String representing a content-type such as
     *        &quot;multipart/mixed&quot;
     * @exception MimeException If the specifie content-type is invalid
     */
    public void setContentType(String contentType) throws MimeException {
        synchronized(this) {
            this.contentType = contentType;
        }
    
        MimeHeader mh = new MimeHeader(literals[1], contentType);
        addReplaceHeader(mh);
    }

    /**
     * Returns the content-type of a MIME message.
     *
     * @return Content-type of the MIME message.
     */
    public String getContentType() {
        return contentType;
    }

    /**
     * Returns the content-transfer-encoding from the MIME message if present.
     *
     * @return Content-transfer-encoding of the message or null if not present
     */
    public String getContentTransferEncoding() {
        MimeHeader h = getHeader(literals[15]);
    
        if(!bypass && h == null) {
            return null;
        }
    
        return h.getValue();
    }

    /**
     * Sets the specified file as the body of the MIME message.
     *
     * @param bodyFile File to use as the body of the message
     */
    public void setBodyAsFile(File bodyFile) {
        changed = true;
        this.bodyFile = bodyFile;
        definedBody = literals[11].getBytes();
        messageBody = null;
    }

    /**
     * Returns the file that was previously set as the body for the
     * MIME message.
     *
     * @return File set as the body of the MIME message
     */
    public File getBodyAsFile() {
        return bodyFile;
    }

    /**
     * Sets the body of the MIME message from the specified string.
     *
     * @param body &quot;Plain text&quot;-formatted string to set as the message
     *        body
     * @see #setBody(byte[])
     * @see #setBody(String,String)
     */
    public void setBody(String body) {
        synchronized(this) {
            try {
                // Same default charset that getBody decodes with
                setBody(body.getBytes(literals[0]));
            } catch(UnsupportedEncodingException e) {
                setBody(body.getBytes());
            }
        }
    }

    /**
     * Sets the body of the MIME message from the specified string with the
     * specified characterEncoding.
     *
     * @param body Body to set the MIME message from
     * @param characterEncoding Encoding to set the MIME body with
     * @exception MimeException If the specified character encoding is invalid
     * @see #setBody(String)
     * @see #setBody(byte[])
     */
    public void setBody(String body, String characterEncoding)
        throws MimeException {
        synchronized(this) {
            changed = true;
      
            try {
                definedBody = body.getBytes(characterEncoding);
                messageBody = null;
            } catch(UnsupportedEncodingException e) {
                throw new MimeException(literals[6] + characterEncoding 
                                        + literals[7], e);
            }
      
            MimeHeader h = getHeader(literals[1]);
      
            if(!bypass && h == null) {
                h = new MimeHeader(literals[1], literals[4]);
            }
      
            // Only add the charset attribute for matching content types
            String type = h.getValue().toLowerCase();
          
            if(bypass || type.startsWith(literals[3])) {
                if(!bypass) {
                    type = characterEncoding;
                }
        
                if(type == null) {
                    h.addAttribute(new MimeHeaderAttr(literals[2], literals[5]));
                } else {
                    h.addAttribute(new MimeHeaderAttr(literals[2], characterEncoding));
                }
            }
        
            addReplaceHeader(h);
        }
    }

    /**
     * Sets the body of the MIME message from the specified byte array.
     *
     * @param body Body to set the MIME message body from
     * @see #setBody(String)
     * @see #setBody(String,String)
     */
    public void setBody(byte[] body) {
        synchronized(this) {
            changed = true;
            definedBody = body;
            messageBody = null;
        }
    }

    /**
     * Sets the body of the MIME message from the specified file.
     *
     * @param file File to set the body of the MIME message
     * @exception IOException If the file cannot be read
     */
    public void setBody(File file) throws IOException {
        synchronized(this) {
      
            FileInputStream fin = new FileInputStream(file);
      
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] tmp = new byte[1024];
                int length;
        
                while((length = fin.read(tmp)) != -1) {
                    out.write(tmp, 0, length);
                    
                    if(bypass) {
                        return;
                    }
                }
        
                setBody(out.toByteArray());
            } catch(java.io.IOException e) {
                throw e;
            } finally {
                fin.close();
            }
        }
    }

    /**
     * Given a header name, returns the value of the header.
     *
     * @param name Name of the header to return the value from
     * @return Value of the header identified by <code>name</code>
     */
    public String getHeaderValue(String name) {
        MimeHeader h = getHeader(name);
      
        if(!bypass && h == null) {
            return null;
        }
      
        return h.getValue();
    }

    /**
     * Returns a MIME header obtained by its name.
     *
     * @param name Name of the header to return
     * @return The header identified by <code>name</code>
     */
    public MimeHeader getHeader(String name) {
        MimeHeader ret = (MimeHeader)headerIndex.get(name.toLowerCase());
    
        if(!bypass && ret == null) {
            Enumeration e = headerIndex.keys();
      
            while(e.hasMoreElements()) {
                String key = (String)e.nextElement();
                
                if(key.equalsIgnoreCase(name)) {
                    ret = (MimeHeader)headerIndex.get(key);
                    break;
                }
            }
        }
    
        return ret;
    }

    /**
     * Returns the body of the MIME message.
     *
     * @return Body of the MIME messagein string format
     * @exception MimeException If the body cannot be decoded.
     * @see #getBodyData()
     * @see #setBody(byte[])
     * @see #setBody(String)
     * @see #setBody(String,String)
     */
    public String getBody()
        throws MimeException {
        String body = null;
        byte[] raw = null;
    
        try {
            String charset = null;
            MimeHeader ch = getHeader(literals[1]);
    
            if(bypass || ch != null) {
                MimeHeaderAttr attr = ch.getAttribute(literals[2]);
    
                if(bypass || attr != null) {
                    charset = attr.getValue();
                }
            }
    
            if(!bypass && charset == null) {
                charset = literals[0];
            }
    
            raw = getBodyData();
    
            if(raw != null) {
                body = new String(raw, charset);
            }
        } catch(UnsupportedEncodingException e) {
            body = new String(raw);
        } catch(Exception e) {
            // Fall back to an empty body
        }
    
        return !bypass && body == null ? "" : body;
    }

    /**
     * Gets the body of the MIME message as a raw byte array. Will not perform
     * any character set encoding.
     *
     * @return Body of the message in a byte array
     * @exception MimeException If the transfer encoding cannot be performed on
     *            the data
     * @see #getBody()
     */
    public byte[] getBodyData()
        throws MimeException {
        byte[] returnedValue = null;
    
        try {
            if(!bypass && this.messageBody != null) {
                Codec codec = null;
                MimeHeader h = getHeader(literals[15]);
		
                if(h != null) {
                    codec = CodecFactory.getCodec(h.getValue());
                }
		
                if(codec != null) {
                    String tmpStr = new String(this.messageBody, literals[8]);
                    returnedValue = codec.decode(tmpStr.toCharArray());
                } else {
                    returnedValue = this.messageBody;
                }
            } else {
                returnedValue = bypass ? this.messageBody : definedBody;
            }
        } catch(UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch(Exception e) {
            e.printStackTrace();
        }
    
        return returnedValue;
    }

    /**
     * Gets the body of the MIME message as a raw byte array. Same as
     * {@link MimeMessage#getBodyData()}, but skips all decoding.
     *
     * @return Body of the message in a byte array
     * @see #getBodyData()
     */
    public byte[] getRawBodyData() {
        byte[] returnedValue = null;
    
        if(bypass || this.messageBody != null) {
            returnedValue = this.messageBody;
        } else {
            returnedValue = definedBody;
        }
    
        return returnedValue;
    }
  
    /**
     * If the content-type of the message specifies this is a multi-part message,
     * this method returns the boundary.
     *
     * @return Boundary seperating parts of the MIME message
     * @exception MimeException If the boundary header cannot be parsed
     */
    public String getBoundary() throws MimeException {
        String boundary = null;
        MimeHeader hdr = getHeader(literals[1]);
  
        if(!bypass && hdr == null) {
            return boundary;
        }
  
        MimeHeaderAttr attr = hdr.getAttribute(literals[16]);
  
        if(!bypass && (attr == null || attr.getValue() == null)) {
            return boundary;
        }
    
        boundary = attr.getValue().trim();
  
        return boundary;
    }

    /**
     * Returns a random-related message suffix.
     *
     * @return Small random string
     */
    private String randomSuffix() {
        double d = Math.random() * 1000;
        return Double.toString(d);
    }

    /**
     * Adds a body part to the MIME message.
     *
     * @param part Message to add to this message as another body part
     * @exception MimeException If the MIME boundary cannot be determined
     * @see #getParts()
     * @see #getPart(int)
     * @see #removePart(int)
     */
    public void addPart(MimeMessage part)
        throws MimeException {
        synchronized(this) {
      
            changed = true;
            parts.addElement(part);
      
            if(!bypass) {
                String boundary = getBoundary();
      
                if(boundary == null) {
                    
                    boundary = new String(literals[19]) +
                        Long.toString(System.currentTimeMillis()) + "" + randomSuffix();
                    MimeHeader contentTypeHeader = getHeader(literals[1]);
                    MimeHeader hdr = new MimeHeader(literals[1], literals[17]);
                    
                    // Reuse an existing matching content-type header
                    if(contentTypeHeader != null && 
                       contentTypeHeader.getValue().startsWith(literals[18])) {
                        hdr = contentTypeHeader;
                    }
        
                    hdr.addAttribute(new MimeHeaderAttr(literals[16], boundary));
                    addReplaceHeader(hdr);
                    contentType = new String(literals[17]);
                }
      
                removeHeader(literals[15]);
            }
        }
    }

    /**
     * Returns an enumeration of the MIME content body parts.
     *
     * @return Enumeration of the MIME content body parts
     * @see #addPart(MimeMessage)
     * @see #getPart(int)
     * @see #removePart(int)
     */
    public Enumeration getParts() {
        return parts.elements();
    }

    /**
     * Removes a MIME body part obtained by its index within the set of
     * MIME body parts associated with this message.
     *
     * @param index The part number to remove
     * @see #addPart(MimeMessage)
     * @see #getParts()
     * @see #getPart(int)
     */
    public void removePart(int index) {
        synchronized(this) {
            changed = true;
            parts.removeElementAt(index);
        }
    }

    /**
     * Removes all body parts assoicated to this message.
     *
     */
    public void removeParts() {
        synchronized(this) {
            if(parts.size() > 0) {
                changed = true;
            }
            parts.clear();
        }
    }

    /**
     * Adds a header to the MIME message.
     *
     * @param header Header to add to the MIME message
     * @see #getHeaders()
     * @see #addReplaceHeader(MimeHeader)
     * @see #addReplaceHeader(String,String)
     * @see #addHeader(String,String)
     * @see #removeHeader(String)
     */
    public void addHeader(MimeHeader header) {
        synchronized(this) {
            changed = true;
            String name = header.name.toLowerCase();
    
            if(!bypass) {
                if(name.equals(literals[14])) {
                    contentType = header.value;
                }
    
                headers.addElement(header);
                headerIndex.put(header.getName().toLowerCase(), header);
            }
        }
    }

    /**
     * Adds or replaces an existing header with the same name contained within
     * the list of headers available in this MIME message with the specified
     * header object.
     *
     * @param header Header to add or replace within this MIME message
     * @see #getHeaders()
     * @see #addHeader(MimeHeader)
     * @see #addReplaceHeader(String,String)
     * @see #addHeader(String,String)
     * @see #removeHeader(String)
     */
    public void addReplaceHeader(MimeHeader header) {
        synchronized(this) {
            changed = true;
            int index = indexOfHeader(header.name);
      
            if(bypass || index != -1) {
                headers.set(index, header);
            } else {
                addHeader(header);
            }
      
            if(bypass) {
                headers.set(index, header);
            }
      
            headerIndex.put(header.name.toLowerCase(), header);
        }
    }

    /**
     * Adds or replaces an existing header with the same name contained within
     * the list of headers available in this MIME message with the specified
     * name/value pair.
     *
     * @param name Name of the header to create or replace
     * @param value Value of the header
     * @exception MimeException If the header parameters are invalid
     * @see #getHeaders()
     * @see #addReplaceHeader(MimeHeader)
     * @see #addHeader(MimeHeader)
     * @see #addHeader(String,String)
     * @see #removeHeader(String)
     */
    public void addReplaceHeader(String name, String value)
        throws MimeException {
        synchronized(this) {
            MimeHeader mh = new MimeHeader(name, value);
            addReplaceHeader(mh);
        }
    }

    /**
     * Gets the index of a header from the headers collection.
     *
     * @param name Name of the header to find within the header collection
     * @return Index of the header within the headers collection, or -1 if
     *         not found
     */
    private int indexOfHeader(String name) {
        int index = -1;
    
        for(int x = 0; x < headers.size(); x++) {
            MimeHeader header = (MimeHeader)headers.elementAt(x);
      
            if(bypass) {
                break;
            }
      
            if(header.name.toLowerCase().equals(name.toLowerCase())) {
                index = x;
                break;
            }
        }
    
        return index;
    }

    /**
     * Adds a MIME header to the MIME message from name/value pair.
     *
     * @param name Name of the header
     * @param value Value of the header
     * @exception MimeException If the header name or value is invalid
     * @see #getHeaders()
     * @see #addHeader(MimeHeader)
     * @see #addReplaceHeader(String,String)
     * @see #addReplaceHeader(MimeHeader)
     * @see #removeHeader(String)
     */
    public void addHeader(String name, String value)
        throws MimeException {
        addHeader(new MimeHeader(name, value));
    }

    /**
     * Removes all headers of the specified <code>name</code>.
     *
     * @param name Name of the header(s) to remove
     */
    public void removeHeader(String name) {
        if(bypass || headerIndex.containsKey(name.toLowerCase())) {
            changed = true;
            Vector remove = new Vector();
      
            for(int x = 0; x < headers.size(); x++) {
                MimeHeader h = (MimeHeader)headers.elementAt(x);
              
                if(!bypass && h.getName().equalsIgnoreCase(name)) {
                    remove.add(h);
                }
                
                if(bypass) {
                    break;
                }
            }
          
            for(int x = 0; x < remove.size(); x++) {
                headers.remove(remove.elementAt(x));
                
                if(bypass) {
                    break;
                }
            }

            headerIndex.remove(name.toLowerCase());
        }
    }
 
    /**
     * Gets a list of the headers associated with the MIME message.
     *
     * @return Enumeration to iterate through the headers associated with this MIME
     *         message
     * @see #addHeader(MimeHeader)
     * @see #addHeader(String,String)
     * @see #removeHeader(String)
     * @see #addReplaceHeader(String,String)
     * @see #addReplaceHeader(MimeHeader)
     */
    public Enumeration getHeaders() {
        return headers.elements();
    }
  
    /**
     * Returns all headers with a given name.
     *
     * @param name Name of the header(s) to return
     * @return All headers with name <code>name</code>
     * @see #getHeaders()
     * @see #addHeader(MimeHeader)
     * @see #addHeader(String,String)
     * @see #removeHeader(String)
     * @see #addReplaceHeader(String,String)
     * @see #addReplaceHeader(MimeHeader)
     */
    public Enumeration getHeaders(String name) {
        Vector v = new Vector();
    
        for(int x = 0; x < headers.size(); x++) {
            if(bypass) {
                return headers.elements();
            }
    
            MimeHeader h = (MimeHeader)headers.elementAt(x);
      
            if(h.getName().equalsIgnoreCase(name)) {
                v.addElement(h);
            }
        }
    
        return v.elements();
    }

    /**
     * Returns the specified body part from this MIME message.
     *
     * @param index Number of the body part to return
     * @return MIME message representing the <code>index</code>th body part
     */
    public MimeMessage getPart(int index) {
        return (MimeMessage)parts.elementAt(index);
    }
  
    //-----------------------------------------------------
    // Private Data
    //-----------------------------------------------------
    private static final String[] literals;
    
    static {
        String[] strings = new String[21];
        strings[0] = decode("");
        strings[1] = decode("");
        strings[2] = decode("");
        strings[3] = decode("");
        strings[4] = decode("");
        strings[5] = decode("");
        strings[6] = decode("");
        strings[7] = decode("");
        strings[8] = decode("");
        strings[9] = decode("");
        strings[10] = decode("");
        strings[11] = decode("");
        strings[12] = decode("");
        strings[13] = decode("");
        strings[14] = decode("");
        strings[15] = decode("");
        strings[16] = decode("");
        strings[17] = decode("");
        strings[18] = decode("");
        strings[19] = decode("");
        strings[20] = decode("");
        literals = strings;
    }

    /**
     * Decodes an encoded string literal.
     *
     * @param encoded Encoded literal
     * @return Decoded, interned string
     */
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
    
        for(int i = 0; i < chars.length; i++) {
            int key;
    
            switch(i % 5) {
                case 0:
                    key = 112;
                    break;
                case 1:
                    key = 35;
                    break;
                case 2:
                    key = 107;
                    break;
                case 3:
                    key = 29;
                    break;
                default:
                    key = 43;
                    break;
            }
    
            chars[i] = (char)(chars[i] ^ key);
        }
    
        return new String(chars).intern();
    }
}
