/*
 * Renders a chat-room occupant in a list, using the roster name for the occupant's nickname, a
 * note of which client they use, and a colored bullet from the room's view of their presence.
 */
package com.evdator.joom.gui.cell;

import com.evdator.joom.gui.ListItemSeparatorBorder;
import com.evdator.joom.model.EnhancedRosterEntry;
import com.evdator.joom.util.Util;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.muc.Occupant;

public class ParticipantCellRenderer implements ListCellRenderer
{

    private MultiUserChat muc;
    private Roster roster;

    public ParticipantCellRenderer(MultiUserChat muc, Roster roster)
    {
        super();
        this.muc = muc;
        this.roster = roster;
    }

    public Component getListCellRendererComponent(JList list, Object value,
            int index, boolean isSelected, boolean cellHasFocus)
    {
        // The occupant's nickname is used as the key for the roster lookup.
        String bareJid = ((Occupant) value).getNick();

        RosterEntry rosterEntry = roster.getEntry(bareJid);

        String name = EnhancedRosterEntry.getName(rosterEntry, bareJid);

        // The client is the resource part of the occupant's full JID.
        String client = StringUtils.parseResource(((Occupant) value).getJid());
        // Without braces, the else binds to the TalkGadget test, so any suffix is added only when
        // the resource does not start with "Joom". For example, "TalkGadget1A" gives " (using
        // Gtalk)" and "Psi" gives " (using Psi)".
        if (!client.startsWith("Joom"))
            if (client.startsWith("TalkGadget"))
                name += " (using Gtalk)";
            else
                name += " (using " + client + ")";

        JLabel jLabel = new JLabel(name);
        jLabel.setBorder(new ListItemSeparatorBorder());

        // Occupant presence is looked up by the room JID joined to the nickname, in the form
        // room/nick.
        String jid = muc.getRoom()+"/"+bareJid;

        Presence presence = muc.getOccupantPresence(jid);
        // Null presence shows yellow, available green and away red; when no check matches, no icon
        // is set.
        if (presence == null)
        {
            jLabel.setIcon(new ImageIcon(Util.getResource("/img/bullet_yellow.png")));
        }
        else if (presence.isAvailable() && !presence.isAway())
        {
            jLabel.setIcon(new ImageIcon(Util.getResource("/img/bullet_green.png")));
        }
        else if (presence.isAway())
        {
            jLabel.setIcon(new ImageIcon(Util.getResource("/img/bullet_red.png")));
        }

        return jLabel;

    }
}
