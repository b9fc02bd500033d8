package com.torvitra.struk.driver;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.torvitra.struk.controller.PrintPicture;
import com.torvitra.struk.controller.TaggedText;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The Bluetooth (SPP/RFCOMM) ESC/POS printer, one for the whole app. connect() runs off the UI
 * thread; every write goes through one writer thread, in the order the calls were made.
 * The handler gets messages whose data Bundle holds "flag" 32 with "state" 17 connected,
 * 34 connecting or 16 not connected, or "flag" 33 when a connect failed.
 */
public class HsBluetoothPrintDriver {
    private static final String TAG = "HsBluetoothPrintDriver";
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final Charset GBK = Charset.forName("GBK");
    private static final int FLAG_STATE_CHANGE = 32;
    private static final int FLAG_FAIL_CONNECT = 33;
    private static final int STATE_CONNECTED = 17;
    private static final int STATE_NOT_CONNECTED = 16;
    private static final int STATE_CONNECTING = 34;
    // getState() values
    private static final int NONE = 0;
    private static final int CONNECTING = 2;
    private static final int CONNECTED = 3;

    private static HsBluetoothPrintDriver instance;

    private final ExecutorService writer = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "BluetoothPrint");
        t.setDaemon(true);
        return t;
    });
    private Handler mHandler;
    private volatile int mState = NONE;
    private BluetoothSocket mSocket;
    private OutputStream mOut;
    private Thread mConnectThread;

    private HsBluetoothPrintDriver() {
    }

    public static synchronized HsBluetoothPrintDriver getInstance() {
        if (instance == null) {
            instance = new HsBluetoothPrintDriver();
        }
        return instance;
    }

    public synchronized void setHandler(Handler handler) {
        mHandler = handler;
    }

    /**
     * Drops an earlier connect attempt or link, without telling the handler.
     */
    public synchronized void start() {
        if (mConnectThread != null) {
            mConnectThread.interrupt();
            mConnectThread = null;
        }
        closeSocket();
        mState = NONE;
    }

    public synchronized void connect(BluetoothDevice device) {
        start();
        mState = CONNECTING;
        report(FLAG_STATE_CHANGE, STATE_CONNECTING);
        Thread thread = new Thread(() -> {
            try {
                BluetoothSocket socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
                synchronized (this) {
                    if (mConnectThread != Thread.currentThread()) return;
                    // kept here so that start() or stop() can break off a connect that hangs
                    mSocket = socket;
                }
                socket.connect();
                OutputStream out = socket.getOutputStream();
                synchronized (this) {
                    if (mConnectThread != Thread.currentThread()) return;
                    mOut = out;
                    mState = CONNECTED;
                    mConnectThread = null;
                }
                report(FLAG_STATE_CHANGE, STATE_CONNECTED);
            } catch (IOException | SecurityException e) {
                Log.e(TAG, "connect failed", e);
                synchronized (this) {
                    if (mConnectThread != Thread.currentThread()) return;
                    mConnectThread = null;
                    closeSocket();
                    mState = NONE;
                }
                report(FLAG_FAIL_CONNECT, 0);
                report(FLAG_STATE_CHANGE, STATE_NOT_CONNECTED);
            }
        }, "BluetoothConnect");
        mConnectThread = thread;
        thread.start();
    }

    /**
     * Closes the link; the handler hears "not connected" when there was one.
     */
    public synchronized void stop() {
        boolean had = mState != NONE;
        start();
        if (had) {
            report(FLAG_STATE_CHANGE, STATE_NOT_CONNECTED);
        }
    }

    /**
     * @return true unless a printer is connected (also after the link was lost)
     */
    public boolean IsNoConnection() {
        return mState != CONNECTED;
    }

    /**
     * @return 3 when connected, 2 while connecting, 0 otherwise
     */
    public int getState() {
        return mState;
    }

    public void write(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        // callers reuse and change shared arrays (Command.ESC_Align), so send a copy
        byte[] copy = data.clone();
        writer.execute(() -> send(copy));
    }

    /**
     * ESC @: initialise the printer
     */
    public void Begin() {
        write(new byte[]{0x1B, 0x40});
    }

    /**
     * Default line spacing, normal size, font A, bold off, left aligned.
     */
    public void SetDefaultSetting() {
        write(new byte[]{0x1B, 0x32, 0x1D, 0x21, 0x00, 0x1B, 0x4D, 0x00, 0x1B, 0x45, 0x00, 0x1B, 0x61, 0x00});
    }

    /**
     * ESC 3 n: line spacing of n dots
     */
    public void SetLineSpacing(byte n) {
        write(new byte[]{0x1B, 0x33, n});
    }

    /**
     * ESC a n: 0 left, 1 centre, 2 right
     */
    public void SetAlignMode(byte n) {
        write(new byte[]{0x1B, 0x61, n});
    }

    /**
     * ESC E n: bold off (0) / on (1)
     */
    public void SetBold(byte n) {
        write(new byte[]{0x1B, 0x45, n});
    }

    /**
     * GS ! n: 0x01 double height, 0x10 double width, 0x11 both
     */
    public void SetFontEnlarge(byte n) {
        write(new byte[]{0x1D, 0x21, n});
    }

    /**
     * ESC M n: 0 font A, 1 font B (small)
     */
    public void SetCharacterFont(byte n) {
        write(new byte[]{0x1B, 0x4D, n});
    }

    /**
     * Sends the text as it is, no line end.
     */
    public void BT_Write(String text) {
        if (text != null) {
            write(text.getBytes(GBK));
        }
    }

    /**
     * CR LF: ends the line
     */
    public void CR() {
        write(new byte[]{0x0D, 0x0A});
    }

    public void LF() {
        write(new byte[]{0x0A});
    }

    /**
     * GS V 66 0: feed to the cutter and cut
     */
    public void CutPaper() {
        write(new byte[]{0x1D, 0x56, 0x42, 0x00});
    }

    /**
     * Prints the picture scaled to the paper: type 0 is 384 dots (58 mm), 1 is 576 dots (80 mm).
     * The bitmap is read before this returns.
     *
     * @return true when the picture was sent
     */
    public boolean printImage(Bitmap bitmap, int type) {
        if (bitmap == null || IsNoConnection()) {
            return false;
        }
        byte[] raster = PrintPicture.POS_PrintBMP(bitmap, type == 1 ? 576 : 384, 0);
        if (raster.length == 0) {
            return false;
        }
        write(raster);
        return true;
    }

    /**
     * Sends text with the markup of the Print Text editor ({b}, {tengah}, {reset} ...).
     */
    public void printTaggedText(String text) {
        if (text != null) {
            write(TaggedText.toBytes(text));
        }
    }

    /**
     * Once everything sent before has gone out, posts to handler a message whose data holds
     * "flag" = flag and "state" 0x80 (finished).
     */
    public void StatusInquiryFinish(int flag, Handler handler) {
        writer.execute(() -> {
            if (handler == null) return;
            Message msg = handler.obtainMessage();
            Bundle data = new Bundle();
            data.putInt("flag", flag);
            data.putInt("state", 0x80);
            msg.setData(data);
            handler.sendMessage(msg);
        });
    }

    private void send(byte[] data) {
        OutputStream out;
        synchronized (this) {
            out = mOut;
        }
        if (out == null) {
            return;
        }
        try {
            out.write(data);
            out.flush();
        } catch (IOException e) {
            Log.e(TAG, "write failed, link lost", e);
            synchronized (this) {
                if (out != mOut) return;
                closeSocket();
                mState = NONE;
            }
            report(FLAG_STATE_CHANGE, STATE_NOT_CONNECTED);
        }
    }

    private synchronized void closeSocket() {
        if (mSocket != null) {
            try {
                mSocket.close();
            } catch (IOException e) {
                Log.e(TAG, "close failed", e);
            }
        }
        mSocket = null;
        mOut = null;
    }

    private void report(int flag, int state) {
        Handler handler;
        synchronized (this) {
            handler = mHandler;
        }
        if (handler == null) {
            return;
        }
        Message msg = handler.obtainMessage();
        Bundle data = new Bundle();
        data.putInt("flag", flag);
        data.putInt("state", state);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
