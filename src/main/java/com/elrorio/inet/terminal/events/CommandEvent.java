/*
 * An immutable event that carries a command's canonical form and its value. accept hands it to the
 * listener's onCommandEvent, and the constructor rejects null arguments.
 */
package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;
import com.elrorio.util.ToggleState;

public class CommandEvent implements TerminalEvent {

    private final String canonicalForm;

    private final String value;

    private static final String nullMessage;

    static {
        // unmask the XOR-encoded literal
        char[] chars = "".toCharArray();
        // The message is unmasked with a five-key XOR cycle, where the key is chosen by index mod
        // 5.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 54;
                break;
            case 1:
                key = 34;
                break;
            case 2:
                key = 16;
                break;
            case 3:
                key = 2;
                break;
            default:
                key = 86;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        nullMessage = new String(chars).intern();
    }

    public CommandEvent(String canonicalForm, String value) {

        // Reads the shared ExceptionEvent.mode. When it is nonzero, each successfully built event
        // flips the global ToggleState.state, so two constructions restore the previous value.
        int mode = ExceptionEvent.mode;

        if (canonicalForm != null && value != null) {
            this.canonicalForm = canonicalForm;
            this.value = value;

            if (mode != 0)
                ToggleState.state = !ToggleState.state;
            return;
        }

        // Reached when either argument is null; no fields are assigned and no toggle happens.
        throw new NullPointerException(nullMessage);
    }

    public String getCanonicalForm() {
        return canonicalForm;
    }

    public String getValue() {
        return value;
    }

    public void accept(TerminalListener listener) {
        listener.onCommandEvent(this);
    }

}
