package com.welvetix.zoopandroidsdk.terminal;

import org.json.JSONObject;

/**
 * Reports how a void of a transaction ended.
 */
public interface VoidTransactionListener {

    void voidTransactionSuccessful(JSONObject json);

    void voidTransactionFailed(JSONObject json);
}
