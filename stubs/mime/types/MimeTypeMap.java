/*
 * Stand-in for the outside class mime.types.MimeTypeMap, which no package registry serves.
 * Only the members this library calls; the file-name-to-type lookup is handed on to the JDK.
 */
package mime.types;

import java.net.URLConnection;

/**
 * Maps a file name to its MIME content type.
 */
public class MimeTypeMap {

    /**
     * Returns the content type for a file name, from its extension; null when unknown.
     */
    public String getContentType(String fileName) {
        return URLConnection.guessContentTypeFromName(fileName);
    }
}
