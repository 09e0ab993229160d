/*
 * Builds the login dialog, which asks for username, password and whether to create a new session
 * or join one by id, and binds each control to a property of LoginModel through
 * LoginPresentationModel. Edits flow through the bindings into the model, and the presentation
 * model's validation result is shown in a report label at the bottom. OK runs LoginAction with the
 * presentation model and this dialog; Cancel records the cancellation and disposes the dialog,
 * which callers read through wasCanceled.
 */
package com.evdator.joom.gui;

import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.forms.factories.Borders;
import com.jgoodies.forms.factories.DefaultComponentFactory;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.view.ValidationResultViewFactory;
import com.evdator.joom.actions.LoginAction;
import com.evdator.joom.model.LoginModel;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class LoginDialog extends JDialog {

	private LoginPresentationModel presentationModel;
	private boolean wasCanceled = false;
	
	public LoginDialog(Frame owner, LoginModel model) {
		super(owner);
		// The presentation model must exist before initComponents, because the report label is
		// created from its validation model; initComponents must run before event handling and
		// binding, which use the components it creates.
		presentationModel = new LoginPresentationModel(model);
		initComponents();
		presentationModel.initEventHandling(contentPanel);

		Bindings.bind(usernameTf, presentationModel.getModel("username"));
		Bindings.bind(passwordTf, presentationModel.getModel("password"));
		// Both radio buttons share the one boolean property: selecting "create session" writes
		// TRUE and selecting "join session" writes FALSE, and the model value selects the matching
		// button.
		Bindings.bind(createSessionRb, presentationModel.getModel("createSession"), Boolean.TRUE);
		Bindings.bind(joinSessionRb, presentationModel.getModel("createSession"), Boolean.FALSE);
		Bindings.bind(sessionIdTf, presentationModel.getModel("sessionId"));
		
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
            	// Stays false when the dialog is closed any other way, including through the OK
            	// action.
            	wasCanceled = true;
                dispose();
            }
        });
        
        okButton.setAction(new LoginAction(presentationModel, this));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent actionEvent) {
            }
        });

	}

	/**
	 * @wbp.parser.constructor
	 */
	public LoginDialog(Dialog owner) {
		super(owner);
		// Builds only the components, with an empty LoginModel, and sets up no bindings,
		// validation handling or button actions.
		presentationModel = new LoginPresentationModel(new LoginModel());
		initComponents();
	}
	
	public boolean wasCanceled() {
		return wasCanceled;
	}

	public JButton getOkButton() {
		return okButton;
	}

	// JFormDesigner - Component initialization - DO NOT MODIFY //GEN-BEGIN:initComponents
	private void initComponents() {
		DefaultComponentFactory compFactory = DefaultComponentFactory.getInstance();
		dialogPane = new JPanel();
		contentPanel = new JPanel();
		separator1 = compFactory.createSeparator("Login");
		label1 = new JLabel();
		usernameTf = new JTextField();
		label2 = new JLabel();
		passwordTf = new JPasswordField();
		separator2 = compFactory.createSeparator("Session");
		panel1 = new JPanel();
		createSessionRb = new JRadioButton();
		joinSessionRb = new JRadioButton();
		sessionIdTf = new JTextField();
		// This label follows the presentation model's validation result, so it shows the messages
		// produced by validate.
		label5 = ValidationResultViewFactory.createReportIconAndTextLabel(presentationModel.getValidationModel());
		buttonBar = new JPanel();
		okButton = new JButton();
		cancelButton = new JButton();

		//======== this ========
		Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());

		//======== dialogPane ========
		{
			dialogPane.setBorder(Borders.DIALOG_BORDER);
			dialogPane.setLayout(new BorderLayout());

			//======== contentPanel ========
			{
				// The row spec expands to eleven rows: separators sit on rows 1 and 7, username
				// and password on rows 3 and 5, the session panel on row 9 and the report label on
				// the 16dlu row 11; labels go in column 3 and fields in the growing column 5.
				contentPanel.setLayout(new FormLayout(
					"$ugap, $lcgap, default, $lcgap, default:grow",
					"2*(default, $lgap), default, $pgap, default, $lgap, fill:default, $pgap, 16dlu"));
				contentPanel.add(separator1, cc.xywh(1, 1, 5, 1));

				//---- label1 ----
				label1.setText("username");
				contentPanel.add(label1, cc.xy(3, 3));

				//---- usernameTf ----
				usernameTf.setColumns(16);
				// Left alignment keeps the field at its 16-column width instead of stretching it
				// across the growing column.
				contentPanel.add(usernameTf, cc.xywh(5, 3, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));

				//---- label2 ----
				label2.setText("password");
				contentPanel.add(label2, cc.xy(3, 5));

				//---- passwordTf ----
				passwordTf.setColumns(16);
				contentPanel.add(passwordTf, cc.xywh(5, 5, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));
				contentPanel.add(separator2, cc.xywh(1, 7, 5, 1));

				//======== panel1 ========
				{
					// Three columns and five rows: the two radio buttons stack in column 1 on rows
					// 1 and 3, and the session id field sits in column 3 beside "join session".
					panel1.setLayout(new FormLayout(
						"default, $lcgap, default",
						"2*(default, $lgap), default"));

					//---- createSessionRb ----
					createSessionRb.setText("create session");
					panel1.add(createSessionRb, cc.xy(1, 1));

					//---- joinSessionRb ----
					joinSessionRb.setText("join session");
					panel1.add(joinSessionRb, cc.xy(1, 3));

					//---- sessionIdTf ----
					sessionIdTf.setColumns(10);
					panel1.add(sessionIdTf, cc.xy(3, 3));
				}
				// Spans columns 3 to 5, so the session panel lines up with the labels above it.
				contentPanel.add(panel1, cc.xywh(3, 9, 3, 1));
				contentPanel.add(label5, cc.xywh(1, 11, 5, 1));
			}
			dialogPane.add(contentPanel, BorderLayout.CENTER);

			//======== buttonBar ========
			{
				buttonBar.setBorder(Borders.BUTTON_BAR_GAP_BORDER);
				// The leading glue column takes the spare width, pushing OK and Cancel to the
				// right edge.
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
		// Packing first gives the dialog its final size, so centring it on the owner uses the real
		// dimensions.
		pack();
		setLocationRelativeTo(getOwner());

		//---- buttonGroup1 ----
		ButtonGroup buttonGroup1 = new ButtonGroup();
		// Grouping makes the two radio buttons mutually exclusive.
		buttonGroup1.add(createSessionRb);
		buttonGroup1.add(joinSessionRb);
		// JFormDesigner - End of component initialization //GEN-END:initComponents
	}

	/**
	 * Instance initializers run before the constructor body, so this is already set when
	 * initComponents uses it.
	 */
	private final CellConstraints cc = new CellConstraints();

	// JFormDesigner - Variables declaration - DO NOT MODIFY //GEN-BEGIN:variables
	private JPanel dialogPane;
	private JPanel contentPanel;
	private JComponent separator1;
	private JLabel label1;
	private JTextField usernameTf;
	private JLabel label2;
	private JPasswordField passwordTf;
	private JComponent separator2;
	private JPanel panel1;
	private JRadioButton createSessionRb;
	private JRadioButton joinSessionRb;
	private JTextField sessionIdTf;
	private JLabel label5;
	private JPanel buttonBar;
	private JButton okButton;
	private JButton cancelButton;
	// JFormDesigner - End of variables declaration //GEN-END:variables
}
