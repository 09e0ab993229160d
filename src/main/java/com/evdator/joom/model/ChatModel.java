/*
 * Holds the chat state that the views bind to: the edit-box text, a sending flag, the full message
 * history and one TopicModel per hashtag seen. addChatMessage appends to the history, fires a
 * refresh notice, then hands the message to the topic for each of its tags, creating and
 * announcing a topic the first time its tag appears. Each topic gets a listener that sets
 * activeTopic to whichever topic last turned active and switches the others off.
 */
package com.evdator.joom.model;

import com.jgoodies.binding.beans.Model;
import com.jgoodies.binding.list.ArrayListModel;
import com.evdator.joom.communication.ConnectionManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Logger;

import javax.swing.table.TableModel;

/**
 * The master model. Contains data regarding the discussion history,
 * current chat line input (for the edit box) and the topic sub-models.
 * Whenever a chat tag is encountered as part of a message, the appropriate
 * topic sub-model is updated.
 * The active topic can be set. At most one topic at a time can be active.
 * @see DiscussionHistoryModel
 * @see TopicModel
 */
public class ChatModel extends Model {
  private static Logger logger = Logger.getLogger(ChatModel.class.getName());

  public static final String PROPERTY_CURRENT_CHAT_LINE = "currentChatLine";
  public static final String PROPERTY_DISCUSSION_HISTORY = "discussionHistory";
  public static final String PROPERTY_ACTIVATE_DISCUSSION_HISTORY_REFRESH = "discussionHistoryNeedsRefresh";
  public static final String PROPERTY_SENDING_MESSAGE = "sendingMessage";
  public static final String PROPERTY_ACTIVE_TOPIC = "activeTopic";
  public static final String PROPERTY_NEW_TOPIC = "newTopic";

  /**
   * Placeholder until the first set; resetChatLine later replaces it with an empty string.
   */
  private String currentChatLine = "Type here...";
  private boolean sendingMessage;
  private ArrayListModel<ChatMessage> discussionHistory = new ArrayListModel<ChatMessage>();
  private TableModel discussionHistoryModel;
  private Map<String, TopicModel> topics = new HashMap<String, TopicModel>();
  private TopicModel activeTopic;

  public ChatModel() {
    // The table model wraps this same list and listens to it, so rows added by addChatMessage
    // reach the table without further calls.
    discussionHistoryModel = new DiscussionHistoryModel(discussionHistory, this);
    sendingMessage = false;
  }

  public String getCurrentChatLine() {
    return currentChatLine;
  }

  public void setCurrentChatLine(String currentChatLine) {
    String oldChatLine = this.currentChatLine;
    this.currentChatLine = currentChatLine;
    firePropertyChange(PROPERTY_CURRENT_CHAT_LINE,oldChatLine,this.currentChatLine);
  }

  public void resetChatLine() {
    setCurrentChatLine("");
  }

  public boolean isSendingMessage() {
    return sendingMessage;
  }

  public void setSendingMessage(boolean sendingMessage) {
    boolean oldValue = this.sendingMessage;
    this.sendingMessage = sendingMessage;
    firePropertyChange(PROPERTY_SENDING_MESSAGE, oldValue, sendingMessage);
    // Only a change from true to false clears the line; setting false twice, or setting true,
    // keeps the text. E.g. true then false gives one reset to "".
    if(oldValue != sendingMessage && sendingMessage == false) {
      // we have just finished sending a message so we erase the chat line
      resetChatLine();
    }
  }

  public ArrayListModel<ChatMessage> getDiscussionHistory() {
    return discussionHistory;
  }

  public void addChatMessage(final ChatMessage chatMessage) {
      discussionHistory.add(chatMessage);
      activateDiscussionHistoryRefresh();
      // A body that repeats a tag lists it twice, so the second pass finds the topic just made and
      // adds the same message to it again.
      for(Iterator<String> tagsIterator = chatMessage.getTags().iterator(); tagsIterator.hasNext(); ) {
        String topicTag = tagsIterator.next();
        if(topics.containsKey(topicTag)) {
            topics.get(topicTag).addMessage(chatMessage);
        } else {
            TopicModel topicModel = new TopicModel(topicTag);
            topics.put(topicTag,topicModel);
            firePropertyChange(PROPERTY_NEW_TOPIC,null,topicModel);
            topicModel.addMessage(chatMessage);
            // Attached before the setActive call below, so activating the new topic also updates
            // activeTopic and switches off the rest. Every listener shares the one topics map.
            topicModel.addPropertyChangeListener(TopicModel.PROPERTY_ACTIVE,new ActiveTopicUpdater(topics));
            // A topic started by the local user becomes active at once; one started by another
            // user stays inactive.
            if(ConnectionManager.wasSentByMyself(chatMessage)) {
                topicModel.setActive(true);
            }
        }
      }
  }

  /**
   * General notification of changes to the discussion history,
   * sent as a property change.
   */
  private void activateDiscussionHistoryRefresh() {
    // Old and new values always differ, so listeners get an event on every call, not only the
    // first.
    firePropertyChange(ChatModel.PROPERTY_ACTIVATE_DISCUSSION_HISTORY_REFRESH, false, true);
  }

  public TableModel getDiscussionHistoryModel() {
    return discussionHistoryModel;
  }

  public void setActiveTopic(TopicModel currentActiveTopic) {
    TopicModel oldValue = this.activeTopic;
    this.activeTopic = currentActiveTopic;
    firePropertyChange(PROPERTY_ACTIVE_TOPIC, oldValue, currentActiveTopic);
  }

  public TopicModel getActiveTopic() {
    return activeTopic;
  }

  /**
   * Ensures only one topic is active at any given moment.
   */
  private class ActiveTopicUpdater implements PropertyChangeListener {
    private Map<String, TopicModel> topics;
    public ActiveTopicUpdater(Map<String, TopicModel> topics) {
      this.topics = topics;
    }
    public void propertyChange(PropertyChangeEvent evt) {
      TopicModel activeTopic = getActiveTopic();
      if(evt.getSource().equals(activeTopic) && evt.getNewValue().equals(false)) {
        setActiveTopic(null);
        return;
      }
      if((Boolean)evt.getNewValue()) {
        // Each setActive(false) that fires reenters this listener from a topic that is no longer
        // activeTopic with a false value, so neither branch acts again.
        synchronized(topics) {
          setActiveTopic((TopicModel)evt.getSource());
          for(Iterator<TopicModel> iterator = topics.values().iterator(); iterator.hasNext(); ) {
            TopicModel topicModel = iterator.next();
            if(!topicModel.equals(ChatModel.this.activeTopic)) {
              topicModel.setActive(false);
            }
          }
        }
      }
    }
  }
}
