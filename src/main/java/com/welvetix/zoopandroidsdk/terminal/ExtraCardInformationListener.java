package com.welvetix.zoopandroidsdk.terminal;

/**
 * Asks the user for card data the terminal server needs.
 */
public interface ExtraCardInformationListener {

    void cardLast4DigitsRequested();

    void cardCVCRequested();

    void cardExpirationDateRequested();
}
