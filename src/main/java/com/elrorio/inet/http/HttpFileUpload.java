/*
 * Builds a multipart form upload on top of HttpRequest by turning each field or file into its own
 * MimeMessage part. addParameter, both setFile overloads and streamFileToServer each build a
 * header whose attributes carry the field name and, for files, a file name. File parts also get a
 * type header looked up from the file extension and a second header chosen by that type's primary
 * part. Every part goes through addFormPart, which appends it to the inherited parts list and
 * creates the boundary on the first call only. The streaming flag records whether the latest file
 * call streamed from disk or loaded bytes into memory.
 */
package com.elrorio.inet.http;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

import com.elrorio.inet.mime.MimeException;
import com.elrorio.inet.mime.MimeHeader;
import com.elrorio.inet.mime.MimeHeaderAttr;
import com.elrorio.inet.mime.MimeMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * Provides a mechanism to upload files to the web server.(e.g., the files can be images, text files, binary files, etc.)
 * This class is an extension of the <b>HttpRequest</b> class.
 *
 * @see com.elrorio.inet.http.HttpRequest
 */
public class HttpFileUpload extends HttpRequest {
    /**
     * Flag to determine whether streaming was enabled.
     */
    private boolean streaming = false;

    /**
     * Assigned exactly once, from the first decoding pass in the static block, before any entry of
     * the strings table is filled.
     */
    public final static String PLACEHOLDER;
    /**
     * Fourteen header names and values, filled by the static block and read by index elsewhere. 13
     * goes to the HttpRequest constructor, and 12 is the request content type. 9 and 3 form the
     * part header, with 2 and 8 as its field-name and file-name attributes. 6 names the type
     * header and 0 is its fallback value. 7 names the second header, whose value is 5 or 1
     * depending on 4. 11 is the boundary prefix and 10 its attribute name.
     */
    private final static String[] strings;

    static {
        // Local table filled slot by slot and published to strings only at the end, so the final
        // field is assigned once. There are fifteen passes: the first sets PLACEHOLDER and the
        // next fourteen fill slots 0 to 13 in order.
        String[] decoded = new String[14];
        char[] chars = "".toCharArray();
        int i = chars.length;
        // The loop runs once per char of the literal, so the decoded string has the same length as
        // its source.
        for (int j = 0; i > j; j++) {
            char ch = chars[j];
            int key;

            // The key cycles with period 5 over the char index. Index 0, 5 and 10 take case 0;
            // index 7 takes case 2 (7 % 5 = 2); index 9 falls to the default branch.
            switch (j % 5) {
            case 0:
                key = '7';
                break;

            case 1:
                key = '\033';
                break;

            case 2:
                key = '6';
                break;

            case 3:
                key = '{';
                break;

            default:
                key = '_';
                break;
            }
            // XOR with the same key is its own inverse, so each char is restored in place inside
            // the array it was read from.
            chars[j] = (char) (ch ^ key);
        }

        // Interning makes the decoded value share the pooled instance of any equal string literal.
        String value = (new String(chars)).intern();
        PLACEHOLDER = value;
        // Each following pass repeats the same loop and key cycle on a new literal. Only the
        // target slot differs.
        chars = "".toCharArray();
        i = chars.length;
        for (int j = 0; i > j; j++) {
            char ch = chars[j];
            int key;

            switch (j % 5) {
            case 0:
                key = '7';
                break;

            case 1:
                key = '\033';
                break;

            case 2:
                key = '6';
                break;

            case 3:
                key = '{';
                break;

            default:
                key = '_';
                break;
            }
            chars[j] = (char) (ch ^ key);
        }

        value = (new String(chars)).intern();
        decoded[0] = value;
        chars = "".toCharArray();
        i = chars.length;
        for (int j = 0; i > j; j++) {
            char ch = chars[j];
            int key;

            switch (j % 5) {
            case 0:
                key = '7';
                break;

            case 1:
                key = '\033';
                break;

            case 2:
                key = '6';
                break;

            case 3:
                key = '{';
                break;

            default:
                key = '_';
                break;
            }
            chars[j] = (char) (ch ^ key);
        }

        value = (new String(chars)).intern();
        decoded[1] = value;
        chars = "".toCharArray();
        i = chars.length;
        for (int j = 0; i > j; j++) {
            char ch = chars[j];
            int key;

            switch (j % 5) {
            case 0:
                key = '7';
                break;

            case 1:
                key = '\033';
                break;

            case 2:
                key = '6';
                break;

            case 3:
                key = '{';
                break;

            default:
                key = '_';
                break;
            }
            chars[j] = (char) (ch ^ key);
        }

        value = (new String(chars)).intern();
        decoded[2] = value;
        chars = "".toCharArray();
        i = chars.length;
        for (int j = 0; i > j; j++) {
            char ch = chars[j];
            int key;

            switch (j % 5) {
            case 0:
                key = '7';
                break;

            case 1:
                key = '\033';
                break;

            case 2:
                key = '6';
                break;

            case 3:
                key = '{';
                break;

            default:
                key = '_';
                break;
            }
            chars[j] = (char) (ch ^ key);
        }

        value = (new String(chars)).intern();
        decoded[3] = value;
        chars = "".toCharArray();
        i = chars.length;
        for (int j = 0; i > j; j++) {
            char ch = chars[j];
            int key;

            switch (j % 5) {
            case 0:
                key = '7';
                break;

            case 1:
                key = '\033';
                break;

            case 2:
                key = '6';
                break;

            case 3:
                key = '{';
                break;

            default:
                key = '_';
                break;
            }
            chars[j] = (char) (ch ^ key);
        }

        value = (new String(chars)).intern();
        decoded[4] = value;
        chars = "".toCharArray();
        i = chars.length;
        for (int j = 0; i > j; j++) {
            char ch = chars[j];
            int key;

            switch (j % 5) {
            case 0:
                key = '7';
                break;

            case 1:
                key = '\033';
                break;

            case 2:
                key = '6';
                break;

            case 3:
                key = '{';
                break;

            default:
                key = '_';
                break;
            }
            chars[j] = (char) (ch ^ key);
        }

        value = (new String(chars)).intern();
        decoded[5] = value;
        chars = "".toCharArray();
        i = chars.length;
        for (int j = 0; i > j; j++) {
            char ch = chars[j];
            int key;

            switch (j % 5) {
            case 0:
                key = '7';
                break;

            case 1:
                key = '\033';
                break;

            case 2:
                key = '6';
                break;

            case 3:
                key = '{';
                break;

            default:
                key = '_';
                break;
            }
            chars[j] = (char) (ch ^ key);
        }

        value = (new String(chars)).intern();
        decoded[6] = value;
        chars = "".toCharArray();
        i = chars.length;
        for (int j = 0; i > j; j++) {
            char ch = chars[j];
            int key;

            switch (j % 5) {
            case 0:
                key = '7';
                break;

            case 1:
                key = '\033';
                break;

            case 2:
                key = '6';
                break;

            case 3:
                key = '{';
                break;

            default:
                key = '_';
                break;
            }
            chars[j] = (char) (ch ^ key);
        }

        value = (new String(chars)).intern();
        decoded[7] = value;
        chars = "".toCharArray();
        i = chars.length;
        for (int j = 0; i > j; j++) {
            char ch = chars[j];
            int key;

            switch (j % 5) {
            case 0:
                key = '7';
                break;

            case 1:
                key = '\033';
                break;

            case 2:
                key = '6';
                break;

            case 3:
                key = '{';
                break;

            default:
                key = '_';
                break;
            }
            chars[j] = (char) (ch ^ key);
        }

        value = (new String(chars)).intern();
        decoded[8] = value;
        chars = "".toCharArray();
        i = chars.length;
        for (int j = 0; i > j; j++) {
            char ch = chars[j];
            int key;

            switch (j % 5) {
            case 0:
                key = '7';
                break;

            case 1:
                key = '\033';
                break;

            case 2:
                key = '6';
                break;

            case 3:
                key = '{';
                break;

            default:
                key = '_';
                break;
            }
            chars[j] = (char) (ch ^ key);
        }

        value = (new String(chars)).intern();
        decoded[9] = value;
        chars = "".toCharArray();
        i = chars.length;
        for (int j = 0; i > j; j++) {
            char ch = chars[j];
            int key;

            switch (j % 5) {
            case 0:
                key = '7';
                break;

            case 1:
                key = '\033';
                break;

            case 2:
                key = '6';
                break;

            case 3:
                key = '{';
                break;

            default:
                key = '_';
                break;
            }
            chars[j] = (char) (ch ^ key);
        }

        value = (new String(chars)).intern();
        decoded[10] = value;
        chars = "".toCharArray();
        i = chars.length;
        for (int j = 0; i > j; j++) {
            char ch = chars[j];
            int key;

            switch (j % 5) {
            case 0:
                key = '7';
                break;

            case 1:
                key = '\033';
                break;

            case 2:
                key = '6';
                break;

            case 3:
                key = '{';
                break;

            default:
                key = '_';
                break;
            }
            chars[j] = (char) (ch ^ key);
        }

        value = (new String(chars)).intern();
        decoded[11] = value;
        chars = "".toCharArray();
        i = chars.length;
        for (int j = 0; i > j; j++) {
            char ch = chars[j];
            int key;

            switch (j % 5) {
            case 0:
                key = '7';
                break;

            case 1:
                key = '\033';
                break;

            case 2:
                key = '6';
                break;

            case 3:
                key = '{';
                break;

            default:
                key = '_';
                break;
            }
            chars[j] = (char) (ch ^ key);
        }

        value = (new String(chars)).intern();
        decoded[12] = value;
        chars = "".toCharArray();
        i = chars.length;
        for (int j = 0; i > j; j++) {
            char ch = chars[j];
            int key;

            switch (j % 5) {
            case 0:
                key = '7';
                break;

            case 1:
                key = '\033';
                break;

            case 2:
                key = '6';
                break;

            case 3:
                key = '{';
                break;

            default:
                key = '_';
                break;
            }
            chars[j] = (char) (ch ^ key);
        }

        value = (new String(chars)).intern();
        decoded[13] = value;
        // Published only after all fourteen slots are set, so any code that runs after class
        // initialisation sees a complete table.
        strings = decoded;
    }

    /**
     * Creates a new HttpFileUpload.
     *
     * @param url the url address
     * @throws HttpException if the content type cannot be set.
     */
    public HttpFileUpload(String url) throws HttpException {
        // Hands the URL and table entry 13 to the HttpRequest constructor before any part exists.
        super(url, strings[13]);
        try {
            // The content type starts as entry 12. addFormPart later sets the same value again,
            // together with its boundary attribute.
            setContentType(strings[12]);

        }
        catch (MimeException mimeexception) {
            // Keeps the MimeException as the cause, so callers deal with one exception type while
            // the original stack stays available.
            throw new HttpException(mimeexception.getMessage(), mimeexception);
        }
    }

    /**
     * Adds a parameter to the stream. Each parameter should have a unique name
     *
     * @param name  the parameter name
     * @param value the parameter value
     */
    public void addParameter(String name, String value) {
        try {
            // Each parameter becomes its own part. Calling this twice with the same name adds two
            // parts, because nothing here checks for duplicates.
            MimeMessage mimemessage = new MimeMessage();
            MimeHeader mimeheader = new MimeHeader(strings[9], strings[3]);
            mimeheader.setFolding(false);
            // An empty name adds no field-name attribute, so the part header then holds only its
            // base value. name must not be null, because length() is called on it.
            if (name.length() > 0)
                mimeheader.addAttribute(new MimeHeaderAttr(strings[2], (new StringBuffer()).append("").append(name).append("").toString()));
            mimemessage.addReplaceHeader(mimeheader);
            mimemessage.setBody(value);
            // This also creates the boundary if this is the first part added to the request.
            addFormPart(mimemessage);

        }
        catch (MimeException mimeexception) {
        }
        catch (HttpException httpexception) {
            httpexception.printStackTrace();
        }
    }

    /**
     * Only the name and value are forwarded. The parameter's encoded flag has no effect on the
     * part that is built.
     */
    public void addParameter(HttpParameter httpparameter) {
        addParameter(httpparameter.getName(), httpparameter.getValue());
    }

    /**
     * Reports the mode of the most recent file call only: true after streamFileToServer, false
     * after either setFile overload. It stays false if only parameters were added.
     */
    public boolean IsStreamingEnabled() {
        return streaming;
    }

    /**
     * Streams a File to the server. Each file name should be unique
     *
     * @param name     the parameter name
     * @param fileName the file name to send, or an empty string to use the name of the file
     * @param file     the File object to stream
     *
     * @throws HttpException if there are errors while getting the file's MIME information.
     */
    public void streamFileToServer(String name, String fileName, File file) throws HttpException {
        // Set before any work, so the flag reads true even if this call then throws.
        streaming = true;
        MimeMessage mimemessage = null;
        try {
            mimemessage = new MimeMessage();
            MimeHeader mimeheader = new MimeHeader(strings[9], strings[3]);
            mimeheader.setFolding(false);
            if (name.length() > 0)
                mimeheader.addAttribute(new MimeHeaderAttr(strings[2], (new StringBuffer()).append("").append(name).append("").toString()));
            // An empty fileName makes the part use file.getName(). For example, "" with a File
            // named report.txt sends report.txt.
            if (fileName.length() == 0)
                mimeheader.addAttribute(new MimeHeaderAttr(strings[8], (new StringBuffer()).append("").append(file.getName()).append("").toString()));
            else
                mimeheader.addAttribute(new MimeHeaderAttr(strings[8], (new StringBuffer()).append("").append(fileName).append("").toString()));
            mimemessage.addReplaceHeader(mimeheader);
            // The type is looked up from the file name's extension only; the file's contents are
            // never inspected.
            String mimeType = (new MimetypesFileTypeMap()).getContentType(file.getName());
            // Guards against a null lookup result by falling back to table entry 0.
            if (mimeType == null)
                mimeType = strings[0];
            mimemessage.addReplaceHeader(new MimeHeader(strings[6], mimeType));
            // MimeType parses the full type string. For "image/png", getPrimaryType gives "image",
            // and only that part is compared below.
            String type = (new MimeType(mimeType)).getPrimaryType();
            if (type != null && type.equals(strings[4])) {
                mimemessage.addReplaceHeader(new MimeHeader(strings[7], strings[5]));
            }
            else {
                mimemessage.addReplaceHeader(new MimeHeader(strings[7], strings[1]));
            }
        }
        catch (MimeTypeParseException mimetypeparseexception) {
            // Parsing failed after the part header and type header were already added, so this
            // only adds the second header, using the same value as the matching-type branch.
            try {
                mimemessage.addReplaceHeader(new MimeHeader(strings[7], strings[5]));
            }
            catch (MimeException mimeexception) {
                throw new HttpException(mimeexception.getMessage(), mimeexception);
            }
        }
        catch (Exception exception) {
            // Wraps every other failure in HttpException, so no part is added and the request's
            // parts stay unchanged.
            throw new HttpException(exception.getMessage(), exception);
        }
        // The File itself becomes the body, and no bytes are read in this method, unlike setFile,
        // which loads the whole file first.
        mimemessage.setBodyAsFile(file);
        addFormPart(mimemessage);
    }

    /**
     * Adds a file to the stream. The whole file is read into memory. NOTE: If uploading large files, then you should
     * consider using {@link #streamFileToServer(String, String, java.io.File)}.
     *
     * @param name     the parameter name
     * @param fileName the file name to send, or an empty string to use the name of the file
     * @param file     the File object to store
     *
     * @throws HttpException if there are errors while getting the file's MIME information.
     */
    public void setFile(String name, String fileName, File file) throws HttpException {
        // Cleared before reading, so a failed load still leaves the flag false.
        streaming = false;
        MimeMessage mimemessage = null;
        byte data[] = null;
        FileInputStream fileinputstream = null;
        try {
            fileinputstream = new FileInputStream(file);
            // Copies in 2048-byte chunks until read returns -1. A 5000-byte file read in full
            // chunks takes 2048, 2048 and then 904 bytes.
            byte buffer[] = new byte[2048];
            ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
            int count;
            while ((count = fileinputstream.read(buffer)) != -1)
                bytearrayoutputstream.write(buffer, 0, count);
            // The whole file is now held in memory, so its size is limited by heap and by the int
            // length of a byte array.
            data = bytearrayoutputstream.toByteArray();
            mimemessage = new MimeMessage();
            MimeHeader mimeheader = new MimeHeader(strings[9], strings[3]);
            mimeheader.setFolding(false);
            if (name.length() > 0)
                mimeheader.addAttribute(new MimeHeaderAttr(strings[2], (new StringBuffer()).append("").append(name).append("").toString()));
            if (fileName.length() == 0)
                mimeheader.addAttribute(new MimeHeaderAttr(strings[8], (new StringBuffer()).append("").append(file.getName()).append("").toString()));
            else
                mimeheader.addAttribute(new MimeHeaderAttr(strings[8], (new StringBuffer()).append("").append(fileName).append("").toString()));
            mimemessage.addReplaceHeader(mimeheader);
            // Everything from here on matches streamFileToServer, except that the body is set from
            // the bytes read above instead of the File.
            String mimeType = (new MimetypesFileTypeMap()).getContentType(file.getName());
            if (mimeType == null)
                mimeType = strings[0];
            mimemessage.addReplaceHeader(new MimeHeader(strings[6], mimeType));
            String type = (new MimeType(mimeType)).getPrimaryType();
            if (type != null && type.equals(strings[4])) {
                mimemessage.addReplaceHeader(new MimeHeader(strings[7], strings[5]));
            }
            else {
                mimemessage.addReplaceHeader(new MimeHeader(strings[7], strings[1]));
            }
        }
        catch (MimeTypeParseException mimetypeparseexception) {
            try {
                mimemessage.addReplaceHeader(new MimeHeader(strings[7], strings[5]));
            }
            catch (MimeException mimeexception) {
                throw new HttpException(mimeexception.getMessage(), mimeexception);
            }
        }
        catch (Exception exception) {
            throw new HttpException(exception.getMessage(), exception);
        }
        finally {
            // Runs on both success and failure, so the file handle is always released. An
            // IOException from close is dropped and does not replace the earlier result.
            try {
                if (fileinputstream != null)
                    fileinputstream.close();

            }
            catch (IOException ioexception) {
            }
        }
        // Runs only when the try block finished or the parse-failure branch recovered. Any other
        // failure has already thrown, so an incomplete part is never added.
        mimemessage.setBody(data);
        addFormPart(mimemessage);
    }

    /**
     * Adds a file to the stream.
     * NOTE: If uploading large files, then you should consider using
     * {@link #streamFileToServer(String, String, java.io.File)}.
     *
     * @param name     the parameter name
     * @param fileName the file name
     * @param data     the byte array to store
     *
     * @throws HttpException if there are errors while getting the file's MIME information.
     */
    public void setFile(String name, String fileName, byte data[]) throws HttpException {
        // Clears the flag in the same way as the File overload, even though no file is touched
        // here.
        streaming = false;
        MimeMessage mimemessage = null;
        try {
            mimemessage = new MimeMessage();
            MimeHeader mimeheader = new MimeHeader(strings[9], strings[3]);
            mimeheader.setFolding(false);
            if (name.length() > 0)
                mimeheader.addAttribute(new MimeHeaderAttr(strings[2], (new StringBuffer()).append("").append(name).append("").toString()));
            // There is no empty-name fallback in this overload: fileName is always sent as given,
            // and an empty one produces an empty file-name attribute.
            mimeheader.addAttribute(new MimeHeaderAttr(strings[8], (new StringBuffer()).append("").append(fileName).append("").toString()));
            mimemessage.addReplaceHeader(mimeheader);
            // With only a byte array, the type comes from fileName alone. A name without a known
            // extension leads to the map's default or to entry 0.
            String mimeType = (new MimetypesFileTypeMap()).getContentType(fileName);
            if (mimeType == null)
                mimeType = strings[0];
            mimemessage.addReplaceHeader(new MimeHeader(strings[6], mimeType));
            String type = (new MimeType(mimeType)).getPrimaryType();
            if (type != null && type.equals(strings[4])) {
                mimemessage.addReplaceHeader(new MimeHeader(strings[7], strings[5]));
            }
            else {
                mimemessage.addReplaceHeader(new MimeHeader(strings[7], strings[1]));
            }
        }
        catch (MimeTypeParseException mimetypeparseexception) {
            try {
                mimemessage.addReplaceHeader(new MimeHeader(strings[7], strings[5]));
            }
            catch (MimeException mimeexception) {
                throw new HttpException(mimeexception.getMessage(), mimeexception);
            }
        }
        catch (Exception exception) {
            throw new HttpException(exception.getMessage(), exception);
        }
        // The caller's array is handed to the message directly, without being copied here.
        mimemessage.setBody(data);
        addFormPart(mimemessage);
    }

    /**
     * Adds the part; if no boundary is set yet, creates one and sets the content type header.
     */
    private void addFormPart(MimeMessage mimemessage) throws HttpException {
        // Locking on this keeps the append and the boundary check together. Two threads adding
        // parts cannot both find no boundary and then create two different ones.
        synchronized (this) {
            try {
                // The part is appended before the boundary check, so it is kept even on the early
                // return and even if building the header below throws.
                parts.addElement(mimemessage);
                String boundary = getBoundary();
                // A boundary that already exists is reused, so every part of one request shares
                // the boundary made on the first call.
                if (boundary != null)
                    return;
                // The boundary is entry 11 followed by the current time in milliseconds. A clock
                // value of 12345 gives entry 11 followed by "12345".
                boundary = (new StringBuffer(String.valueOf(new String(strings[11])))).append(Long.toString(System.currentTimeMillis())).toString();
                MimeHeader mimeheader = new MimeHeader(strings[6], strings[12]);
                // The boundary is attached as an attribute of the request's type header, and
                // addReplaceHeader swaps in this header in place of an older one.
                mimeheader.addAttribute(new MimeHeaderAttr(strings[10], boundary));
                addReplaceHeader(mimeheader);
                // Keeps the inherited contentType field in step with the header that was just
                // replaced.
                contentType = new String(strings[12]);
            }
            catch (MimeException mimeexception) {
                throw new HttpException(mimeexception.getMessage(), mimeexception);
            }
        }
    }
}
