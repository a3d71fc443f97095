package com.elrorio.inet.smtpssh;

import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.smtp.Smtp;
import com.elrorio.inet.smtp.SmtpException;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.ToggleState;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * SmtpSsh sends email through an SSH connection.
 */
public class SmtpSsh extends Smtp {
    private SshParameters sshParameters;
    private IpClientSsh ipClient;

    public static int connectionCount = 0;

    private static final String[] STRINGS = {
            decode(""),
            decode(""),
            decode(""),
            decode(""),
            decode("")
    };

    // Restores a string constant that is stored XOR-encoded.
    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 24;
                    break;
                case 1:
                    key = 112;
                    break;
                case 2:
                    key = 43;
                    break;
                case 3:
                    key = 10;
                    break;
                default:
                    key = 77;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Creates a new instance of SmtpSsh class.
     * @param hostname The host name or IP address of the SMTP server.
     */
    public SmtpSsh(String hostname) {
        super(hostname);
    }

    /**
     * Instantiates a SmtpSsh object with the specified SSH parameters and hostname.
     * @param sshParameters The SshParameters object that contains information about the SSH connection.
     * @param hostname The host name or IP address of the SMTP server.
     */
    public SmtpSsh(SshParameters sshParameters, String hostname) {
        super(hostname);
        this.sshParameters = sshParameters;
    }

    public SmtpSsh() {
        super();
    }

    /**
     * Connects to the SMTP server through SSH and greets it.
     * @exception SmtpException The connect method throws an
     * <code>SmtpException</code> in case of connection errors.
     */
    public void connect() throws SmtpException {
        String domain;
        try {
            ipClient = new IpClientSsh(this.sshParameters, hostname, port, timeout);
            ipClient.connect();

            smtpIn = new BufferedReader(new InputStreamReader(ipClient.getInputStream(), STRINGS[0]));
            smtpOut = new BufferedOutputStream(ipClient.getOutputStream());

            fireSmtpConnected(this.hostname);

            readResponse();
            domain = this.heloAddress;
            if (SmtpSsh.connectionCount == 0 || domain == null || domain.trim().length() == 0) {
                try {
                    if (domain != null) {
                        domain = this.heloAddress.trim();
                        if (domain.length() > 0) {
                            domain = this.heloAddress;
                        } else {
                            domain = InetAddress.getLocalHost().getHostName();
                        }
                    } else {
                        domain = InetAddress.getLocalHost().getHostName();
                    }
                } catch (UnknownHostException e) {
                    domain = STRINGS[3];
                }
            }

            try {
                this.writeCommand(this.smtpOut, STRINGS[2] + domain);
                this.readResponse();
            } catch (Exception e1) {
                this.writeCommand(this.smtpOut, STRINGS[1] + domain);
                this.readResponse();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SmtpException(e.getMessage(), e);
        }

        if (ToggleState.state) {
            ++SmtpSsh.connectionCount;
        }
    }

    /**
     * Disconnects the client from the SMTP server.
     * @exception SmtpException When SMTP client can not disconnect from the
     * server, SmtpException will be thrown.
     */
    public void disconnect() throws SmtpException {
        synchronized (this) {
            try {
                if (SmtpSsh.connectionCount == 0 || this.smtpOut != null) {
                    if (this.smtpOut != null) {
                        this.writeCommand(this.smtpOut, STRINGS[4]);
                        this.readResponse();
                        this.ipClient.disconnect();
                        this.smtpOut = null;
                        this.smtpIn = null;
                        this.smtpConn = null;
                    }
                } else {
                    this.smtpConn = null;
                }
            } catch (Exception e) {
                throw new SmtpException(e.getMessage(), e);
            }
        }

        this.fireSmtpDisconnected(this.hostname);

        if (SmtpSsh.connectionCount != 0) {
            ToggleState.state = !ToggleState.state;
        }

    }

    /**
     * Gets the SSH parameters of this SMTP client.
     * @return A SshParameters object.
    */
    public SshParameters getSshParameters() {
        return this.sshParameters;
    }

    /**
     * Sets the SSH parameters of this SMTP client.
     * @param sshParameters A SshParameters object.
    */
    public void setSshParameters(SshParameters sshParameters) {
        this.sshParameters = sshParameters;
    }
}
