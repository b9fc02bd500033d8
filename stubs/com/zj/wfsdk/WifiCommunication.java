/*
 * Stand-in for the Wi-Fi printer link of the zj wfsdk library (com.zj.wfsdk), which no reachable
 * registry serves: only the calls ConnectFragment makes. A plain TCP socket to the printer's
 * host:port (raw ESC/POS, usually port 9100). Codes posted to the handler (msg.what), as
 * ConnectFragment's mHandlerWifi reads them: 0 connected, 1 closed, 2 connect failed,
 * 4 a write failed.
 */
package com.zj.wfsdk;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WifiCommunication {
    private static final String TAG = "WifiCommunication";
    private static final int CONNECTED = 0;
    private static final int CLOSED = 1;
    private static final int CONNECT_FAILED = 2;
    private static final int SEND_FAILED = 4;
    private static final int CONNECT_TIMEOUT = 5000;

    private final Handler handler;
    // writes leave the caller's thread (often the UI thread) and keep their order
    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "WifiPrint");
        t.setDaemon(true);
        return t;
    });
    private volatile Socket socket;
    private volatile InputStream in;
    private volatile OutputStream out;

    public WifiCommunication(Handler handler) {
        this.handler = handler;
    }

    /**
     * Connects; blocks, so call it off the UI thread. Posts 0 when connected, 2 when not.
     */
    public void initSocket(String host, int port) {
        closeSocket();
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            in = s.getInputStream();
            out = s.getOutputStream();
            socket = s;
            handler.sendEmptyMessage(CONNECTED);
        } catch (IOException | IllegalArgumentException e) {
            Log.e(TAG, "connect to " + host + ":" + port + " failed", e);
            try {
                s.close();
            } catch (IOException ignored) {
            }
            handler.sendEmptyMessage(CONNECT_FAILED);
        }
    }

    public void sndByte(byte[] data) {
        // callers reuse and change shared arrays, so send a copy
        byte[] copy = data.clone();
        writer.execute(() -> write(copy));
    }

    /**
     * Sends one line in the given charset, ended with a line feed.
     */
    public void sendMsg(String msg, String charset) {
        try {
            byte[] data = (msg + "\n").getBytes(charset);
            writer.execute(() -> write(data));
        } catch (UnsupportedEncodingException e) {
            Log.e(TAG, "charset " + charset, e);
        }
    }

    /**
     * @return the next byte the printer sent (0..255), or -1 when none is waiting; never blocks
     */
    public int revByte() {
        InputStream is = in;
        try {
            if (is != null && is.available() > 0) {
                return is.read();
            }
        } catch (IOException e) {
            Log.e(TAG, "read failed", e);
        }
        return -1;
    }

    /**
     * Closes the link once what was sent before has gone out; posts 1 if a link was open.
     */
    public void close() {
        writer.execute(() -> {
            if (closeSocket()) {
                handler.sendEmptyMessage(CLOSED);
            }
        });
    }

    private void write(byte[] data) {
        OutputStream os = out;
        if (os == null) {
            Log.e(TAG, "no printer connected, " + data.length + " bytes dropped");
            return;
        }
        try {
            os.write(data);
            os.flush();
        } catch (IOException e) {
            Log.e(TAG, "write failed", e);
            handler.sendEmptyMessage(SEND_FAILED);
        }
    }

    private synchronized boolean closeSocket() {
        Socket s = socket;
        socket = null;
        in = null;
        out = null;
        if (s == null) {
            return false;
        }
        try {
            s.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
        return true;
    }
}
