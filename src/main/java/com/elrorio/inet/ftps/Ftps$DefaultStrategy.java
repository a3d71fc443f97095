/*
 * Plain login and unprotected client creation; the other strategies extend it and reuse both.
 * Login sends the user name, then the password and account only when needed.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.ConnectionSettings;

import javax.net.ssl.SSLContext;

class Ftps$DefaultStrategy
		implements Ftps$ConnectionStrategy {
	private Ftps$DefaultStrategy() {
	}

	public void authenticate(FtpsClient client, String userName, String password, String account) throws FtpException {
		// The password goes out only for a USER reply code above 300: 331 sends it, while 230
		// (already logged in) does not.
		if (client.userName(userName).getCode() > 300) {
			client.password(password);
		}
		if (account != null) {
			client.account(account);
		}
	}

	public FtpsClient createClient(Ftps ftps, ConnectionParameters parameters, SSLContext context, String[] enabledSuites, ConnectionSettings settings) throws FtpException {
		// The client starts unprotected; the shutdown-CCC setting and the certificate verifier are
		// copied from the Ftps object afterwards.
		FtpsClient client = FtpsClient.createUnprotected(ftps, parameters, context, enabledSuites, settings);
		client.setShutdownCCC(ftps.getShutdownCCC());
		client.setFtpsCertificateVerifier(ftps.getFtpsCertificateVerifier());
		return client;
	}

	Ftps$DefaultStrategy(Ftps$1 marker) {
		this();
	}
}
