package com.welvetix.zoopandroidsdk.terminal;

/**
 * The terminal server picks a type by its position, so the order of the constants is part of the
 * protocol: WAIT is 0, ACTION_INSERT_CARD 1, TRANSACTION_APPROVED 2.
 */
public enum TerminalMessageType {
    WAIT,
    ACTION_INSERT_CARD,
    TRANSACTION_APPROVED
}
