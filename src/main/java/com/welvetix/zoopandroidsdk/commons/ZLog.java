package com.welvetix.zoopandroidsdk.commons;

import android.util.Log;

/**
 * The SDK's trace log, under the tag "TerminalSDK".
 */
public class ZLog {

    public static void t(String message) {
        Log.d("TerminalSDK", message);
    }
}
