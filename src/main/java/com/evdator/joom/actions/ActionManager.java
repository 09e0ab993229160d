/*
 * Keeps one process-wide registry that maps action names to Swing Action instances. Code that did
 * not create an action can then look it up by name, as the launcher's SEND_MESSAGE registration
 * allows.
 */
package com.evdator.joom.actions;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * Simple singleton that holds references to all of the actions.
 *
 */
public class ActionManager {
  /**
   * Created eagerly when the class loads, so getInstance never returns null.
   */
  private static ActionManager ourInstance = new ActionManager();

  /**
   * The name of the SendMessage action.
   */
  public final static String SEND_MESSAGE = "SendMessage";

  /**
   * Get the instance of this singleton.
   */
  public static ActionManager getInstance() {
    return ourInstance;
  }

  /**
   * This is a plain HashMap. Registering an existing name replaces the earlier action, and
   * getAction returns null for a name that was never registered.
   */
  private Map<String, Action> actions = new HashMap<String, Action>();

  private ActionManager() {
  }

  /**
   * Register the instantiated action so that it can be found out of context.
   *
   * @param actionName the name of the action to register
   * @param action     the action instance to register
   */
  public void registerAction(String actionName, Action action) {
    actions.put(actionName, action);
  }

  /**
   * Get the action from the manager based on the specified action name.
   *
   * @param actionName the name of the action to retrieve
   * @return the action
   */
  public Action getAction(String actionName) {
    return actions.get(actionName);
  }
}
