/*
 * accept delivers this event to the single listener passed in.
 */
package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

/**
 * An event a terminal hands to its listeners.
 */
public interface TerminalEvent {

    void accept(TerminalListener listener);

}
