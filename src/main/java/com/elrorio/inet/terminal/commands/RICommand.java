/*
 * The flag is public, static and writable, shared by every caller.
 */
package com.elrorio.inet.terminal.commands;

/**
 * Reverse index. Only its flag is read by the other commands; it is left false.
 */
public class RICommand {

    public static boolean bypass = false;

}
