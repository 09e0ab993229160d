/*
 * Keeps a snapshot of a multi-user chat room's occupants as a Swing list model and reacts to the
 * room's participant status events. The snapshot is taken at construction and rebuilt by refresh,
 * which runs later on the event thread and then notifies the list. A joining occupant whose real
 * bare JID is on the shared invited list is granted moderator at once; otherwise a room owner is
 * asked to confirm, and in every other case the list is just refreshed. Voice, membership,
 * ownership and admin events are only logged and leave the snapshot unchanged.
 */
package com.evdator.joom.model;

import com.evdator.joom.communication.ConnectionManager;
import com.evdator.joom.util.AWTExceptionHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.swing.DefaultListModel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.Occupant;
import org.jivesoftware.smackx.muc.ParticipantStatusListener;

/**
 * This class has two functions:
 * 1. transform the participants collection to something usable by a list using the DefaultListModel logic.
 * 2. listen to participants status changes and update accordingly. Invited users are made moderators
 * automatically; a room owner is asked to confirm users that join without an invitation.
 */
public class ParticipantsListModel extends DefaultListModel implements ParticipantStatusListener {
  private static Logger logger = Logger.getLogger(ParticipantsListModel.class.getName());

  private MultiUserChat muc;
  /**
   * Replaced whole by refresh, never edited in place.
   */
  private Collection<Occupant> participants;
  private InvitedListModel invitedListModel;

  public ParticipantsListModel(MultiUserChat muc, InvitedListModel invitedListModel) throws XMPPException {
    this.muc = muc;
    this.participants = getParticipants(muc);
    this.invitedListModel = invitedListModel;
    // Registered last, so an incoming status event finds the snapshot and invited list already
    // set.
    muc.addParticipantStatusListener(this);
  }

  private Collection<Occupant> getParticipants(MultiUserChat muc) {
    Collection<Occupant> participants = new ArrayList<Occupant>();
    for(Iterator<String> occupantIterator=muc.getOccupants();occupantIterator.hasNext(); ) {
      String user = occupantIterator.next();
      participants.add(muc.getOccupant(user));
    }
    return participants;
  }

  public int getSize() {
    return participants.size();
  }

  public Object getElementAt(int i) {
    // Copies the snapshot to an array on each call, so index i is the i-th occupant in the
    // collection's iteration order.
    return participants.toArray()[i];
  }

  public void joined(String participant) {
    // The participant string is the occupant's room address; its resource part is the nickname,
    // which grantModerator takes and the dialog shows.
    String participantJid = StringUtils.parseResource(participant);
    logger.info("tried to join: "+ participantJid);
    Occupant occupant = muc.getOccupant(participant);
    // The real JID is known only when the room reveals it; without it the invited check cannot
    // match. The resource is stripped so it compares with bare entries such as user@host.
    String realJid = (occupant != null && occupant.getJid() != null) ? StringUtils.parseBareAddress(occupant.getJid()) : null;
    // The confirm dialog appears only for a room owner; for anyone else the short-circuit skips it
    // and only refresh runs.
    if(realJid != null && invitedListModel.getInvitedUsers().contains(realJid)) {
      acceptUser(participantJid);
    } else if(ConnectionManager.getInstance().isUserRoomOwner() &&
      JOptionPane.showConfirmDialog(null, "User "+participantJid+" wants to join (he was not invited). Allow?", "Allow uninvited user", JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
      acceptUser(participantJid);
    } else {
      refresh();
    }
 }

  private void acceptUser(String participantJid) {
    try {
      logger.fine("ParticipantsListModel.Granting moderator to "+participantJid);
      muc.grantModerator(participantJid);
      refresh();
    } catch (XMPPException e) {
      // On failure the error is reported and no refresh runs from here.
      AWTExceptionHandler.getInstance().handle("There was an error accepting a new participant: "+ participantJid,e);
    }
  }

  /**
   * Status changes come on the connection's thread, so the snapshot is rebuilt and the change fired
   * on the event thread, where the list reads it.
   */
  private void refresh() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        participants = getParticipants(muc);
        fireContentsChanged(ParticipantsListModel.this,0,getSize());
      }
    });
  }

  public void left(String participant) {
    logger.info("left: " + participant);
    refresh();
  }

  public void kicked(String participant, String actor, String reason) {
    refresh();
  }

  /**
   * Voice changes are only logged; the list is not refreshed.
   */
  public void voiceGranted(String participant) {
    logger.fine("ParticipantsListModel.voiceGranted: "+participant);
  }

  public void voiceRevoked(String participant) {
    logger.fine("ParticipantsListModel.voiceRevoked: "+participant);
  }

  public void banned(String participant, String actor, String reason) {
    logger.fine("ParticipantsListModel.banned: "+participant);
    refresh();
  }

  public void membershipGranted(String participant) {
    logger.fine("ParticipantsListModel.membershipGranted: "+participant);   
  }

  public void membershipRevoked(String participant) {
  }

  public void moderatorGranted(String participant) {
    logger.fine("ParticipantsListModel.moderatorGranted: "+participant);
    refresh();
  }

  public void moderatorRevoked(String participant) {
    logger.fine("ParticipantsListModel.moderatorRevoked: "+participant);
    refresh();
  }

  public void ownershipGranted(String participant) {
    logger.fine("ParticipantsListModel.ownershipGranted: "+participant);
  }

  public void ownershipRevoked(String participant) {
  }

  public void adminGranted(String participant) {
    logger.fine("ParticipantsListModel.adminGranted: "+participant);
  }

  public void adminRevoked(String participant) {
  }

  public void nicknameChanged(String participant, String newNickname) {
    refresh();
  }
}
