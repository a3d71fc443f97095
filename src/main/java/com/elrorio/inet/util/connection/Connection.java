/*
 * Supplies the input and output streams of a two-way connection; both methods may throw
 * IOException.
 */
package com.elrorio.inet.util.connection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A two-way byte connection that the caller hands in (for SFTP, a channel running the "sftp" subsystem).
 */
public interface Connection {

    InputStream getInputStream() throws IOException;

    OutputStream getOutputStream() throws IOException;
}
