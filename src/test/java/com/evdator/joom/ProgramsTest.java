/*
 * Tests the smaller programs and utilities: AWTExceptionHandler logging an uncaught exception
 * through JoomLogFormatter, TestChat creating a room, inviting and greeting, TestEditor opening an
 * empty window, and ChatMessage tag parsing together with Util.getSessionId.
 */
package com.evdator.joom;

import static com.evdator.joom.Chat.*;
import static org.junit.Assert.*;

import com.evdator.joom.model.ChatMessage;
import com.evdator.joom.util.AWTExceptionHandler;
import com.evdator.joom.util.JoomLogFormatter;
import com.evdator.joom.util.Util;
import com.evdator.test.TestChat;
import com.evdator.test.TestEditor;

import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.logging.Logger;
import java.util.logging.StreamHandler;

import javax.swing.JFrame;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.junit.Test;

public class ProgramsTest {
  @Test
  public void logsAnUncaughtExceptionWithItsStackTrace() throws Exception {
    // Log output is captured in memory by a StreamHandler on the root logger, using the app's
    // formatter.
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    StreamHandler handler = new StreamHandler(out, new JoomLogFormatter());
    Logger.getLogger("").addHandler(handler);
    // After register, an exception uncaught on a plain thread, not the event thread, is expected
    // in the log.
    AWTExceptionHandler.register();
    Thread failing = new Thread() {
      public void run() {
        throw new IllegalStateException("boom");
      }
    };
    failing.start();
    // The uncaught-exception handler runs on the dying thread itself, so once join returns the
    // record has been logged.
    failing.join();
    // StreamHandler buffers its output, so it must be flushed before the bytes are read.
    handler.flush();
    // Removed so that later tests do not write into this buffer.
    Logger.getLogger("").removeHandler(handler);
    String[] lines = out.toString().split("\n");
    // Expected lines: the header, then the exception's toString, then the first stack frame, which
    // lies in this test class.
    assertTrue(lines[0], lines[0].matches(
        "\\[SEVERE\\] \\[\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d\\] Unhandled Error in AWT"));
    assertEquals("java.lang.IllegalStateException: boom", lines[1]);
    assertTrue(lines[2], lines[2].startsWith("\tat com.evdator.joom.ProgramsTest"));
  }

  @Test
  public void testChatCreatesARoomInvitesAndSaysHello() throws Exception {
    final XMPPConnection invitee = connect("invitee");
    final String[] room = new String[1];
    // Registered before TestChat starts, so the invitation cannot arrive unheard.
    MultiUserChat.addInvitationListener(invitee, new InvitationListener() {
      public void invitationReceived(XMPPConnection conn, String invitedTo, String inviter, String reason,
          String password, Message message) {
        room[0] = invitedTo;
      }
    });
    TestChat.main(new String[0]);
    waitUntil("the invitation", new Check() {
      public boolean ok() {
        return room[0] != null;
      }
    });
    MultiUserChat muc = new MultiUserChat(invitee, room[0]);
    // Joins with an empty DiscussionHistory and a 5-second timeout.
    muc.join("invitee", null, new DiscussionHistory(), 5000);
    // The room's subject comes without a body, before or after the history.
    Message message = muc.nextMessage(5000);
    if (message.getBody() == null) {
      message = muc.nextMessage(5000);
    }
    // The non-ASCII letter checks that the body's characters survive the round trip.
    assertEquals("ol\u00e1", message.getBody());
    invitee.disconnect();
  }

  @Test
  public void testEditorOpensAnEmptyWindow() throws Exception {
    TestEditor.main(new String[0]);
    waitUntil("the editor", new Check() {
      public boolean ok() {
        for (Window window : Window.getWindows()) {
          if (window.isShowing() && window instanceof JFrame && "Text Editor".equals(((JFrame) window).getTitle())) {
            // An assertion failing inside the check propagates out of waitUntil and fails the test
            // at once.
            assertEquals(0, ((JFrame) window).getContentPane().getComponentCount());
            return true;
          }
        }
        return false;
      }
    });
  }

  @Test
  public void parsesTagsAndSessionNumbers() {
    ChatMessage message = new ChatMessage("bob", "#a hi #b there");
    // Tags come back in the order they appear.
    assertEquals(Arrays.asList("#a", "#b"), message.getTags());
    // The leading "#a" stays in the body and only "#b" is dropped, giving "#a hi there".
    assertEquals("#a hi there", message.getBodyWithoutTags());
    assertEquals("#a,#b", message.getTagsAsStr());
    // A null body gives null tags rather than an empty list.
    assertNull(new ChatMessage("bob", null).getTags());
    assertEquals("123", Util.getSessionId("joom123@conference.chat.example"));
    // A room name without the "joom" and digits form gives no session id.
    assertNull(Util.getSessionId("room@conference"));
  }
}
