/*
 * Renders a roster contact with its name, an " (invited)" note when flagged, and a bullet for its
 * presence. Unlike the participant renderer, a presence that is neither available nor away greys
 * out both text and bullet.
 */
package com.evdator.joom.gui.cell;

import com.evdator.joom.gui.ListItemSeparatorBorder;
import com.evdator.joom.model.EnhancedRosterEntry;
import com.evdator.joom.util.Util;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.packet.Presence;

public class RosterCellRenderer implements ListCellRenderer
{

	private Roster roster;

	public RosterCellRenderer(Roster roster)
	{
		super();
		this.roster = roster;
	}

	public Component getListCellRendererComponent(JList list, Object value,
			int index, boolean isSelected, boolean cellHasFocus)
	{
		EnhancedRosterEntry rosterEntry = (EnhancedRosterEntry) value;
		JLabel jLabel = new JLabel(rosterEntry.getName()
				+ (rosterEntry.isInvited() ? " (invited)" : ""));
		jLabel.setBorder(new ListItemSeparatorBorder());

		// Presence is looked up by the wrapped entry's user JID, not by the display name.
		Presence presence = roster.getPresence(rosterEntry.getRosterEntry()
				.getUser());
		if (presence == null)
		{
			jLabel.setIcon(new ImageIcon(Util
					.getResource("/img/bullet_yellow.png")));
		}
		else if (presence.isAvailable() && !presence.isAway())
		{
			jLabel
					.setIcon(new ImageIcon(Util
							.getResource("/img/bullet_green.png")));
		}
		else if (presence.isAway())
		{
			jLabel
					.setIcon(new ImageIcon(Util
							.getResource("/img/bullet_red.png")));
		}
		else
		{
			// This branch covers a presence that is not available and not away, such as an
			// unavailable contact.
			jLabel.setForeground(Color.LIGHT_GRAY);
			jLabel.setIcon(new ImageIcon(Util
					.getResource("/img/bullet_grey.png")));
		}

		return jLabel;
	}
}
