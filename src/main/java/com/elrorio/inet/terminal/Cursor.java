/*
 * Bound for good to the cell it is built with; Screen builds it at column 0.
 */
package com.elrorio.inet.terminal;

/**
 * The cursor of a terminal's screen, at one cell.
 */
public class Cursor {

    private final Cell cell;

    Cursor(Cell cell) {
        this.cell = cell;
    }

    public Cell getCell() {
        return cell;
    }

}
