package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpReply;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.ConnectionSettings;

import java.io.IOException;
import java.net.Socket;
import java.security.NoSuchAlgorithmException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The login and protection commands of an {@link Ftps} control connection, which they run through.
 */
public class FtpsClient {
	private final Ftps ftps;
	private final SSLContext context;
	private final String[] enabledSuites;
	private FtpsCertificateVerifier verifier;
	private boolean shutdownCCC;
	private Socket plainSocket;

	private FtpsClient(Ftps ftps, SSLContext context, String[] enabledSuites) {
		this.ftps = ftps;
		this.context = context;
		this.enabledSuites = enabledSuites;
	}

	/**
	 * Opens a plain control connection and reads the greeting.
	 */
	public static FtpsClient createUnprotected(Ftps ftps, ConnectionParameters parameters, SSLContext context, String[] enabledSuites, ConnectionSettings settings) throws FtpException {
		FtpsClient client = new FtpsClient(ftps, context, enabledSuites);
		ftps.use(ftps.open(parameters, settings));
		ftps.readResponse();
		return client;
	}

	/**
	 * Opens a control connection protected by TLS from the start and reads the greeting.
	 */
	public static FtpsClient createProtected(Ftps ftps, ConnectionParameters parameters, SSLContext context, String[] enabledSuites, ConnectionSettings settings) throws FtpException {
		FtpsClient client = new FtpsClient(ftps, context, enabledSuites);
		client.secureControl(ftps.open(parameters, settings));
		ftps.readResponse();
		return client;
	}

	static SSLSocket secure(Socket socket, SSLContext context, String[] enabledSuites) throws IOException {
		try {
			SSLContext sslContext = context != null ? context : SSLContext.getDefault();
			SSLSocket sslSocket = (SSLSocket) sslContext.getSocketFactory().createSocket(socket, socket.getInetAddress().getHostAddress(), socket.getPort(), true);
			if (enabledSuites != null) sslSocket.setEnabledCipherSuites(enabledSuites);
			sslSocket.setUseClientMode(true);
			sslSocket.startHandshake();
			return sslSocket;
		} catch (NoSuchAlgorithmException e) {
			throw new IOException(e.getMessage(), e);
		}
	}

	private void secureControl(Socket socket) throws FtpException {
		try {
			SSLSocket sslSocket = secure(socket, context, enabledSuites);
			plainSocket = socket;
			ftps.use(sslSocket);
		} catch (IOException e) {
			throw new FtpException(e.getMessage(), e);
		}
	}

	/**
	 * Asks for the security mechanism (AUTH) and, once the server agrees, protects the control connection.
	 */
	public void authorize(String mechanism) throws FtpException {
		ftps.send("AUTH " + mechanism);
		secureControl(ftps.controlSocket());
	}

	public FtpReply userName(String userName) throws FtpException {
		return ftps.send("USER " + userName);
	}

	public FtpReply password(String password) throws FtpException {
		return ftps.send("PASS " + password);
	}

	public FtpReply account(String account) throws FtpException {
		return ftps.send("ACCT " + account);
	}

	public FtpReply bufferSize() throws FtpException {
		return ftps.send("PBSZ 0");
	}

	/**
	 * Sets the data channel protection: 'P' private (TLS), 'C' clear.
	 */
	public FtpReply protectionLevel(char level) throws FtpException {
		FtpReply reply = ftps.send("PROT " + level);
		ftps.setPrivateData(level == 'P');
		return reply;
	}

	/**
	 * When shutdownCCC is set and the control connection is protected, sends CCC and goes on in plain text.
	 */
	void clearCommandChannel() throws FtpException {
		if (shutdownCCC && plainSocket != null) {
			ftps.send("CCC");
			ftps.use(plainSocket);
		}
	}

	public void setShutdownCCC(boolean shutdownCCC) {
		this.shutdownCCC = shutdownCCC;
	}

	public void setFtpsCertificateVerifier(FtpsCertificateVerifier verifier) {
		this.verifier = verifier;
	}

	public FtpsCertificateVerifier getFtpsCertificateVerifier() {
		return verifier;
	}
}
