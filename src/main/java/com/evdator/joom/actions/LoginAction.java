/*
 * Handles the login dialog's OK button: it validates the form, connects and logs in to the XMPP
 * server, then either creates a new, randomly numbered chat room or joins an existing one by
 * session id. Creating runs on the event thread, while joining runs in a JoinRoomWorker because it
 * waits and retries. On success both paths store the connection and room in ConnectionManager and
 * then dispose the dialog, which releases the caller blocked on the modal dialog. Any failure is
 * shown as a validation error in the dialog and the connection is dropped, so the user can try
 * again.
 */
package com.evdator.joom.actions;

import com.jgoodies.validation.ValidationResult;
import com.evdator.joom.communication.ConnectionManager;
import com.evdator.joom.gui.LoginDialog;
import com.evdator.joom.gui.LoginPresentationModel;
import com.evdator.joom.model.LoginModel;
import com.evdator.joom.util.AWTExceptionHandler;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

import javax.swing.AbstractAction;

import org.jdesktop.swingworker.SwingWorker;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.util.StringUtils;
import org.jivesoftware.smackx.Form;
import org.jivesoftware.smackx.FormField;
import org.jivesoftware.smackx.ServiceDiscoveryManager;
import org.jivesoftware.smackx.muc.DiscussionHistory;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.packet.DiscoverInfo;

/**
 * Action spawned when the user clicks the "OK" button in the login dialog.
 *
 */
public class LoginAction extends AbstractAction {
  private static Logger logger = Logger.getLogger(LoginAction.class.getName());
  private LoginPresentationModel presentationModel;
  private LoginDialog loginDialog;
  /**
   * This is the XMPP error code joinChatRoom retries on while polling a newly joined room.
   */
  private static final int FORBIDDEN = 403;

  public LoginAction(LoginPresentationModel presentationModel, LoginDialog loginDialog) {
    super("OK");
    this.presentationModel = presentationModel;
    this.loginDialog = loginDialog;
  }

  /**
   * Resetting to EMPTY before updateValidationModel stops a previous attempt's connection or join
   * error from lingering.
   */
  public void actionPerformed(ActionEvent actionEvent) {
    // clear out the existing validation model state
    presentationModel.getValidationModel().setResult(ValidationResult.EMPTY);
    presentationModel.updateValidationModel();

    // If no errors or warnings then connect and throw the login dialog away
    if (!presentationModel.getValidationModel().hasErrors()) {
      LoginModel model = (LoginModel) presentationModel.getBean();

      ValidationResult validationResult = new ValidationResult();
      // This call returns null and adds an error on failure, so the error check must come before
      // the connection is used.
      XMPPConnection connection = initConnection(model.getUsername(), model.getPassword(), validationResult);
      if (validationResult.hasErrors()) {
        presentationModel.getValidationModel().setResult(validationResult);
        return;
      }

      MultiUserChat muc = null;
      if (!model.isCreateSession()) {
        // join a chat room, if we're not creating one
          validationResult.addWarning("Trying to join...Wait...");
        presentationModel.getValidationModel().setResult(validationResult);
        loginDialog.getOkButton().setEnabled(false);
        try {
          new JoinRoomWorker(connection, model, presentationModel, loginDialog).execute();
          // Returns at once because the worker finishes the login on the event thread; the code
          // below runs only on the create path.
          return;
        } catch (Exception e) {
            AWTExceptionHandler.getInstance().handle("Error joining room", e);
          System.exit(1);
        }
      } else {
        // create a chat room, if we're creating one
        muc = createChatRoom(connection, validationResult);
        ConnectionManager.getInstance().setUserRoomOwner(true);
      }

      // This check is reached only when creating a room. A failed create disconnects, so the next
      // OK click starts from a fresh connection.
      if (validationResult.hasErrors()) {
        connection.disconnect();
        presentationModel.getValidationModel().setResult(validationResult);
        return;
      }

      // Both values must be stored before dispose, because disposing releases the modal dialog and
      // the launcher reads them right away.
      ConnectionManager.getInstance().setXmppConnection(connection);
      ConnectionManager.getInstance().setMuc(muc);
      loginDialog.dispose();
    }
  }

  /**
   * Connects on port 5222 to the host and service given by the joom.host and joom.service system
   * properties, or their defaults, then logs in with resource "Joom". On success it announces
   * availability in chat mode with priority 5 and sets the roster to accept every subscription
   * request. On either failure it adds a message to validationResult and returns null; a failed
   * login also disconnects.
   */
  private static XMPPConnection initConnection(String username, String password, ValidationResult validationResult) {
    // First, connect to gmail
      ConnectionConfiguration connConfig = new ConnectionConfiguration(System.getProperty("joom.host", "talk.google.com"), 5222,
          System.getProperty("joom.service", "gmail.com"));
      XMPPConnection connection = new XMPPConnection(connConfig);

      try {
      connection.connect();
        logger.info("Connected to " + connection.getHost());
    } catch (XMPPException ex) {
      logger.severe("Failed to connect to " + connection.getHost());
        validationResult.addError("Failed to connect to " + connection.getHost());
      return null;
    }

    try {
      connection.login(username, password, "Joom");
        logger.info("User logged in as " + connection.getUser());

      // Set the status to available
      Presence presence =
          new Presence(Presence.Type.available,
                       "Using joom - http://chat-app.example",
                       5,
                       Presence.Mode.chat);
      connection.sendPacket(presence);

      // Automatically accept all users into the roster
      connection.getRoster().setSubscriptionMode(Roster.SubscriptionMode.accept_all);
      return connection;
    } catch (XMPPException ex) {
      logger.severe("Failed to log in as " + username + " - " + ex);
        validationResult.addError("Failed to log in as " + username);
      connection.disconnect();
      return null;
    }
  }

  /**
   * Builds a room name from a random number: sessionId 4711 gives "joom4711@" followed by the
   * joom.conference property or its default. It creates the room with the user's bare address as
   * nickname and sets the subject to "joom4711". joinChatRoom rebuilds the same address from that
   * number. It then submits the configuration form, keeping each visible field's default but
   * setting the room name and whois. Failures add an error and return null.
   */
  private static MultiUserChat createChatRoom(XMPPConnection connection, ValidationResult validationResult) {
    try {
      // Create a unique room
      int sessionId = Math.abs(new Random().nextInt());
      String room = "joom" + sessionId + "@" + System.getProperty("joom.conference", "conference.jabber.org");

      // First create the chat room
      MultiUserChat muc = new MultiUserChat(connection, room);
      muc.create(StringUtils.parseBareAddress(connection.getUser()));
      muc.changeSubject("joom" + sessionId);

      // The service has created a new chat room - configure it
      Form form1 = muc.getConfigurationForm();
      Form submitForm = form1.createAnswerForm();
      Iterator<FormField> fields = form1.getFields();
      while (fields.hasNext()) {
        FormField field = fields.next();
        // Only visible fields that have a variable name get a default answer, since answers are
        // keyed by variable.
        if (!FormField.TYPE_HIDDEN.equals(field.getType()) && field.getVariable() != null) {
          // Retain the default value
          submitForm.setDefaultAnswer(field.getVariable());
        }
      }
      submitForm.setAnswer("muc#roomconfig_roomname", "joom" + sessionId);
      List<String> values = new ArrayList<String>();
      values.add("anyone");
      // Under XEP-0045, a whois value of "anyone" lets every occupant see the others' real
      // addresses, not just moderators.
      submitForm.setAnswer("muc#roomconfig_whois", values);

      muc.sendConfigurationForm(submitForm);
      return muc;

    } catch (XMPPException e) {
      logger.severe("Failed to create chat room:" + e);
      validationResult.addError("Failed to create chat room: " + e);
      return null;
    }
  }

  /**
   * Rebuilds the room address from the session id, checks through service discovery that the room
   * exists, and joins with the bare address as nickname using ConnectionManager's timeout. It then
   * polls the participant list until a call succeeds. On failure it leaves any partly joined room,
   * adds an error and returns null. It runs off the event thread, inside JoinRoomWorker.
   */
  private static MultiUserChat joinChatRoom(XMPPConnection connection, String sessionId, ValidationResult validationResult) {
    MultiUserChat muc = null;
    try {
      // Name of the room to join
      String room = "joom" + sessionId + "@" + System.getProperty("joom.conference", "conference.jabber.org");
      // A room that does not exist makes this throw XMPPException, which the catch below reports
      // as a join error.
      checkRoomExists(connection, room);
      muc = new MultiUserChat(connection, room);
      logger.info("Joining the room with nick: " +
          StringUtils.parseBareAddress(connection.getUser()));
      DiscussionHistory discussionHistory = new DiscussionHistory();
      muc.join(StringUtils.parseBareAddress(connection.getUser()),
          null,
          discussionHistory,
          ConnectionManager.getInstance().getTimeout());

      // numberOfTries drops before each attempt, from 9 on the first to 0 on the tenth, so a 403
      // is retried at most nine times. The tenth 403, or any other error, is rethrown. Each
      // attempt first sleeps 3 seconds, so a full run waits about 30 seconds.
      boolean loggedin = false;
      int numberOfTries = 10;
      do {
        numberOfTries--;
        try {
          try {
            Thread.sleep(3000);
          } catch (InterruptedException e1) {
          }
          muc.getParticipants();
          loggedin = true;
        } catch (XMPPException e) {
          // We are getting an error code 403 - in some junkie way the server is saying that we're forbidden access
          if (!(e.getXMPPError() != null && e.getXMPPError().getCode() == FORBIDDEN && numberOfTries > 0)) {
            throw e;
          }
          // Otherwise repeat after 3 seconds delay
        }
      } while (!loggedin);

      logger.info("Joined the room!");

      return muc;

    } catch (XMPPException e) {
      logger.severe("Failed to join chat room:" + e);
      if (muc != null) {
        muc.leave();
      }
      validationResult.addError("Failed to join chat room: " + e);
      return null;
    }
  }

  private static DiscoverInfo checkRoomExists(XMPPConnection connection, String roomJID) throws XMPPException {
    ServiceDiscoveryManager discover = new ServiceDiscoveryManager(connection);
    DiscoverInfo info = discover.discoverInfo(roomJID);
    // discover will throw an exception if the passed in room does not exist
    return info;
  }

  /**
   * Runs joinChatRoom off the event thread and finishes the login in done, which SwingWorker calls
   * on the event thread. Errors collect in the worker's own ValidationResult, which done reads
   * after the background work has ended.
   */
  private static class JoinRoomWorker extends SwingWorker {
    private XMPPConnection connection;
    private LoginModel model;
    private ValidationResult validationResult;
    private LoginPresentationModel presentationModel;
    private LoginDialog loginDialog;

    public JoinRoomWorker(XMPPConnection connection, LoginModel model, LoginPresentationModel presentationModel, LoginDialog loginDialog) {
      this.connection = connection;
      this.model = model;
      validationResult = new ValidationResult();
      this.presentationModel = presentationModel;
      this.loginDialog = loginDialog;
    }

    @Override
    protected MultiUserChat doInBackground() throws Exception {
      return LoginAction.joinChatRoom(connection, model.getSessionId(), validationResult);
    }

    @Override
    protected void done() {
      // The button is re-enabled on every outcome so the user can retry after an error.
      loginDialog.getOkButton().setEnabled(true);
      if (validationResult.hasErrors()) {
        connection.disconnect();
        presentationModel.getValidationModel().setResult(validationResult);
        return;
      }

      ConnectionManager.getInstance().setUserRoomOwner(false);
      ConnectionManager.getInstance().setXmppConnection(connection);
      try {
        // get() returns the room from doInBackground. It is stored before dispose for the same
        // reason as on the create path.
        ConnectionManager.getInstance().setMuc((MultiUserChat) get());
        loginDialog.dispose();
      } catch (Exception e) {
        e.printStackTrace();  // todo handle in more meaninful way
      }
    }
  }
}
