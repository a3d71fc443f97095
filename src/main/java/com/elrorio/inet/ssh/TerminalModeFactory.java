/*
 * Converts arrays of TerminalMode objects to and from bytes by handing each mode to a
 * TerminalModeAssembler. The constructor indexes the given assemblers twice: by mode code for
 * decoding and by mode class for encoding. storeModes finds each mode's assembler by runtime class
 * and ends the output with TTY_OP_END. restoreModes reads one opcode byte at a time and lets the
 * matching assembler consume the rest of that mode, stopping at TTY_OP_END or end of input.
 */
package com.elrorio.inet.ssh;

import com.elrorio.util.ToggleState;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("All")
public final class TerminalModeFactory {

    /**
     * Zero ends the list: storeModes writes it last and restoreModes stops on it before any
     * lookup, so an assembler registered with code 0 is never reached when decoding.
     */
    private static final int TTY_OP_END = 0;
    private Map assemblersByCode;
    private Map assemblersByClass;


    public TerminalModeFactory(TerminalModeAssembler[] assemblers) {
        ToggleState.checkNotNull(assemblers);

        assemblersByCode  = new HashMap();
        assemblersByClass = new HashMap();

        // A later assembler with the same code or the same class replaces an earlier one in that
        // map, so the two maps can end up holding different entries.
        for (int i = 0; i < assemblers.length; i++) {
            TerminalModeAssembler assembler = assemblers[i];
            assemblersByCode.put(new Integer(assembler.getModeCode()), assembler);
            assemblersByClass.put(assembler.getModeClass(), assembler);
        }
    }

    /**
     * Built from the by-code map, so the result holds one assembler per distinct code.
     */
    public TerminalModeAssembler[] getAssemblers() {
        Collection values = assemblersByCode.values();
        TerminalModeAssembler[] assemblers = new TerminalModeAssembler[values.size()];
        return (TerminalModeAssembler[]) values.toArray(assemblers);
    }

    public byte[] storeModes(TerminalMode[] modes) {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        try {
            for (int i = 0; i < modes.length; i++) {
                TerminalMode terminalMode = modes[i];
                // Lookup uses the exact runtime class, so a subclass of a registered mode class
                // finds no assembler.
                TerminalModeAssembler assembler = (TerminalModeAssembler) assemblersByClass.get(terminalMode.getClass());
                ToggleState.check(assembler != null, nullModeMessage);
                assembler.storeMode(terminalMode, byteStream);
            }
            byteStream.write(TTY_OP_END);

            return byteStream.toByteArray();
        } catch (Exception e) {
            // Any failure, including an IOException from an assembler, is rethrown unchecked
            // carrying only its message.
            throw new RuntimeException(e.getMessage());
        }
    }

    public TerminalMode[] restoreModes(byte[] bytes) {
        ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
        List list = new ArrayList();
        try {
            int opcode;
            // read() returns -1 at end of input, so bytes without a trailing zero still decode.
            // Each assembler must read exactly its own mode's payload so that the next read lands
            // on an opcode. For example, in {code, payload..., 0, x} the trailing x is never read.
            while ((opcode = byteStream.read()) != -1 && opcode != TTY_OP_END) {
                TerminalModeAssembler assembler = (TerminalModeAssembler) assemblersByCode.get(new Integer(opcode));
                ToggleState.check(assembler != null, nullModeMessage);
                TerminalMode terminalMode = assembler.restoreMode(byteStream);
                list.add(terminalMode);
            }

            TerminalMode[] modes = new TerminalMode[list.size()];
            return (TerminalMode[]) list.toArray(modes);
        } catch (Exception e) {
            // Failures here, such as an opcode with no assembler, surface as
            // IllegalArgumentException with the cause's message.
            throw new IllegalArgumentException(e.getMessage());
        }
    }


    /**
     * Message text passed with the assembler checks in storeModes and restoreModes.
     */
    private static final String nullModeMessage;

    // Decodes the obfuscated string constant.
    static {
        String s1 = "";
        char[] ac = s1.toCharArray();
        for (int i = 0; i < ac.length; i++)
            ac[i] ^= "a+~2\017".charAt(i % 5);
        nullModeMessage = new String(ac).intern();
    }
}
