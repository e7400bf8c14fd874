package com.welvetix.zoopandroidsdk.terminal;

/**
 * Shows the terminal server's messages to the user.
 */
public interface ApplicationDisplayListener {

    void showMessage(String message, TerminalMessageType type);

    void showMessage(String message, TerminalMessageType type, String image);
}
