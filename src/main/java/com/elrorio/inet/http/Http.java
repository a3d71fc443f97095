package com.elrorio.inet.http;

import com.elrorio.inet.mime.MimeMessage;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.inet.util.URLParser;
import com.elrorio.util.LineReader;
import com.elrorio.util.LicenseChecker;
import com.elrorio.util.ToggleState;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Serializable;
import java.net.Socket;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 *
 * <P><CODE>Http</CODE> provides the methods needed to
 * communicate with a HTTP server, as well as a set of
 * listeners that can be used for monitoring Http client events.</p>
 *
 * <p>Supported request methods are GET, HEAD and POST.</p>
 *
 **/
public class Http implements Serializable {

	/**
	 * The timeout in milliseconds used when connecting to the server and for socket reads
	 **/
	protected int timeout;

	/**
	 * Listeners that are interested in receiving state changes while a message is being
	 * loaded using an instance of an <CODE>Http</CODE> connection
	 * object will register with this.
	 **/
	protected transient Vector httpListeners = new Vector();

	/**
	 * The current request being processed.
	 **/
	protected HttpRequest request;

	/**
	 * The socket connected to the HTTP server.
	 **/
	protected transient Socket socket;

	/**
	 * The stream from which we can read off the response from the HTTP server.
	 **/
	protected transient InputStream inputStream;

	/**
	 * The stream to which we write requests to the HTTP server.
	 **/
	protected transient OutputStream outputStream;

	/**
	 * A flag to indicate whether or not we want to display debug messages.
	 **/
	protected boolean debug;
	/**
	 * The debug stream.
	 **/
	private transient PrintStream debugStream = System.out;

	/**
	 * The number of bytes written to the open HTTP connection at one time
	 */
	private int writeBlockSize = 1024;

	/**
	 * The size of each read block that is buffered from the open HTTP connection
	 */
	private int readBlockSize = 1024;

	private static final int defaultProxyPort = 1080;
	private static final String defaultProxyType;
	static {
		char[] text = "".toCharArray(),
				key = { 39, 34, 37, 85, 2 };
		for (int i = 0, textLength = text.length; i < textLength; i++)
			text[i] = (char) (text[i] ^ key[i % key.length]);
		defaultProxyType = new String(text).intern();
	}

	private String proxyHost = null;
	private int proxyPort = defaultProxyPort;
	private String proxyUsername = null;
	private String proxyPassword = null;
	private String proxyType;
	{
		proxyType = defaultProxyType;
	}

	private static final String[] literals;
	static {
		String[] str = new String[11];
		char[] text = "".toCharArray(),
				key = { 39, 34, 37, 85, 2 };
		for (int i = 0, textLength = text.length; i < textLength; i++)
			text[i] = (char) (text[i] ^ key[i % key.length]);
		str[0] = new String(text).intern();
		text = "".toCharArray();
		for (int i = 0, textLength = text.length; i < textLength; i++)
			text[i] = (char) (text[i] ^ key[i % key.length]);
		str[1] = new String(text).intern();
		text = "".toCharArray();
		for (int i = 0, textLength = text.length; i < textLength; i++)
			text[i] = (char) (text[i] ^ key[i % key.length]);
		str[2] = new String(text).intern();
		text = "".toCharArray();
		for (int i = 0, textLength = text.length; i < textLength; i++)
			text[i] = (char) (text[i] ^ key[i % key.length]);
		str[3] = new String(text).intern();
		text = "".toCharArray();
		for (int i = 0, textLength = text.length; i < textLength; i++)
			text[i] = (char) (text[i] ^ key[i % key.length]);
		str[4] = new String(text).intern();
		text = "".toCharArray();
		for (int i = 0, textLength = text.length; i < textLength; i++)
			text[i] = (char) (text[i] ^ key[i % key.length]);
		str[5] = new String(text).intern();
		text = "".toCharArray();
		for (int i = 0, textLength = text.length; i < textLength; i++)
			text[i] = (char) (text[i] ^ key[i % key.length]);
		str[6] = new String(text).intern();
		text = "".toCharArray();
		for (int i = 0, textLength = text.length; i < textLength; i++)
			text[i] = (char) (text[i] ^ key[i % key.length]);
		str[7] = new String(text).intern();
		text = "".toCharArray();
		for (int i = 0, textLength = text.length; i < textLength; i++)
			text[i] = (char) (text[i] ^ key[i % key.length]);
		str[8] = new String(text).intern();
		text = "".toCharArray();
		for (int i = 0, textLength = text.length; i < textLength; i++)
			text[i] = (char) (text[i] ^ key[i % key.length]);
		str[9] = new String(text).intern();
		text = "".toCharArray();
		for (int i = 0, textLength = text.length; i < textLength; i++)
			text[i] = (char) (text[i] ^ key[i % key.length]);
		str[10] = new String(text).intern();
		literals = str;
	}

	// funcion que llama a licensechecker	
	public Http() {
		LicenseChecker checker = new LicenseChecker();

		if (!checker.isValid()) {
			throw new RuntimeException(checker.getLog());
		}
	}

	/**
	 * Opens the socket connection to the HTTP server.
	 *
	 * @throws IOException If the URL is invalid or the server isn't answering.
	 **/
	protected void connect() throws IOException {
		boolean requestDebug;
		requestDebug = HttpRequest.debug;

		synchronized (this) {
			URLParser parser = new URLParser(request.getURL());

			String host = parser.getHost();
			int port = parser.getPort();
			if (!requestDebug) {
				if (port == -1) {
					port = 80;
				}
			}

			String proxyHost = request.getProxyHost();
			if (!requestDebug && proxyHost == null) {
				// no proxy in the request: connect to the host, through this object's proxy if one is set
				if (this.proxyHost == null) {
					socket = TimedSocket.getSocket(host, port, timeout);
					if (requestDebug) {
						socket = TimedSocket.getSocket(host, port, timeout,
								this.proxyHost, this.proxyPort,
								this.proxyUsername, this.proxyPassword,
								this.proxyType);
					}
				} else {
					socket = TimedSocket.getSocket(host, port, timeout,
							this.proxyHost, this.proxyPort,
							this.proxyUsername, this.proxyPassword,
							this.proxyType);
				}
			} else {
				// connect to the request's proxy, through this object's proxy if one is set
				if (!requestDebug) {
					proxyHost = this.proxyHost;
				}
				if (proxyHost == null) {
					socket = TimedSocket.getSocket(request.getProxyHost(), request.getProxyPort(), timeout);
				}
				if (proxyHost != null || requestDebug) {
					socket = TimedSocket.getSocket(request.getProxyHost(), request.getProxyPort(), timeout,
							this.proxyHost, this.proxyPort,
							this.proxyUsername, this.proxyPassword,
							this.proxyType);
				}
			}
			if (!requestDebug) {
				if (timeout > 0) {
					socket.setSoTimeout(timeout);
				}
				outputStream = socket.getOutputStream();
			}
			inputStream = socket.getInputStream();
			fireHttpConnected(request.getURL());
		}
	}

	/**
	 * Closes the connection to the HTTP server
	 **/
	protected void disconnect() {
		synchronized (this) {
			try {
				socket.close();
			} catch (Exception ex1) {
				socket = null;
			} finally {
				fireHttpDisconnected(request.getURL());
			}
		}
	}

	/**
	 * Adds an HTTP state listener to the connection
	 * @param listener A class implementing the
	 * <CODE>HttpListener</CODE> interface.
	 */
	public synchronized void addHttpListener(HttpListener listener) {
		httpListeners.addElement(listener);
	}

	/**
	 * Removes an HTTP state listener from the connection
	 * @param listener A class implementing the
	 * <CODE>HttpListener</CODE> interface.
	 */
	public synchronized void removeHttpListener(HttpListener listener) {
		httpListeners.removeElement(listener);
	}

	/**
	 * Fires the connected event
	 * @param url The url to which the Http request pertains
	 */
	protected void fireHttpConnected(String url) {
		boolean requestDebug;
		requestDebug = HttpRequest.debug;

		Vector copy = new Vector();
		HttpConnectedEvent evt = new HttpConnectedEvent(this, url);
		synchronized (this) {
			copy = (Vector) httpListeners.clone();
		}
		for (int i = 0; i < copy.size(); i++) {
			((HttpListener) copy.elementAt(i)).connected(evt);
			if (requestDebug) {
				break;
			}
		}
	}

	/**
	 * Fires the progress event
	 * @param url The url to which the Http request pertains
	 * @param totalBytes The number of bytes transferred so far
	 * @param direction 1 while sending the request, 0 while receiving the response
	 */
	protected void fireHttpProgress(String url, long totalBytes, int direction) {
		boolean requestDebug;
		requestDebug = HttpRequest.debug;

		Vector copy = new Vector();
		HttpProgressEvent evt = new HttpProgressEvent(this, url, totalBytes, direction);
		synchronized (this) {
			copy = (Vector) httpListeners.clone();
		}
		for (int i = 0; i < copy.size(); i++) {
			((HttpListener) copy.elementAt(i)).progress(evt);
			if (requestDebug) {
				break;
			}
		}
	}

	/**
	 * Fires the disconnected event
	 * @param url The url to which the Http request pertains
	 */
	protected void fireHttpDisconnected(String url) {
		boolean requestDebug;
		requestDebug = HttpRequest.debug;

		Vector copy = new Vector();
		HttpDisconnectedEvent evt = new HttpDisconnectedEvent(this, url);
		synchronized (this) {
			copy = (Vector) httpListeners.clone();
		}
		for (int i = 0; i < copy.size(); i++) {
			((HttpListener) copy.elementAt(i)).disconnected(evt);
			if (requestDebug) {
				break;
			}
		}
	}

	protected HttpResponse doPost(HttpFileUpload request) throws HttpException {
		boolean requestDebug;
		requestDebug = HttpRequest.debug;

		// if streaming was not specified attempt to process this
		// as an ordinary HttpRequest
		if (!request.IsStreamingEnabled()) {
			return (doPost((HttpRequest) request));
		}

		FileInputStream fis = null;
		try {
			connect();

			// Everything's setup, write the request line
			String line = request.getRequestLine() + literals[7];
			outputStream.write(line.getBytes());

			File f = null;
			Enumeration e = request.getParts();
			while (e.hasMoreElements()) {
				MimeMessage msg = (MimeMessage) e.nextElement();
				f = msg.getBodyAsFile();
				if (!requestDebug) {
					if (f != null) {
						f = msg.getBodyAsFile();
						if (!requestDebug) {
							break;
						}
					}
				}
				if (requestDebug) {
					break;
				}
			}

			if (f == null) {
				throw new HttpException(literals[10]);
			}

			byte[] message = request.getMessage();
			String str = new String(message, "ISO-8859-1");
			String before = str.substring(0, str.indexOf(literals[9]));
			String after = str.substring(before.length() + literals[9].length());

			byte[] preFileData = before.getBytes("ISO-8859-1");
			outputStream.write(preFileData, 0, preFileData.length);

			// Track how much data has already been written
			// so we can report progress
			// Beginning data has been written, set it to total bytes
			// written
			int totalBytesWritten = preFileData.length;
			fireHttpProgress(request.getURL(), preFileData.length, 1);

			fis = new FileInputStream(f);
			byte[] data = new byte[writeBlockSize];

			int count = -1;
			while ((count = fis.read(data, 0, data.length)) != -1) {
				outputStream.write(data, 0, count);

				// Update the total number of bytes written now that
				// we know how many bytes were actually read
				totalBytesWritten += count;
				fireHttpProgress(request.getURL(), totalBytesWritten, 1);
				if (requestDebug) {
					break;
				}
			}

			// close the input stream
			fis.close();

			// Flush the file data to the outstream
			outputStream.flush();

			byte[] postFileData = after.getBytes("ISO-8859-1");
			outputStream.write(postFileData, 0, postFileData.length);

			totalBytesWritten += postFileData.length;
			fireHttpProgress(request.getURL(), totalBytesWritten, 1);

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			LineReader lineReader = new LineReader(inputStream);
			String firstLine = null;
			firstLine = lineReader.readLine();

			logDebug(literals[3]);
			logDebug(firstLine);

			// Reset the totalBytesWritten variable so that we
			// have a count of bytes as they are read from the
			// response
			totalBytesWritten = 0;

			// Now we'll write the data we got to our byte array
			byte[] responseData = new byte[readBlockSize];
			int responseCount = -1;
			while ((responseCount = inputStream.read(responseData)) != -1) {
				bos.write(responseData, 0, responseCount);
				totalBytesWritten += responseCount;

				// fire the HttpProgress event
				fireHttpProgress(request.getURL(), totalBytesWritten, 0);
				if (requestDebug) {
					break;
				}
			}

			byte[] body = bos.toByteArray();
			logDebug(literals[6]);
			logDebug(new String(body));

			HttpResponse response = new HttpResponse(body);
			response.setResponseCode(parseStatusCode(firstLine));
			response.setHttpVersion(parseHttpVersion(firstLine));
			logDebug(literals[8]);
			return response;
		} catch (Exception e) {
			e.printStackTrace();
			throw new HttpException(e.getMessage(), e);
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException ex1) {
				}
			}
			disconnect();
		}
	}

	protected HttpResponse doPost(HttpRequest request) throws HttpException {
		boolean requestDebug;
		requestDebug = HttpRequest.debug;

		try {
			connect();

			// Everything's setup, write the request line
			String lineString = request.getRequestLine() + literals[7];
			byte[] line = lineString.getBytes();
			outputStream.write(line);

			byte[] message = request.getMessage();
			int totalBytesWritten = 0;
			int bytesToSend = message.length;
			while (totalBytesWritten < bytesToSend) {
				// write a full block when enough bytes remain
				if ((bytesToSend - totalBytesWritten) >= writeBlockSize) {
					outputStream.write(message, totalBytesWritten, writeBlockSize);
					totalBytesWritten = totalBytesWritten + writeBlockSize;

					fireHttpProgress(request.getURL(), totalBytesWritten, 1);
					if (!requestDebug) {
						continue;
					}
					ToggleState.enabled = !ToggleState.enabled;
					outputStream.write(message, totalBytesWritten, bytesToSend - totalBytesWritten);

				} else {
					// write the remaining number of bytes because they do not fill a normal packet size
					outputStream.write(message, totalBytesWritten, bytesToSend - totalBytesWritten);
				}
				// increment the total number of written bytes and report progress
				totalBytesWritten = totalBytesWritten + (bytesToSend - totalBytesWritten);
				fireHttpProgress(request.getURL(), totalBytesWritten, 1);
				if (requestDebug) {
					break;
				}
			}
			outputStream.flush();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			LineReader lineReader = new LineReader(inputStream);

			String firstLine;
			firstLine = lineReader.readLine();

			logDebug(literals[3]);
			logDebug(firstLine);

			// Reset the totalBytesWritten variable so that we
			// have a count of bytes as they are read from the
			// response
			totalBytesWritten = 0;
			// Now we'll write the data we got to our byte array

			byte[] data = new byte[readBlockSize];
			int count = -1;
			while ((count = inputStream.read(data)) != -1) {
				bos.write(data, 0, count);
				totalBytesWritten += count;

				// fire the HttpProgress event
				fireHttpProgress(request.getURL(), totalBytesWritten, 0);
				if (requestDebug) {
					break;
				}
			}

			byte[] body = bos.toByteArray();
			logDebug(literals[6]);
			logDebug(new String(body));

			HttpResponse response = new HttpResponse(body);
			logDebug(literals[5]);
			response.setResponseCode(parseStatusCode(firstLine));
			logDebug(literals[4]);
			response.setHttpVersion(parseHttpVersion(firstLine));
			logDebug(literals[8]);
			return response;
		} catch (Exception e) {
			throw new HttpException(e.getMessage(), e);
		} finally {
			disconnect();
		}
	}

	protected HttpResponse doHead(HttpRequest request) throws HttpException {
		boolean requestDebug;
		requestDebug = HttpRequest.debug;

		try {
			connect();
			String sToSend = request.getRequestLine();
			logDebug(sToSend);

			byte[] btoSend = sToSend.getBytes();
			outputStream.write(btoSend);

			btoSend = literals[7].getBytes();
			outputStream.write(btoSend);
			btoSend = request.getMessage();
			outputStream.write(btoSend);
			outputStream.flush();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			LineReader lineReader = new LineReader(inputStream);

			String firstLine;
			firstLine = lineReader.readLine();
			// Count the bytes as they are read from the response
			int totalBytesWritten = 0;
			// Now we'll write the data we got to our byte array

			byte[] data = new byte[readBlockSize];
			int count = -1;
			while ((count = inputStream.read(data)) != -1) {
				bos.write(data, 0, count);
				totalBytesWritten += count;

				// fire the HttpProgress event
				fireHttpProgress(request.getURL(), totalBytesWritten, 0);
				if (requestDebug) {
					break;
				}
			}

			HttpResponse response = new HttpResponse(bos.toByteArray());
			response.setResponseCode(parseStatusCode(firstLine));
			response.setHttpVersion(parseHttpVersion(firstLine));
			return response;
		} catch (Exception e) {
			throw new HttpException(e.getMessage(), e);
		} finally {
			disconnect();
		}
	}

	protected HttpResponse doGet(HttpRequest request) throws HttpException {
		boolean requestDebug;
		requestDebug = HttpRequest.debug;

		HttpResponse response;
		try {
			connect();

			String sToSend = request.getRequestLine();
			logDebug(sToSend);

			byte[] btoSend = sToSend.getBytes();
			outputStream.write(btoSend);

			btoSend = literals[7].getBytes();
			outputStream.write(btoSend);

			btoSend = request.getMessage();
			outputStream.write(btoSend);
			outputStream.flush();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			LineReader lineReader = new LineReader(inputStream);

			String firstLine;
			firstLine = lineReader.readLine();

			// Count the bytes as they are read from the response
			int totalBytesWritten = 0;
			// Now we'll write the data we got to our byte array

			byte[] data = new byte[readBlockSize];
			int count = -1;
			while ((count = inputStream.read(data)) != -1) {
				bos.write(data, 0, count);
				totalBytesWritten += count;

				// fire the HttpProgress event
				fireHttpProgress(request.getURL(), totalBytesWritten, 0);
				if (requestDebug) {
					break;
				}
			}

			response = new HttpResponse(bos.toByteArray());
			response.setResponseCode(parseStatusCode(firstLine));
			response.setHttpVersion(parseHttpVersion(firstLine));
		} catch (Exception e) {
			throw new HttpException(e.getMessage(), e);
		} finally {
			disconnect();
		}
		if (ToggleState.enabled) {
			HttpRequest.debug = !requestDebug;
		}
		return response;
	}

	private static int parseStatusCode(String line) {
		int code = -1;
		if (line != null) {
			StringTokenizer st = new StringTokenizer(line, " ");
			st.nextToken();
			code = Integer.parseInt(st.nextToken());
		}
		return code;
	}

	private static String parseHttpVersion(String str) {
		String version = null;
		try {
			if (str != null) {
				StringTokenizer st = new StringTokenizer(str, " ");
				version = st.nextToken();
				st = new StringTokenizer(version, "");
				st.nextToken();
				version = st.nextToken();
			}
		} catch (Exception ex1) {
		}
		return version;
	}

	/**
	 * Gets a response for an Http request
	 * @param request the request to process
	 * @return the Http response
	 * @throws HttpException Either an Http Error or an IO error<BR>
	 *         The exception message will contain the description of the error
	 */
	public HttpResponse getResponse(HttpFileUpload request) throws HttpException {
		synchronized (this) {
			this.request = request;
			return (doPost(request));
		}
	}

	/**
	 * Gets a response for an Http request
	 * @param request the request to process
	 * @return the Http response
	 * @throws HttpException Either an Http Error or an IO error<BR>
	 *         The exception message will contain the description of the error
	 */
	public HttpResponse getResponse(HttpRequest request) throws HttpException {
		boolean requestDebug;
		requestDebug = HttpRequest.debug;

		synchronized (this) {
			this.request = request;

			boolean methodMatches = request.getMethod().equals(literals[2]);
			if (!requestDebug) {
				if (methodMatches) {
					return doGet(request);
				}
				methodMatches = request.getMethod().equals(literals[1]);
			}
			if (!requestDebug) {
				if (methodMatches) {
					return doPost(request);
				}
				methodMatches = request.getMethod().equals(literals[0]);
			}

			if (methodMatches) {
				return doHead(request);
			}

			return doGet(request);
		}
	}

	public HttpResponse getResponseToFile(HttpRequest request, File output) throws HttpException {
		synchronized (this) {
			try {
				HttpResponse response = getResponse(request);
				FileOutputStream fos = new FileOutputStream(output);
				try {
					fos.write(response.getBodyData());
				} finally {
					fos.close();
				}
				return response;
			} catch (Exception ex) {
				throw new HttpException(ex.getMessage(), ex);
			}
		}
	}

	private void logDebug(String data) {
		if (HttpRequest.debug || debug) {
			debugStream.println(data);
		}
	}

	public PrintStream getDebugStream() {
		return debugStream;
	}

	public void setDebugStream(PrintStream s) {
		debugStream = s;
	}

	public void setDebug(boolean debug) {
		this.debug = debug;
	}

	public boolean isDebug() {
		return debug;
	}

	/**
	 * Sets the timeout value to wait for a connection to the remote server
	 * @param timeout The timeout value in milliseconds
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	/**
	 * @return Returns the timeout value
	 */
	public int getTimeout() {
		return timeout;
	}

	/**
	 * Returns the amount of bytes that are written to the open HTTP
	 * connection at one time.
	 * @return The size of the block that is written to the HTTP connection
	 * @see #setWriteBlockSize
	 */
	public int getWriteBlockSize() {
		return writeBlockSize;
	}

	/**
	 * Sets the size of the block written to the open HTTP connection at
	 * one time.  The default size is 1024 bytes.
	 * @param writeBlockSize The new size of the block written to the HTTP connection at one time.
	 */
	public void setWriteBlockSize(int writeBlockSize) {
		this.writeBlockSize = writeBlockSize;
	}

	/**
	 * Returns the size of each read operation that is wrapped by the
	 * socket's input stream.
	 * @return The read block size
	 * @see #setReadBlockSize
	 * @see #setWriteBlockSize
	 */
	public int getReadBlockSize() {
		return readBlockSize;
	}

	/**
	 * Alters the size of the block of data read by the socket reader.
	 * @param readBlockSize the size of the data which is read
	 * @see #getReadBlockSize
	 * @see #setWriteBlockSize
	 */
	public void setReadBlockSize(int readBlockSize) {
		this.readBlockSize = readBlockSize;
	}

	/**
	 * @param userName The username required by the HTTP proxy
	 * @param password The password required by the HTTP proxy
	 */
	public void setProxyAuthentication(String userName, String password) {
		proxyUsername = userName;
		proxyPassword = password;
	}

	/**
	 * @param host The host name of the HTTP proxy
	 * @param port The port on which the HTTP proxy is listening
	 */
	public void setProxyHost(String host, int port) {
		proxyHost = host;
		proxyPort = port;
	}

	/**
	 * Sets the type of proxy being used
	 * @param proxyType String proxy type
	 */
	public void setProxyType(String proxyType) {
		this.proxyType = proxyType;
	}

	/**
	 * Remove any proxy settings from the Http object
	 */
	public void clearProxySettings() {
		setProxyAuthentication(null, null);
		setProxyHost(null, defaultProxyPort);
		setProxyType(defaultProxyType);
	}

}
