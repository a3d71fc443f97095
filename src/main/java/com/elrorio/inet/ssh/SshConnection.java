package com.elrorio.inet.ssh;

import java.io.IOException;

/**
 * An authenticated SSH connection, handed in by the caller (the SCP requests run their command through it).
 */
public interface SshConnection {

    /**
     * Runs a command on a new "exec" session channel (RFC 4254 section 6.5).
     *
     * @return the channel as a process: its output stream feeds the command's stdin, its input stream gives the
     *         command's stdout; destroy() closes the channel.
     */
    Process exec(String command) throws IOException;
}
