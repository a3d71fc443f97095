// Stand-in for the content.types library (no registry serves it): a parsed "primary/sub; parameters" content type.
package content.types;

public class ContentType {
    private final String primaryType;

    public ContentType(String type) throws ContentTypeParseException {
        int semicolon = type.indexOf(';');
        String base = (semicolon < 0 ? type : type.substring(0, semicolon)).trim();
        int slash = base.indexOf('/');
        if (slash <= 0 || slash == base.length() - 1) {
            throw new ContentTypeParseException("Not a content type: " + type);
        }
        primaryType = base.substring(0, slash).trim().toLowerCase();
    }

    public String getPrimaryType() {
        return primaryType;
    }
}
