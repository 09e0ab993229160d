/*
 * Tests the login path: the dialog filled from the arguments and the start line in the log, Cancel
 * ending the app, form validation, joining an existing session once the owner accepts, and the
 * errors for a missing room, a wrong password and an unreachable host. Tests that must not connect
 * compare the connection held by ConnectionManager before and after by identity. The log files are
 * deleted before the tests, so the start line that is read comes from this run.
 */
package com.evdator.joom;

import static com.evdator.joom.Chat.*;
import static org.junit.Assert.*;

import com.evdator.joom.communication.ConnectionManager;
import com.evdator.joom.communication.Dispatcher;
import com.evdator.joom.gui.LoginDialog;
import com.evdator.joom.gui.LoginPresentationModel;
import com.evdator.joom.model.ChatModel;
import com.evdator.joom.model.InvitedListModel;
import com.evdator.joom.model.LoginModel;
import com.evdator.joom.model.ParticipantsListModel;
import com.evdator.joom.util.Util;

import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.BeforeClass;
import org.junit.Test;

public class LoginTest {
  private static File[] logs() {
    // Matches joom0.log and any names that extend it, but skips the ".lck" lock file that
    // java.util.logging's FileHandler keeps beside the log.
    return new File(".").listFiles((dir, name) -> name.startsWith("joom0.log") && !name.endsWith(".lck"));
  }

  @BeforeClass
  public static void freshLog() {
    for (File log : logs()) {
      // The result of delete is ignored.
      log.delete();
    }
  }

  @Test
  public void startLogsAndShowsTheDialogFilledFromTheArguments() throws Exception {
    Thread app = launch("alice", "secret");
    LoginDialog dialog = (LoginDialog) window("username");
    assertEquals("alice", all(dialog, JTextField.class).get(0).getText());
    assertEquals("secret", new String(all(dialog, JPasswordField.class).get(0).getPassword()));
    // The first radio button is selected because LoginModel starts with createSession true.
    assertTrue(all(dialog, JRadioButton.class).get(0).isSelected());
    List<String> log = Files.readAllLines(logs()[0].toPath());
    // The expected shape is level, then a yyyy-MM-dd HH:mm:ss timestamp, then the message.
    assertTrue(log.toString(), log.get(0).matches(
        "\\[INFO\\] \\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\] Starting Joom \\(version 0\\.2\\)"));
    press(dialog, "Cancel");
    // The join is capped at 10 seconds so a stuck app cannot hang the run.
    app.join(10000);
  }

  @Test
  public void cancelEndsTheAppWithoutConnecting() throws Exception {
    XMPPConnection before = ConnectionManager.getInstance().getXmppConnection();
    // With no arguments the fields start empty.
    Thread app = launch();
    press(window("username"), "Cancel");
    app.join(10000);
    assertFalse(app.isAlive());
    // assertSame checks that it is the very same connection object, so Cancel opened no new
    // connection.
    assertSame(before, ConnectionManager.getInstance().getXmppConnection());
  }

  @Test
  public void formChecksShowInTheDialogAndNothingConnects() throws Exception {
    XMPPConnection before = ConnectionManager.getInstance().getXmppConnection();
    // An empty username keeps the dialog open with its message and opens no connection.
    LoginDialog dialog = login("", "secret", null);
    assertTrue(labels(dialog).contains("Please, fill your username."));
    assertSame(before, ConnectionManager.getInstance().getXmppConnection());

    LoginModel model = new LoginModel();
    model.setUsername("alice");
    LoginPresentationModel presentation = new LoginPresentationModel(model);
    // validate() is called directly. With a username set, the password comes next, and the session
    // id is required only after switching to joining.
    assertEquals("Please, fill your password.", presentation.validate().getMessages().get(0).formattedText());
    model.setPassword("secret");
    assertFalse(presentation.validate().hasMessages());
    model.setCreateSession(false);
    assertEquals("Please, fill the session id you want to join.",
        presentation.validate().getMessages().get(0).formattedText());
  }

  @Test
  public void joinsBySessionNumberOnceTheOwnerLetsTheUserIn() throws Exception {
    login("alice", "secret", null);
    MultiUserChat owner = ConnectionManager.getInstance().getMuc();
    // Built only for its side effect on the owner's room: ParticipantsListModel is what asks the
    // owner about users who were not invited.
    new ParticipantsListModel(owner, new InvitedListModel());
    // Sent before bob arrives, to check that he receives it as history.
    owner.sendMessage("said before bob came");

    // Bob joins by the numeric session id taken from the room name.
    LoginDialog dialog = login("bob", "secret", Util.getSessionId(owner.getRoom()));
    Window ask = window("wants to join");
    // The 4-second pause checks that the dialog keeps waiting while the owner has not yet
    // answered.
    Thread.sleep(4000);
    assertTrue("waits while the room answers 403", dialog.isDisplayable());
    press(ask, "Yes");
    final LoginDialog joining = dialog;
    waitUntil("the join", new Check() {
      public boolean ok() {
        return !joining.isDisplayable();
      }
    });
    MultiUserChat muc = ConnectionManager.getInstance().getMuc();
    assertEquals(owner.getRoom(), muc.getRoom());
    ChatModel chatModel = new ChatModel();
    // A Dispatcher over bob's room fills a fresh ChatModel, whose first history entry must be
    // alice's earlier line.
    new Dispatcher(muc, chatModel).start();
    assertEquals("said before bob came", chatModel.getDiscussionHistory().get(0).getBody());
    // Ends bob's connection, which ConnectionManager now holds.
    ConnectionManager.getInstance().getXmppConnection().disconnect();
  }

  @Test
  public void joinErrorsShowInTheDialog() throws Exception {
    expectError(login("bob", "secret", "1"), "Failed to join chat room");
    expectError(login("bob", "wrong", "1"), "Failed to log in as bob");
    String host = System.getProperty("joom.host");
    System.setProperty("joom.host", "127.0.0.2");
    try {
      expectError(login("bob", "secret", "1"), "Failed to connect to");
    } finally {
      // Restored in finally, so later tests reach the real host even if the assertion fails.
      System.setProperty("joom.host", host);
    }
  }

  private static void expectError(final LoginDialog dialog, final String error) throws Exception {
    waitUntil(error, new Check() {
      public boolean ok() {
        return labels(dialog).contains(error);
      }
    });
    // An error keeps the dialog open for another try, so the test disposes of it itself.
    assertTrue(dialog.isDisplayable());
    dialog.dispose();
  }
}
