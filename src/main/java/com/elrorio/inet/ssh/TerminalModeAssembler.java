package com.elrorio.inet.ssh;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stores and restores one kind of terminal mode (RFC 4254 section 8).
 */
public interface TerminalModeAssembler {

    /** The opcode of the mode. */
    int getModeCode();

    /** The TerminalMode subclass this assembler handles. */
    Class getModeClass();

    /** Writes the opcode byte and the argument of the mode. */
    void storeMode(TerminalMode mode, OutputStream out) throws IOException;

    /** Reads the argument of the mode; the opcode has already been read. */
    TerminalMode restoreMode(InputStream in) throws IOException;
}
