/*
 * Bridges the terminal server's WebSocket to a MessagesHandler. open starts the socket, onMessage
 * hands each text to the handler, and the handler's replies go back through
 * sendCommandResponseToServer. The socket is stored only in onOpen, so sending or closing needs
 * the connection to have opened first. The two payment flags are shared state that is set from
 * outside and read back by callers.
 */
package com.welvetix.zoopandroidsdk;

import com.welvetix.zoopandroidsdk.commons.ZLog;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * The WebSocket to the terminal server; each text message it sends goes, in order, to a
 * MessagesHandler.
 */
public class Connection extends WebSocketListener {

    TerminalProtocolChannel sp;
    boolean paymentSuccessful = false;
    private boolean paymentFailed = false;
    private WebSocket socket;
    private MessagesHandler handler;

    public Connection(TerminalProtocolChannel sp) {
        this.sp = sp;
    }

    /** Opens the socket at url (BuildConfig.SERVER_URL followed by the terminal's id on a device). */
    public void open(String url, MessagesHandler handler) {
        this.handler = handler;
        new OkHttpClient().newWebSocket(new Request.Builder().url(url).build(), this);
    }

    @Override public void onOpen(WebSocket webSocket, Response response) {
        socket = webSocket;
    }

    @Override public void onMessage(WebSocket webSocket, String text) {
        try {
            // An exception from the handler is only logged, not thrown back into OkHttp, and the
            // next message is still handled.
            handler.handleServerMessage(text);
        } catch (Exception e) {
            ZLog.t("Error handling server message " + text + ": " + e);
        }
    }

    public void setPaymentSuccessful(boolean paymentSuccessful) {
        this.paymentSuccessful = paymentSuccessful;
    }

    public void setPaymentFailed(boolean paymentFailed) {
        this.paymentFailed = paymentFailed;
    }

    public boolean isPaymentFailed() {
        return paymentFailed;
    }

    public void sendCommandResponseToServer(int status) {
        sendCommandResponseToServer(status, new StringBuilder());
    }

    public void sendCommandResponseToServer(int status, StringBuilder payload) {
        // The status is zero-padded to three digits: status 0 with payload "abc" sends "000abc".
        socket.send(String.format("%03d", status) + payload);
    }

    public void closeConnection() {
        // 1000 is the WebSocket normal-closure code.
        socket.close(1000, null);
    }
}
