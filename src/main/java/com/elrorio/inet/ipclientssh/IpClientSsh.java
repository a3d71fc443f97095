package com.elrorio.inet.ipclientssh;

import com.elrorio.inet.ssh.util.SshParameters;
import com.jcraft.jsch.ChannelDirectTCPIP;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A client connection tunnelled through SSH: a session to the SSH server named in the
 * {@link SshParameters} (password login) and a direct-tcpip channel from there to
 * host:port, whose data are this connection's streams. The SSH work is done by JSch.
 */
public class IpClientSsh {
    private final SshParameters sshParameters;
    private final String host;
    private final int port;
    private final int timeout;
    private Session session;
    private ChannelDirectTCPIP channel;
    private InputStream in;
    private OutputStream out;

    /**
     * @param sshParameters The SSH server and login.
     * @param host The host to reach, as seen from the SSH server.
     * @param port The port to reach.
     * @param timeout Connect time-out in milliseconds (0: none).
     */
    public IpClientSsh(SshParameters sshParameters, String host, int port, int timeout) {
        this.sshParameters = sshParameters;
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }

    /**
     * Logs in to the SSH server and opens the channel to host:port.
     */
    public void connect() throws IOException {
        try {
            session = new JSch().getSession(sshParameters.getUser(), sshParameters.getHost(),
                    sshParameters.getPort());
            session.setPassword(sshParameters.getPassword());
            // The parameters hold no known host key, so the server's key is taken as offered.
            session.setConfig("StrictHostKeyChecking", "no");
            session.connect(timeout);
            channel = (ChannelDirectTCPIP) session.openChannel("direct-tcpip");
            channel.setHost(host);
            channel.setPort(port);
            in = channel.getInputStream();
            out = channel.getOutputStream();
            channel.connect(timeout);
        } catch (JSchException e) {
            disconnect();
            throw new IOException(e.getMessage(), e);
        }
    }

    public InputStream getInputStream() {
        return in;
    }

    public OutputStream getOutputStream() {
        return out;
    }

    /**
     * Closes the channel and the SSH session.
     */
    public void disconnect() {
        if (channel != null) {
            channel.disconnect();
            channel = null;
        }
        if (session != null) {
            session.disconnect();
            session = null;
        }
    }
}
