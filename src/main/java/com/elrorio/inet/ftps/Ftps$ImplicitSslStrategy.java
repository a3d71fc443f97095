/*
 * Login strategy for a client whose socket is protected from the first byte: createClient uses
 * createProtected, and authenticate skips the authorize command. It checks the certificate
 * verifier, runs the inherited credential exchange, then bufferSize and private ('P') data-channel
 * protection. A verifier refusal ends in an FtpException with a stored message.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.ConnectionSettings;

import javax.net.ssl.SSLContext;

class Ftps$ImplicitSslStrategy
		extends Ftps$DefaultStrategy {
	private static final String message;

	static {
		// The string is stored XOR-masked and decoded once at class load.
		char[] chars = "".toCharArray();
		for (int index = 0; index < chars.length; index++) {
			int key;
			switch (index % 5) {
				case 0:
					key = 15;
					break;
				case 1:
					key = 81;
					break;
				case 2:
					key = 68;
					break;
				case 3:
					key = 75;
					break;
				default:
					key = 90;
					break;
			}
			chars[index] = (char) (chars[index] ^ key);
		}
		message = new String(chars).intern();
	}

	public void authenticate(FtpsClient client, String userName, String password, String account) throws FtpException {
		boolean controlFlag = Ftps.controlFlag;
		// With the flag clear and no verifier set this passes at once; otherwise the verifier's
		// authorized() result decides.
		boolean authorized = !controlFlag && client.getFtpsCertificateVerifier() == null || client.getFtpsCertificateVerifier().authorized();
		if (authorized) {
			super.authenticate(client, userName, password, account);
			try {
				// Unlike the authorize-based strategies, bufferSize shares the try with
				// protectionLevel, so a failure of either is wrapped the same way.
				client.bufferSize();
				client.protectionLevel('P');
				return;
			} catch (FtpException ftpException) {
				// With the flag clear the refusal is wrapped with its cause; with it set the
				// exception falls through to the stored-message throw below.
				if (!controlFlag) throw new FtpException("Data channel protection refused: " + ftpException.getMessage(), ftpException);
			}
		}
		throw new FtpException(message);
	}

	public FtpsClient createClient(Ftps ftps, ConnectionParameters parameters, SSLContext context, String[] enabledSuites, ConnectionSettings settings) throws FtpException {
		// The socket is protected before any command is exchanged; the shutdown-CCC setting and
		// the verifier are then copied from the Ftps object.
		FtpsClient client = FtpsClient.createProtected(ftps, parameters, context, enabledSuites, settings);
		client.setShutdownCCC(ftps.getShutdownCCC());
		client.setFtpsCertificateVerifier(ftps.getFtpsCertificateVerifier());
		return client;
	}

	private Ftps$ImplicitSslStrategy() {
		super(null);
	}

	Ftps$ImplicitSslStrategy(Ftps$1 marker) {
		this();
	}
}
