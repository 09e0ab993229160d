/*
 * Whenever the list is invalidated, a later event-thread task scrolls the selected row back into
 * view.
 */
package com.evdator.joom.gui;

import javax.swing.JList;
import javax.swing.SwingUtilities;

public class ScrollToSelectedJList extends JList {
    @Override
    public void invalidate() {
        super.invalidate();
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ensureIndexIsVisible(getSelectedIndex());
            }
        });
    }
}
