/*
 * A singleton like SpecialGraphic: getInstance always returns the one instance built at class
 * load.
 */
package com.elrorio.inet.terminal;

/**
 * The US ASCII character set.
 */
public final class USAscii implements CharacterSet {

    private static final USAscii instance = new USAscii();

    private USAscii() {

    }

    public static USAscii getInstance() {
        return instance;
    }

}
