/*
 * Holds only a tab-stop flag, set when the Screen is built or its tabs are cleared.
 */
package com.elrorio.inet.terminal;

/**
 * One cell of a terminal's screen.
 */
public class Cell {

    boolean tabstop;

    public void setTabstop(boolean on) {
        tabstop = on;
    }

}
