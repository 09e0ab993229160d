/*
 * Stacks topic panels one per row, placing each by a layout-constraint string, and indexes them by
 * topic tag.
 */
package com.evdator.joom.gui;

import java.util.HashMap;
import java.util.Map;

import javax.swing.JPanel;

public class TopicsPanel extends JPanel
{

    private int currentTopicsCount;
    private Map<String, TopicPanel> topics;

    public TopicsPanel()
    {
        currentTopicsCount = 0;
        topics = new HashMap<String, TopicPanel>();
    }

    public synchronized void addTopic(TopicPanel topicPanel)
    {
        // The row comes from a counter, so the first topic gets "0, 0, 0, 0" and the third "0, 2,
        // 0, 2".
        add(topicPanel,
                                "0, " + currentTopicsCount + ", 0, "
                                        + currentTopicsCount);
        validate();

        // A repeated tag replaces the earlier map entry, while both panels stay on screen.
        topics.put(topicPanel.getTopicTag(), topicPanel);

        currentTopicsCount++;
    }

}
