package com.torvitra.struk.hosts;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * A Wi-Fi printer for tests: a TCP server on 127.0.0.1 (free port) that records every byte sent
 * to it in {@link #received}. {@link #address()} is the "host:port" to type into the app;
 * {@link #reply} sends status bytes back to the last client. Close it when done.
 */
public class TcpPrinter implements AutoCloseable {
    public final PrinterBytes received = new PrinterBytes();
    private final ServerSocket server;
    private volatile Socket client;

    public TcpPrinter() throws IOException {
        server = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            try {
                while (!server.isClosed()) {
                    Socket s = server.accept();
                    client = s;
                    received.drain(s.getInputStream());
                }
            } catch (IOException ignored) {
                // closed
            }
        }, "TcpPrinter");
        accept.setDaemon(true);
        accept.start();
    }

    public String address() {
        return "127.0.0.1:" + server.getLocalPort();
    }

    public void reply(int... status) throws IOException {
        OutputStream out = client.getOutputStream();
        for (int b : status) out.write(b);
        out.flush();
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (client != null) client.close();
    }
}
