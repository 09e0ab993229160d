/*
 * Static helpers for sizing and scrolling a JTable inside a scroll pane; the private constructor
 * means the class is never instantiated.
 */
package com.evdator.joom.util;

import java.awt.Dimension;

import javax.swing.JTable;

public class GUIUtil {

    private GUIUtil() {

    }

    /**
     * Makes the table's scroll pane ask for the height of the given number of rows; the width stays.
     */
    public static void setVisibleRowCount(JTable table, int rows) {
        Dimension size = table.getPreferredScrollableViewportSize();
        // For example, 5 rows at a row height of 16 ask for an 80-pixel-high viewport. The height
        // uses the current row height, so call this after changing it.
        table.setPreferredScrollableViewportSize(new Dimension(size.width, rows * table.getRowHeight()));
    }

    /**
     * Scrolls the table's viewport so that the cell is in view; row -1 (an empty table) does nothing.
     */
    public static void scrollToVisible(JTable table, int row, int column) {
        if (row < 0) {
            return;
        }
        // With includeSpacing true the rectangle includes the intercell gap, so the whole row
        // comes into view.
        table.scrollRectToVisible(table.getCellRect(row, column, true));
    }
}
