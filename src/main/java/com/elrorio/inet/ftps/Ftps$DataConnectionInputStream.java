/*
 * Wraps a data socket's input stream, passing every read, skip and mark call straight through.
 * Closing it shuts the stream and the socket first and then reads the server's next reply on the
 * control connection, so the reply that follows the transfer is consumed before the next command
 * is sent.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.DebugFlags;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

final class Ftps$DataConnectionInputStream
		extends InputStream {
	private final Ftps ftps;
	private final Socket socket;
	private final InputStream input;

	public Ftps$DataConnectionInputStream(Ftps ftps, Socket socket) throws IOException {
		this.ftps = ftps;
		this.socket = socket;
		this.input = this.socket.getInputStream();
	}

	public int available() throws IOException {
		return this.input.available();
	}

	/**
	 * Close the stream before the socket; the reply is read only after both are shut, since the
	 * server answers once the data connection ends.
	 */
	public void close() throws IOException {
		DebugFlags.closeQuietly(this.input);
		DebugFlags.closeQuietly(this.socket);
		try {
			// Consuming this reply here keeps it from being taken as the answer to the next
			// command; a failing reply is dropped so close itself does not throw an FtpException.
			this.ftps.readResponse();
		} catch (FtpException ftpException) {
			// response errors are ignored on close
		}
	}

	public void mark(int readLimit) {
		this.input.mark(readLimit);
	}

	public boolean markSupported() {
		return this.input.markSupported();
	}

	public int read() throws IOException {
		return this.input.read();
	}

	public int read(byte[] buffer) throws IOException {
		return this.input.read(buffer);
	}

	public int read(byte[] buffer, int offset, int length) throws IOException {
		return this.input.read(buffer, offset, length);
	}

	public void reset() throws IOException {
		this.input.reset();
	}

	public long skip(long count) throws IOException {
		return this.input.skip(count);
	}
}
