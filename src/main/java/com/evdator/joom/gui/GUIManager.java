/*
 * Holds the application frame in a static field; Dispatcher uses it as the parent of its error
 * dialog.
 */
package com.evdator.joom.gui;

import javax.swing.JFrame;

public class GUIManager {

	private static JFrame applicationFrame;

	public static JFrame getApplicationFrame() {
		return applicationFrame;
	}

	public static void setApplicationFrame(JFrame applicationFrame) {
		GUIManager.applicationFrame = applicationFrame;
	}

}
