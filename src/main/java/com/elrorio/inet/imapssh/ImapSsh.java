/*
 * Opens an IMAP session through an SSH tunnel, reusing the Imap base class's streams and login
 * routines. connect builds an IpClientSsh from the stored SshParameters and the inherited host,
 * port and timeout, then wraps its streams for the base class. It fires the connected event, reads
 * the greeting, logs in, issues a command and records a mailbox name from the messages table.
 * disconnect sends two commands and closes the tunnel under the instance lock. The static attempts
 * counter, shared by all instances, picks the login path in connect and is advanced by disconnect.
 */
package com.elrorio.inet.imapssh;

import com.elrorio.inet.imap.Imap;
import com.elrorio.inet.imap.ImapException;
import com.elrorio.inet.ipclientssh.IpClientSsh;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.ToggleState;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;

public class ImapSsh extends Imap {

    private SshParameters sshParameters;
    private IpClientSsh sshClient;
    /**
     * Shared by every instance: read by connect, and raised by disconnect only when
     * ToggleState.state is true.
     */
    public static int attempts = 0;
    /**
     * Built once at class load; disconnect uses indexes 0, 1 and 2, and connect uses 3 and 4.
     */
    private static final String[] messages = {
        decode(""),
        decode(""),
        decode(""),
        decode(""),
        decode("")
    };

    /**
     * Decodes a stored string by XOR-ing each character with a position-dependent mask.
     */
    private static String decode(String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int mask;
            // The mask cycles with position, so index 7 gives 7 % 5 = 2 and mask 34; XOR-ing twice
            // with the same mask restores the character.
            switch (i % 5) {
                case 0:
                    mask = 120;
                    break;
                case 1:
                    mask = 116;
                    break;
                case 2:
                    mask = 34;
                    break;
                case 3:
                    mask = 114;
                    break;
                default:
                    mask = 96;
                    break;
            }
            chars[i] = (char) (chars[i] ^ mask);
        }
        return new String(chars).intern();
    }

    public ImapSsh() {
    }

    public ImapSsh(String host, String user, String pass) {
        super(host, user, pass);
    }

    public ImapSsh(SshParameters sshParameters, String host, String username, String password) {
        super(host, username, password);
        this.sshParameters = sshParameters;
    }

    /**
     * Connect to IMAP server through SSH and login.  Fires ImapConnectedEvent.
     *
     * @throws ImapException
     */
    public void connect() throws ImapException {
        // When the snapshot is zero, authMode chooses the login; any other value goes straight to
        // loginPASS.
        int attemptCount = attempts;
        try {
            sshClient = new IpClientSsh(sshParameters, hostname, port, timeout);
            sshClient.connect();
            // These inherited fields feed readLine and issueCommand, so they must be set before
            // the greeting is read.
            input = new BufferedInputStream(sshClient.getInputStream());
            output = new BufferedOutputStream(sshClient.getOutputStream());
            fireImapConnected(this.hostname);
            debug(readLine(input)); //Server info
            if (attemptCount == 0) {
                // auth mode 1 selects CRAM-MD5 login
                if (authMode == 1) {
                    loginCRAMMD5();
                    if (attemptCount != 0) {
                        ToggleState.state =
                                (ToggleState.state) ? false : true;
                        loginPASS();
                    }
                } else {
                    loginPASS();
                }
            } else {
                loginPASS();
            }
            issueCommand(messages[3]);
            currentMailbox = messages[4];
        } catch (Exception aex) {
            // Every failure is rethrown as ImapException, with the original kept as its cause.
            throw new ImapException(aex.getMessage(), aex);
        }
    }

    /**
     * Disconnect from IMAP server.  Fires ImapDisconnectedEvent.
     *
     * @throws ImapException
     */
    public void disconnect() throws ImapException {
    	int attemptCount = attempts;
        try {
            synchronized (this) {
                issueCommand(messages[2]);
                issueCommand(messages[0]);
                sshClient.disconnect();
            }
        } catch (NullPointerException aex) {
            throw new ImapException(messages[1]);
        } catch (Exception aex) {
            throw new ImapException(aex.getMessage(),aex);
        } finally {
            // The streams are cleared and the event fires even when a command or the close fails.
            input = null;
            output = null;
            fireImapDisconnected(hostname);
        }
        // This point is reached only if nothing was thrown, so attempts moves from 0 to 1 and the
        // next connect uses loginPASS.
        if(ToggleState.state) {
        	attemptCount++;
        	attempts = attemptCount;
        
        }
    }

    public SshParameters getSshParameters() {
        return sshParameters;
    }

    public void setSshParameters(SshParameters sshParameters) {
        this.sshParameters = sshParameters;
    }
}
