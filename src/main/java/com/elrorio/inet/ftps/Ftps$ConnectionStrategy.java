/*
 * Contract for how a connection builds its client and runs its login; the strategies differ in
 * whether the socket is protected from the start and what precedes the credentials.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.ConnectionSettings;

import javax.net.ssl.SSLContext;

public interface Ftps$ConnectionStrategy {
	public void authenticate(FtpsClient client, String userName, String password, String account) throws FtpException;

	public FtpsClient createClient(Ftps ftps, ConnectionParameters parameters, SSLContext context, String[] enabledSuites, ConnectionSettings settings) throws FtpException;
}
