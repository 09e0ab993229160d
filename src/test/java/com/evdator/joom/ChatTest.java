/*
 * End-to-end tests of the main window. Before all tests, the app is launched as alice, OK is
 * pressed on the login dialog, and the test waits for a frame whose title starts with "Joom [";
 * the frame, its MainPanel and its first JTable are kept in static fields. send sets the input
 * line on the event thread, fires its action, then waits for a new row and for the field to clear.
 * Rows are read through the table's renderer, and topic panels are found by tag. All tests share
 * one session, so row counts are always taken relative to the current count.
 */
package com.evdator.joom;

import static com.evdator.joom.Chat.*;
import static org.junit.Assert.*;

import com.evdator.joom.actions.MakeTopicAction;
import com.evdator.joom.communication.ConnectionManager;
import com.evdator.joom.gui.MainPanel;
import com.evdator.joom.gui.NewTopicDialog;
import com.evdator.joom.gui.TopicPanel;

import gr.xfrag.swing.FadeOnChangeLabel;

import java.awt.Color;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.jdesktop.swingx.JXCollapsiblePane;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Alice creates a session through the app's login dialog; the tests work in its main window.
 */
public class ChatTest {
  private static JFrame frame;
  private static MainPanel panel;
  private static JTable table;

  @BeforeClass
  public static void createSession() throws Exception {
    // The arguments prefill the username and password, so pressing OK is enough to log in.
    launch("alice", "secret");
    // The login dialog is found by the text of its "username" label.
    press(window("username"), "OK");
    waitUntil("the main window", new Check() {
      public boolean ok() {
        for (Window window : Window.getWindows()) {
          if (window instanceof JFrame && window.isShowing()
              && ((JFrame) window).getTitle().startsWith("Joom [")) {
            frame = (JFrame) window;
          }
        }
        return frame != null;
      }
    });
    // The message table is taken as the first JTable in tree order.
    panel = all(frame, MainPanel.class).get(0);
    table = all(frame, JTable.class).get(0);
  }

  private static void send(final String line) throws Exception {
    // The count is captured before sending, so waitForRow waits for any row beyond it.
    final int rows = table.getRowCount();
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        panel.getInputTf().setText(line);
        // postActionEvent fires the field's action listeners as pressing Enter would.
        panel.getInputTf().postActionEvent();
      }
    });
    waitForRow(rows);
    waitForClearedField();
  }

  private static void waitForClearedField() throws Exception {
    waitUntil("the field cleared", new Check() {
      public boolean ok() {
        return panel.getInputTf().getText().isEmpty();
      }
    });
  }

  private static void waitForRow(final int rows) throws Exception {
    waitUntil("row " + rows, new Check() {
      public boolean ok() {
        // Strictly greater: with rows = 5, the check passes once the table has 6 rows.
        return table.getRowCount() > rows;
      }
    });
  }

  private static JLabel row(int row) {
    // Asks the column-0 renderer for its component so the test sees the displayed text and colour
    // rather than the raw value; the cast expects that component to be a JLabel.
    return (JLabel) table.getCellRenderer(row, 0).getTableCellRendererComponent(table,
        table.getValueAt(row, 0), false, false, row, 0);
  }

  private static String lastRow() {
    return row(table.getRowCount() - 1).getText();
  }

  /**
   * Tags are matched exactly, including the leading '#'.
   */
  private static TopicPanel topic(String tag) {
    for (TopicPanel topic : all(panel.getTopicsPanel(), TopicPanel.class)) {
      if (topic.getTopicTag().equals(tag)) {
        return topic;
      }
    }
    throw new AssertionError("no topic " + tag);
  }

  private static boolean collapsed(String tag) {
    // Reads the first collapsible pane found inside that topic's panel.
    return all(topic(tag), JXCollapsiblePane.class).get(0).isCollapsed();
  }

  @Test
  public void createsTheSessionAsItsOwnerAndOpensItsWindow() throws Exception {
    MultiUserChat muc = ConnectionManager.getInstance().getMuc();
    // The room must be "joom" followed by digits at conference.chat.example; Util.getSessionId
    // extracts those digits as the session id.
    assertTrue(muc.getRoom(), muc.getRoom().matches("joom\\d+@conference\\.chat\\.example"));
    assertEquals("Joom [chat room:" + muc.getRoom() + "]", frame.getTitle());
    assertEquals("owner", muc.getOccupant(muc.getRoom() + "/" + muc.getNickname()).getAffiliation());
  }

  @Test
  public void sendsTheLineWithTheActiveTopicAndClearsTheField() throws Exception {
    send("#plans first");
    // This line has no tag, so it is sent with the active #plans topic appended, giving "then this
    // #plans".
    send("then this");
    assertEquals("alice@chat.example : then this #plans", lastRow());
  }

  @Test
  public void showsEveryMessageFadingOlderRowsAndScrollsToTheNewest() throws Exception {
    // Seven sends make the row four above the newest old enough to be drawn in a different colour,
    // while the newest stays plain black.
    for (int i = 0; i < 7; i++) {
      send("line " + i + " #reading");
    }
    final int last = table.getRowCount() - 1;
    assertEquals("alice@chat.example : line 6 #reading", lastRow());
    assertEquals(new Color(0, 0, 0), row(last).getForeground());
    assertNotEquals(row(last).getForeground(), row(last - 4).getForeground());
    // Scrolling can follow the new row, so it is polled rather than asserted at once.
    waitUntil("the newest row in view", new Check() {
      public boolean ok() {
        return table.getVisibleRect().contains(table.getCellRect(last, 0, true));
      }
    });
  }

  @Test
  public void groupsMessagesIntoTopicsWithOneOpenAtATime() throws Exception {
    send("#alpha about a");
    send("#beta about b");
    assertTrue(collapsed("#alpha"));
    assertFalse(collapsed("#beta"));
    // The #beta panel must show a label reading "1"; the loop ORs over all of its labels.
    boolean total = false;
    for (JLabel label : all(topic("#beta"), JLabel.class)) {
      total |= label.getText().equals("1");
    }
    assertTrue(total);
    FadeOnChangeLabel current = all(panel, FadeOnChangeLabel.class).get(0);
    assertEquals("#beta: ", current.getText());
    // Once the line carries its own '#', the test expects the current-topic label to be disabled.
    type(panel.getInputTf(), "my own #");
    assertFalse(current.isEnabled());

    // The #alpha panel's first button has no text, so it is pressed by the empty string; opening
    // #alpha should close #beta.
    press(all(topic("#alpha"), JButton.class).get(0), "");
    waitUntil("#beta closed", new Check() {
      public boolean ok() {
        return collapsed("#beta");
      }
    });
    assertFalse(collapsed("#alpha"));
    assertEquals("#alpha: ", current.getText());
  }

  // Text is typed on the event thread: from another thread it can deadlock with a layout.
  private static void type(final JTextField field, final String text) throws Exception {
    SwingUtilities.invokeAndWait(new Runnable() {
      public void run() {
        field.setText(text);
      }
    });
  }

  private static void makeTopic(int row, String topic, String button) throws Exception {
    // Column 1 holds the row's MakeTopicAction.
    final MakeTopicAction action = (MakeTopicAction) table.getValueAt(row, 1);
    // invokeLater rather than invokeAndWait: the action shows the modal NewTopicDialog, and
    // invokeAndWait would block until that dialog closed, so it could never be filled in.
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        action.actionPerformed(null);
      }
    });
    final NewTopicDialog[] dialog = new NewTopicDialog[1];
    waitUntil("the new topic dialog", new Check() {
      public boolean ok() {
        for (Window window : Window.getWindows()) {
          if (window instanceof NewTopicDialog && window.isShowing()) {
            dialog[0] = (NewTopicDialog) window;
          }
        }
        return dialog[0] != null;
      }
    });
    type(all(dialog[0], JTextField.class).get(0), topic);
    press(dialog[0], button);
  }

  @Test
  public void makesATopicFromAMessageOnlyOnce() throws Exception {
    MultiUserChat muc = ConnectionManager.getInstance().getMuc();
    int rows = table.getRowCount();
    muc.sendMessage("worth a topic");
    waitForRow(rows);
    // The new message lands at index rows, the count taken before it arrived.
    int row = rows;
    // The draft shows that making a topic also clears the input line.
    type(panel.getInputTf(), "draft");
    makeTopic(row, "idea", "OK");
    waitForRow(rows + 1);
    // The topic message repeats the original text, adds "(via sender)" and then the new tag.
    assertEquals("alice@chat.example : worth a topic (via alice@chat.example) #idea", lastRow());
    topic("#idea");
    waitForClearedField();

    // the refused topic message also ends the sending, which clears the line
    type(panel.getInputTf(), "draft");
    makeTopic(row, "other", "OK");
    // A second topic for the same row is refused by a message naming the existing tag; OK
    // dismisses it.
    press(window("is already associated with another topic (#idea)"), "OK");
    waitForClearedField();
    // Cancel, and a blank name that NewTopicDialog turns into null, must add no rows.
    makeTopic(row, "other", "Cancel");
    makeTopic(row, "  ", "OK");
    muc.sendMessage("next");
    waitForRow(rows + 2);
    assertEquals("alice@chat.example : next", lastRow());
    // Three new rows in all: the original message, its topic message and "next".
    assertEquals(rows + 3, table.getRowCount());
  }
}
