/*
 * Background thread that uploads a list of local files over its own Ftps connection built from a
 * source connection's settings. run connects, switches to binary and, for each path, resets the
 * remote directory, creates the remote counterpart of the path's local subdirectory, uploads
 * regular files to remotePath and, when overwrite is set and the source reports a feature,
 * verifies the upload by checksum. The first exception ends the batch and is kept in failure;
 * cancelTransfer closes the connection in every case. Callers poll getConnected and read
 * getFailure after the thread ends.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;
import com.elrorio.util.PathUtil;
import com.elrorio.util.ToggleState;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

class Ftps$FtpsUploadItem
		extends Thread {
	private Ftps source = null;
	private Ftps client = null;
	private String remotePath = null;
	/**
	 * Elements are local path Strings, cast in run without a check.
	 */
	private Vector files = null;
	private String remoteDir = null;
	/**
	 * True from construction so an early poll does not take the worker for finished.
	 */
	private boolean connected = true;
	private FtpException failure = null;
	/**
	 * Kept in a field, so it names the last item started when the worker stops.
	 */
	private File currentFile = null;
	private File localDir = null;
	private boolean overwrite = false;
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
					key = 80;
					break;
				case 1:
					key = 8;
					break;
				case 2:
					key = 113;
					break;
				case 3:
					key = 93;
					break;
				default:
					key = 57;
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
					key = 80;
					break;
				case 1:
					key = 8;
					break;
				case 2:
					key = 113;
					break;
				case 3:
					key = 93;
					break;
				default:
					key = 57;
					break;
			}
			chars2[index] = (char) (chars2[index] ^ key);
		}
		decoded[1] = new String(chars2).intern();
		messages = decoded;
	}

	public Ftps$FtpsUploadItem(Ftps ftps, Ftps source, String remotePath, Vector files, String remoteDir, File localDir, boolean overwrite) {
		super();
		boolean controlFlag = Ftps.controlFlag;
		this.ftps = ftps;
		this.source = source;
		this.remotePath = remotePath;
		this.files = files;
		this.remoteDir = remoteDir;
		this.localDir = localDir;
		this.overwrite = overwrite;
		// The copied settings match those of the download worker; the source's listeners are
		// passed on so progress goes to the same place.
		this.client = new Ftps(source.getHostname(), source.getUsername(), source.getPassword());
		this.client.setPassive(source.getPassive());
		this.client.setPort(source.getPort());
		this.client.setBlockTransferSize(source.getBlockTransferSize());
		this.client.setCompression(source.getCompression());
		this.client.setConnectionType(source.getConnectionType());
		this.client.setDataPortRange(source.getDataPortStart(), source.getDataPortEnd());
		this.client.setErrorOnSizeCommand(source.getErrorOnSizeCommand());
		this.client.setFtpFileParser(source.getFtpFileParser());
		this.client.setLocalDir(source.getLocalDir());
		this.client.setLinger(source.getLinger());
		this.client.setPortAddress(source.getPortAddress());
		this.client.setProxyAuthentication(source.getProxyUsername(), source.getProxyPassword());
		this.client.setProxyHost(source.getProxyHostname(), source.getProxyPort());
		this.client.setProxyType(source.getProxyType());
		this.client.setTimeout(source.getTimeout());
		this.client.setListeners(source.getListeners());
		if (controlFlag) {
			ToggleState.flag = !ToggleState.flag;
		}
	}

	public synchronized boolean getConnected() {
		return this.connected;
	}

	/** The failure that stopped this worker, or null; read it once the worker has ended. */
	FtpException getFailure() {
		return this.failure;
	}

	/**
	 * Interrupt first so an upload in progress sees it and stops, then disconnect; connected is
	 * cleared in finally even when disconnect throws, and that exception is not passed on.
	 */
	public synchronized void cancelTransfer() {
		try {
			this.client.interrupt();
			this.client.disconnect();
		} catch (Exception exception) {
			return;
		} finally {
			this.connected = false;
		}
	}

	public void run() {
		boolean controlFlag = Ftps.controlFlag;
		try {
			try {
				this.client.connect();
				this.client.setAuto(false);
				this.client.setBinary();
				this.connected = true;
				Enumeration enumeration = this.files.elements();
				// The flag is read once per run, so it skips the whole list or has no effect.
				while (!controlFlag) {
					if (!enumeration.hasMoreElements()) break;
					if (this.client.interrupted()) break;
					// Reset for each item because creating a subdirectory can leave the client
					// inside it.
					this.client.setDir(this.remoteDir);
					String path = (String) enumeration.nextElement();
					this.currentFile = new File(path);
					// The relative part is taken against the local base directory, and a non-empty
					// one is created remotely before the file is looked at.
					String relativeDir = PathUtil.relativePath(this.localDir, this.currentFile);
					if (relativeDir != null && !relativeDir.equals("")) {
						Ftps.makeRemoteDir(this.client, relativeDir);
					}
					// Paths that are not regular files, directories among them, only get their
					// remote directory created and are then skipped.
					if (!this.currentFile.isFile()) continue;
					this.client.upload(this.remotePath, this.currentFile);
					// Verification needs a non-empty file, overwrite set and the feature reported
					// by the source; otherwise the next item follows.
					if (this.currentFile.length() <= 0) continue;
					if (!this.overwrite) continue;
					if (!this.source.isFeatureSupported(messages[1])) continue;
					String dir = this.client.getDir();
					if (!dir.endsWith("") && !dir.endsWith("")) {
						dir = String.valueOf(new StringBuffer().append(dir).append(""));
					}
					boolean verified = this.client.checksum(this.currentFile, String.valueOf(new StringBuffer().append(dir).append(this.currentFile.getName())));
					if (!verified) {
						// A mismatch stops the batch; files after this one are not uploaded.
						throw new FtpException(messages[0]);
					}
				}
			} catch (Exception exception) {
				// Non-FTP exceptions are wrapped so getFailure yields an FtpException or null.
				this.failure = exception instanceof FtpException ? (FtpException) exception : new FtpException(exception);
			}
		} finally {
			// Runs after success as well, closing the connection and clearing connected.
			this.cancelTransfer();
		}
	}
}
