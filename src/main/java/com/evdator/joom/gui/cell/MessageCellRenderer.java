/*
 * Renders a chat message in a table cell as "name : body". The text color fades from black on the
 * last row toward the look-and-feel's disabled color for rows further up. The sender's display
 * name comes from the roster.
 */
package com.evdator.joom.gui.cell;

import com.evdator.joom.model.ChatMessage;
import com.evdator.joom.model.EnhancedRosterEntry;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;

public class MessageCellRenderer implements TableCellRenderer
{

    private Roster roster;

    /** Colors between which older messages fade */
    private static Color disabledFg;
    private static Color enabledFg;

    /**
     * Rows this many or more above the last row all get the faintest color.
     */
    public static final int MAX_DISTANCE_TO_LAST = 4;

    /**
     * Both colors are read once, when the class loads, from the look and feel active at that
     * moment.
     */
    static
    {
        UIDefaults uid = UIManager.getLookAndFeel().getDefaults();
        disabledFg = uid.getColor("Label.disabledForeground");
        enabledFg = Color.BLACK;

    }

    public MessageCellRenderer(Roster r)
    {
        this.roster = r;
    }

    public Component getTableCellRendererComponent(JTable table,
            Object value, boolean isSelected, boolean hasFocus, int row,
            int column)
    {
        ChatMessage msg = (ChatMessage) value;
        String bareJidFrom = msg.getFrom();
        // Smack returns null for senders not in the roster; the bare JID is passed as well for
        // that case.
        RosterEntry rosterEntry = roster.getEntry(bareJidFrom);

        String from = EnhancedRosterEntry.getName(rosterEntry, bareJidFrom);

        JLabel jLabel = new JLabel(from + " : " + msg.getBody());

        // Calculate gradient on foreground
        int distanceToLast = Math.min(table.getRowCount() - row - 1, MAX_DISTANCE_TO_LAST);

        float[] enabledFgColors = enabledFg.getRGBColorComponents(null);
        float[] disabledFgColors = disabledFg.getRGBColorComponents(null);

        float[] currentFgColor = new float[3];

        // Linear blend per RGB channel: the last row has distance 0 and is pure black, a row two
        // above it is halfway, and rows four or more above it get the disabled color.
        for (int i = 0; i < 3; i++)
            currentFgColor[i] = enabledFgColors[i] - distanceToLast
                    * ((enabledFgColors[i] - disabledFgColors[i]) / MAX_DISTANCE_TO_LAST);

        jLabel.setForeground(new Color(currentFgColor[0], currentFgColor[1],
                currentFgColor[2]));

        return jLabel;
    }
}
