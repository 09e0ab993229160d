/*
 * Helpers the tests pull in by static import. waitUntil is the polling step the others build on.
 * launch runs the app's main on its own thread, connect logs in an extra party with plain Smack,
 * and login fills and submits the login dialog. all walks a component tree so that labels, window
 * and press can find text and buttons the way a user would.
 */
package com.evdator.joom;

import com.evdator.joom.gui.LoginDialog;
import com.evdator.joom.model.LoginModel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * Test helpers: logins to the stand-in chat server and waits on the windows that the program opens.
 */
class Chat {
  /**
   * A condition polled by waitUntil; an exception thrown from ok() ends the wait and reaches the
   * caller.
   */
  interface Check {
    boolean ok() throws Exception;
  }

  static void waitUntil(String what, Check check) throws Exception {
    // Polls every 100 ms for up to 40 seconds. The deadline is checked only after a failed check,
    // so a check that passes on its last try still counts.
    long end = System.currentTimeMillis() + 40000;
    while (!check.ok()) {
      if (System.currentTimeMillis() > end) {
        throw new AssertionError("timed out waiting for " + what);
      }
      Thread.sleep(100);
    }
  }

  /** Starts the app as its main does, on a thread of its own, since the login dialog is modal. */
  static Thread launch(final String... args) {
    Thread app = new Thread() {
      public void run() {
        try {
          AppLauncher.main(args);
        } catch (Exception e) {
          // An exception from main is rethrown on the app thread and ends that thread; it does not
          // fail the calling test directly.
          throw new RuntimeException(e);
        }
      }
    };
    app.start();
    return app;
  }

  /** Another party, logged in with plain Smack. */
  static XMPPConnection connect(String user) throws Exception {
    // Host and service come from the joom.host and joom.service properties on port 5222. Every
    // party logs in with password "secret" and resource "Smack".
    XMPPConnection connection = new XMPPConnection(new ConnectionConfiguration(
        System.getProperty("joom.host"), 5222, System.getProperty("joom.service")));
    connection.connect();
    connection.login(user, "secret", "Smack");
    return connection;
  }

  /** Fills the login dialog and presses its OK, as a user does; sessionId null creates a session. */
  static LoginDialog login(String user, String password, String sessionId) throws Exception {
    final LoginModel model = new LoginModel();
    model.setUsername(user);
    model.setPassword(password);
    if (sessionId != null) {
      model.setCreateSession(false);
      model.setSessionId(sessionId);
    }
    // The one-element array lets the Runnable hand the dialog back, since a local it captures must
    // be final.
    final LoginDialog[] dialog = new LoginDialog[1];
    // The dialog is built and OK clicked on the event thread, and the call returns only after the
    // click's listeners have run.
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        dialog[0] = new LoginDialog(null, model);
        dialog[0].getOkButton().doClick();
      }
    });
    return dialog[0];
  }

  /**
   * Depth-first in pre-order: the root comes before its children, and children follow
   * getComponents order, so get(0) is the first match in that order.
   */
  static <T> List<T> all(Component root, Class<T> type) {
    List<T> found = new ArrayList<T>();
    if (type.isInstance(root)) {
      found.add(type.cast(root));
    }
    if (root instanceof Container) {
      for (Component child : ((Container) root).getComponents()) {
        found.addAll(all(child, type));
      }
    }
    return found;
  }

  static String labels(Component root) {
    StringBuilder text = new StringBuilder();
    for (JLabel label : all(root, JLabel.class)) {
      // A newline after each text keeps two adjacent labels from joining into a false match.
      text.append(label.getText()).append('\n');
    }
    return text.toString();
  }

  /** Waits for a showing window whose labels hold the text. */
  static Window window(final String text) throws Exception {
    final Window[] found = new Window[1];
    waitUntil("a window showing " + text, new Check() {
      public boolean ok() {
        // Later matches overwrite earlier ones, so the last showing window in getWindows order
        // wins; once set, found[0] ends the wait.
        for (Window window : Window.getWindows()) {
          if (window.isShowing() && labels(window).contains(text)) {
            found[0] = window;
          }
        }
        return found[0] != null;
      }
    });
    return found[0];
  }

  static void press(Component root, final String button) throws Exception {
    for (final AbstractButton candidate : all(root, AbstractButton.class)) {
      // Exact text match, and the first such button in tree order is clicked; an empty string
      // picks a button whose text was never set.
      if (button.equals(candidate.getText())) {
        // invokeAndWait returns only after the click's listeners finish. If a listener shows a
        // modal dialog, this call blocks until that dialog closes.
        SwingUtilities.invokeAndWait(new Runnable() {
          public void run() {
            candidate.doClick();
          }
        });
        return;
      }
    }
    throw new AssertionError("no button " + button);
  }

}
