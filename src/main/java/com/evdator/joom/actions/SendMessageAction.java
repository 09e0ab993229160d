/*
 * Sends the ChatModel's current line to the room given at construction. The send runs on a
 * SwingWorker thread so the UI does not wait on the network, and errors are reported through
 * AWTExceptionHandler.
 */
package com.evdator.joom.actions;

import com.evdator.joom.model.ChatModel;
import com.evdator.joom.util.AWTExceptionHandler;

import java.awt.event.ActionEvent;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

import org.jdesktop.swingworker.SwingWorker;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * Action for sending a message.
 *
 */
public class SendMessageAction extends AbstractAction {
  private final static Logger logger = Logger.getLogger(SendMessageAction.class.getName());
  private MultiUserChat muc;
  private ChatModel model;

  public SendMessageAction(MultiUserChat muc, ChatModel model) {
    this.muc = muc;
    this.model = model;
  }

  /**
   * Called when the user hits the return key or clicks the send button.
   *
   * @param actionEvent the event - not used
   */
  public void actionPerformed(ActionEvent actionEvent) {
    SwingWorker sendWorker = new SwingWorker() {
      @Override
      protected Object doInBackground() throws Exception {
        // The chat line is read on the worker thread when it runs, not at the moment the action
        // fires.
        logger.info("Sending: " + model.getCurrentChatLine());
        try {
          String msg = model.getCurrentChatLine();
          // if the message carries no topic tag, append the active topic's tag
          if (!msg.contains("#") && model.getActiveTopic() != null) {
            msg = msg + " " + model.getActiveTopic().getTopicTag();
          }
          // set before sending, as the room's echo clears it
          model.setSendingMessage(true);
          muc.sendMessage(msg);
        } catch (XMPPException e) {
          AWTExceptionHandler.getInstance().handle("There was an error sending the message.", e);
        }
        return null;
      }
    };
    sendWorker.execute();
  }
}
