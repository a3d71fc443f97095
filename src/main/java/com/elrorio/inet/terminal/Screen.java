/*
 * Holds one cell per column and a cursor fixed at the first; clearTabs turns off every stop.
 */
package com.elrorio.inet.terminal;

/**
 * A terminal's screen: a row of cells, tab stops every eight columns, and the cursor.
 */
public class Screen {

    final Cell[] cells;

    final Cursor cursor;

    boolean originMode;

    Screen(int columns) {
        cells = new Cell[columns];
        for (int i = 0; i < columns; i++) {
            cells[i] = new Cell();
            // Column 0 never gets a stop; with 80 columns the stops are 8, 16 and so on up to 72.
            cells[i].setTabstop(i > 0 && i % 8 == 0);
        }
        // columns must be at least 1, or cells[0] throws.
        cursor = new Cursor(cells[0]);
    }

    public void setOriginMode(boolean on) {
        originMode = on;
    }

    public void clearTabs() {
        for (int i = 0; i < cells.length; i++)
            cells[i].setTabstop(false);
    }

    public Cursor getCursor() {
        return cursor;
    }

}
