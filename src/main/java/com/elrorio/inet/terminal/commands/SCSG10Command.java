/*
 * A stateless singleton control command: execute switches the terminal's G1 character set to the
 * SpecialGraphic instance, and send writes the fixed CANONICAL_FORM string through the terminal.
 * Both methods ignore their params.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.SpecialGraphic;
import com.elrorio.inet.terminal.Terminal;

public class SCSG10Command implements ControlCommand {

    public static final String CANONICAL_FORM;

    private static final SCSG10Command instance;

    static {
        // unmask the XOR-encoded literal
        char[] chars = "".toCharArray();
        // Each char is XORed with a key chosen by its index mod 5, so the five keys repeat every
        // five characters; for example, index 7 uses the case 2 key.
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
            case 0:
                key = 60;
                break;
            case 1:
                key = 70;
                break;
            case 2:
                key = 87;
                break;
            case 3:
                key = 64;
                break;
            default:
                key = 80;
                break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        CANONICAL_FORM = new String(chars).intern();
        instance = new SCSG10Command();
    }

    public static SCSG10Command getInstance() {
        return instance;
    }

    private SCSG10Command() {

    }

    public void execute(int[] params, Terminal terminal) {
        terminal.setG1(SpecialGraphic.getInstance());
    }

    public void send(int[] params, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }

}
