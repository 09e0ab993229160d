package com.evdator.joom.model;

import com.evdator.joom.communication.ConnectionManager;
import com.evdator.joom.util.Util;

import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.MultiUserChat;

/**
 * This class transforms the roster collection to something that's usable by a list using
 * the DefaultListModel logic.
 * Important here is the use of the roster listener. This enables updating the model, and with
 * it update the list.
 * By implemented mouseListener it also listen to mouse events. In fact only to double click
 * behavior in order to invite the relevant rosterEntry. Currently xmpp is being used for that.
 * @see RosterListModel.mouseClicked
 * @see ParticipantsListModel
 * @see InvitedListModel
 */
public class RosterListModel extends DefaultListModel implements RosterListener, MouseListener {
  private Roster roster;
  private MultiUserChat muc;
  private InvitedListModel invitedListModel;

  // the roster is presented in a sorted fashion
  private List sortedRoster = null;

  public RosterListModel(Roster roster, MultiUserChat muc, InvitedListModel invitedListModel) {
    this.roster = roster;
    this.roster.addRosterListener(this);
    this.muc = muc;
    this.invitedListModel = invitedListModel;
    updateSortedRoster();
  }

  private void updateSortedRoster() {
    sortedRoster = new ArrayList(roster.getEntries());
    for(Iterator iterator=sortedRoster.iterator(); iterator.hasNext(); ) {
      RosterEntry rosterEntry = (RosterEntry)iterator.next();
      if(rosterEntry.getUser().equals(
        ConnectionManager.getInstance().getMyBareJid())) {
        // remove myself
        iterator.remove();
      }
    }
    Collections.sort(sortedRoster, new StatusComparator(roster));
  }

  public int getSize() {
    return sortedRoster.size();
  }

  /**
   * Builds a new wrapper on each call. The invited flag is looked up by the entry's bare JID.
   */
  public Object getElementAt(int i) {
    RosterEntry rosterEntry = (RosterEntry)sortedRoster.get(i);
    // construct an enhanced rosterEntry so we'll have more data for our cell renderer
    return new EnhancedRosterEntry(rosterEntry, invitedListModel.getInvitedUsers().contains(rosterEntry.getUser()));
  }

  /**
   * Roster events come on the connection's thread, so the list is rebuilt and the change fired on
   * the event thread, where the list reads it.
   */
  private void refresh() {
    SwingUtilities.invokeLater(new Runnable() {
      public void run() {
        updateSortedRoster();
        fireContentsChanged(RosterListModel.this,0,getSize());
      }
    });
  }

  /**
   * Every roster event rebuilds and re-sorts the whole list rather than patching it.
   */
  public void entriesAdded(Collection<String> addresses) {
    refresh();
  }

  public void entriesUpdated(Collection<String> addresses) {
    refresh();
  }

  public void entriesDeleted(Collection<String> addresses) {
    refresh();
  }

  public void presenceChanged(Presence presence) {
    refresh();
  }
  
  public void mouseClicked(MouseEvent e) {
    // Reacts only to double clicks on a JList, so getMouseListener must be added to the list that
    // shows this model.
    if(e.getClickCount()==2 && e.getSource() instanceof JList) {
      JList list = (JList)e.getSource();
      // locationToIndex returns the nearest cell, so a double click below the last row targets the
      // last entry. On an empty list it returns -1.
      int index = list.locationToIndex(e.getPoint());
      // empty list, nothing to invite
      if(index < 0) {
        return;
      }
      EnhancedRosterEntry rosterEntry = (EnhancedRosterEntry)this.getElementAt(index);
      int result = JOptionPane.showConfirmDialog(null, "Invite "+rosterEntry.getName()+" to join this chat room?", "Invitation", JOptionPane.YES_NO_OPTION);
      // NO_OPTION or closing the dialog falls through with no action.
      switch(result) {
        case JOptionPane.YES_OPTION:
          muc.invite(rosterEntry.getRosterEntry().getUser(), "Hi! Come joom with us! install joom (http://downloads.example/) and join session " + Util.getSessionId(muc.getRoom()) + " or if you are receiving this invitation on gtalk, you can just use the gtalk chat facility");
          JOptionPane.showMessageDialog(null, "The user was invited. If you prefer, tell him yourself to launch joom and join session " + Util.getSessionId(muc.getRoom()));
          // Inviting the same user again adds a duplicate, which does not change contains lookups.
          invitedListModel.getInvitedUsers().add(rosterEntry.getRosterEntry().getUser());
          // so that the icon will change
          this.fireContentsChanged(this,index,index);
          break;
        case JOptionPane.CANCEL_OPTION:
          break;
      }
    }
  }

  public void mousePressed(MouseEvent mouseEvent) {
  }

  public void mouseReleased(MouseEvent mouseEvent) {
  }

  public void mouseEntered(MouseEvent mouseEvent) {

  }

  public void mouseExited(MouseEvent mouseEvent) {
  }

  /**
   * Returns this model itself, for registering on the list.
   */
  public MouseListener getMouseListener() {
    return this;
  }
}
