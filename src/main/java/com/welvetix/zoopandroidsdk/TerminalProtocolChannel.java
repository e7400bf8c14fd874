package com.welvetix.zoopandroidsdk;

import com.welvetix.zoopandroidsdk.commons.ZLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The link to the pinpad over the streams of its connection (a Bluetooth socket's on a device).
 * One frame is one line of text; the pinpad's replies and notifications read command (3),
 * status (3), data length (3), data.
 */
public class TerminalProtocolChannel {

    private final InputStream in;
    private final OutputStream out;
    private final BlockingQueue<String> frames = new LinkedBlockingQueue<>();
    private volatile boolean closed = false;

    public TerminalProtocolChannel(InputStream in, OutputStream out) {
        this.in = in;
        this.out = out;
        Thread reader = new Thread(this::readFrames);
        reader.setDaemon(true);
        reader.start();
    }

    private void readFrames() {
        try (BufferedReader lines = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            for (String line; (line = lines.readLine()) != null; ) frames.add(line);
        } catch (IOException e) {
            ZLog.t("Pinpad link closed: " + e);
        }
        closed = true;
    }

    /** Returns the command's status, or 0 at once for an async command, whose reply tryRead reads. */
    public int sendACommand(String command, StringBuilder response, Boolean async) throws IOException, InterruptedException {
        out.write((command + "\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
        if (async) return 0;

        StringBuilder reply = new StringBuilder();
        int res;
        while ((res = tryRead(reply, true, 1, 0)) == 1);
        if (res != 0) return res;
        response.append(reply.substring(9));
        return Integer.parseInt(reply.substring(3, 6));
    }

    /** Returns 0 with one frame read, 1 when none came in time, -1 when the link is closed. */
    public int tryRead(StringBuilder response, boolean wait, int timeoutSeconds, int retries) throws InterruptedException {
        for (int attempt = 0; attempt <= retries; attempt++) {
            String frame = wait ? frames.poll(timeoutSeconds, TimeUnit.SECONDS) : frames.poll();
            if (frame != null) {
                response.append(frame);
                return 0;
            }
            if (closed && frames.isEmpty()) return -1;
        }
        return 1;
    }

    public void closeConnection() throws IOException {
        in.close();
        out.close();
    }
}
