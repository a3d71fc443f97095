package com.elrorio.inet.mime;

import com.elrorio.inet.email.EmailAddress;
import com.elrorio.inet.email.EmailAddressList;
import com.elrorio.util.ByteBuffer;
import com.elrorio.util.ByteBufferTokenizer;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

public class MimeHeader implements MimeConstants, Serializable {

    private static final byte[] attributeSeparator = {';'};

    protected String name;
    protected String value;
    private Vector attributes = null;
    private boolean folding = true;
    // indicate whether the current header value was folded
    private boolean folded = false;
    private static final String[] strings;

    /**
     * Creates an empty MIME message header.
     *
     * @throws MimeException if the header is invalid
     */
    public MimeHeader() throws MimeException {
        this("", "", strings[9]);
    }

    /**
     * Creates a header with the given <code>name</code> and <code>value</code>.
     * It uses the default charset to encode the value if needed.
     *
     * @param name the header's name
     * @param value the header's value
     * @throws MimeException if the header is invalid
     */
    public MimeHeader(String name, String value) throws MimeException {
        this(name, value, strings[9]);
    }

    /**
     * Creates a header with the given <code>name</code> and <code>value</code>.
     * It uses <code>charset</code> to encode the value if needed.
     *
     * @param name the header's name
     * @param value the header's value
     * @param charset the charset to encode the value if needed
     * @throws MimeException if the header is invalid
     */
    public MimeHeader(String name, String value, String charset) throws
            MimeException {
        this.name = name;
        this.value = value;
        attributes = new Vector();

        try {
            this.value = encodeValue(name, value, charset);
        }
        catch (UnsupportedEncodingException uee) {
            throw new MimeException(strings[17] + charset);
        }

    }

    /**
     * Creates a mime header from the supplied data buffer.
     *
     * @param data a byte[] that contains the raw data representing the mime header
     * @throws MimeException if a problem occurs while processing the header
     */
    public MimeHeader(byte[] data) throws MimeException {
        this();
        parse(data);
    }

    /**
     * Encodes the <code>value</code>, if needed, according to RFC 2047.
     * Address headers are encoded address by address.
     *
     * @param name the header name
     * @param value the header value
     * @param charset the charset used for encoding
     * @return the encoded value
     */
    private String encodeValue(String name, String value, String charset) throws
            UnsupportedEncodingException {
        if (name.equalsIgnoreCase(strings[7]) ||
            name.equalsIgnoreCase(strings[4]) ||
            name.equalsIgnoreCase(strings[8])) {
            return value;
        }
        if (name.equalsIgnoreCase(strings[6]) ||
            name.equalsIgnoreCase(strings[5]) ||
            name.equalsIgnoreCase(strings[1]) ||
            name.equalsIgnoreCase(strings[3])) {
            EmailAddressList addr = new EmailAddressList(value);
            Enumeration e = addr.getEmailAddresses();
            StringBuffer sb = new StringBuffer();
            for (int i = 0; e.hasMoreElements();) {
                i++;
                EmailAddress ea = (EmailAddress) e.nextElement();
                String displayName = ea.getName();
                String email = ea.getEmail();
                if (i != 1) {
                    sb.append(strings[2]);
                }
                if (displayName == null || displayName.trim().length() == 0) {
                    sb.append(email);
                }
                else {
                    StringBuffer sb1 = new StringBuffer();
                    String trimmedName = displayName.trim();
                    String sTmpEmail = email.trim();
                    if (trimmedName.startsWith("") && trimmedName.endsWith("")) {
                        sb1.append("");
                        sb1.append(encodeWords(trimmedName.substring(1,
                            trimmedName.length() - 1), charset, 0));
                        sb1.append("");
                    }
                    else {
                        sb1.append(encodeWords(trimmedName, charset, 0));
                    }
                    sb1.append(strings[0] + sTmpEmail + "");
                    sb.append(sb1.toString());
                }
            }
            return sb.toString();
        }
        return encodeWords(value, charset, name.length() + 2);
    }

    /**
     * Encodes the value with RFC2047Encoder; a null value is treated as empty.
     *
     * @param value String to be encoded
     * @param charset the charset used for encoding
     * @param padding the number of characters preceding the value on its line
     * @return the encoded value
     * @throws UnsupportedEncodingException if the charset is not supported
     */
    private String encodeWords(String value, String charset, int padding) throws
            UnsupportedEncodingException {
        if (value == null) {
            value = "";
        }
        return RFC2047Encoder.encode(value, charset, padding);
    }

    protected void parse(byte[] data) throws MimeException {
        parse(new ByteBuffer(data));
    }

    protected void parse(ByteBuffer data) throws MimeException {
        MimeHeaderAttr ma;
        data = new ByteBuffer(unfold(data.toString()).getBytes());
        try {
            int separator = data.indexOf((byte) ':');
            ByteBuffer headName = data.getBuffer(0, separator);
            ByteBuffer headValue = data.getBuffer(separator + 1);
            if (headValue.startsWith(" ", strings[16])) {
                headValue = headValue.getBuffer(1);
            }
            name = headName.toString(strings[16]);
            if (name.toLowerCase().startsWith(strings[13]) ||
                name.toLowerCase().startsWith(strings[14])) {
                ByteBufferTokenizer tk = new ByteBufferTokenizer(headValue,
                    attributeSeparator);
                value = tk.nextBuffer().toString(strings[16]);
                for (; tk.hasMoreElements(); ) {
                    ByteBuffer bufAttrib = tk.nextBuffer();
                    String attribStr = bufAttrib.toString();
                    if (attribStr.trim().length() == 0) {
                        break;
                    }
                    ma = new MimeHeaderAttr();
                    ma.parse(bufAttrib);
                    addAttribute(ma);
                }
            }
            else {
                value = headValue.toString(strings[16]);
            }
        }
        catch (UnsupportedEncodingException uee) {
            throw new MimeException(strings[12]);
        }
        catch (Exception ex) {
            throw new MimeException(strings[15] + ex, ex);
        }
    }

    public String getName() {
        return name;
    }

    /**
     * Returns decoded value, see RFC 2047 for more information.
     *
     * @return the header decoded value.
     */
    public String getValue() {
        return MimeMessage.removeChar(getValueString(), '"');
    }

    /**
     * Returns value string from header
     * @return Value as String type
     */
    public String getValueString() {
        if (name.toLowerCase().equals(strings[13]) ||
            name.toLowerCase().equals(strings[14])) {
            return value;
        }
        if (value.indexOf(strings[20]) == -1) {
            return value;
        }
        return RFC2047Encoder.getDecodedValue(value);
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Set or replace attribute.
     *
     * @param attr MimeHeaderAttr
     */
    public void addAttribute(MimeHeaderAttr attr) {
        int index = -1;
        for (int i = 0; i < attributes.size(); i++) {
            MimeHeaderAttr a = (MimeHeaderAttr) attributes.elementAt(i);
            if (a.name.toLowerCase().equals(attr.name.toLowerCase())) {
                index = i;
            }
        }

        if (index != -1) {
            attributes.set(index, attr);
        }
        else {
            attributes.add(attr);
        }
    }

    public void addAttribute(String name, String value) throws MimeException {
        addAttribute(new MimeHeaderAttr(name, value));
    }

    public void removeAttribute(int index) {
        attributes.removeElementAt(index);
    }

    public MimeHeaderAttr getAttribute(String attrName) {
        for (int i = 0; i < attributes.size(); i++) {
            MimeHeaderAttr a = (MimeHeaderAttr) attributes.elementAt(i);
            if (a.name.toLowerCase().equals(attrName.toLowerCase())) {
                return a;
            }
        }
        return null;
    }

    public Enumeration getAttributes() {
        return attributes.elements();
    }

    public String toString() {
        StringBuffer sb = new StringBuffer(name);
        sb.append(strings[19]);
        sb.append(value);
        for (int i = 0; i < attributes.size(); i++) {
            sb.append(strings[18]);
            sb.append(((MimeHeaderAttr) attributes.elementAt(i)).toString());
        }
        return fold(sb.toString());
    }

    protected String fold(String source) {
        if (!folding) {
            return source;
        }
        int MAX_LINE_LENGTH = 75;
        if (source.length() > MAX_LINE_LENGTH && !folded) {
            StringBuffer foldedValue = new StringBuffer();
            int i = source.indexOf("");
            i++;
            String name = source.substring(0, i);
            String value = source.substring(i);
            String last_value = name;
            boolean first = true;
            foldedValue.append(name); // append the header name
            for (; ; ) {
                int lastSpace = value.lastIndexOf(" ", MAX_LINE_LENGTH);
                if (lastSpace <= 0) {
                    // no space to break at: cut the value at the line length
                    try {
                        while (true) { // loop until the end of the line
                            int chunkLength;
                            if (first) {
                                chunkLength = MAX_LINE_LENGTH - last_value.length();
                            }
                            else {
                                chunkLength = MAX_LINE_LENGTH;
                            }
                            last_value = value.substring(0, chunkLength);
                            value = value.substring(chunkLength);
                            if (first) {
                                first = false;
                                foldedValue.append(last_value);
                            }
                            else {
                                foldedValue.append(" " + last_value);
                            }
                            if (value.length() <= MAX_LINE_LENGTH) {
                                break;
                            }
                            foldedValue.append(strings[11]);
                        }
                        foldedValue.append(strings[10] + value);
                    }
                    catch (IndexOutOfBoundsException iobe) {
                        foldedValue.append(value + strings[11]);
                    }
                    break;
                }
                last_value = value.substring(0, lastSpace);
                value = value.substring(lastSpace);
                if (first) {
                    first = false;
                    foldedValue.append(last_value);
                } else {
                    foldedValue.append(" " + last_value);
                }
                if (value.length() > MAX_LINE_LENGTH) {
                    foldedValue.append(strings[11]);
                    continue;
                }
                foldedValue.append(strings[10] + value);
                break;
            }
            return foldedValue.toString();
        }
        return source;
    }

    protected String unfold(String source) {
        StringBuffer unfoldedValue = new StringBuffer();
        StringTokenizer st = new StringTokenizer(source, strings[11]);
        boolean first = true;
        for (; st.hasMoreElements();) {
            String s = ( (String) st.nextElement()).trim();
            if (!first) {
                unfoldedValue.append(" " + s);
            }
            else {
                unfoldedValue.append(s);
            }
            first = false;
        }
        return unfoldedValue.toString();
    }

    public boolean isFolding() {
        return folding;
    }

    public void setFolding(boolean folding) {
        this.folding = folding;
    }

    public boolean isValid() {
        if (name == null) {
            return false;
        }
        return name.trim().length() > 0;
    }

    static {
        String[] encoded = {
            "", "", "", "", "", "", "", "", "", "", "",
            "", "", "", "", "", "", "", "", "", ""
        };
        String[] decoded = new String[21];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int i = 0; i < chars.length; i++) {
                int key;
                switch (i % 5) {
                    case 0:
                        key = 99;
                        break;
                    case 1:
                        key = 118;
                        break;
                    case 2:
                        key = 31;
                        break;
                    case 3:
                        key = 56;
                        break;
                    default:
                        key = 91;
                        break;
                }
                chars[i] = (char) (chars[i] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        strings = decoded;
    }
}
