package com.elrorio.inet.ftps;

/**
 * Decides, after the TLS handshake of the control connection, whether the server certificate is accepted.
 */
public interface FtpsCertificateVerifier {
	public boolean authorized();
}
