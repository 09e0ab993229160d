package com.evdator.joom.gui;

import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class CaretAtTheEndTextField extends JTextField {
	/**
	 * The caret move is queued to run after pending updates, to the end of the text as it is then.
	 */
	public void setText(final String s) {
		super.setText(s);
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				setCaretPosition(getDocument().getLength());
			}
		});
	}
}
