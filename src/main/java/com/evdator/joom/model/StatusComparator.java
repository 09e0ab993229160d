/*
 * Orders roster entries for display: entries with a presence come before those without, among
 * entries that both have one the available come first, and every remaining tie sorts by display
 * name.
 */
package com.evdator.joom.model;

import java.util.Comparator;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;

/**
 * Compares the status of different roster items. A very simple logic.
 * @see EnhancedRosterEntry
 */
class StatusComparator implements Comparator {
  private Roster roster;

  StatusComparator(Roster roster) {
    this.roster = roster;
  }

  public int compare(Object o1, Object o2) {
    RosterEntry r1 = (RosterEntry)o1;
    RosterEntry r2 = (RosterEntry)o2;
    if(roster.getPresence(r1.getUser()) != null && roster.getPresence(r2.getUser())== null) {
      return -1;
    }
    if(roster.getPresence(r1.getUser()) == null && roster.getPresence(r2.getUser()) != null) {
      return 1;
    }
    // Example: r1 available and r2 with an unavailable presence returns -1, so r1 is listed first.
    if(roster.getPresence(r1.getUser()) != null && roster.getPresence(r2.getUser()) != null) {
      if(roster.getPresence(r1.getUser()).isAvailable() && roster.getPresence(r2.getUser()).isAvailable() == false) {
        return -1;
      }
      if(roster.getPresence(r1.getUser()).isAvailable() == false && roster.getPresence(r2.getUser()).isAvailable()) {
        return 1;
      }
    }
    // Names come from EnhancedRosterEntry.getName, so an entry without a nickname sorts by its
    // JID.
    return EnhancedRosterEntry.getName(r1,null).compareTo(EnhancedRosterEntry.getName(r2,null));
  }
}
