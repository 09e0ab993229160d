/*
 * Bean holding the login form's values. Every setter saves the old value, stores the new one, then
 * fires a property change under the property's name, so bound fields and validation see each edit.
 * The names passed to firePropertyChange must match the getter and setter pairs, because bindings
 * look properties up by those names.
 */
package com.evdator.joom.model;

import com.jgoodies.binding.beans.Model;

/**
 * The data of the login dialog: the user's credentials and whether a chat session is created or
 * joined by its id.
 * @see com.evdator.joom.gui.LoginPresentationModel
 */
public class LoginModel extends Model {
  private String username;
  private String password;
  /**
   * Starts true, so the dialog opens with "create session" selected.
   */
  private boolean createSession = true;
  /**
   * Only consulted when createSession is false; validation then asks for it.
   */
  private String sessionId;

  public String getUsername() {
    return username;
  }

  public void setUsername(String username) {
    String oldValue = this.username;
    this.username = username;
    firePropertyChange("username", oldValue, username);
  }

  public String getPassword() {
    return password;
  }

  public void setPassword(String password) {
    String oldValue = this.password;
    this.password = password;
    firePropertyChange("password", oldValue, password);
  }

  public boolean isCreateSession() {
    return createSession;
  }

  public void setCreateSession(boolean createSession) {
    boolean oldValue = this.createSession;
    this.createSession = createSession;
    // Passing the old and new values lets listeners ignore a set that changes nothing.
    firePropertyChange("createSession", oldValue, createSession);
  }

  public String getSessionId() {
    return sessionId;
  }

  public void setSessionId(String sessionId) {
    String oldValue = this.sessionId;
    this.sessionId = sessionId;
    firePropertyChange("sessionId", oldValue, sessionId);
  }
}
