package com.evdator.joom.gui.cell;

import com.evdator.joom.actions.MakeTopicAction;
import com.evdator.joom.model.ChatMessage;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.AbstractCellEditor;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Acts as both renderer and editor for a button column whose cell value is the action to run.
 */
public class ActionCellEditor extends AbstractCellEditor implements TableCellRenderer,
                                                        TableCellEditor
{
    private JButton renderButton;
    private JButton editButton;
    private Action action; // the Action to be used

    public ActionCellEditor()
    {
        super();
        renderButton = new JButton();
        // Both buttons use a font 3 points smaller than the default.
        renderButton.setFont(renderButton.getFont().deriveFont(renderButton.getFont().getSize() - 3f));
        editButton = new JButton();
        editButton.setFont(editButton.getFont().deriveFont(editButton.getFont().getSize() - 3f));
        editButton.setFocusPainted(false);
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
            boolean isSelected, boolean hasFocus, int row, int column)
    {
        ChatMessage chatMessage = null;
        // Column 0 must hold the row's ChatMessage; focused or selected rows whose message already
        // has tags show no button.
        if (hasFocus || isSelected)
        {
            // messages that already have tags get no button
            chatMessage = (ChatMessage) table.getValueAt(row, 0);
            if (!chatMessage.getTags().isEmpty())
                return null;
        }
        if (hasFocus)
        {
            renderButton.setForeground(table.getForeground());
            renderButton.setBackground(UIManager.getColor("Button.background"));
        }
        else if (isSelected)
        {
            renderButton.setForeground(table.getSelectionForeground());
            renderButton.setBackground(table.getSelectionBackground());
        }
        else
        {
            // Rows that are neither focused nor selected show no button.
            return null;
        }

        // The value must be a MakeTopicAction; it is handed the table it acts on.
        MakeTopicAction action = (MakeTopicAction) value;
        action.setJTable(table);

        renderButton.setText((String) action.getValue(Action.NAME));
        return renderButton;
    }

    // gets called when a cell editor is invoked
    // - return the editor component
    // - set the action (the cell value) as an instance variable for later
    // use by getCellEditorValue()
    // - set the editButton's action to stop editing and run the cell's action
    public Component getTableCellEditorComponent(JTable table,
            Object value, boolean isSelected, int row, int column)
    {
        // Only a selected cell gets an editor; otherwise null is returned.
        if (isSelected)
        {
            action = (Action) value;
            editButton.setAction(new AbstractAction()
            {
                public void actionPerformed(ActionEvent e)
                {
                    // Editing stops before the action runs, so the renderer is back in place while
                    // the action works.
                    ActionCellEditor.this.fireEditingStopped(); // Make the
                                                                // renderer
                                                                // reappear
                    action.actionPerformed(e);
                }
            });
            return editButton;
        }
        return null;
    }

    public Object getCellEditorValue()
    {
        // value is set in getTableCellEditorComponent
        return action;
    }
}
