/*
 * Renders a topic message in a list as an HTML label, with the sender's roster name in bold
 * followed by the escaped body.
 */
package com.evdator.joom.gui.cell;

import com.evdator.joom.model.ChatMessage;
import com.evdator.joom.model.EnhancedRosterEntry;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;

public class TopicMessageCellRenderer implements ListCellRenderer
{

    private Roster roster;
    
    public TopicMessageCellRenderer(Roster r)
    {
        this.roster = r;
    }

    public Component getListCellRendererComponent(JList list, Object value, int index,
            boolean isSelected, boolean cellHasFocus)
    {
        ChatMessage msg = (ChatMessage) value;
        String bareJidFrom = msg.getFrom();
        RosterEntry rosterEntry = roster.getEntry(bareJidFrom);

        String from = EnhancedRosterEntry.getName(rosterEntry, bareJidFrom);

        // Both the name and the body are escaped, so neither can open tags inside the label's
        // HTML.
        JLabel jLabel = new JLabel("<html><b>" + escapeHtml(from) + ":</b> " + escapeHtml(msg.getBody()) + "</html>");

        return jLabel;
    }

    // keeps remote text from being interpreted as HTML markup
    private static String escapeHtml(String text)
    {
        // "&" is replaced first so the entities added after it are not escaped again, e.g. "a<b"
        // becomes "a&lt;b". A null value comes out as the text "null".
        return String.valueOf(text).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
