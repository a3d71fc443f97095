/*
 * params holds the command's numeric parameters for both execute and send.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * A control command a terminal carries out or sends to the host.
 */
public interface ControlCommand {

    void execute(int[] params, Terminal terminal);

    void send(int[] params, Terminal terminal);

}
