/*
 * Puts a MessagesHandler between a MockWebServer WebSocket acting as the terminal server and a
 * TerminalProtocolChannel over the loopback socket from Pinpad.connect. What Connection sends to
 * the server lands in replies, and every listener call lands in calls as the method name plus its
 * arguments. Tests read both queues in order, so each expected reply or call must be consumed
 * before the next check.
 */
package com.welvetix.zoopandroidsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvetix.zoopandroidsdk.terminal.ApplicationDisplayListener;
import com.welvetix.zoopandroidsdk.terminal.ExtraCardInformationListener;
import com.welvetix.zoopandroidsdk.terminal.TerminalPaymentListener;
import com.welvetix.zoopandroidsdk.terminal.VoidTransactionListener;

import java.lang.reflect.Proxy;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MessagesHandlerTest {

    @Rule public final MockWebServer server = new MockWebServer();
    private final BlockingQueue<String> replies = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> calls = new LinkedBlockingQueue<>();
    private WebSocket terminalServer;
    private TerminalProtocolChannel tpc;
    private Connection conn;

    @Before
    public void open() throws Exception {
        CountDownLatch opened = new CountDownLatch(1);
        server.enqueue(new MockResponse().withWebSocketUpgrade(new WebSocketListener() {
            @Override public void onOpen(WebSocket webSocket, Response response) {
                terminalServer = webSocket;
                opened.countDown();
            }
            @Override public void onMessage(WebSocket webSocket, String text) {
                replies.add(text);
            }
            // Echoing the close completes the handshake; the recorded "closed 1000" is what the
            // END test reads.
            @Override public void onClosing(WebSocket webSocket, int code, String reason) {
                replies.add("closed " + code);
                webSocket.close(code, null);
            }
        }));
        Socket pinpad = Pinpad.connect();
        tpc = new TerminalProtocolChannel(pinpad.getInputStream(), pinpad.getOutputStream());
        conn = new Connection(tpc);
        MessagesHandler handler = new MessagesHandler(tpc, conn);
        // One proxy implements all four listener interfaces. Methods without arguments get args as
        // null, which Arrays.toString renders as "null", hence "paymentAborted null".
        Object app = Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {TerminalPaymentListener.class,
                VoidTransactionListener.class, ExtraCardInformationListener.class, ApplicationDisplayListener.class},
                (proxy, method, args) -> calls.add(method.getName() + " " + Arrays.toString(args)));
        handler.setTerminalPaymentListener((TerminalPaymentListener) app);
        handler.setVoidTransactionListener((VoidTransactionListener) app);
        handler.setExtraCardInformationListener((ExtraCardInformationListener) app);
        handler.setApplicationDisplayListener((ApplicationDisplayListener) app);
        conn.open(server.url("/c/").toString().replace("http:", "ws:") + "t1", handler);
        assertTrue(opened.await(5, TimeUnit.SECONDS));
    }

    private String send(String message) throws InterruptedException {
        terminalServer.send(message);
        return replies.poll(5, TimeUnit.SECONDS);
    }

    private String call() throws InterruptedException {
        return calls.poll(5, TimeUnit.SECONDS);
    }

    private static String json(String code, String json) {
        // Prefixes the JSON with a three-letter code and its length in six digits. For example,
        // json("CPS", "{\"id\":\"t1\"}") gives CPS000011 followed by the 11-character JSON.
        return code + String.format("%06d", json.length()) + json;
    }

    @Test
    public void pinpadCommandsAnswerTheServer() throws Exception {
        // The expected 000abc matches Pinpad's frame PIN000003abc as sendACommand reads it: the
        // status from characters 3 to 6 and the data from character 9 on.
        assertEquals("000abc", send("PINabc"));

        assertEquals("0001234", send("GCR1234"));
        // GCR is expected to trigger two display calls in order: an insert-card prompt, then
        // Processando, the text of the NTM frame Pinpad sends ahead of an async command's reply.
        assertEquals("showMessage [Insira ou passe o Cartão, ACTION_INSERT_CARD]", call());
        assertEquals("showMessage [Processando, WAIT]", call());
    }

    @Test
    public void serverMessagesReachTheListeners() throws Exception {
        assertEquals("000", send(json("CPS", "{\"id\":\"t1\"}")));
        assertEquals("paymentSuccessful [{\"id\":\"t1\"}]", call());
        // paymentSuccessful is package-private, so the test reads the field directly.
        assertTrue(conn.paymentSuccessful);
        assertFalse(conn.isPaymentFailed());
        assertEquals("000", send("GOC"));
        assertEquals("showMessage [Transação Aprovada, TRANSACTION_APPROVED, ]", call());
        assertEquals("000", send(json("CPF", "{\"error\":\"recusada\"}")));
        assertEquals("paymentFailed [{\"error\":\"recusada\"}]", call());
        assertTrue(conn.isPaymentFailed());
        assertEquals("000", send("CPA"));
        assertEquals("paymentAborted null", call());
        assertEquals("000", send("CSR"));
        assertEquals("cardholderSignatureRequested null", call());

        assertEquals("000", send(json("VTS", "{\"id\":\"v1\"}")));
        assertEquals("voidTransactionSuccessful [{\"id\":\"v1\"}]", call());
        assertEquals("000", send(json("VTF", "{\"id\":\"v2\"}")));
        assertEquals("voidTransactionFailed [{\"id\":\"v2\"}]", call());

        // These messages are sent without reading replies, so the test expects none. A reply here
        // would be picked up by the next send and break the DSA check.
        terminalServer.send("ECL");
        assertEquals("cardLast4DigitsRequested null", call());
        terminalServer.send("ECC");
        assertEquals("cardCVCRequested null", call());
        terminalServer.send("ECE");
        assertEquals("cardExpirationDateRequested null", call());

        // Length 007 covers "Aguarde", and the trailing 002 picks the third TerminalMessageType,
        // TRANSACTION_APPROVED, by position.
        assertEquals("000", send("DSA007Aguarde002"));
        assertEquals("showMessage [Aguarde, TRANSACTION_APPROVED]", call());
        // Here "Oi" has length 002, type 001 is ACTION_INSERT_CARD, and the trailing QRCODE is
        // expected as the image argument.
        assertEquals("000", send("DSB002Oi001xxxQRCODE"));
        assertEquals("showMessage [Oi, ACTION_INSERT_CARD, QRCODE]", call());
    }

    @Test
    public void endClosesTheServerConnectionAndThePinpadLink() throws Exception {
        assertEquals("000", send("END"));
        assertEquals("closed 1000", replies.poll(5, TimeUnit.SECONDS));
        // With the pinpad link closed and no frames left, tryRead returns -1.
        assertEquals(-1, tpc.tryRead(new StringBuilder(), true, 1, 0));
    }
}
