/*
 * connect opens the socket and starts a reader thread over a TelnetInputStream; commandRead
 * answers the host's option offers and requests with refusals, and fireDataReceived passes text to
 * every listener. send and reply both lock the session, so a refusal written from the reader
 * thread never splits user text; connect must come first, since out and in stay null until then.
 */
package com.elrorio.inet.telnet;

import com.elrorio.util.DebugFlags;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A telnet session to a host and port. The host's text reaches the registered listeners from a reader thread;
 * every option the host offers or asks for is refused.
 */
public class Telnet {

    static final int IAC = 255;
    private static final int DONT = 254;
    private static final int DO = 253;
    private static final int WONT = 252;
    private static final int WILL = 251;
    private static final int SB = 250;
    private static final int SE = 240;

    private final String host;
    private final int port;
    private String characterSet;
    /**
     * Copy-on-write, so adding a listener while text is delivered doesn't disturb the loop in
     * progress; the new listener gets later text.
     */
    private final List<TelnetListener> listeners = new CopyOnWriteArrayList<TelnetListener>();

    Socket socket;
    TelnetInputStream in;
    OutputStream out;
    Thread reader;

    public Telnet(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public String getCharacterSet() {
        return characterSet;
    }

    public void setCharacterSet(String characterSet) {
        this.characterSet = characterSet;
    }

    public void addTelnetListener(TelnetListener listener) {
        listeners.add(listener);
    }

    public void connect() throws IOException {
        socket = new Socket(host, port);
        out = socket.getOutputStream();
        in = new TelnetInputStream(this, socket.getInputStream());
        reader = new Thread(new Telnet$TelnetReader(this, in), "telnet reader " + host + ":" + port);
        // A daemon thread never keeps the JVM alive on its own.
        reader.setDaemon(true);
        reader.start();
    }

    /** Sends text to the host in the session's character set, doubling any IAC byte. */
    public synchronized void send(String text) throws IOException {
        // With no character set, the platform default charset is used.
        byte[] bytes = characterSet != null ? text.getBytes(characterSet) : text.getBytes();
        for (byte b : bytes) {
            out.write(b);
            // The mask turns the signed byte into 0 to 255: byte -1 gives 255, which is sent twice
            // so the host reads a data byte, not a command.
            if ((b & 255) == IAC)
                out.write(b);
        }
        out.flush();
    }

    /** Called by TelnetInputStream with the byte after IAC: reads the rest of the command and refuses options. */
    void commandRead(int command) throws IOException {
        InputStream stream = in.getStream();
        if (command == WILL || command == DO) {
            int option = stream.read();
            // Every offer is refused: IAC WILL 3 gets IAC DONT 3, IAC DO 3 gets IAC WONT 3; if the
            // stream ends before the option byte, no reply is sent.
            if (option != -1)
                reply(command == WILL ? DONT : WONT, option);
        } else if (command == WONT || command == DONT) {
            // Refusals need no answer, so only their option byte is consumed.
            stream.read();
        } else if (command == SB) {
            int b;
            // Subnegotiation data is discarded up to IAC SE or the end of the stream.
            while ((b = stream.read()) != -1) {
                if (b == IAC && ((b = stream.read()) == SE || b == -1))
                    break;
            }
        }
    }

    private synchronized void reply(int command, int option) throws IOException {
        out.write(new byte[] {(byte) IAC, (byte) command, (byte) option});
        out.flush();
    }

    void fireDataReceived(String text) {
        for (TelnetListener listener : listeners)
            listener.dataReceived(text);
    }

    public void disconnect() {
        DebugFlags.closeQuietly(socket);
    }

}
