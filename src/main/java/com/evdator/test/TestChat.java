/*
 * Runs a manual XMPP check with Smack. init connects, logs in, sends available presence and
 * accepts all subscription requests. main then creates a randomly named multi-user chat room,
 * submits its configuration, invites one user and sends a single message. The joom.host,
 * joom.service and joom.conference system properties override the server, service and conference
 * domains.
 */
package com.evdator.test;

import java.util.Random;
import java.util.logging.Logger;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.muc.MultiUserChat;

public class TestChat {

	public static void main(String[] args) throws XMPPException {
		XMPPConnection.DEBUG_ENABLED = true;
		XMPPConnection connection = init();
		// The random int can be negative, which yields names like "myroom-123@conference...".
		String room = "myroom"+(new Random().nextInt())+"@"+System.getProperty("joom.conference", "conference.jabber.org");
		MultiUserChat muc = new MultiUserChat(connection, room);
		muc.create("testbot");
		// Submitting an empty form accepts the server's defaults, which unlocks the newly created
		// room for use.
		muc.sendConfigurationForm(new Form(Form.TYPE_SUBMIT));
		muc.invite("invitee@chat.example", "Meet me in this excellent room");
		muc.sendMessage("ol\u00e1");
	}

	private static XMPPConnection init() {
		ConnectionConfiguration connConfig = new ConnectionConfiguration(
				System.getProperty("joom.host", "talk.google.com"), 5222,
				System.getProperty("joom.service", "gmail.com"));

		XMPPConnection connection = new XMPPConnection(connConfig);

		try {
			connection.connect();
			Logger.global.info("Connected to " + connection.getHost());
		} catch (XMPPException ex) {
			Logger.global.severe("Failed to connect to " + connection.getHost());
			// Because failure exits the JVM, init only ever returns a connection that is both
			// connected and logged in.
			System.exit(1);
		}
		try {
			connection.login("testuser@chat.example", "PASSWORD_PLACEHOLDER");
			Logger.global.info("Bot logged in as " + connection.getUser());
			Presence presence = new Presence(Presence.Type.available);
			connection.sendPacket(presence);
			// Subscription requests from other users are approved without prompting.
			connection.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
		} catch (XMPPException ex) {
			Logger.global.severe("Failed to log in as " + connection.getUser());
			System.exit(1);
		}

		return connection;

	}

}
