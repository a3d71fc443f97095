/*
 * Drives an FTP session over one control socket. connect opens the socket, directly or through a
 * proxy, reads the greeting and logs in. Every command then goes through command, which writes one
 * line and reads and checks the reply. For LIST and other transfers, openDataConnection first sets
 * up a passive (PASV) or active (PORT) data socket and then sends the transfer command. The caller
 * reads the data and then the closing reply. Configuration fields are read each time a socket is
 * opened, so changes take effect at the next connection.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.Proxy;
import com.elrorio.inet.util.ProxyHTTP;
import com.elrorio.inet.util.ProxySOCKS5;
import com.elrorio.util.ConnectionSettings;
import com.elrorio.util.DebugFlags;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Enumeration;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An FTP client: the control connection, directory commands, listings and raw commands.
 * Data connections are passive, or active (PORT) when passive mode is turned off.
 */
public class Ftp {
    /** Proxy types for {@link #setProxyType}. */
    public static final int PROXY_SOCKS5 = 0;
    public static final int PROXY_HTTP = 1;

    /**
     * Matches the six comma-separated numbers of a PASV reply: four host fields, then the high and
     * low bytes of the port.
     */
    private static final Pattern ADDRESS = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)");

    private String hostname;
    private String username;
    private String password;
    /**
     * The control port; getConnectionParameters uses it together with hostname.
     */
    private int port = 21;
    private boolean passive = true;
    private int dataPortStart;
    private int dataPortEnd;
    private String portAddress;
    /**
     * The default of -1 leaves SO_LINGER off (see configure).
     */
    private int linger = -1;
    /**
     * Used as the connect time-out, the socket read time-out and the accept time-out of active
     * mode; 0 waits without limit.
     */
    private int timeout;
    private int proxyType = PROXY_SOCKS5;
    private String proxyHostname;
    private int proxyPort;
    private String proxyUsername;
    private String proxyPassword;
    private FtpFileParser ftpFileParser;

    /**
     * The control socket; null before connect and after disconnect, which is what isConnected
     * tests together with isClosed.
     */
    private Socket control;
    private BufferedReader reader;
    private Writer writer;

    public Ftp(String hostname, String username, String password) {
        this.hostname = hostname;
        this.username = username;
        this.password = password;
    }

    public boolean isConnected() {
        return control != null && !control.isClosed();
    }

    /**
     * Opens the control connection and logs in.
     */
    public void connect() throws FtpException {
        // The socket goes through the proxy when proxyHostname is set, and its streams are wrapped
        // by attach before the greeting is read.
        attach(openSocket(getConnectionParameters(), getConnectionSettings()));
        // The greeting is read outside command because no line is sent for it; a 4xx or 5xx
        // greeting fails connect.
        checkReply(readReply());
        // A reply above 300 (for example 331) asks for a password, so PASS follows; a 230 skips
        // it. A reply of 400 or more has already thrown inside command.
        if (command("USER " + username).getCode() > 300) {
            command("PASS " + password);
        }
    }

    public void disconnect() throws FtpException {
        try {
            // QUIT is sent only on a live socket. The finally block closes the socket and clears
            // control even when QUIT fails, so isConnected is false afterwards.
            if (isConnected()) command("QUIT");
        } finally {
            DebugFlags.closeQuietly(control);
            control = null;
        }
    }

    public String getDir() throws FtpException {
        String text = command("PWD").getText();
        // Takes the text between the first and the last double quote, so the reply 257 "/pub" is
        // current gives /pub.
        return text.substring(text.indexOf('"') + 1, text.lastIndexOf('"'));
    }

    public void setDir(String dir) throws FtpException {
        command("CWD " + dir);
    }

    public void makeDir(String dir) throws FtpException {
        command("MKD " + dir);
    }

    /**
     * Lists the current directory as {@link FtpFile} elements, without "." and "..".
     */
    public Enumeration getDirListing() throws FtpException {
        Vector files = new Vector();
        // openDataConnection has already sent LIST and checked its preliminary reply by the time
        // the socket comes back.
        Socket data = openDataConnection("LIST");
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(data.getInputStream(), "UTF-8"));
            String line;
            // Lines are read until the server closes the data connection.
            while ((line = in.readLine()) != null) {
                FtpFile file = ftpFileParser != null ? ftpFileParser.parse(line) : parseListLine(line);
                if (file != null && !file.getFilename().equals(".") && !file.getFilename().equals("..")) {
                    files.addElement(file);
                }
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            DebugFlags.closeQuietly(data);
        }
        // The closing reply of LIST is read only after the data socket is closed; on an
        // IOException above it is never read.
        checkReply(readReply());
        return files.elements();
    }

    /**
     * Sends one command line and returns the text of the reply.
     */
    public String issueCommand(String command) throws FtpException {
        return command(command).getText();
    }

    /** Reads a "ls -l" line: the ninth field on is the name, a leading 'd' marks a directory. */
    private static FtpFile parseListLine(String line) {
        // The limit of 9 keeps spaces in the name: "drwxr-xr-x 2 u g 4096 Jan 1 10:00 my dir"
        // gives "my dir" as a directory. A line such as "total 12" has fewer fields and gives
        // null, so it is skipped.
        String[] fields = line.trim().split("\\s+", 9);
        if (fields.length < 9) return null;
        return new FtpFile(fields[8], line.charAt(0) == 'd');
    }

    /**
     * Sends a command and reads its reply; a reply of 400 or above is thrown as an FtpException.
     */
    protected synchronized FtpReply command(String line) throws FtpException {
        // synchronized keeps one thread's command and its reply together on the shared control
        // connection. Direct readReply calls, such as the greeting and the end of a listing, run
        // outside this lock.
        try {
            writer.write(line + "\r\n");
            writer.flush();
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
        return checkReply(readReply());
    }

    /**
     * Reads one reply, all lines of a multi-line reply included.
     */
    protected FtpReply readReply() throws FtpException {
        try {
            String line = reader.readLine();
            if (line == null) throw new FtpException("Connection closed by the server");
            StringBuilder text = new StringBuilder(line);
            // A fourth character of '-' starts a multi-line reply, which ends at the first line
            // that starts with the same code and a space, for example "211-..." up to "211 End".
            // Lines are joined with '\n'.
            if (line.length() > 3 && line.charAt(3) == '-') {
                String end = line.substring(0, 3) + " ";
                do {
                    line = reader.readLine();
                    if (line == null) throw new FtpException("Connection closed by the server");
                    text.append('\n').append(line);
                } while (!line.startsWith(end));
            }
            // The code comes from the last line read; a line shorter than three characters or
            // without digits throws a runtime exception here.
            return new FtpReply(Integer.parseInt(line.substring(0, 3)), text.toString());
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    protected static FtpReply checkReply(FtpReply reply) throws FtpException {
        // Codes below 400 (1xx, 2xx, 3xx) are returned, so callers such as connect must read 3xx
        // codes themselves.
        if (reply.getCode() >= 400) throw new FtpException(reply.getText());
        return reply;
    }

    /**
     * Makes socket the control connection.
     */
    protected void attach(Socket socket) throws FtpException {
        // Both streams use UTF-8. control is set last, so isConnected turns true only once reader
        // and writer exist.
        try {
            reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
            writer = new OutputStreamWriter(socket.getOutputStream(), "UTF-8");
            control = socket;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    protected Socket getControlSocket() {
        return control;
    }

    /**
     * Opens a socket with the JDK, through the proxy when one is set.
     */
    protected Socket openSocket(ConnectionParameters parameters, ConnectionSettings settings)
            throws FtpException {
        try {
            Socket socket;
            if (parameters.getProxyHost() == null) {
                socket = new Socket();
                socket.connect(new InetSocketAddress(parameters.getHost(), parameters.getPort()),
                        settings.getTimeout());
            } else {
                // Any proxy type other than PROXY_HTTP gets a SOCKS5 proxy.
                Proxy proxy = parameters.getProxyType() == PROXY_HTTP
                        ? new ProxyHTTP(parameters.getProxyHost(), parameters.getProxyPort())
                        : new ProxySOCKS5(parameters.getProxyHost(), parameters.getProxyPort());
                proxy.setUserPasswd(parameters.getProxyUser(), parameters.getProxyPassword());
                proxy.connect(null, parameters.getHost(), parameters.getPort(), settings.getTimeout());
                socket = proxy.getSocket();
            }
            // Direct and proxied sockets both get the read time-out and the linger setting.
            configure(socket, settings);
            return socket;
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private static void configure(Socket socket, ConnectionSettings settings) throws IOException {
        socket.setSoTimeout(settings.getTimeout());
        // linger 5 turns SO_LINGER on for 5 seconds; -1 turns it off and passes 0, since the
        // seconds cannot be negative.
        socket.setSoLinger(settings.getLinger() >= 0, Math.max(settings.getLinger(), 0));
    }

    /**
     * Opens a data connection for the transfer command (passive or active) and sends the command.
     */
    protected Socket openDataConnection(String command) throws FtpException {
        Socket data = null;
        try {
            if (passive) {
                // In passive mode the socket is connected before the transfer command is sent, so
                // the server is already listening when it gets that command.
                String text = command("PASV").getText();
                Matcher m = ADDRESS.matcher(text);
                if (!m.find()) throw new FtpException(text);
                String host = m.group(1) + "." + m.group(2) + "." + m.group(3) + "." + m.group(4);
                // The port is high byte times 256 plus low byte: "...,4,1" gives 4*256+1 = 1025.
                int dataPort = Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6));
                // The data connection uses the PASV host and the same proxy settings as the
                // control connection.
                data = openSocket(parameters(host, dataPort), getConnectionSettings());
                command(command);
            } else {
                ServerSocket server = listen();
                try {
                    server.setSoTimeout(timeout);
                    // Without portAddress the local address of the control socket is advertised,
                    // so the server connects back to the interface it already talks to.
                    String address = portAddress != null ? portAddress : control.getLocalAddress().getHostAddress();
                    int p = server.getLocalPort();
                    // Port 50000 is sent as 195,80, since 50000>>8 = 195 and 50000&255 = 80.
                    command("PORT " + address.replace('.', ',') + "," + (p >> 8) + "," + (p & 255));
                    command(command);
                    // accept happens only after the transfer command; the listening socket is
                    // closed in the finally block whether or not accept succeeds, and only the
                    // accepted socket is kept.
                    data = server.accept();
                } finally {
                    server.close();
                }
                configure(data, getConnectionSettings());
            }
            // The command reply here is only the preliminary one; the caller must read the
            // completion reply once the data is moved.
            return wrapDataSocket(data);
        } catch (FtpException e) {
            // On any failure the half-open data socket is closed before the exception propagates.
            DebugFlags.closeQuietly(data);
            throw e;
        } catch (IOException e) {
            DebugFlags.closeQuietly(data);
            throw new FtpException(e.getMessage(), e);
        }
    }

    /** A server socket on a free port of the data port range (any port when no range is set). */
    private ServerSocket listen() throws IOException {
        // 0 or below binds any free port.
        if (dataPortStart <= 0) return new ServerSocket(0);
        // Ports are tried upward until one binds. With a range of 5000 to 5002, a failure at 5002
        // rethrows. If the end is below the start, the first failure already rethrows.
        for (int p = dataPortStart; ; p++) {
            try {
                return new ServerSocket(p);
            } catch (IOException e) {
                if (p >= dataPortEnd) throw e;
            }
        }
    }

    /**
     * Hook for subclasses that protect data connections.
     */
    protected Socket wrapDataSocket(Socket socket) throws IOException {
        // The default returns the socket unchanged; Ftps overrides it.
        return socket;
    }

    protected ConnectionParameters getConnectionParameters() {
        return parameters(hostname, port);
    }

    private ConnectionParameters parameters(String host, int p) {
        return new ConnectionParameters(host, p, proxyType, proxyHostname, proxyPort, proxyUsername, proxyPassword);
    }

    protected ConnectionSettings getConnectionSettings() {
        // A new settings object is built on each call, so setTimeout and setLinger apply to the
        // next socket opened.
        return new ConnectionSettings(timeout, linger);
    }

    public String getHostname() { return hostname; }

    public String getUsername() { return username; }

    public String getPassword() { return password; }

    public int getPort() { return port; }

    public void setPort(int port) { this.port = port; }

    public boolean getPassive() { return passive; }

    public void setPassive(boolean passive) { this.passive = passive; }

    public int getDataPortStart() { return dataPortStart; }

    public int getDataPortEnd() { return dataPortEnd; }

    /** The local ports used for active data connections (0 for any). */
    public void setDataPortRange(int start, int end) {
        this.dataPortStart = start;
        this.dataPortEnd = end;
    }

    public String getPortAddress() { return portAddress; }

    /** The address sent with PORT for active data connections (null for the local address). */
    public void setPortAddress(String portAddress) { this.portAddress = portAddress; }

    public int getLinger() { return linger; }

    /** SO_LINGER in seconds for the sockets; below 0 turns it off. */
    public void setLinger(int linger) { this.linger = linger; }

    public int getTimeout() { return timeout; }

    /** Connect and read time-out in milliseconds; 0 waits for ever. */
    public void setTimeout(int timeout) { this.timeout = timeout; }

    public int getProxyType() { return proxyType; }

    public void setProxyType(int proxyType) { this.proxyType = proxyType; }

    public String getProxyHostname() { return proxyHostname; }

    public int getProxyPort() { return proxyPort; }

    public void setProxyHost(String proxyHostname, int proxyPort) {
        this.proxyHostname = proxyHostname;
        this.proxyPort = proxyPort;
    }

    public String getProxyUsername() { return proxyUsername; }

    public String getProxyPassword() { return proxyPassword; }

    public void setProxyAuthentication(String proxyUsername, String proxyPassword) {
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
    }

    public FtpFileParser getFtpFileParser() { return ftpFileParser; }

    /** The parser for listing lines; null reads "ls -l" lines. */
    public void setFtpFileParser(FtpFileParser ftpFileParser) { this.ftpFileParser = ftpFileParser; }
}
