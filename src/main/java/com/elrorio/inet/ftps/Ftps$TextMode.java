/*
 * Copies a text transfer one byte at a time, replacing a byte pattern with a replacement and
 * converting other bytes between the disk and wire encodings. The direction picks which way the
 * swap goes: direction 0 replaces the value of a system property named by a stored string with a
 * stored string, any other direction does the reverse. Output is held in a buffer and written once
 * the count of output bytes reaches the next flush mark, one configured buffer size further on.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpProgressEvent;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.net.ssl.SSLHandshakeException;

class Ftps$TextMode
		extends Ftps$TransferMode {
	private final Ftps ftps;
	private static final String[] messages;

	static {
		// The strings are stored XOR-masked and decoded once at class load.
		String[] decoded = new String[2];
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 73;
					break;
				case 1:
					key = 4;
					break;
				case 2:
					key = 81;
					break;
				case 3:
					key = 11;
					break;
				default:
					key = 89;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		decoded[0] = new String(chars).intern();
		char[] chars2 = "".toCharArray();
		for (int index = 0; index < chars2.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 73;
					break;
				case 1:
					key = 4;
					break;
				case 2:
					key = 81;
					break;
				case 3:
					key = 11;
					break;
				default:
					key = 89;
					break;
			}
			chars2[index] = (char) (chars2[index] ^ key);
		}
		decoded[1] = new String(chars2).intern();
		messages = decoded;
	}

	public Ftps$TextMode(Ftps ftps) {
		super(ftps, 1);
		this.ftps = ftps;
	}

	public long transmit(InputStream inputStream, OutputStream outputStream, String fileName, int direction, long totalSize, long offset) throws FtpException {
		try {
			// The property name comes from a stored string; its value becomes the pattern or the
			// replacement, depending on direction.
			String propertyValue = System.getProperties().getProperty(messages[0]);
			long transferred = 0;
			byte[] pattern;
			byte[] replacement;
			if (direction == 0) {
				pattern = propertyValue.getBytes();
				replacement = messages[1].getBytes();
			} else {
				pattern = messages[1].getBytes();
				replacement = propertyValue.getBytes();
			}
			// Counts how many leading bytes of the pattern the latest input bytes have matched so
			// far.
			int matched = 0;
			// With a buffer size of 4096 the first write happens once 4096 output bytes are
			// pending.
			long nextFlush = transferred + Ftps.getBufferSize(this.ftps);
			ByteArrayOutputStream pending = new ByteArrayOutputStream();
			int read;
			// Replaces each occurrence of the pattern with the replacement and converts the other bytes between encodings.
			while ((read = inputStream.read()) != -1) {
				if (Ftps.isTransferInterrupted(this.ftps)) {
					break;
				}
				// A full match writes the replacement instead of the pattern, so transferred
				// counts output bytes: a 2-byte pattern swapped for 1 byte adds 1.
				if (read == pattern[matched]) {
					matched++;
					if (matched == pattern.length) {
						pending.write(replacement);
						transferred += (long) replacement.length;
						matched = 0;
					}
				} else {
					// After a partial match, the held pattern bytes are written as they came,
					// followed by the current byte without encoding conversion, and matching
					// restarts at zero.
					if (matched > 0) {
						pending.write(pattern, 0, matched);
						transferred += (long) matched;
						matched = 0;
					} else if (direction == 0) {
						read = Ftps.convertEncoding(read, this.ftps.getDiskEncoding(), this.ftps.getWireEncoding());
					} else {
						read = Ftps.convertEncoding(read, this.ftps.getWireEncoding(), this.ftps.getDiskEncoding());
					}
					pending.write(read);
					transferred += 1L;
				}
				if (transferred < nextFlush) {
					continue;
				}
				// The progress event reports the size of this chunk, taken before the buffer is
				// reset.
				byte[] chunk = pending.toByteArray();
				outputStream.write(pending.toByteArray());
				outputStream.flush();
				pending.reset();
				if (this.ftps.hasListeners()) {
					// The event source here is this mode object, not the Ftps object.
					this.ftps.fireEvent(new FtpProgressEvent(this, fileName, Ftps.getTransferPath(this.ftps), direction, transferred + offset, chunk.length, totalSize));
					nextFlush = transferred + Ftps.getBufferSize(this.ftps);
				}
			}
			// Pattern bytes still held at end of stream or interruption are written unchanged.
			pending.write(pattern, 0, matched);
			transferred += (long) matched;
			byte[] remaining = pending.toByteArray();
			if (remaining != null && remaining.length > 0) {
				outputStream.write(remaining);
				pending.reset();
			}
			outputStream.flush();
			// A final progress event is sent with the size of the last chunk.
			this.ftps.fireEvent(new FtpProgressEvent(this, fileName, Ftps.getTransferPath(this.ftps), direction, transferred + offset, remaining.length, totalSize));
			return transferred;
		} catch (IOException exception) {
			if (exception instanceof SSLHandshakeException) {
				throw new FtpException("TLS handshake on the data connection failed: " + exception.getMessage(), exception);
			}
			throw new FtpException(exception.getMessage(), exception);
		}
	}
}
