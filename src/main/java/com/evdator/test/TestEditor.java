package com.evdator.test;

import javax.swing.JFrame;

public class TestEditor {

	public static void main(String[] args) {
		JFrame frame = new JFrame("Text Editor");
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setSize(800, 600);
		// pack() resizes to the preferred size, replacing the 800x600 set above.
		frame.pack();
		frame.setVisible(true);

	}

}
