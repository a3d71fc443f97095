package com.elrorio.inet.ssh;

/**
 * An encoded terminal mode of a pty request (RFC 4254 section 8); each kind of mode is a subclass, stored and
 * restored by the TerminalModeAssembler registered for its class.
 */
public abstract class TerminalMode {
}
