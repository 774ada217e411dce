// Stand-in for the signalling socket library's client socket (e_2): a TCP connection sending and receiving one line of text per message; d is set once the relay gave this user an id.
package com.github.a.g.a;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.function.Consumer;

public class e_2 {
    /** True once the relay gave this user an id (set by its owner); false again when closed. */
    public volatile boolean d;
    private volatile boolean closed;
    private final Socket socket = new Socket();
    private Writer out;
    /** Connects, then writes lines in order, off the caller's thread. */
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "socket-writer");
        t.setDaemon(true);
        return t;
    });

    /** Connects to host:port; each line received goes to onLine on the socket's reader thread. */
    public e_2(String host, int port, Consumer<String> onLine) {
        writer.execute(() -> {
            try {
                socket.connect(new InetSocketAddress(host, port), 5000);
                out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                Thread reader = new Thread(() -> read(onLine), "socket-reader");
                reader.setDaemon(true);
                reader.start();
            } catch (IOException | RuntimeException e) {
                close();
            }
        });
    }

    private void read(Consumer<String> onLine) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                onLine.accept(line);
            }
        } catch (IOException ignored) {
        } finally {
            close();
        }
    }

    /** Sends one line (after the connection is made); dropped once closed. */
    public void send(String line) {
        try {
            writer.execute(() -> {
                try {
                    if (out != null) {
                        out.write(line + "\n");
                        out.flush();
                    }
                } catch (IOException e) {
                    close();
                }
            });
        } catch (RejectedExecutionException closedMeanwhile) {
            // closed: nothing goes out
        }
    }

    public boolean isOpen() {
        return !closed;
    }

    public void close() {
        closed = true;
        d = false;
        writer.shutdown();
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
