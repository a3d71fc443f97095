/*
 * Wraps a data socket's output stream and passes every write and flush through. Closing it shuts
 * the stream and the socket, which tells the server the upload is complete, and then reads the
 * server's reply on the control connection.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.DebugFlags;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

final class Ftps$DataConnectionOutputStream
		extends OutputStream {
	private final Ftps ftps;
	private final Socket socket;
	private final OutputStream output;

	public Ftps$DataConnectionOutputStream(Ftps ftps, Socket socket) throws IOException {
		this.ftps = ftps;
		this.socket = socket;
		this.output = this.socket.getOutputStream();
	}

	public void close() throws IOException {
		// The socket must be closed before the reply is read: the server replies only after it
		// sees the data connection end, so reading first would block.
		DebugFlags.closeQuietly(this.output);
		DebugFlags.closeQuietly(this.socket);
		try {
			// Reply errors are dropped here, so a rejected upload is not reported by close.
			this.ftps.readResponse();
		} catch (FtpException ftpException) {
			// response errors are ignored on close
		}
	}

	public void flush() throws IOException {
		this.output.flush();
	}

	public void write(int value) throws IOException {
		this.output.write(value);
	}

	public void write(byte[] buffer) throws IOException {
		this.output.write(buffer);
	}

	public void write(byte[] buffer, int offset, int length) throws IOException {
		this.output.write(buffer, offset, length);
	}
}
