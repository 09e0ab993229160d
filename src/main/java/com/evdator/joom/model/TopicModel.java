package com.evdator.joom.model;

import com.jgoodies.binding.beans.Model;
import com.jgoodies.binding.list.ArrayListModel;
import com.jgoodies.binding.list.SelectionInList;

import javax.swing.ListModel;

/**
 * A gui model of which, every time chat messages appear which pertain to a previously
 * undiscovered chat tag (e.g. #hello), a new instance is created.
 * @see DiscussionHistoryModel
 * @see ChatModel
 */
public class TopicModel extends Model {
  /**
   * The name of the active property, which ChatModel and TopicPanel listen to.
   */
  public static final String PROPERTY_ACTIVE = "active";
  private String topicTag;
  private ArrayListModel<ChatMessage> discussion;
  private SelectionInList<ChatMessage> selectionInList;
  private boolean active = false;

  public TopicModel(String topicTag) {
    this.topicTag = topicTag;
    discussion = new ArrayListModel<ChatMessage>();
    selectionInList = new SelectionInList<ChatMessage>((ListModel) discussion);
  }

  /**
   * Selects the newest message so views follow the latest entry; the third message gets index 2.
   */
  public void addMessage(ChatMessage msg) {
    discussion.add(msg);
    selectionInList.setSelectionIndex(discussion.size()-1);
  }

  public String getTopicTag() {
    return topicTag;
  }

  /**
   * Returns the SelectionInList rather than the raw list, so every view shares the same selection.
   */
  public ListModel getDiscussion() {
    return selectionInList;
  }

  public boolean isActive() {
    return active;
  }

  /**
   * Fires only when the value actually changes; ChatModel relies on this event to keep a single
   * topic active.
   */
  public void setActive(boolean active) {
    boolean oldValue = this.active;
    this.active = active;
    firePropertyChange(PROPERTY_ACTIVE, oldValue, active);
  }
}
