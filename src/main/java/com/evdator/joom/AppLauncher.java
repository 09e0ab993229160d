/*
 * Starts the chat client: it sets up file logging, the AWT exception handler and the Plastic look
 * and feel, then shows a modal login dialog that must leave ConnectionManager holding a connected
 * XMPPConnection and MultiUserChat. After login it builds the participant, roster and chat models
 * around that one room, with the participant and roster models sharing one InvitedListModel. It
 * then registers the send action, opens the maximized main frame and finally starts the Dispatcher
 * that feeds room traffic into the ChatModel. If the dialog is canceled, nothing after it runs.
 */
package com.evdator.joom;

import com.jgoodies.looks.plastic.Plastic3DLookAndFeel;
import com.jgoodies.looks.plastic.PlasticLookAndFeel;
import com.jgoodies.looks.plastic.theme.DarkStar;
import com.evdator.joom.actions.ActionManager;
import com.evdator.joom.actions.SendMessageAction;
import com.evdator.joom.communication.ConnectionManager;
import com.evdator.joom.communication.Dispatcher;
import com.evdator.joom.gui.GUIManager;
import com.evdator.joom.gui.LoginDialog;
import com.evdator.joom.gui.MainPanel;
import com.evdator.joom.model.ChatModel;
import com.evdator.joom.model.InvitedListModel;
import com.evdator.joom.model.LoginModel;
import com.evdator.joom.model.ParticipantsListModel;
import com.evdator.joom.model.RosterListModel;
import com.evdator.joom.util.AWTExceptionHandler;
import com.evdator.joom.util.JoomLogFormatter;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.text.ParseException;
import java.util.logging.FileHandler;
import java.util.logging.Handler;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;

/**
 * The entry point of the application.
 *
 */
public class AppLauncher {
  public static String APP_NAME = "Joom";
  public static String VERSION_NUMBER = "0.2";
  private static Logger logger = Logger.getLogger(AppLauncher.class.getName());

  public static void main(String[] args) throws Exception {
    // Logging is configured first so that the startup message and everything after it go to the
    // rotating files in the one-line format.
    initLogger();
    logger.info("Starting " + APP_NAME + " (version " + VERSION_NUMBER + ")");

    // register our customized AWT exception handler
    AWTExceptionHandler.register();

    // set look and feel
    UIManager.setLookAndFeel(new Plastic3DLookAndFeel());
    PlasticLookAndFeel.setPlasticTheme(new DarkStar());

    // This static flag turns on Smack's packet debugging for every connection created after it,
    // including the one made at login.
    XMPPConnection.DEBUG_ENABLED = true;
    LoginModel loginModel = new LoginModel();

    // Optionally, set username and password as command line args
    if (args.length == 2) {
      loginModel.setUsername(args[0]);
      loginModel.setPassword(args[1]);
    }
    // On a modal dialog, setVisible blocks until the dialog is hidden or disposed. LoginAction
    // disposes it only after storing the connection and room in ConnectionManager, and every
    // getMuc() call below relies on that order.
    LoginDialog loginDialog = new LoginDialog((Frame)null, loginModel);
    loginDialog.setModal(true);
    loginDialog.pack();
    loginDialog.setVisible(true);

    // If the user canceled the login dialog then short-circuit application entry
    if (loginDialog.wasCanceled()) {
      return;
    }

    // This is declared outside the try so it is in scope below. The catch exits the process, so it
    // is never passed on as null.
    ParticipantsListModel participantsListModel = null;
    // The invitedListModel is used to keep track of users that have been invited.
    InvitedListModel invitedListModel = new InvitedListModel();
    // Build the participants model of the joom chat room
    try {
      participantsListModel = new ParticipantsListModel(ConnectionManager.getInstance().getMuc(), invitedListModel);
    } catch (XMPPException e) {
      AWTExceptionHandler.getInstance().handle("There was an error getting this session participants.", e);
      System.exit(1);
    }
    // The roster comes from the connection stored at login. The same InvitedListModel instance
    // goes to both list models, so they share one record of invited users.
    Roster roster = ConnectionManager.getInstance().getXmppConnection().getRoster();
    RosterListModel rosterListModel = new RosterListModel(roster, ConnectionManager.getInstance().getMuc(),
        invitedListModel);
    // Initialize the chat model.
    ChatModel chatModel = new ChatModel();

    // Instantiate actions
    ActionManager.getInstance().registerAction(ActionManager.SEND_MESSAGE, new SendMessageAction(ConnectionManager.getInstance().getMuc(),
        chatModel));

    initGUI(rosterListModel, participantsListModel, chatModel, roster, new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent windowEvent) {
        super.windowClosing(windowEvent);
      }
    });

    // Start the dispatcher for the chat room.
    Dispatcher dispatcher = new Dispatcher(ConnectionManager.getInstance().getMuc(), chatModel);
    // The Dispatcher is started last, after the frame is visible, so incoming room messages reach
    // a ChatModel the GUI is already displaying.
    dispatcher.start();
  }

  /**
   * Adds a rotating file handler to the root logger, then gives every root handler, including any
   * console handler already present, the JoomLogFormatter. Because %g is the generation number,
   * output cycles through joom0.log to joom4.log, each capped near 100000 bytes. The append flag
   * keeps the logs of earlier runs instead of truncating them.
   */
  private static void initLogger() throws IOException {
      Logger rootLogger = Logger.getLogger("");
      // 5 files of 100000 bytes each
      FileHandler fileHandler = new FileHandler("joom%g.log", 100000, 5, true);
      rootLogger.addHandler(fileHandler);

      // Use our one line format
      Handler[] handlers = rootLogger.getHandlers();
      for (int i = 0; i < handlers.length; i++) {
          Handler handler = handlers[i];
          handler.setFormatter(new JoomLogFormatter());
      }
  }

  /**
   * Builds the single application frame, registers it with GUIManager and places a MainPanel over
   * the given models. The title includes the room address, as in "Joom [chat room:joom123@...]".
   * Closing the frame runs the given listener and then exits the JVM.
   */
  private static void initGUI(RosterListModel rosterListModel, ParticipantsListModel participantsListModel, ChatModel chatModel, Roster roster,
                              WindowListener windowListener) throws UnsupportedLookAndFeelException, ParseException {
    // Create the application frame
    JFrame mainFrame = new JFrame(APP_NAME + " [chat room:" + ConnectionManager.getInstance().getMuc().getRoom() + "]");
    GUIManager.setApplicationFrame(mainFrame);
    mainFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    mainFrame.addWindowListener(windowListener);

    // layout the components and add the panel to the frame
    MainPanel mainPanel = new MainPanel(rosterListModel, participantsListModel, chatModel, roster);
    mainFrame.getContentPane().add(mainPanel, java.awt.BorderLayout.CENTER);
    mainFrame.pack();

    // Set our frame state to maximized both horizontally and vertically
    mainFrame.setExtendedState(mainFrame.getExtendedState() | JFrame.MAXIMIZED_BOTH);
    mainFrame.setVisible(true);
  }
}
