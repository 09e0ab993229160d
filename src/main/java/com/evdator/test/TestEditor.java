package com.evdator.test;

import javax.swing.JFrame;

public class TestEditor {

	public static void main(String[] args) {
		JFrame frame = new JFrame("Text Editor");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// pack() resizes to the preferred size, so the 800x600 is set after it.
		frame.pack();
		frame.setSize(800, 600);
		frame.setVisible(true);

	}

}
