package com.torvitra.struk.hosts;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * What reached a test printer. Background threads drain the printer-side streams (Robolectric's
 * Bluetooth socket sink, a USB connection's outgoing data, a 127.0.0.1 socket) as the app writes,
 * so big jobs never block on the 1 KiB pipes. bytes() waits until nothing arrived for 300 ms
 * (and 300 ms at least), then returns all bytes so far; text() gives them one char per byte (ISO-8859-1), so
 * text().contains("Test Print PLN") and contains("\u001Ba\u0001") both work. Made by PrinterHost.
 */
public class PrinterBytes {
    private static final List<Thread> drains = new ArrayList<>();
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private volatile long lastArrival = System.currentTimeMillis();

    /**
     * Starts a thread copying in until it ends. It polls, since a pipe's writer does not wake a
     * waiting reader, and wakes a writer waiting for room (it waits on the pipe).
     */
    void drain(InputStream in) {
        daemon("PrinterBytes", () -> {
            byte[] chunk = new byte[4096];
            try {
                while (true) {
                    int n = in.available();
                    if (n > 0) {
                        n = in.read(chunk, 0, Math.min(n, chunk.length));
                        synchronized (buffer) {
                            buffer.write(chunk, 0, n);
                        }
                        lastArrival = System.currentTimeMillis();
                    } else {
                        synchronized (in) {
                            in.notifyAll();
                        }
                        Thread.sleep(2);
                    }
                }
            } catch (IOException | InterruptedException e) {
                // closed pipe or socket, or stopAll
            }
        });
    }

    /** A background thread that {@link #stopAll} ends. */
    static void daemon(String name, Runnable r) {
        Thread t = new Thread(r, name);
        t.setDaemon(true);
        synchronized (drains) {
            drains.add(t);
        }
        t.start();
    }

    /** Ends the drain threads of earlier tests. */
    static void stopAll() {
        synchronized (drains) {
            for (Thread t : drains) t.interrupt();
            drains.clear();
        }
    }

    public byte[] bytes() {
        long start = System.currentTimeMillis();
        while (System.currentTimeMillis() - Math.max(lastArrival, start) < 300
                && System.currentTimeMillis() < start + 10_000) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                break;
            }
        }
        synchronized (buffer) {
            return buffer.toByteArray();
        }
    }

    public String text() {
        return new String(bytes(), StandardCharsets.ISO_8859_1);
    }

    /** Forgets what arrived so far. */
    public void clear() {
        bytes();
        synchronized (buffer) {
            buffer.reset();
        }
    }
}
