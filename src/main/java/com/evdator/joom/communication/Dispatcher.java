/*
 * Feeds each group-chat message into the ChatModel. start first drains messages already queued in
 * the MultiUserChat and then registers this object as listener, so later packets arrive through
 * processPacket; both routes end in processMessage. A message whose body looks like a topic
 * assignment is dropped if a tagged message with the same untagged body is already in the
 * discussion history; when the dropped message is the user's own, an error dialog is shown and
 * sending is re-enabled.
 */
package com.evdator.joom.communication;

import com.evdator.joom.gui.GUIManager;
import com.evdator.joom.model.ChatMessage;
import com.evdator.joom.model.ChatModel;

import java.util.Iterator;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class Dispatcher implements PacketListener {

	private static Logger logger = Logger.getLogger(Dispatcher.class.getName());

	private MultiUserChat muc;

	private ChatModel model;

	public Dispatcher(MultiUserChat muc, ChatModel model) {
		this.muc = muc;
		this.model = model;
	}

	public void start() {
		Message msg;
		while ((msg = muc.pollMessage()) != null) {
			processMessage(msg);
		}
		// Registering only after the queue is empty makes the backlog reach the model before any
		// live message.
		muc.addMessageListener(this);
	}

	@Override
	public void processPacket(Packet packet) {
		if (packet instanceof Message) {
			Message message = (Message) packet;
			processMessage(message);
		}
	}

	private void processMessage(Message message) {
		final ChatMessage chatMessage = new ChatMessage(getMucClientId(message
				.getFrom()), message.getBody());
		logger.info("Received: " + message.getBody());
		if (message.getBody() == null) {
			return;
		}

		// Only topic-assignment bodies are checked against history; any other message goes
		// straight to the model.
		if (isMakeTopicMessage(message.getBody())) {
			Iterator<ChatMessage> messageIterator = model
					.getDiscussionHistory().iterator();
			while (messageIterator.hasNext()) {
				final ChatMessage currentChatMessage = messageIterator.next();
				// Untagged history entries never conflict, so the same text can be retagged only
				// while its earlier copy has no tags.
				if ((!currentChatMessage.getTags().isEmpty())
						&& (currentChatMessage.getBodyWithoutTags()
								.equals(chatMessage.getBodyWithoutTags()))) {
					// we found a conflict!
					logger.info("***** CONFLICT *****");
					logger.info("message [" + chatMessage.getBodyWithoutTags()
							+ "] has two tags: " + chatMessage.getTagsAsStr()
							+ " <> " + currentChatMessage.getTagsAsStr());
					logger.info("********************");
					if (ConnectionManager.wasSentByMyself(chatMessage)) {
						// show message to user, on the event thread
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								JOptionPane.showMessageDialog(GUIManager
										.getApplicationFrame(),
										"Sorry. The message ["
												+ chatMessage.getBodyWithoutTags()
												+ "] is already associated with another topic ("
												+ currentChatMessage.getTagsAsStr()
												+ ")", null, JOptionPane.ERROR_MESSAGE);
							}
						});
						// Sending is re-enabled here too, because the return below skips the
						// re-enable at the end of the method.
						model.setSendingMessage(false);
					}
					// Returning skips adding the message.
					return;
				}
			}
		}
		model.addChatMessage(chatMessage);
		// if this chat message was sent by myself, activate the input box again
		if (ConnectionManager.wasSentByMyself(chatMessage)) {
			model.setSendingMessage(false);
		}
	}

	private boolean isMakeTopicMessage(String message) {
		if (message == null) {
			return false;
		} else if ((message.contains("(via")) && message.contains("#")) {
			return true;
		}
		return false;
	}

	private String getMucClientId(String fullMucJid) {
		int i = fullMucJid.indexOf("/");
		return fullMucJid.substring(i + 1);
	}

}
