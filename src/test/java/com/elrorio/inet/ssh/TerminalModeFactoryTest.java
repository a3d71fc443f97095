/*
 * Tests TerminalModeFactory, which encodes and decodes a terminal-mode byte string. It looks up a
 * caller-supplied assembler by the mode's class when storing and by the opcode when restoring. The
 * assemblers here write an opcode byte and a uint32 value, and the factory must add the closing
 * zero byte and refuse anything that has no assembler.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.types.SshUint32;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import static org.junit.jupiter.api.Assertions.*;

class TerminalModeFactoryTest {

    /**
     * Minimal mode classes that carry only the value their assembler writes and reads back.
     */
    static class Echo extends TerminalMode {
        final long value;
        Echo(long value) { this.value = value; }
    }

    static class InputSpeed extends TerminalMode {
        final long value;
        InputSpeed(long value) { this.value = value; }
    }

    static class Unregistered extends TerminalMode {
    }

    /** A caller's assembler: opcode byte and uint32 argument (RFC 4254 section 8). */
    static TerminalModeAssembler assembler(final int code, final Class modeClass) {
        // restoreMode reads only the argument, so the factory must have consumed the opcode byte
        // already in order to choose this assembler; the opcode then picks which class to rebuild.
        return new TerminalModeAssembler() {
            public int getModeCode() { return code; }
            public Class getModeClass() { return modeClass; }
            public void storeMode(TerminalMode mode, OutputStream out) throws IOException {
                out.write(code);
                // The cast to InputSpeed fails for any other mode, so these assemblers work only
                // with Echo and InputSpeed.
                SshUint32.writeLongTo(mode instanceof Echo ? ((Echo) mode).value : ((InputSpeed) mode).value, out);
            }
            public TerminalMode restoreMode(InputStream in) throws IOException {
                long value = SshUint32.readLongFrom(in);
                return code == 53 ? (TerminalMode) new Echo(value) : new InputSpeed(value);
            }
        };
    }

    @Test
    void storesOpcodeAndUint32EndingWithZeroAndRestores() {
        TerminalModeFactory factory = new TerminalModeFactory(new TerminalModeAssembler[] {
                assembler(53, Echo.class), assembler(128, InputSpeed.class)});

        byte[] stored = factory.storeModes(new TerminalMode[] {new Echo(1), new InputSpeed(38400)});
        // 38400 is 0x9600, so its uint32 is 0, 0, 0x96, 0; the byte after each value is the next
        // opcode, and the final 0 ends the list.
        assertArrayEquals(new byte[] {53, 0, 0, 0, 1, (byte) 128, 0, 0, (byte) 0x96, 0, 0}, stored);

        TerminalMode[] modes = factory.restoreModes(stored);
        assertEquals(2, modes.length);
        assertEquals(1, ((Echo) modes[0]).value);
        assertEquals(38400, ((InputSpeed) modes[1]).value);

        // an opcode with no assembler, and a mode with none, are refused
        assertThrows(IllegalArgumentException.class, () -> factory.restoreModes(new byte[] {42, 0, 0, 0, 1, 0}));
        // Only RuntimeException is required for an unregistered mode class, which leaves the exact
        // type open.
        assertThrows(RuntimeException.class, () -> factory.storeModes(new TerminalMode[] {new Unregistered()}));
    }
}
