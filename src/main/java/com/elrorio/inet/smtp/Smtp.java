/*
 * Shared groundwork for SMTP clients. Subclasses implement connect and disconnect, set smtpIn and
 * smtpOut, and then send commands through issueCommand. issueCommand writes one CRLF-terminated
 * line and collects the reply, which may span several lines, and readResponse turns a 4xx or 5xx
 * reply into SmtpException. Listeners added with addSmtpListener hear the connected and
 * disconnected events that subclasses fire.
 */
package com.elrorio.inet.smtp;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * Base of the SMTP clients: the server address and time-outs, the reply reader
 * and command writer, and the connected/disconnected events. Subclasses open
 * the connection in {@link #connect()} and set <code>smtpIn</code> and <code>smtpOut</code>.
 */
public abstract class Smtp {
    protected String hostname;
    /**
     * These values are only stored here; nothing in this class applies the port or the time-outs
     * to a socket.
     */
    protected int port = 25;
    protected int connectTimeout = 30000;
    protected int readTimeout = 30000;
    protected int timeout = 30000;
    /** Domain sent in the greeting; the local host name when null or blank. */
    protected String heloAddress;
    protected BufferedReader smtpIn;
    protected BufferedOutputStream smtpOut;
    protected Socket smtpConn;

    /**
     * Vector is synchronized, so adding a listener from another thread does not corrupt the list.
     */
    private final Vector<SmtpListener> listeners = new Vector<SmtpListener>();

    public Smtp() {
    }

    /**
     * @param hostname The host name or IP address of the SMTP server.
     */
    public Smtp(String hostname) {
        this.hostname = hostname;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public abstract void connect() throws SmtpException;

    public abstract void disconnect() throws SmtpException;

    public void addSmtpListener(SmtpListener listener) {
        listeners.addElement(listener);
    }

    protected void fireSmtpConnected(String hostname) {
        // Loops over a copy, so a listener that adds another listener during its callback does not
        // cause a ConcurrentModificationException.
        for (SmtpListener listener : new Vector<SmtpListener>(listeners)) {
            listener.connected(hostname);
        }
    }

    protected void fireSmtpDisconnected(String hostname) {
        for (SmtpListener listener : new Vector<SmtpListener>(listeners)) {
            listener.disconnected(hostname);
        }
    }

    /**
     * Writes a command line (CRLF added) and flushes.
     */
    protected void writeCommand(OutputStream out, String command) throws IOException {
        // ISO-8859-1 maps each char below 256 to one byte; any other character becomes '?'.
        out.write((command + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        // Flushing pushes the line past any buffering, so the server receives the whole command
        // before its reply is awaited.
        out.flush();
    }

    /**
     * Reads one reply, all its lines ("250-..." up to "250 ...") from <code>smtpIn</code>.
     * @return the reply lines joined by CRLF
     * @exception SmtpException on a 4xx or 5xx reply, or when the server closes the connection
     */
    protected String readResponse() throws IOException, SmtpException {
        StringBuilder reply = new StringBuilder();
        String line;
        do {
            // readLine returns null at end of stream, which here means the server closed the
            // connection in the middle of a reply.
            line = smtpIn.readLine();
            if (line == null) {
                throw new SmtpException("Connection closed by the SMTP server", null);
            }
            if (reply.length() > 0) {
                reply.append("\r\n");
            }
            reply.append(line);
        } while (line.length() > 3 && line.charAt(3) == '-');
        // Only the final line's first digit is checked. "550 No such user" throws with the whole
        // reply text, and an empty final line throws as well.
        if (line.length() == 0 || line.charAt(0) == '4' || line.charAt(0) == '5') {
            throw new SmtpException(reply.toString(), null);
        }
        return reply.toString();
    }

    /**
     * Writes a command and reads its reply.
     */
    protected String issueCommand(String command) throws IOException, SmtpException {
        // connect must have set smtpOut and smtpIn first; otherwise these calls throw
        // NullPointerException.
        writeCommand(smtpOut, command);
        return readResponse();
    }
}
