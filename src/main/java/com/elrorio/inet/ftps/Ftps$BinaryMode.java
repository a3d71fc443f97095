/*
 * Copies bytes unchanged from the input to the output in chunks as large as the configured buffer,
 * flushing and firing a progress event after each chunk. The copy stops at end of stream or when
 * the Ftps object reports an interruption, and the return value counts only the bytes copied in
 * this call.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpProgressEvent;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLHandshakeException;

class Ftps$BinaryMode
		extends Ftps$TransferMode {
	private final Ftps ftps;

	public Ftps$BinaryMode(Ftps ftps) {
		super(ftps, 2);
		this.ftps = ftps;
	}

	public long transmit(InputStream inputStream, OutputStream outputStream, String fileName, int direction, long totalSize, long offset) throws FtpException {
		boolean controlFlag = Ftps.controlFlag;
		byte[] buffer = new byte[Ftps.getBufferSize(this.ftps)];
		long transferred = 0;
		try {
			int read = inputStream.read(buffer);
			// The flag is read once at entry, so setting it later does not stop a running copy.
			while (read != -1 && !this.ftps.interrupted() && !controlFlag) {
				outputStream.write(buffer, 0, read);
				outputStream.flush();
				transferred += (long) read;
				// The reported position adds the offset so a resumed transfer shows its absolute
				// position: offset 1000 and a first chunk of 4096 report 5096.
				this.ftps.fireEvent(new FtpProgressEvent(this.ftps, fileName, Ftps.getTransferPath(this.ftps), direction, transferred + offset, read, totalSize));
				read = inputStream.read(buffer);
			}
			return transferred;
		} catch (IOException exception) {
			// A handshake failure on the data socket gets its own message; any other I/O error
			// keeps the original text.
			if (exception instanceof SSLHandshakeException) {
				throw new FtpException("TLS handshake on the data connection failed: " + exception.getMessage(), exception);
			}
			throw new FtpException(exception.getMessage(), exception);
		}
	}
}
