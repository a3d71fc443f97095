/*
 * Runs control commands against a fresh Terminal and checks the fields they change, reading those
 * fields directly from the same package. Each command is a shared instance that takes a parameter
 * array.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.commands.SCSG10Command;
import com.elrorio.inet.terminal.commands.SCSG1BCommand;
import com.elrorio.inet.terminal.commands.SMCommand;
import com.elrorio.inet.terminal.commands.TBCCommand;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/** The control commands' execute acting on a terminal (in this package to read its state). */
class ControlCommandTest {

    @Test
    void commandsChangeTheTerminal() {
        Terminal t = new Terminal(new ByteArrayOutputStream());
        Screen screen = t.getScreen();
        Cell cell = screen.getCursor().getCell();

        // cells[8] keeps its stop while the cursor's cell loses its own, so a missing parameter or
        // a leading 0 clears only the cursor's stop, whereas 3 clears every stop.
        cell.setTabstop(true);
        TBCCommand.getInstance().execute(null, t);
        assertFalse(cell.tabstop);
        assertTrue(screen.cells[8].tabstop);
        cell.setTabstop(true);
        TBCCommand.getInstance().execute(new int[] {0, 5}, t);
        assertFalse(cell.tabstop);
        assertTrue(screen.cells[8].tabstop);
        TBCCommand.getInstance().execute(new int[] {3}, t);
        for (int i = 0; i < screen.cells.length; i++)
            assertFalse(screen.cells[i].tabstop);

        // No parameters leaves all three modes off; 20, 6 and 4 set lnmMode and originMode but not
        // autoWrapMode, which 7 alone sets.
        SMCommand.getInstance().execute(null, t);
        assertFalse(t.lnmMode || screen.originMode || t.autoWrapMode);
        SMCommand.getInstance().execute(new int[] {20, 6, 4}, t);
        assertTrue(t.lnmMode && screen.originMode);
        assertFalse(t.autoWrapMode);
        SMCommand.getInstance().execute(new int[] {7}, t);
        assertTrue(t.autoWrapMode);

        // Both commands replace g1, and a null parameter array and an empty one are both accepted.
        SCSG10Command.getInstance().execute(null, t);
        assertSame(SpecialGraphic.getInstance(), t.g1);
        SCSG1BCommand.getInstance().execute(new int[0], t);
        assertSame(USAscii.getInstance(), t.g1);
    }

}
