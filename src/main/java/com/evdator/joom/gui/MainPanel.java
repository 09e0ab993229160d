/*
 * Assembles the main chat window: topic rows, participant and roster lists, the discussion history
 * table and a text input with an active-topic label. After the components are laid out, the
 * constructor installs the list and table models and renderers, then subscribes to ChatModel
 * property changes: a history refresh scrolls to the last row, a new active topic updates the
 * label, each change of the chat line greys the label when the line carries its own tag, and each
 * new topic adds a TopicPanel. The input field is bound to the current chat line and fires the
 * send-message action on Enter.
 */
package com.evdator.joom.gui;

import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;
import com.evdator.joom.actions.ActionManager;
import com.evdator.joom.actions.MakeTopicAction;
import com.evdator.joom.communication.ConnectionManager;
import com.evdator.joom.gui.cell.ActionCellEditor;
import com.evdator.joom.gui.cell.MessageCellRenderer;
import com.evdator.joom.gui.cell.ParticipantCellRenderer;
import com.evdator.joom.gui.cell.RosterCellRenderer;
import com.evdator.joom.model.ChatMessage;
import com.evdator.joom.model.ChatModel;
import com.evdator.joom.model.ParticipantsListModel;
import com.evdator.joom.model.RosterListModel;
import com.evdator.joom.model.TopicModel;
import com.evdator.joom.util.GUIUtil;

import gr.xfrag.swing.FadeOnChangeLabel;

import info.clearthought.layout.TableLayout;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import org.jivesoftware.smack.Roster;

public class MainPanel extends JPanel {

	public MainPanel(RosterListModel rosterListModel,
			ParticipantsListModel participantsListModel, ChatModel chatModel,
			Roster roster) {
		// Components must exist before the rest of the constructor configures and binds them.
		initComponents();

		rosterList.setModel(rosterListModel);
		rosterList.setCellRenderer(new RosterCellRenderer(roster));
		// A fixed height lets the list size its rows without asking the renderer to measure each
		// cell.
		rosterList.setFixedCellHeight(22);
		rosterList.addMouseListener(rosterListModel.getMouseListener());

		participantsList.setModel(participantsListModel);
		// Reads the room from ConnectionManager, so it must be set before this panel is built.
		participantsList.setCellRenderer(new ParticipantCellRenderer(
				ConnectionManager.getInstance().getMuc(), roster));
		participantsList.setFixedCellHeight(22);

		// JTable picks these per column from the model's column class: message cells use the
		// message renderer, and action cells use an ActionCellEditor both to draw and to edit, so
		// the action stays clickable.
		discussionHistoryTable.setDefaultRenderer(ChatMessage.class,
				new MessageCellRenderer(roster));
		discussionHistoryTable.setDefaultRenderer(MakeTopicAction.class,
				new ActionCellEditor());
		discussionHistoryTable.setDefaultEditor(MakeTopicAction.class,
				new ActionCellEditor());
		discussionHistoryTable.setModel(chatModel
				.getDiscussionHistoryModel());
		discussionHistoryTable.setTableHeader(null);
		// Column 1 exists only once setModel above has created the columns; equal minimum, maximum
		// and preferred widths pin it at 60 pixels.
		discussionHistoryTable.getColumnModel().getColumn(1).setMaxWidth(60);
		discussionHistoryTable.getColumnModel().getColumn(1).setMinWidth(60);
		discussionHistoryTable.getColumnModel().getColumn(1)
				.setPreferredWidth(60);
		discussionHistoryTable.sizeColumnsToFit(true);
		GUIUtil.setVisibleRowCount(discussionHistoryTable, 5);
		chatModel.addPropertyChangeListener(
				ChatModel.PROPERTY_ACTIVATE_DISCUSSION_HISTORY_REFRESH,
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent event) {
						// Deferred to the event thread so it runs after pending table updates, and
						// the row count then includes the newest message.
						SwingUtilities.invokeLater(new Runnable() {
							public void run() {
								GUIUtil.scrollToVisible(
										discussionHistoryTable,
										discussionHistoryTable.getRowCount() - 1,
										0);
							}
						});
					}
				});

		chatModel.addPropertyChangeListener(ChatModel.PROPERTY_ACTIVE_TOPIC,
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent evt) {
						// No active topic hides the label; otherwise it shows the tag with a
						// trailing ": ", for example "#ui: ".
						if (evt.getNewValue() == null) {
							currentTopicLb.setText("");
							currentTopicLb.setVisible(false);
						} else {
							currentTopicLb
									.setText(((TopicModel) evt.getNewValue())
											.getTopicTag() + ": ");
							currentTopicLb.setVisible(true);
						}
						// Focus returns to the input after every topic change, so the user can
						// type straight away.
						inputTf.requestFocus();
					}
				});

		chatModel.addPropertyChangeListener(ChatModel.PROPERTY_CURRENT_CHAT_LINE,
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						// For the line "see #design" while a topic is shown, the label is
						// disabled; clearing the "#" or hiding the label enables it again.
						if ((currentTopicLb.isVisible())
								&& (evt.getNewValue() != null)
								&& (((String) evt.getNewValue())
										.contains("#"))) {
							// user typed a tag of their own, so the active
							// topic label is greyed out
							currentTopicLb.setEnabled(false);
						} else {
							currentTopicLb.setEnabled(true);
						}
					}
				});

		// With commit-on-focus-lost set to false, each keystroke is written to the model, so the
		// chat-line listener above fires while the user types.
		Bindings.bind(
				inputTf,
				new ChatPresentationModel(chatModel)
						.getModel(ChatModel.PROPERTY_CURRENT_CHAT_LINE), false);

		inputTf.addFocusListener(new FocusAdapter() {
			@Override
			public void focusGained(FocusEvent focusEvent) {
				// Only the exact placeholder text is cleared; any other content is kept on focus.
				if (inputTf.getText().equals("Type here...")) {
					inputTf.setText("");
				}
			}
		});

		// A text field fires its action on Enter, so pressing Enter sends the current line.
		inputTf.setAction(ActionManager.getInstance()
				.getAction(ActionManager.SEND_MESSAGE));

		// when a new topic is added to the model, display a topic row on GUI
		chatModel.addPropertyChangeListener(ChatModel.PROPERTY_NEW_TOPIC,
				new PropertyChangeListener() {
					public void propertyChange(PropertyChangeEvent event) {
						// Each new topic gets its own row in the topics panel.
						topicsPanel.addTopic(new TopicPanel(
								(TopicModel) event.getNewValue()));
					}
				});

	}

	public JList getParticipantsList() {
		return participantsList;
	}

	public CaretAtTheEndTextField getInputTf() {
		return inputTf;
	}

	public TopicsPanel getTopicsPanel() {
		return topicsPanel;
	}

	// JFormDesigner - Component initialization
	// - DO NOT MODIFY //GEN-BEGIN:initComponents
	private void initComponents() {
		topicsPanel = new TopicsPanel();
		participantsScrollPane = new JScrollPane();
		participantsList = new JList<>();
		rosterScrollPane = new JScrollPane();
		rosterList = new JList<>();
		discussionScrollPane = new JScrollPane();
		discussionHistoryTable = new JTable();
		panel1 = new JPanel();
		currentTopicLb = new FadeOnChangeLabel();
		inputTf = new CaretAtTheEndTextField();

		//======== this ========
		setLayout(new FormLayout(
				"default, $lcgap, default:grow, 2*($lcgap, default)",
				"default, 2*($lgap, fill:default:grow), $lgap, fill:default, $lgap, fill:20dlu, $lgap, default"));

		//======== topicsPanel ========
		{
			// One filling column and five preferred-height rows, with 5 px gaps.
			topicsPanel.setLayout(new TableLayout(new double[][] {
					{ TableLayout.FILL },
					{ TableLayout.PREFERRED, TableLayout.PREFERRED, TableLayout.PREFERRED,
						TableLayout.PREFERRED, TableLayout.PREFERRED } }));
			((TableLayout) topicsPanel.getLayout()).setHGap(5);
			((TableLayout) topicsPanel.getLayout()).setVGap(5);
		}
		// The outer layout has seven columns, with column 3 the only one that grows, and eleven
		// rows, of which rows 3 and 5 grow; the main content goes in column 3 and the side lists
		// in column 5.
		add(topicsPanel, cc.xy(3, 3));

		//======== participantsScrollPane ========
		{
			participantsScrollPane.setViewportView(participantsList);
		}
		add(participantsScrollPane, cc.xy(5, 3));

		//======== rosterScrollPane ========
		{

			//---- rosterList ----
			rosterList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			rosterScrollPane.setViewportView(rosterList);
		}
		// The roster spans rows 5 to 9, running beside the topics, the discussion table and the
		// input row.
		add(rosterScrollPane, cc.xywh(5, 5, 1, 5));

		//======== discussionScrollPane ========
		{
			discussionScrollPane
					.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

			//---- discussionHistoryTable ----
			discussionHistoryTable.setShowVerticalLines(false);
			discussionHistoryTable
					.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			discussionHistoryTable
					.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
			discussionScrollPane.setViewportView(discussionHistoryTable);
		}
		add(discussionScrollPane, cc.xy(3, 7));

		//======== panel1 ========
		{
			panel1.setLayout(new FormLayout("default, default:grow",
					"fill:20dlu"));

			//---- currentTopicLb ----
			currentTopicLb.setFont(currentTopicLb.getFont().deriveFont(
					currentTopicLb.getFont().getSize() + 2f));
			// The label takes its preferred width in column 1, leaving the growing column 2 to the
			// input field.
			panel1.add(currentTopicLb, cc.xy(1, 1));

			//---- inputTf ----
			inputTf.setFont(inputTf.getFont().deriveFont(
					inputTf.getFont().getSize() + 4f));
			// The input font is 4 points larger than the default and the topic label 2 points
			// larger.
			panel1.add(inputTf, cc.xy(2, 1));
		}
		add(panel1, cc.xy(3, 9));
		// JFormDesigner - End of component initialization
		// //GEN-END:initComponents
	}

	/**
	 * Set by its initializer before the constructor body runs, so initComponents can use it.
	 */
	private final CellConstraints cc = new CellConstraints();

	// JFormDesigner - Variables declaration - DO NOT MODIFY
	// //GEN-BEGIN:variables
	private TopicsPanel topicsPanel;
	private JScrollPane participantsScrollPane;
	private JList participantsList;
	private JScrollPane rosterScrollPane;
	private JList rosterList;
	private JScrollPane discussionScrollPane;
	private JTable discussionHistoryTable;
	private JPanel panel1;
	private FadeOnChangeLabel currentTopicLb;
	private CaretAtTheEndTextField inputTf;
	// JFormDesigner - End of variables declaration //GEN-END:variables

}
