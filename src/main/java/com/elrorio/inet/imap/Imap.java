package com.elrorio.inet.imap;

import com.elrorio.inet.util.Base64;
import com.elrorio.util.DebugFlags;
import com.elrorio.util.LineReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Vector;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Base of the IMAP clients: server address, user and time-outs, tagged commands,
 * the two logins and the connected/disconnected events. Subclasses open the
 * connection in {@link #connect()} and set <code>input</code> and <code>output</code>.
 */
public abstract class Imap {
    protected String hostname;
    protected String username;
    protected String password;
    protected int port = 143;
    protected int connectTimeout = 30000;
    protected int readTimeout = 30000;
    protected int timeout = 30000;
    protected InputStream input;
    protected OutputStream output;
    /** 1 logs in with CRAM-MD5, anything else with LOGIN. */
    protected int authMode = 0;
    protected String currentMailbox;

    private int tagCount = 0;
    private final Vector<ImapListener> listeners = new Vector<ImapListener>();

    public Imap() {
    }

    public Imap(String host, String user, String pass) {
        this.hostname = host;
        this.username = user;
        this.password = pass;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public abstract void connect() throws ImapException;

    public abstract void disconnect() throws ImapException;

    public void addImapListener(ImapListener listener) {
        listeners.addElement(listener);
    }

    protected void fireImapConnected(String hostname) {
        for (ImapListener listener : new Vector<ImapListener>(listeners)) {
            listener.connected(hostname);
        }
    }

    protected void fireImapDisconnected(String hostname) {
        for (ImapListener listener : new Vector<ImapListener>(listeners)) {
            listener.disconnected(hostname);
        }
    }

    protected void debug(String message) {
        if (DebugFlags.value != 0) {
            System.out.println(message);
        }
    }

    /**
     * Reads one line up to CRLF, without the line end.
     * @return the line, or null at the end of the stream
     */
    protected String readLine(InputStream in) throws IOException {
        return new LineReader(in).readLine("UTF-8");
    }

    /**
     * Sends a tagged command and reads the replies up to its tagged status line.
     * @return the tagged status line
     * @exception ImapException when the status is NO or BAD, or the connection ends
     */
    protected String issueCommand(String command) throws IOException, ImapException {
        String tag = nextTag();
        writeLine(tag + " " + command);
        return readTagged(tag);
    }

    /**
     * Logs in with the LOGIN command and the user name and password of this client.
     */
    protected void loginPASS() throws IOException, ImapException {
        issueCommand("LOGIN " + quote(username) + " " + quote(password));
    }

    /**
     * Logs in with AUTHENTICATE CRAM-MD5 (RFC 2195) and the user name and password of this client.
     */
    protected void loginCRAMMD5() throws IOException, ImapException {
        String tag = nextTag();
        writeLine(tag + " AUTHENTICATE CRAM-MD5");
        String line = readLine(input);
        debug(line);
        if (line == null || !line.startsWith("+")) {
            throw new ImapException(line == null ? "Connection closed by the IMAP server" : line);
        }
        byte[] challenge = new Base64().decode(line.substring(1).trim().toCharArray());
        String digest;
        try {
            Mac mac = Mac.getInstance("HmacMD5");
            mac.init(new SecretKeySpec(password.getBytes(StandardCharsets.UTF_8), "HmacMD5"));
            StringBuilder hex = new StringBuilder();
            for (byte b : mac.doFinal(challenge)) {
                hex.append(String.format("%02x", b & 0xff));
            }
            digest = hex.toString();
        } catch (GeneralSecurityException e) {
            throw new ImapException(e.getMessage(), e);
        }
        writeLine(new String(new Base64().encode((username + " " + digest).getBytes(StandardCharsets.UTF_8))));
        readTagged(tag);
    }

    private String nextTag() {
        return "A" + (++tagCount);
    }

    private void writeLine(String line) throws IOException {
        output.write((line + "\r\n").getBytes(StandardCharsets.UTF_8));
        output.flush();
    }

    private String readTagged(String tag) throws IOException, ImapException {
        String line;
        while ((line = readLine(input)) != null) {
            debug(line);
            if (line.startsWith(tag + " ")) {
                if (line.startsWith(tag + " OK")) {
                    return line;
                }
                throw new ImapException(line);
            }
        }
        throw new ImapException("Connection closed by the IMAP server");
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
