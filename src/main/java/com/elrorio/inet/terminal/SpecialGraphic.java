/*
 * A singleton: the private constructor leaves the eagerly built instance from getInstance as the
 * only one, so references to it compare equal with ==.
 */
package com.elrorio.inet.terminal;

/**
 * The DEC special graphics character set.
 */
public final class SpecialGraphic implements CharacterSet {

    private static final SpecialGraphic instance = new SpecialGraphic();

    private SpecialGraphic() {

    }

    public static SpecialGraphic getInstance() {
        return instance;
    }

}
