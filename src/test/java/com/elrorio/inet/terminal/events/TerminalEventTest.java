/*
 * Checks that each event's accept calls the matching TerminalListener method with the event
 * itself, in the order the events were sent. It also checks that both event constructors reject a
 * null value with NullPointerException.
 */
package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;
import org.junit.jupiter.api.Test;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class TerminalEventTest {

    @Test
    void eventsReachTheListener() {
        List<Object> got = new ArrayList<Object>();
        TerminalListener listener = new TerminalListener() {
            // Records the canonical form and the value, so the list shows exactly what the
            // constructor was given.
            public void onCommandEvent(CommandEvent e) { got.add(e.getCanonicalForm() + "=" + e.getValue()); }
            public void onExceptionEvent(ExceptionEvent e) { got.add(e.getException()); }
        };
        IOException failure = new IOException("lost");
        new CommandEvent("\u001b[3g", "3").accept(listener);
        new ExceptionEvent(failure).accept(listener);
        assertEquals(Arrays.asList("\u001b[3g=3", failure), got);
        assertThrows(NullPointerException.class, () -> new CommandEvent("\u001b[3g", null));
        assertThrows(NullPointerException.class, () -> new ExceptionEvent(null));
    }

}
