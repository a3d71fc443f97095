/*
 * Stand-in for the outside class mime.util.MimeTypeResolver, which no package registry serves.
 * Only the members this library calls; the file-name-to-type lookup is handed on to the JDK.
 */
package mime.util;

import java.net.URLConnection;

/**
 * Finds the MIME type of a file from its name.
 */
public class MimeTypeResolver {

    /**
     * Returns the MIME type for a file name, from its extension; null when unknown.
     */
    public String getMimeType(String fileName) {
        return URLConnection.guessContentTypeFromName(fileName);
    }
}
