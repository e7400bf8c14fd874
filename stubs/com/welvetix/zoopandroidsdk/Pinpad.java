package com.welvetix.zoopandroidsdk;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Stand-in for the pinpad, a device that can't be had here. It listens on a loopback socket in
 * place of the Bluetooth link and answers each line frame with the command's three letters, status
 * 000, the data length and as data the rest of the command; an async command first gets one NTM
 * notification.
 */
public class Pinpad {

    /** Starts a pinpad and returns the caller's end of the link to it. */
    public static Socket connect() throws IOException {
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> serve(server));
        thread.setDaemon(true);
        thread.start();
        return new Socket(server.getInetAddress(), server.getLocalPort());
    }

    private static void serve(ServerSocket server) {
        try (ServerSocket s = server; Socket link = s.accept();
             BufferedReader in = new BufferedReader(new InputStreamReader(link.getInputStream(), StandardCharsets.UTF_8));
             PrintWriter out = new PrintWriter(link.getOutputStream(), true, StandardCharsets.UTF_8)) {
            for (String command; (command = in.readLine()) != null; ) {
                String name = command.substring(0, 3);
                if (Arrays.asList(MessagesHandler.ASYNC_COMMANDS).contains(name)) out.println(frame("NTM", "Processando"));
                out.println(frame(name, command.substring(3)));
            }
        } catch (IOException e) {
            // the link was closed: the pinpad is switched off
        }
    }

    private static String frame(String name, String data) {
        return name + "000" + String.format("%03d", data.length()) + data;
    }
}
