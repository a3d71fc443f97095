/*
 * Stand-in for the outside class mime.util.UnsupportedMediaTypeException, which no package
 * registry serves. Only the members this library calls.
 */
package mime.util;

/**
 * Thrown when a text is not a MIME type.
 */
public class UnsupportedMediaTypeException extends Exception {

    public UnsupportedMediaTypeException(String message) {
        super(message);
    }
}
