/*
 * Turns an existing chat message into a topic. It asks for a topic name in a NewTopicDialog placed
 * at the mouse pointer, then sends the message's body again, with its sender and a "#" tag, to the
 * room held by ConnectionManager. The send runs on a SwingWorker, and any attached table's
 * selection is cleared once the send has started.
 */
package com.evdator.joom.actions;

import com.evdator.joom.communication.ConnectionManager;
import com.evdator.joom.gui.NewTopicDialog;
import com.evdator.joom.model.ChatMessage;
import com.evdator.joom.model.ChatModel;
import com.evdator.joom.util.AWTExceptionHandler;

import java.awt.Frame;
import java.awt.MouseInfo;
import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.JTable;

import org.jdesktop.swingworker.SwingWorker;
import org.jivesoftware.smack.XMPPException;

/**
 * Action for creating a new topic.  It re-sends the selected message tagged with a new topic when the user clicks the + topic button.
 *
 */
public class MakeTopicAction extends AbstractAction {
  private static Logger logger = Logger.getLogger(MakeTopicAction.class.getName());
  private ChatMessage message;
  private ChatModel model;
  private JTable table;

  public MakeTopicAction(ChatMessage message, ChatModel model) {
    super("+ topic");
    this.message = message;
    this.model = model;
  }

  /**
   * The topic is read right after setVisible returns; a null topic means nothing is sent. For the
   * topic "design", the room receives the body, then " (via " plus getFrom(), then ") #design".
   */
  public void actionPerformed(ActionEvent actionEvent) {
    final NewTopicDialog dialog = new NewTopicDialog((Frame)null);
    dialog.setLocation(MouseInfo.getPointerInfo().getLocation());
    dialog.setVisible(true);
    if (dialog.getTopic() != null) {
      final String tag = "#"  + dialog.getTopic();
      SwingWorker sendWorker = new SwingWorker() {
        @Override
        protected Object doInBackground() throws Exception {
          try {
            // set before sending, as the room's echo clears it
            model.setSendingMessage(true);
            ConnectionManager.getInstance().getMuc().sendMessage(message.getBody() + " (via " + message.getFrom() + ") " + tag);
          } catch (XMPPException e) {
            // A failed send is reported through AWTExceptionHandler, and the worker still returns
            // null.
            AWTExceptionHandler.getInstance().handle("There was an error creating topic.", e);
          }
          return null;
        }
      };
      sendWorker.execute();
      // The table is optional and set through setJTable. Its selection is cleared without waiting
      // for the send to finish.
      if (table != null) {
        table.clearSelection();
      }
    }
  }

  public void setJTable(JTable table) {
    this.table = table;
  }
}
