package com.evdator.joom.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple list of the users that have been invited to the chat room.
 * @see RosterListModel.mouseClicked
 * @see ParticipantsListModel
 */
public class InvitedListModel {
  private List<String> invitedUsers = new ArrayList<String>();

  /**
   * Returns the live list. Callers add bare JIDs to it directly and test membership with contains.
   */
  public List<String> getInvitedUsers() {
    return invitedUsers;
  }
}
