/*
 * Stand-in for the outside class mime.util.MimeTypeInfo, which no package registry serves.
 * Only the members this library calls.
 */
package mime.util;

/**
 * The parts of a MIME type such as <code>text/plain</code>.
 */
public class MimeTypeInfo {

    private String type;

    /**
     * Parses a MIME type.
     *
     * @param mimeType the type, <code>type/subtype</code>, optionally followed by parameters
     * @throws UnsupportedMediaTypeException if the text is not a MIME type
     */
    public MimeTypeInfo(String mimeType) throws UnsupportedMediaTypeException {
        int slash = mimeType == null ? -1 : mimeType.indexOf('/');
        if (slash <= 0) {
            throw new UnsupportedMediaTypeException("Not a MIME type: " + mimeType);
        }
        type = mimeType.substring(0, slash).trim().toLowerCase();
    }

    /**
     * Returns the primary type, such as <code>text</code>.
     */
    public String getType() {
        return type;
    }
}
