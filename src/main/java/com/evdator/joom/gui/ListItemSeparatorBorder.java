package com.evdator.joom.gui;

import java.awt.Color;

import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * Drawing a line between elements of a list
 */
public class ListItemSeparatorBorder extends CompoundBorder {
	/**
	 * The outer 5 px side padding insets the 1 px light grey bottom line from both edges.
	 */
	public ListItemSeparatorBorder() {
		super(new EmptyBorder(0, 5, 0, 5), new MatteBorder(0, 0, 1, 0,
				Color.LIGHT_GRAY));
	}
}
