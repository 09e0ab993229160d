/*
 * Tests the people lists against live clients. RosterListModel is built over alice's roster and
 * checked through its renderer's bullet icons and colours, and through inviting a contact on
 * double-click. ParticipantsListModel must make invited users moderators and ask the owner about
 * everyone else. The other users connect with plain Smack through Chat.connect, while alice logs
 * in through the real dialog and her room comes from ConnectionManager. Icons are compared by the
 * file name at the end of each ImageIcon description.
 */
package com.evdator.joom;

import static com.evdator.joom.Chat.*;
import static org.junit.Assert.*;

import com.evdator.joom.communication.ConnectionManager;
import com.evdator.joom.gui.cell.ParticipantCellRenderer;
import com.evdator.joom.gui.cell.RosterCellRenderer;
import com.evdator.joom.model.EnhancedRosterEntry;
import com.evdator.joom.model.InvitedListModel;
import com.evdator.joom.model.ParticipantsListModel;
import com.evdator.joom.model.RosterListModel;

import java.awt.Color;
import java.awt.event.MouseEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.Occupant;
import org.junit.Test;

/**
 * Alice creates a session through the login dialog; bob and carol are other clients.
 */
public class PeopleTest {
  private static JLabel render(ListCellRenderer renderer, Object value) {
    // Renders into a throwaway JList at index 0, neither selected nor focused, so colours depend
    // only on the value.
    return (JLabel) renderer.getListCellRendererComponent(new JList(), value, 0, false, false);
  }

  private static String bullet(JLabel label) {
    String icon = ((ImageIcon) label.getIcon()).getDescription();
    // Keeps the text after the last '/', so "icons/bullet_red.png" gives "bullet_red.png".
    return icon.substring(icon.lastIndexOf('/') + 1);
  }

  @Test
  public void listsContactsByPresenceAndInvitesOnDoubleClick() throws Exception {
    XMPPConnection carol = connect("carol");
    final String[] invitedTo = new String[1];
    // Registered before alice logs in, so an invitation sent early is not missed.
    MultiUserChat.addInvitationListener(carol, new InvitationListener() {
      public void invitationReceived(XMPPConnection conn, String room, String inviter, String reason,
          String password, org.jivesoftware.smack.packet.Message message) {
        invitedTo[0] = room;
      }
    });
    login("alice", "secret", null);
    MultiUserChat muc = ConnectionManager.getInstance().getMuc();
    final Roster roster = ConnectionManager.getInstance().getXmppConnection().getRoster();
    final RosterListModel model = new RosterListModel(roster, muc, new InvitedListModel());
    final boolean[] offEventThread = new boolean[1];
    // Records whether any contentsChanged arrives off the event thread. Presence changes come from
    // the connection, so this checks that the model hands its updates to the event thread.
    model.addListDataListener(new ListDataListener() {
      public void contentsChanged(ListDataEvent e) {
        offEventThread[0] |= !SwingUtilities.isEventDispatchThread();
      }
      public void intervalAdded(ListDataEvent e) {
      }
      public void intervalRemoved(ListDataEvent e) {
      }
    });
    waitUntil("carol, online, first", new Check() {
      public boolean ok() {
        // Online contacts are listed first, so carol at index 0 also checks the ordering.
        return roster.getPresence("carol@chat.example").isAvailable()
            && "carol@chat.example".equals(((EnhancedRosterEntry) model.getElementAt(0)).getName());
      }
    });
    // The roster holds exactly carol and bob.
    assertEquals(2, model.getSize());
    final RosterCellRenderer renderer = new RosterCellRenderer(roster);
    JLabel first = render(renderer, model.getElementAt(0));
    JLabel second = render(renderer, model.getElementAt(1));
    assertEquals("carol@chat.example", first.getText());
    assertEquals("bullet_green.png", bullet(first));
    assertEquals("bob@chat.example", second.getText());
    assertEquals("bullet_grey.png", bullet(second));
    // An offline contact gets a grey bullet and light grey text.
    assertEquals(Color.LIGHT_GRAY, second.getForeground());
    // Available with mode away, at priority 0; the renderer should then show a red bullet.
    carol.sendPacket(new Presence(Presence.Type.available, "away", 0, Presence.Mode.away));
    waitUntil("carol away, in red", new Check() {
      public boolean ok() {
        return "bullet_red.png".equals(bullet(render(renderer, model.getElementAt(0))));
      }
    });
    assertFalse("list changes fired off the event thread", offEventThread[0]);

    final JList list = new JList(model);
    list.setSize(200, 100);
    // The double-click runs on its own thread because it shows a modal confirmation that blocks
    // its caller until answered; press answers it from here.
    new Thread() {
      public void run() {
        // A double click (click count 2) at (5, 5), which falls inside the first row of the
        // 200x100 list.
        model.mouseClicked(new MouseEvent(list, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 2, false));
      }
    }.start();
    press(window("Invite carol@chat.example to join this chat room?"), "Yes");
    press(window("The user was invited"), "OK");
    waitUntil("the invitation", new Check() {
      public boolean ok() {
        return invitedTo[0] != null;
      }
    });
    assertEquals(muc.getRoom(), invitedTo[0]);
    waitUntil("carol marked invited", new Check() {
      public boolean ok() {
        // After the invitation, the entry shows the "(invited)" suffix.
        return "carol@chat.example (invited)".equals(render(renderer, model.getElementAt(0)).getText());
      }
    });
    carol.disconnect();
  }

  @Test
  public void makesInvitedUsersModeratorsAndAsksTheOwnerForOthers() throws Exception {
    login("alice", "secret", null);
    final MultiUserChat muc = ConnectionManager.getInstance().getMuc();
    InvitedListModel invited = new InvitedListModel();
    // Bob is marked invited beforehand, so he should become moderator without a question; carol is
    // not, so the owner is asked about her.
    invited.getInvitedUsers().add("bob@chat.example");
    final ParticipantsListModel model = new ParticipantsListModel(muc, invited);

    XMPPConnection bob = connect("bob");
    MultiUserChat bobMuc = new MultiUserChat(bob, muc.getRoom());
    // Each nickname here is the user's full JID.
    bobMuc.join("bob@chat.example");
    XMPPConnection carol = connect("carol");
    MultiUserChat carolMuc = new MultiUserChat(carol, muc.getRoom());
    carolMuc.join("carol@chat.example");
    press(window("User carol@chat.example wants to join (he was not invited). Allow?"), "Yes");
    waitUntil("both moderators", new Check() {
      public boolean ok() {
        return model.getSize() == 3
            && "moderator".equals(muc.getOccupant(muc.getRoom() + "/bob@chat.example").getRole())
            && "moderator".equals(muc.getOccupant(muc.getRoom() + "/carol@chat.example").getRole());
      }
    });
    ParticipantCellRenderer renderer = new ParticipantCellRenderer(muc,
        ConnectionManager.getInstance().getXmppConnection().getRoster());
    for (int i = 0; i < model.getSize(); i++) {
      JLabel label = render(renderer, model.getElementAt(i));
      String nick = ((Occupant) model.getElementAt(i)).getNick();
      // Other occupants show "(using Smack)", from the "Smack" resource that connect uses, while
      // alice's nick is shown as is.
      assertEquals(nick.startsWith("alice") ? nick : nick + " (using Smack)", label.getText());
      assertEquals("bullet_green.png", bullet(label));
    }
    // Going away should turn bob's bullet red.
    bobMuc.changeAvailabilityStatus("away", Presence.Mode.away);
    waitUntil("bob away, in red", new Check() {
      public boolean ok() {
        return "bullet_red.png".equals(bullet(render(renderer,
            muc.getOccupant(muc.getRoom() + "/bob@chat.example"))));
      }
    });

    // someone the owner refuses stays in the room, and in the list
    carolMuc.leave();
    // Leaving takes carol out of the list, so its size drops from 3 to 2.
    waitUntil("carol gone", new Check() {
      public boolean ok() {
        return model.getSize() == 2;
      }
    });
    carolMuc.join("carol@chat.example");
    press(window("User carol@chat.example wants to join (he was not invited). Allow?"), "No");
    waitUntil("carol listed", new Check() {
      public boolean ok() {
        return model.getSize() == 3;
      }
    });
    // Both extra clients disconnect so their presence does not carry into other tests.
    bob.disconnect();
    carol.disconnect();
  }
}
