/*
 * One callback per event type, for CommandEvent and ExceptionEvent.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.events.CommandEvent;
import com.elrorio.inet.terminal.events.ExceptionEvent;

/**
 * Receives a terminal's events.
 */
public interface TerminalListener {

    void onCommandEvent(CommandEvent event);

    void onExceptionEvent(ExceptionEvent event);

}
