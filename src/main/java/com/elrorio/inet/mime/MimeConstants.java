package com.elrorio.inet.mime;

/**
 * Marker shared by the MIME classes.
 */
public interface MimeConstants {
}
