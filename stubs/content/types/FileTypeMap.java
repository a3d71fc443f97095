// Stand-in for the content.types library (no registry serves it): content types by file name, looked up in the
// JDK's file name map; names it does not know are application/octet-stream.
package content.types;

import java.net.URLConnection;

public class FileTypeMap {
    public String getContentType(String fileName) {
        String type = URLConnection.getFileNameMap().getContentTypeFor(fileName);
        return type != null ? type : "application/octet-stream";
    }
}
