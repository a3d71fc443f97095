/*
 * Adds protection, transfer modes, file transfers and events to the Ftp control session. connect
 * turns the connection type into a strategy object, which builds an FtpsClient and logs in.
 * FtpsClient works on this session through the package-level bridge methods open, use, send,
 * controlSocket and setPrivateData. Single transfers send RETR or STOR through openDataConnection,
 * wrap the socket in a data-connection stream and let the current mode object move the bytes.
 * Multi-file transfers deal the files out to worker threads and throw the first failure.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.Ftp;
import com.elrorio.inet.ftp.FtpEvent;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.ftp.FtpReply;
import com.elrorio.inet.ftp.FtpUploadEvent;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.ConnectionSettings;
import com.elrorio.util.DebugFlags;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.net.ssl.SSLContext;

/**
 * An FTP client with SSL/TLS: plain, explicit (AUTH SSL, AUTH TLS) or implicit, chosen by the connection type.
 * It shares the control connection of {@link Ftp}; file transfers go through passive data connections unless
 * passive mode is turned off.
 */
public class Ftps extends Ftp {
	/** Connection types for {@link #setConnectionType}. */
	public static final int PLAIN = 0;
	public static final int AUTH_SSL = 1;
	public static final int AUTH_TLS = 2;
	public static final int IMPLICIT_SSL = 3;

	public static boolean controlFlag = false;

	/**
	 * Read only in connect, so a change applies at the next connect.
	 */
	private int connectionType = PLAIN;
	private int blockTransferSize = 8192;
	private boolean compression;
	private boolean errorOnSizeCommand;
	private File localDir = new File(".");
	private Vector listeners = new Vector();
	private boolean shutdownCCC;
	private FtpsCertificateVerifier verifier;
	private SSLContext sslContext;
	private String[] enabledSuites;
	private String account;
	private String diskEncoding = Charset.defaultCharset().name();
	private String wireEncoding = "UTF-8";
	/**
	 * A mode whose code is 1 makes connect send TYPE A; any other code sends TYPE I.
	 */
	private Ftps$TransferMode mode = new Ftps$BinaryMode(this);
	/**
	 * volatile because interrupt may be called from another thread while a transfer runs on this
	 * one; connect clears it.
	 */
	private volatile boolean interrupted;
	/**
	 * The remote directory at the start of the last download or upload, read by getTransferPath
	 * and put into the upload event.
	 */
	private String transferPath;
	/**
	 * When true, wrapDataSocket passes each data socket to FtpsClient.secure; set through
	 * setPrivateData and cleared at every connect.
	 */
	private boolean privateData;
	/**
	 * Cache of the FEAT feature names; null means FEAT has not been asked since the last connect.
	 */
	private Vector features;

	public Ftps(String hostname, String username, String password) {
		super(hostname, username, password);
	}

	/**
	 * Opens the control connection the connection type names, logs in and sets the transfer type.
	 */
	public void connect() throws FtpException {
		// Per-session state is cleared first, so a new session neither wraps data sockets nor
		// reuses the feature list of an earlier one.
		interrupted = false;
		privateData = false;
		features = null;
		Ftps$ConnectionStrategy strategy;
		// PLAIN and any value other than 1 to 3 use the default strategy.
		switch (connectionType) {
			case AUTH_SSL:
				strategy = new Ftps$AuthSslStrategy((Ftps$1) null);
				break;
			case AUTH_TLS:
				strategy = new Ftps$AuthTlsStrategy((Ftps$1) null);
				break;
			case IMPLICIT_SSL:
				strategy = new Ftps$ImplicitSslStrategy((Ftps$1) null);
				break;
			default:
				strategy = new Ftps$DefaultStrategy((Ftps$1) null);
				break;
		}
		// The strategy opens the control connection and logs in, using the proxy, SSL context,
		// suites and time-outs as they are at this moment.
		FtpsClient client = strategy.createClient(this, getConnectionParameters(), sslContext, enabledSuites,
				getConnectionSettings());
		strategy.authenticate(client, getUsername(), getPassword(), account);
		client.clearCommandChannel();
		// TYPE is sent after every login, because the server does not keep the type of an earlier
		// session.
		command(mode.getCode() == 1 ? "TYPE A" : "TYPE I");
		if (compression) command("MODE Z");
	}

	public void setBinary() throws FtpException {
		mode = new Ftps$BinaryMode(this);
		// Without a connection only the mode changes; connect sends the matching TYPE later.
		if (isConnected()) command("TYPE I");
	}

	public void setText() throws FtpException {
		mode = new Ftps$TextMode(this);
		if (isConnected()) command("TYPE A");
	}

	/**
	 * Turns on the mode that picks text or binary for each file by its name; off goes back to binary.
	 */
	public void setAuto(boolean auto) {
		if (auto) {
			mode = new Ftps$AutoMode(this);
		} else if (mode.getCode() == 0) {
			mode = new Ftps$BinaryMode(this);
		}
	}

	/**
	 * Downloads a file of the current remote directory into the local directory.
	 */
	public void download(String name) throws FtpException {
		// PWD is sent before SIZE, so getTransferPath names the directory the file came from.
		transferPath = getDir();
		long size = -1;
		try {
			// The reply "213 1048576" gives 1048576 after the code and space are cut off. A
			// refused SIZE is thrown only with errorOnSizeCommand; otherwise size stays -1 and is
			// passed on as unknown.
			size = Long.parseLong(command("SIZE " + name).getText().substring(4).trim());
		} catch (FtpException e) {
			if (errorOnSizeCommand) throw e;
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new Ftps$DataConnectionInputStream(this, openDataConnection("RETR " + name));
			// The inflater sits on top of the data stream, so MODE Z data is decompressed before
			// the mode object sees it.
			if (compression) in = new InflaterInputStream(in);
			out = new FileOutputStream(new File(localDir, name));
			mode.transmit(in, out, name, 1, size, 0);
		} catch (IOException e) {
			throw new FtpException(e.getMessage(), e);
		} finally {
			DebugFlags.closeQuietly(out);
			DebugFlags.closeQuietly(in);
		}
	}

	/**
	 * Uploads a file into the current remote directory, under remotePath or, when that is null or empty,
	 * under the file's own name.
	 */
	public void upload(String remotePath, File file) throws FtpException {
		// A null or empty remotePath falls back to the local file's name.
		String name = remotePath != null && remotePath.length() > 0 ? remotePath : file.getName();
		transferPath = getDir();
		long start = System.currentTimeMillis();
		InputStream in;
		try {
			in = new FileInputStream(file);
		} catch (IOException e) {
			// The local file is opened before any data connection, so a missing file fails without
			// sending STOR.
			throw new FtpException(e.getMessage(), e);
		}
		OutputStream out = null;
		long size;
		try {
			out = new Ftps$DataConnectionOutputStream(this, openDataConnection("STOR " + name));
			// DeflaterOutputStream.close finishes the compressed stream before closing the data
			// stream below it, so the closeQuietly in the finally block also writes the compressed
			// tail.
			if (compression) out = new DeflaterOutputStream(out);
			// The byte count returned by transmit is what the upload event reports.
			size = mode.transmit(in, out, file.getName(), 0, file.length(), 0);
		} catch (IOException e) {
			throw new FtpException(e.getMessage(), e);
		} finally {
			DebugFlags.closeQuietly(in);
			DebugFlags.closeQuietly(out);
		}
		// Fired only when the transfer succeeded, with the elapsed time in milliseconds since just
		// before the local file was opened.
		fireEvent(new FtpUploadEvent(this, name, transferPath, size, System.currentTimeMillis() - start));
	}

	/**
	 * Uploads the files of the tree under localDir into remoteDir, split among the given number of workers,
	 * each on its own connection, and waits for them; the first worker's failure is thrown. With overwrite set, each
	 * worker compares checksums; this session must then be connected, since the workers ask it for the checksum
	 * feature (FEAT).
	 */
	public void uploadFiles(File localDir, String remoteDir, int workers, boolean overwrite)
			throws InterruptedException, FtpException {
		Vector files = new Vector();
		// The local tree is flattened into absolute file paths before it is dealt out.
		listFiles(localDir, files);
		// With workers of 0 no thread starts and the method returns without uploading anything.
		Ftps$FtpsUploadItem[] items = new Ftps$FtpsUploadItem[workers];
		for (int i = 0; i < workers; i++) {
			items[i] = new Ftps$FtpsUploadItem(this, this, null, share(files, i, workers), remoteDir, localDir,
					overwrite);
			items[i].start();
		}
		// All workers are joined before any failure is checked, so no thread is left running when
		// one is thrown. Failures are checked in worker order, not in time order.
		for (int i = 0; i < workers; i++) items[i].join();
		for (int i = 0; i < workers; i++) if (items[i].getFailure() != null) throw items[i].getFailure();
	}

	/**
	 * Downloads the remote files (full paths under remoteDir) into the same subdirectories under localDir,
	 * split among the given number of workers, each on its own connection, and waits for them; the first worker's
	 * failure is thrown. With overwrite set, this session must be connected, since the workers ask it for the
	 * checksum feature (FEAT).
	 */
	public void downloadFiles(String remoteDir, String[] remotePaths, File localDir, int workers,
							  boolean overwrite) throws InterruptedException, FtpException {
		Vector files = new Vector();
		for (int i = 0; i < remotePaths.length; i++) files.addElement(remotePaths[i]);
		Ftps$FtpsDownloadItem[] items = new Ftps$FtpsDownloadItem[workers];
		for (int i = 0; i < workers; i++) {
			items[i] = new Ftps$FtpsDownloadItem(this, this, share(files, i, workers), overwrite, remoteDir,
					localDir);
			items[i].start();
		}
		for (int i = 0; i < workers; i++) items[i].join();
		for (int i = 0; i < workers; i++) if (items[i].getFailure() != null) throw items[i].getFailure();
	}

	private static Vector share(Vector files, int worker, int workers) {
		Vector part = new Vector();
		// Round-robin dealing: 7 files and 3 workers give worker 0 files 0, 3 and 6, worker 1
		// files 1 and 4, and worker 2 files 2 and 5.
		for (int i = worker; i < files.size(); i += workers) part.addElement(files.elementAt(i));
		return part;
	}

	private static void listFiles(File dir, Vector files) {
		File[] children = dir.listFiles();
		// listFiles returns null for something that is not a directory or cannot be read; it then
		// adds nothing.
		if (children == null) return;
		for (int i = 0; i < children.length; i++) {
			if (children[i].isDirectory()) listFiles(children[i], files);
			else files.addElement(children[i].getAbsolutePath());
		}
	}

	/**
	 * Whether the server lists the feature (by its name) in its FEAT reply.
	 */
	public synchronized boolean isFeatureSupported(String name) throws FtpException {
		// synchronized so that workers asking at the same time send FEAT only once and share one
		// list.
		if (features == null) {
			Vector list = new Vector();
			try {
				String[] lines = command("FEAT").getText().split("\n");
				// The first and last lines (the opening "211-" and the closing "211 End") are
				// skipped. Each line between gives its first word in upper case, so " MLST
				// size*;type*;" gives MLST.
				for (int i = 1; i < lines.length - 1; i++) {
					list.addElement(lines[i].trim().split(" ")[0].toUpperCase());
				}
			} catch (FtpException e) {
				// a server without FEAT lists no features
			}
			// A refused FEAT is cached as an empty list, so later calls answer false without
			// asking again.
			features = list;
		}
		return features.contains(name.toUpperCase());
	}

	/**
	 * Whether the server's MD5 checksum of remotePath equals that of the local file.
	 */
	public boolean checksum(File file, String remotePath) throws FtpException {
		String text = command("MD5 " + remotePath).getText().trim();
		// The checksum is taken as the last space-separated word of the reply.
		String remote = text.substring(text.lastIndexOf(' ') + 1);
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(file);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) digest.update(buffer, 0, n);
			} finally {
				in.close();
			}
			// %032x keeps leading zeros, which BigInteger would drop, and signum 1 keeps the value
			// positive. The comparison ignores case, since servers may send upper-case hex.
			return remote.equalsIgnoreCase(String.format("%032x", new BigInteger(1, digest.digest())));
		} catch (IOException | NoSuchAlgorithmException e) {
			throw new FtpException(e);
		}
	}

	/**
	 * Creates the local directory under the current local directory and returns it.
	 */
	public File makeLocalDir(String dir) {
		File file = new File(localDir, dir);
		file.mkdirs();
		return file;
	}

	/**
	 * Creates each part of dir on the server (an existing one is kept) and enters it.
	 */
	static void makeRemoteDir(Ftps ftps, String dir) throws FtpException {
		// Both separators are accepted, and empty parts from leading, doubled or trailing slashes
		// are skipped. A leading '/' does not go back to the root, so "/a/b" is made under the
		// current directory as a then b.
		String[] parts = dir.replace(File.separatorChar, '/').split("/");
		for (int i = 0; i < parts.length; i++) {
			if (parts[i].length() == 0) continue;
			try {
				ftps.makeDir(parts[i]);
			} catch (FtpException e) {
				// the directory may exist already
			}
			// setDir enters each part in turn, so the session ends up in the last part. A failing
			// CWD, unlike a failing MKD, is thrown.
			ftps.setDir(parts[i]);
		}
	}

	/** Asks a running transfer to stop. */
	public void interrupt() {
		// The flag only records the request; transfer code must poll interrupted or
		// isTransferInterrupted to stop.
		interrupted = true;
	}

	public boolean interrupted() {
		return interrupted;
	}

	/**
	 * Static package-level readers, so other classes of this package can reach the session's
	 * private transfer settings.
	 */
	static boolean isTransferInterrupted(Ftps ftps) {
		return ftps.interrupted();
	}

	static int getBufferSize(Ftps ftps) {
		return ftps.blockTransferSize;
	}

	static String getTransferPath(Ftps ftps) {
		return ftps.transferPath;
	}

	/** Maps one byte from one charset to another; a byte with no one-byte match stays as it is. */
	static int convertEncoding(int b, String from, String to) throws UnsupportedEncodingException {
		// A byte that decodes to a character needing more than one byte in the target charset is
		// returned unchanged.
		byte[] converted = new String(new byte[] { (byte) b }, from).getBytes(to);
		return converted.length == 1 ? converted[0] & 0xff : b;
	}

	void fireEvent(FtpEvent event) {
		// The vector is read through a local copy of the reference, so a setListeners call during
		// the loop does not change which vector is walked.
		Vector v = listeners;
		for (int i = 0; i < v.size(); i++) {
			event.accept((FtpListener) v.elementAt(i));
		}
	}

	boolean hasListeners() {
		return !listeners.isEmpty();
	}

	/** Reads the reply that ends a transfer; a reply of 400 or above is thrown. */
	void readResponse() throws FtpException {
		// The completion reply after the data stream is closed; it must be read before the next
		// command, or that command would read it as its own reply.
		checkReply(readReply());
	}

	protected Socket wrapDataSocket(Socket socket) throws IOException {
		// Data sockets are wrapped only after setPrivateData(true); until then they stay plain.
		return privateData ? FtpsClient.secure(socket, sslContext, enabledSuites) : socket;
	}

	// The control-connection calls FtpsClient makes.

	Socket open(ConnectionParameters parameters, ConnectionSettings settings) throws FtpException {
		// Ftp's openSocket, attach, command and getControlSocket are protected in another package,
		// so FtpsClient can reach them only through these methods.
		return openSocket(parameters, settings);
	}

	void use(Socket socket) throws FtpException {
		attach(socket);
	}

	FtpReply send(String line) throws FtpException {
		return command(line);
	}

	Socket controlSocket() {
		return getControlSocket();
	}

	void setPrivateData(boolean privateData) {
		// Set by FtpsClient; connect resets it to false.
		this.privateData = privateData;
	}

	public int getConnectionType() { return connectionType; }

	/** One of PLAIN, AUTH_SSL, AUTH_TLS and IMPLICIT_SSL. */
	public void setConnectionType(int connectionType) { this.connectionType = connectionType; }

	public int getBlockTransferSize() { return blockTransferSize; }

	/** The bytes moved per block, and so per progress event. */
	public void setBlockTransferSize(int blockTransferSize) { this.blockTransferSize = blockTransferSize; }

	public boolean getCompression() { return compression; }

	/** Transfers in MODE Z (deflated) from the next connect. */
	public void setCompression(boolean compression) { this.compression = compression; }

	public boolean getErrorOnSizeCommand() { return errorOnSizeCommand; }

	/** Whether a refused SIZE command fails a download. */
	public void setErrorOnSizeCommand(boolean errorOnSizeCommand) { this.errorOnSizeCommand = errorOnSizeCommand; }

	public File getLocalDir() { return localDir; }

	public void setLocalDir(File localDir) { this.localDir = localDir; }

	public Vector getListeners() { return listeners; }

	/** The FtpListeners that get this connection's events. */
	public void setListeners(Vector listeners) { this.listeners = listeners; }

	public boolean getShutdownCCC() { return shutdownCCC; }

	/** Whether the control connection goes back to plain text (CCC) after a protected login. */
	public void setShutdownCCC(boolean shutdownCCC) { this.shutdownCCC = shutdownCCC; }

	public FtpsCertificateVerifier getFtpsCertificateVerifier() { return verifier; }

	public void setFtpsCertificateVerifier(FtpsCertificateVerifier verifier) { this.verifier = verifier; }

	/** The SSL context for the protected connections; null for the JDK's default. */
	public void setSSLContext(SSLContext sslContext) { this.sslContext = sslContext; }

	/** The cipher suites to enable; null for the context's default. */
	public void setEnabledSuites(String[] enabledSuites) { this.enabledSuites = enabledSuites; }

	/** The account sent (ACCT) after login; null for none. */
	public void setAccount(String account) { this.account = account; }

	public String getDiskEncoding() { return diskEncoding; }

	public String getWireEncoding() { return wireEncoding; }
}
