/*
 * Base of the transfer modes: it keeps a fixed code per mode (0 automatic, 1 text, 2 binary in the
 * shown subclasses) and declares transmit, which copies input to output, returns the bytes it
 * counted and uses the offset for progress positions.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;

import java.io.InputStream;
import java.io.OutputStream;

abstract class Ftps$TransferMode {
	private final int code;
	private final Ftps ftps;

	protected Ftps$TransferMode(Ftps ftps, int code) {
		this.ftps = ftps;
		this.code = code;
	}

	public int getCode() {
		return this.code;
	}

	public abstract long transmit(InputStream inputStream, OutputStream outputStream, String fileName, int direction, long totalSize, long offset) throws FtpException;
}
