/*
 * Keeps the XMPP connection and the multi-user chat in one eagerly created instance, so Dispatcher
 * and the GUI classes reach the same objects. Both start null and are filled only through the
 * setters, which must happen before wasSentByMyself, getMyBareJid or MainPanel read them; a flag
 * records whether the user owns the room.
 */
package com.evdator.joom.communication;

import com.evdator.joom.model.ChatMessage;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * 
 * Singleton providing access to the XMPP connection and the multi-user chat
 * 
 * 
 */
public class ConnectionManager {
	private static ConnectionManager ourInstance = new ConnectionManager();
	private XMPPConnection xmppConnection;
	private MultiUserChat muc;

	public static ConnectionManager getInstance() {
		return ourInstance;
	}

	private long timeout = 5000;

	private boolean userRoomOwner;

	private ConnectionManager() {
	}

	public XMPPConnection getXmppConnection() {
		return xmppConnection;
	}

	public void setXmppConnection(XMPPConnection xmppConnection) {
		this.xmppConnection = xmppConnection;
	}

	public MultiUserChat getMuc() {
		return muc;
	}

	public void setMuc(MultiUserChat muc) {
		this.muc = muc;
	}

	public long getTimeout() {
		return timeout;
	}

	public boolean isUserRoomOwner() {
		return userRoomOwner;
	}

	public void setUserRoomOwner(boolean userRoomOwner) {
		this.userRoomOwner = userRoomOwner;
	}	
	
	/**
	 * Compares the room nickname with the sender that Dispatcher stores, the text after "/" of the
	 * occupant address, so nickname "bob" matches "room@host/bob".
	 */
	public static boolean wasSentByMyself(ChatMessage chatMessage) {
		String myself = ConnectionManager.getInstance().getMuc().getNickname();
		return myself.equals(chatMessage.getFrom());
	}

	public String getMyBareJid() {
		return StringUtils.parseBareAddress(xmppConnection.getUser());
	}

}
