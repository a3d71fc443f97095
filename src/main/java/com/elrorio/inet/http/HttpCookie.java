/*
 * Parses a cookie header on top of MimeHeader: parse unfolds the raw text, lets the superclass
 * split it, then tokenizes the header value. The first token supplies the cookie name and value,
 * and each later token is handled as an attribute by parseAttribute and applyAttribute, which fill
 * the path, domain, comment, expiry and secure fields. Attribute names and date patterns come from
 * a decoded string table. Getters only report what the last parse set; fields not mentioned in the
 * header keep their previous values.
 */
package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.util.ByteBuffer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;
import java.util.TimeZone;

public class HttpCookie extends MimeHeader {
    /**
     * Starts with the pattern from entry 6; a failed expiry parse replaces it with the pattern
     * from entry 2 and keeps that replacement.
     */
    private SimpleDateFormat dateFormat;
    private String cookieName;
    private String cookieValue;
    private String path;
    private String domain;
    private String comment;
    private Date expires;
    private boolean secure;

    public HttpCookie() throws MimeException {
        super("", "", stringTable[7]);
        dateFormat = new SimpleDateFormat(stringTable[6], Locale.US);
        // Folding is switched off because parse unfolds the text itself before handing it on.
        this.setFolding(false);
    }

    public String getCookieName() {
        return cookieName;
    }

    public String getCookieValue() {
        return cookieValue;
    }

    public String getPath() {
        return path;
    }

    public String getComment() {
        return comment;
    }

    public Date getExpires() {
        return expires;
    }

    public String getDomain() {
        return domain;
    }

    public boolean isSecure() {
        return secure;
    }

    protected void parse(byte[] data) throws MimeException {
        this.parse(new ByteBuffer(data));
    }

    protected void parse(ByteBuffer data) throws MimeException {
        // The unfolded text is turned back into bytes for MimeHeader.parse, which sets the value
        // read by getValue below.
        super.parse(new ByteBuffer(this.unfold(data.toString()).getBytes()));

        StringTokenizer attrParser = new StringTokenizer(this.getValue(),"");
        // Only the first token is the cookie's own name and value; every later token is an
        // attribute.
        boolean firstString = true;

        while (attrParser.hasMoreTokens()) {
            this.parseAttribute(attrParser.nextToken(),firstString);
            firstString = false;
        }
    }

    /**
     * Chooses by token count: two tokens are a name and value, one token a bare flag or a name
     * without value, and more tokens keep everything after the first split as the value.
     */
    private void parseAttribute(String s, boolean firstString) {
        StringTokenizer valueParser = new StringTokenizer(s,"");
        String attr;
        String value;

        if (valueParser.countTokens() == 2) {
            attr = valueParser.nextToken().trim();
            value = valueParser.nextToken().trim();

            if (firstString) {
                this.setCookieName(attr);
                this.setCookieValue(value);
            } else {
                this.applyAttribute(attr,value);
            }
            return;
        }

        // A lone first token becomes the name with an empty value; a lone later token only matters
        // when it matches entry 8, which sets the secure flag.
        if (valueParser.countTokens() == 1) {
            attr = valueParser.nextToken().trim();
            if (firstString) {
                this.setCookieName(attr);
                this.setCookieValue("");
            } else if (attr.equalsIgnoreCase(stringTable[8])) {
                this.setSecure(true);
            }
            return;
        }
        attr = valueParser.nextToken().trim();

        try {
            // The value is cut from the original string rather than taken from the tokenizer, so
            // further tokens stay joined as written.
            value = s.substring(s.indexOf("")+1);

            if (firstString) {
                this.setCookieName(attr);
                this.setCookieValue(value);
            } else {
                this.applyAttribute(attr,value);
            }
        } catch (IndexOutOfBoundsException ioobe) {
            // malformed attribute is ignored
        }
    }

    /**
     * Names compare case-insensitively, the first match wins, and unknown attribute names are
     * ignored.
     */
    private void applyAttribute(String attr, String value) {
        if (attr.equalsIgnoreCase(stringTable[3])) {this.setPath(value); return;}
        if (attr.equalsIgnoreCase(stringTable[4])) {this.setDomain(value); return;}
        if (attr.equalsIgnoreCase(stringTable[1])) {this.setComment(value); return;}
        // The date is read in the time zone named by entry 0; if the first pattern fails, the
        // alternative pattern is tried.
        if (attr.equalsIgnoreCase(stringTable[5])) {
            try {
                dateFormat.setTimeZone(TimeZone.getTimeZone(stringTable[0]));
                this.setExpires(dateFormat.parse(value));
            } catch (Exception e) {
                // retry with the alternative date format
                try {
                    // The new format stays in the field, so later expiry parses on this object
                    // start with the alternative pattern; if both fail, expires keeps its previous
                    // value.
                    dateFormat = new SimpleDateFormat(stringTable[2], Locale.US);
                    dateFormat.setTimeZone(TimeZone.getTimeZone(stringTable[0]));
                    this.setExpires(dateFormat.parse(value));
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }

    private void setSecure(boolean b) {
        secure = b;
    }

    private void setPath(String s) {
        this.path = s;
    }

    private void setDomain(String s) {
        this.domain = s;
    }

    private void setComment(String s) {
        this.comment = s;
    }

    private void setExpires(Date d) {
        this.expires = d;
    }

    private void setCookieName(String s) {
        this.cookieName = s;
    }

    private void setCookieValue(String s) {
        this.cookieValue = s;
    }

    private static final String[] stringTable;
    static {
        // Decoded like the table in ChunkedInputStream, XOR with a key chosen by position mod 5
        // but with different keys; the nine entries are read by the constructor, parseAttribute
        // and applyAttribute.
        String[] encoded = { "", "", "", "", "", "", "", "", "" };
        String[] decoded = new String[encoded.length];
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            for (int dPos = 0; dPos < chars.length; dPos++) {
                int key;
                switch (dPos % 5) {
                    case 0:
                        key = 34;
                        break;
                    case 1:
                        key = 61;
                        break;
                    case 2:
                        key = 63;
                        break;
                    case 3:
                        key = 38;
                        break;
                    default:
                        key = 73;
                        break;
                }
                chars[dPos] = (char) (chars[dPos] ^ key);
            }
            decoded[n] = new String(chars).intern();
        }
        stringTable = decoded;
    }
}
