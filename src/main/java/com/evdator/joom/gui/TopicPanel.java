/*
 * Builds a titled, collapsible view of one topic's discussion: a list bound to the model's
 * discussion renders each message, and the title bar carries a total-count label, an unread-count
 * label and an expand/collapse button. Listeners keep the pane's expanded state and the model's
 * active flag in step in both directions. Two list-data listeners update the counters as messages
 * are added or removed. The unread counter also follows the pane's animation state: it resets on
 * collapse, and its label shows only while the pane is collapsed.
 */
package com.evdator.joom.gui;

import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.list.SelectionInList;
import com.evdator.joom.communication.ConnectionManager;
import com.evdator.joom.gui.cell.TopicMessageCellRenderer;
import com.evdator.joom.model.TopicModel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListModel;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.jdesktop.swingx.JXCollapsiblePane;
import org.jdesktop.swingx.JXTitledPanel;

/*
 * TODO unreadMessageCount should be extracted from this view.
 */
public class TopicPanel extends JXTitledPanel {
	/**
	 * Starting text for both labels made by createLabel, including the total-count label, until
	 * the first list change rewrites them.
	 */
	private static final String RESET_UNREAD = "0 new";
	/**
	 * Kept so the panel can be looked up by topic after construction, as TopicsPanel does when it
	 * stores panels in its map.
	 */
	private String topicTag;

	public TopicPanel(final TopicModel model) {
		super(model.getTopicTag());

		final JXCollapsiblePane collapsiblePane = new JXCollapsiblePane(
				new BorderLayout());

		this.topicTag = model.getTopicTag();

		// The pane starts collapsed exactly when the model is inactive, so an active topic opens
		// expanded.
		collapsiblePane.setCollapsed(!model.isActive());

		JList topicDiscussion = new ScrollToSelectedJList();
		// A fixed height lets the list size rows without asking the renderer for each message.
		topicDiscussion.setFixedCellHeight(18);
		// The roster is read from the shared connection once, here, so a connection must be open
		// before a panel is built.
		topicDiscussion
				.setCellRenderer(new TopicMessageCellRenderer(ConnectionManager
						.getInstance().getXmppConnection().getRoster()));

		// The discussion must really be a SelectionInList, or this cast throws; the same object is
		// used below as a ListModel for listeners.
		Bindings.bind(topicDiscussion, (SelectionInList) model.getDiscussion());

		JScrollPane scrollPane = new JScrollPane();
		scrollPane.setViewportView(topicDiscussion);

		collapsiblePane.add(scrollPane, BorderLayout.CENTER);

		setContentContainer(collapsiblePane);

		final Action toggle = createExpandCollapseAction(collapsiblePane);

		final JLabel unreadMsgCount = createLabel(Color.RED);
		final JLabel totalMsgCount = createLabel(Color.BLUE);

		// Unread messages matter only while the topic is hidden, so an expanded panel starts with
		// that label hidden.
		if (!collapsiblePane.isCollapsed())
			unreadMsgCount.setVisible(false);

		/*
		 * Listeners keeping the message counters up to date
		 */
		model.getDiscussion().addListDataListener(
				new TotalMsgCountUpdater(totalMsgCount, model.getDiscussion()));
		// One instance is registered both on the list and on the pane, so message events and
		// collapse events change the same count.
		final UnreadMsgCountUpdater unreadMsgCountUpdater = new UnreadMsgCountUpdater(
				unreadMsgCount);
		model.getDiscussion().addListDataListener(unreadMsgCountUpdater);

		/*
		 * These are the cellPane's animationState PropertyChangeEvents
		 * Expanding -> expanded | Collapsing -> collapsed
		 */
		collapsiblePane.addPropertyChangeListener("animationState",
				new PropertyChangeListener() {
					@Override
					public void propertyChange(PropertyChangeEvent evt) {
						// Only the final animation states are handled; in-between states pass
						// through unchanged.
						if ("expanded".equals(evt.getNewValue())) {
							unreadMsgCount.setVisible(false);
							model.setActive(true);
						} else if ("collapsed".equals(evt.getNewValue())) {
							unreadMsgCount.setVisible(true);
							model.setActive(false);
						}
					}
				});
		
		
		// Registered after the visibility listener; on "collapsed" the label is first shown, then
		// this listener resets it to 0.
		collapsiblePane.addPropertyChangeListener("animationState",
				unreadMsgCountUpdater);
		
		// collapse or expand the pane when the model's active state changes
		model.addPropertyChangeListener(TopicModel.PROPERTY_ACTIVE, new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				// A model-driven change collapses or expands the pane; when the animation ends,
				// the listener above writes the same active value back to the model.
				collapsiblePane.setCollapsed(!((Boolean) evt.getNewValue())
						.booleanValue());
			}
		});

		
		final JPanel buttonsPanel = new JPanel(new FlowLayout(FlowLayout.LEFT));
		buttonsPanel.setOpaque(false);
		buttonsPanel.add(totalMsgCount);
		buttonsPanel.add(unreadMsgCount);
		// The button is built on the pane's own toggle action, so clicking it runs the same
		// collapse or expand logic.
		buttonsPanel.add(new JButton(toggle));
		setRightDecoration(buttonsPanel);
	}

	private JLabel createLabel(Color backgroundColor) {
		final JLabel label = new JLabel(RESET_UNREAD);
		// Labels use a font three points smaller than the default.
		label.setFont(label.getFont().deriveFont(label.getFont().getSize() - 3f));
		label.setBackground(backgroundColor);
		label.setForeground(Color.WHITE);
		label.setOpaque(true);
		// The outline uses the title's text color, with 5 pixels of padding on the left and right.
		label.setBorder(new CompoundBorder(new LineBorder(getTitleForeground()),
				new EmptyBorder(0, 5, 0, 5)));
		return label;
	}

	/**
	 * Returns the pane's built-in "toggle" action with tree-style arrow icons for both states, so
	 * the button needs no handler of its own.
	 */
	private Action createExpandCollapseAction(final JXCollapsiblePane content) {
		/*
		 * Setup an Action that toggles the visibility state of the cpane. We
		 * use the cpane's internal toggle action.
		 */
		final Action toggle = content.getActionMap().get("toggle");
		toggle.putValue(JXCollapsiblePane.COLLAPSE_ICON, UIManager
				.getIcon("Tree.expandedIcon"));
		toggle.putValue(JXCollapsiblePane.EXPAND_ICON, UIManager
				.getIcon("Tree.collapsedIcon"));
		// An empty name leaves the button with only its icon.
		toggle.putValue(Action.NAME, "");

		return toggle;
	}

	/**
	 * Sets the label to the list's current size rather than adding up event ranges, so it matches
	 * the list after every add or remove.
	 */
	static class TotalMsgCountUpdater implements ListDataListener {

		private JLabel totalMsgCountLb;
		private ListModel discussionHistoryForThisTopic;

		TotalMsgCountUpdater(JLabel totalMsgCountLb, ListModel discussionHistory) {
			this.totalMsgCountLb = totalMsgCountLb;
			discussionHistoryForThisTopic = discussionHistory;
		}

		public void intervalAdded(ListDataEvent event) {
			totalMsgCountLb.setText(String.valueOf(discussionHistoryForThisTopic
					.getSize()));
		}

		public void intervalRemoved(ListDataEvent event) {
			totalMsgCountLb.setText(String.valueOf(discussionHistoryForThisTopic
					.getSize()));
		}

		/**
		 * Changes to existing rows leave the size the same, so nothing is updated.
		 */
		public void contentsChanged(ListDataEvent event) {

		}

	}

	/**
	 * 
	 * Listens for both updates in ListModel and property changes on
	 * JXCollapsiblePane and update accordingly the number of unread messages
	 * for a topic.
	 * 
	 */
	static class UnreadMsgCountUpdater implements ListDataListener,
			PropertyChangeListener {

		private JLabel unreadMsgCountLb;
		/**
		 * Counts messages added since the last collapse and never goes below zero.
		 */
		private int unreadMsgCount;

		UnreadMsgCountUpdater(JLabel unreadMsgCountLb) {
			this.unreadMsgCountLb = unreadMsgCountLb;
			this.unreadMsgCount = 0;
		}

		public void intervalAdded(ListDataEvent event) {
			// Event indices are inclusive; adding rows 4 through 6 gives 6 - 4 + 1 = 3 new
			// messages.
			int numberOfNewMsgs = (event.getIndex1() - event.getIndex0()) + 1;

			unreadMsgCount += numberOfNewMsgs;

			updateUI();
		}

		public void intervalRemoved(ListDataEvent event) {
			int numberOfRemovedMsgs = (event.getIndex1() - event
					.getIndex0()) + 1;

			// Messages from before the last collapse were never counted, so the count stops at zero.
			unreadMsgCount = Math.max(0, unreadMsgCount - numberOfRemovedMsgs);

			updateUI();
		}

		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// Resetting on collapse means the count covers only what arrives while the topic is
			// hidden, e.g. 2 messages after collapsing show "2 new".
			if ("collapsed".equals(evt.getNewValue())) {
				unreadMsgCount = 0;
				
				updateUI();
			}
		}

		public void contentsChanged(ListDataEvent event) {
			// ignored
		}

		private void updateUI() {
			unreadMsgCountLb.setText(unreadMsgCount + " new");
		}
	}

	/**
	 * Serves as the key when TopicsPanel stores this panel.
	 */
	public String getTopicTag() {
		return topicTag;
	}

}
