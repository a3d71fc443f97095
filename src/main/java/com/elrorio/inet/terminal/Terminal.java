/*
 * Holds the screen, the G1 set and the auto-wrap and LNM flags that commands change, and the
 * stream to the host that send writes to.
 */
package com.elrorio.inet.terminal;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

/**
 * The terminal a control command acts on or sends through.
 */
public class Terminal {

    private final OutputStream host;

    /**
     * Always 80 columns wide.
     */
    final Screen screen = new Screen(80);

    CharacterSet g1;

    boolean autoWrapMode;

    boolean lnmMode;

    public Terminal(OutputStream host) {
        this.host = host;
    }

    public void setG1(CharacterSet characterSet) {
        g1 = characterSet;
    }

    public void send(String text) {
        try {
            // ISO-8859-1 maps each char to one byte; chars above 255 become '?'.
            host.write(text.getBytes(StandardCharsets.ISO_8859_1));
            host.flush();
        } catch (IOException e) {
            // The IOException is rethrown unchecked, so callers need not declare it.
            throw new UncheckedIOException(e);
        }
    }

    public Screen getScreen() {
        return screen;
    }

    public void setAutoWrapMode(boolean on) {
        autoWrapMode = on;
    }

    public void setLNMMode(boolean on) {
        lnmMode = on;
    }

}
