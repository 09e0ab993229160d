/*
 * Logs uncaught exceptions from threads that have no handler of their own at SEVERE level, with
 * the stack trace. register() installs the single shared instance as the JVM-wide default handler.
 * uncaughtException then goes through handle(Throwable), which adds a fixed message before
 * logging.
 */
package com.evdator.joom.util;

import java.util.logging.Level;
import java.util.logging.Logger;

public class AWTExceptionHandler implements Thread.UncaughtExceptionHandler {

	private static final Logger logger = Logger
        .getLogger(AWTExceptionHandler.class.getName());

    private static AWTExceptionHandler instance = new AWTExceptionHandler();

    /**
     * Overwrites any default handler that was installed earlier.
     */
    public static void register() {
    	Thread.setDefaultUncaughtExceptionHandler(getInstance());
    }

    public static AWTExceptionHandler getInstance() {
        return instance;
    }

    private AWTExceptionHandler() {

    }

    public void handle(Throwable e) {
    	handle("Unhandled Error in AWT", e);
    }

	public void uncaughtException(Thread thread, Throwable throwable) {
		handle(throwable);
	}
	
    public void handle(String message, Throwable e) {
        logger.log(Level.SEVERE, message, e);
    }


}
