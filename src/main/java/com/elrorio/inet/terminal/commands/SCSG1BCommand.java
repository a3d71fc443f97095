/*
 * A stateless singleton control command: execute points the terminal's G1 character set at the
 * USAscii instance, and send writes the fixed CANONICAL_FORM through the terminal. Neither method
 * looks at params.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;
import com.elrorio.inet.terminal.USAscii;

public class SCSG1BCommand implements ControlCommand {

    public static final String CANONICAL_FORM;

    private static final SCSG1BCommand instance;

    static {
        // unmask the XOR-encoded literal
        char[] chars = "".toCharArray();
        // The key cycles over five values by index mod 5, so character 5 reuses the case 0 key and
        // character 6 the case 1 key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 27;
                break;
            case 1:
                key = 57;
                break;
            case 2:
                key = 64;
                break;
            case 3:
                key = 80;
                break;
            default:
                key = 7;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        CANONICAL_FORM = new String(chars).intern();
        instance = new SCSG1BCommand();
    }

    public static SCSG1BCommand getInstance() {
        return instance;
    }

    private SCSG1BCommand() {

    }

    public void execute(int[] params, Terminal terminal) {
        terminal.setG1(USAscii.getInstance());
    }

    public void send(int[] params, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }

}
