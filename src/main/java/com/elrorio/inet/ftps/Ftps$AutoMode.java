/*
 * Chooses, for each transfer, between text and binary handling by the MIME type that
 * MimetypesFileTypeMap guesses from the file name, then hands the whole copy to the chosen mode. A
 * new mode object is built on every call, so nothing is kept between transfers.
 */
package com.elrorio.inet.ftps;

import javax.activation.MimeType;
import javax.activation.MimeTypeParseException;
import javax.activation.MimetypesFileTypeMap;

import com.elrorio.inet.ftp.FtpException;

import java.io.InputStream;
import java.io.OutputStream;

class Ftps$AutoMode
		extends Ftps$TransferMode {
	private final Ftps ftps;
	private static final String label;

	static {
		// The string is stored XOR-masked and decoded once at class load.
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 126;
					break;
				case 1:
					key = 117;
					break;
				case 2:
					key = 62;
					break;
				case 3:
					key = 100;
					break;
				default:
					key = 32;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		label = new String(chars).intern();
	}

	public Ftps$AutoMode(Ftps ftps) {
		// Code 0 marks this automatic mode; the delegates it picks carry 1 (text) and 2 (binary).
		super(ftps, 0);
		this.ftps = ftps;
	}

	public long transmit(InputStream inputStream, OutputStream outputStream, String fileName, int direction, long totalSize, long offset) throws FtpException {
		return this.chooseMode(fileName).transmit(inputStream, outputStream, fileName, direction, totalSize, offset);
	}

	private Ftps$TransferMode chooseMode(String fileName) {
		if (this.isTextFile(fileName)) {
			return new Ftps$TextMode(this.ftps);
		}
		return new Ftps$BinaryMode(this.ftps);
	}

	private boolean isTextFile(String fileName) {
		// MimetypesFileTypeMap returns application/octet-stream for names it cannot match, so
		// unknown extensions go binary unless the label matches that primary type.
		String contentType = new MimetypesFileTypeMap().getContentType(fileName);
		try {
			// Only the primary type, the part before the slash, is compared with the stored label;
			// a type the parser rejects counts as not text.
			return new MimeType(contentType).getPrimaryType().equals(label);
		} catch (MimeTypeParseException exception) {
			return false;
		}
	}
}
