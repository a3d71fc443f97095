/*
 * Same login flow as the authorize-based SSL strategy but with its own stored authorize argument
 * and failure message: authorize, verifier check, inherited credential exchange, bufferSize, then
 * private data-channel protection. The client comes from the inherited createClient, so it starts
 * unprotected. A verifier refusal or a set Ftps.controlFlag ends in an FtpException with a stored
 * message, and a refused protection level is wrapped with its cause.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;

class Ftps$AuthTlsStrategy
		extends Ftps$DefaultStrategy {
	private static final String[] messages;

	static {
		// The strings are stored XOR-masked and decoded once at class load.
		String[] decoded = new String[2];
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 27;
					break;
				case 1:
					key = 37;
					break;
				case 2:
					key = 99;
					break;
				case 3:
					key = 6;
					break;
				default:
					key = 42;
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
					key = 27;
					break;
				case 1:
					key = 37;
					break;
				case 2:
					key = 99;
					break;
				case 3:
					key = 6;
					break;
				default:
					key = 42;
					break;
			}
			chars2[index] = (char) (chars2[index] ^ key);
		}
		decoded[1] = new String(chars2).intern();
		messages = decoded;
	}

	public void authenticate(FtpsClient client, String userName, String password, String account) throws FtpException {
		boolean controlFlag = Ftps.controlFlag;
		// The authorize command has to go first; the credentials below are sent only after it and
		// the verifier check succeed.
		client.authorize(messages[1]);
		// Without a verifier (and the flag clear) this passes straight away; with one, its
		// authorized() result decides.
		boolean authorized = !controlFlag && client.getFtpsCertificateVerifier() == null || client.getFtpsCertificateVerifier().authorized();
		if (authorized) {
			super.authenticate(client, userName, password, account);
			client.bufferSize();
			if (!controlFlag) {
				try {
					client.protectionLevel('P');
				} catch (FtpException exception) {
					// private protection was asked for: a refusal stops the login rather than going on in clear
					throw new FtpException("Data channel protection refused: " + exception.getMessage(), exception);
				}
				return;
			}
		}
		// Thrown both for a failed verifier check and when the flag set at entry skips the
		// protection step.
		throw new FtpException(messages[0]);
	}

	private Ftps$AuthTlsStrategy() {
		super(null);
	}

	/**
	 * Only this marker-taking constructor is visible outside the class; the marker itself is
	 * unused.
	 */
	Ftps$AuthTlsStrategy(Ftps$1 marker) {
		this();
	}
}
