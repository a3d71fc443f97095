// Stand-in for the content.types library (no registry serves it): the error of a content type that cannot be read.
package content.types;

public class ContentTypeParseException extends Exception {
    public ContentTypeParseException(String message) {
        super(message);
    }
}
