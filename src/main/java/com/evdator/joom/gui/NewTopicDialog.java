/*
 * Modal dialog that asks for one topic name: initComponents builds the form and must run first,
 * since it creates the field and buttons that the constructor then wires. OK and Enter in the
 * field share one listener that trims the text, stores it only when something remains, and
 * disposes the dialog. Cancel disposes without touching the stored value. Disposing is what lets
 * the caller's blocking setVisible(true) return, after which getTopic() reads whatever was stored.
 */
package com.evdator.joom.gui;

import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Asks for the name of a new topic. The dialog is modal: callers read getTopic() after
 * setVisible(true) returns.
 */
public class NewTopicDialog extends JDialog {

	/**
	 * Null until OK is pressed with a non-empty topic.
	 */
	private String topic;

	public NewTopicDialog(Frame owner) {
		super(owner, true);
		// Must come before the listeners are added: until initComponents runs, topicTf, okButton
		// and cancelButton are null.
		initComponents();

		ActionListener okListener = new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				String text = topicTf.getText().trim();
				// Trimming makes "  plans " give "plans", while "   " trims to empty and stores
				// null, so a blank name reads the same as Cancel.
				topic = text.length() > 0 ? text : null;
				// Closing the modal dialog is what releases the caller blocked in
				// setVisible(true).
				dispose();
			}
		};
		okButton.addActionListener(okListener);
		// Enter in the field does what OK does.
		topicTf.addActionListener(okListener);

		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent actionEvent) {
				// Cancel leaves topic as it is, so a newly built dialog that is cancelled reports
				// null.
				dispose();
			}
		});
	}

	public String getTopic() {
		return topic;
	}

	// JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
	private void initComponents() {
		dialogPane = new JPanel();
		contentPanel = new JPanel();
		label1 = new JLabel();
		topicTf = new JTextField();
		buttonBar = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();

		//======== this ========
		setTitle("New topic");
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		{
			dialogPane.setBorder(Borders.DIALOG_BORDER);
			dialogPane.setLayout(new BorderLayout());

			//======== contentPanel ========
			{
				// The columns are label, related gap and field; only the third grows, so extra
				// width goes to the text field.
				contentPanel.setLayout(new FormLayout(
					"default, $lcgap, default:grow",
					"default"));

				//---- label1 ----
				label1.setText("topic");
				contentPanel.add(label1, cc.xy(1, 1));

				//---- topicTf ----
				topicTf.setColumns(16);
				contentPanel.add(topicTf, cc.xy(3, 1));
			}
			dialogPane.add(contentPanel, BorderLayout.CENTER);

			//======== buttonBar ========
			{
				buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
				// The leading glue column takes all spare width, pushing OK (column 2) and Cancel
				// (column 4) to the right edge with a related gap between them.
				buttonBar.setLayout(new FormLayout(
					"$glue, $button, $rgap, $button",
					"pref"));

				//---- okButton ----
				okButton.setText("OK");
				buttonBar.add(okButton, cc.xy(2, 1));

				//---- cancelButton ----
				cancelButton.setText("Cancel");
				buttonBar.add(cancelButton, cc.xy(4, 1));
			}
			dialogPane.add(buttonBar, BorderLayout.SOUTH);
		}
		contentPane.add(dialogPane, BorderLayout.CENTER);
		// pack sizes the dialog from the preferred sizes first, because setLocationRelativeTo
		// centres using the current size.
		pack();
		setLocationRelativeTo(getOwner());
		// JFormDesigner - End of component initialization //GEN-END:initComponents
	}

	/**
	 * Field initializers run before the constructor body, so cc already exists when initComponents
	 * calls cc.xy, even though it is declared below.
	 */
	private final CellConstraints cc = new CellConstraints();

	// JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
	private JPanel dialogPane;
	private JPanel contentPanel;
	private JLabel label1;
	private JTextField topicTf;
	private JPanel buttonBar;
	private JButton okButton;
	private JButton cancelButton;
	// JFormDesigner - End of variables declaration //GEN-END:variables
}
