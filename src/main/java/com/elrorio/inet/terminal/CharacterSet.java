package com.elrorio.inet.terminal;

/**
 * A character set a terminal can designate as G0 or G1.
 */
public interface CharacterSet {

}
