/*
 * Pairs a roster entry with an invited flag for display, and supplies the display name also used
 * when sorting the roster.
 */
package com.evdator.joom.model;

import com.evdator.joom.communication.ConnectionManager;

import org.jivesoftware.smack.RosterEntry;

/**
 * A roster entry together with whether the user has been invited.
 * @see RosterListModel.mouseClicked
 */
public class EnhancedRosterEntry {
  private RosterEntry rosterEntry;
  private boolean invited;

  public EnhancedRosterEntry(RosterEntry rosterEntry, boolean invited) {
    this.rosterEntry = rosterEntry;
    this.invited = invited;
  }

  public RosterEntry getRosterEntry() {
    return rosterEntry;
  }

  public boolean isInvited() {
    return invited;
  }

  public String getName() {
    return getName(rosterEntry, null);
  }

  /**
   * Returns defaultName for a null entry, "Me" when the entry is the local user's bare JID, else
   * the roster nickname, falling back to the JID when no nickname is set.
   */
  public static String getName(RosterEntry rosterEntry, String defaultName) {
     if(rosterEntry == null) return defaultName;
     if(rosterEntry.getUser().equals(
       ConnectionManager.getInstance().getMyBareJid())) {
       return "Me";
     }
     String name = rosterEntry.getName();
     if(name==null) {
       name = rosterEntry.getUser();
     }
     return name;
  }
}
