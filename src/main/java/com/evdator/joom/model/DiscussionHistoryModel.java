/*
 * Presents the ChatModel's message list as a two-column read-only table: column 0 gives the
 * ChatMessage itself, column 1 a MakeTopicAction bound to that message and the ChatModel. Rows are
 * read straight from the list rather than from DefaultTableModel's own storage, and a list
 * listener turns each list change into the matching table event.
 */
package com.evdator.joom.model;

import com.jgoodies.binding.list.ArrayListModel;
import com.evdator.joom.actions.MakeTopicAction;

import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.table.DefaultTableModel;

/**
 * Table model containing the chat discussion history.
 */
public class DiscussionHistoryModel extends DefaultTableModel {
  private ArrayListModel<ChatMessage> discussionHistory;
  private ChatModel chatModel;

  public DiscussionHistoryModel(ArrayListModel<ChatMessage> discussionHistory, ChatModel chatModel) {
    this.discussionHistory = discussionHistory;
    this.chatModel = chatModel;
    // List indices map one-to-one to rows, so an item added at index 5 fires rows inserted 5..5.
    this.discussionHistory.addListDataListener(new ListDataListener() {
      public void intervalAdded(ListDataEvent listDataEvent) {
        DiscussionHistoryModel.this.fireTableRowsInserted(listDataEvent.getIndex0(),listDataEvent.getIndex1());
      }
      public void intervalRemoved(ListDataEvent listDataEvent) {
        DiscussionHistoryModel.this.fireTableRowsDeleted(listDataEvent.getIndex0(),listDataEvent.getIndex1());
      }
      public void contentsChanged(ListDataEvent listDataEvent) {
        DiscussionHistoryModel.this.fireTableRowsUpdated(listDataEvent.getIndex0(), listDataEvent.getIndex1());
      }
    });
  }

  public int getColumnCount() {
    return 2;
  }

  public Object getValueAt(int row, int col) {
    if(col==0) {
      return discussionHistory.get(row);
    }
    if(col==1) {
      // A new action object is built on every call.
      return new MakeTopicAction(discussionHistory.get(row), chatModel);
    }
    throw new IllegalArgumentException("Invalid column");
  }

  public int getRowCount() {
    // The superclass constructor can ask for the row count before this class's fields are
    // assigned, while the list is still null.
    if(discussionHistory == null) {
      return 0;
    }
    return discussionHistory.getSize();
  }

  public Class getColumnClass(int col) {
    if(col==0) {
      return ChatMessage.class;
    }
    if(col==1) {
      return MakeTopicAction.class;
    }
    throw new IllegalArgumentException("Invalid column");
  }

  // cells are read-only
  public void setValueAt(Object value, int row, int col) {
  }
}
