/*
 * Sends bytes to a USB printer through the Android USB host API. getPermission asks the user for
 * access; the receiver then opens the device when access is granted, and send also opens it when
 * it is not already open. Opening claims one interface with a bulk OUT endpoint, and mDevice,
 * mConnection, mInterface and mEndpointOut hold that link, shared by open, close and send under
 * the object's lock. Plain text goes out GBK-encoded, and tagged text is first turned into
 * commands by TaggedText. mUsbReceiver only hears the permission answer and unplug events once the
 * caller registers it for those actions.
 */
package com.torvitra.struk.controller;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import java.nio.charset.Charset;

/**
 * USB-host printer link. The device is opened when its permission is granted or at the first
 * send, so a send after close() opens it again. The handler gets what=0 when the device has been
 * opened after the permission answer, and what=1 when it is unplugged.
 */
public class UsbController {
    /**
     * Action of the permission broadcast; the PendingIntent in getPermission sets this app's
     * package, so the answer comes back only to this app.
     */
    public static final String ACTION_USB_PERMISSION = "com.torvitra.struk.USB_PERMISSION";
    private static final String TAG = "UsbController";
    private static final Charset GBK = Charset.forName("GBK");
    /**
     * Milliseconds each bulkTransfer may wait before it counts as failed.
     */
    private static final int TIMEOUT = 2000;

    private final Context mContext;
    private final Handler mHandler;
    private final UsbManager mUsbManager;
    /**
     * The device last asked for or opened; close() leaves it set, so an unplug can still be
     * matched to it.
     */
    private UsbDevice mDevice;
    private UsbDeviceConnection mConnection;
    private UsbInterface mInterface;
    private UsbEndpoint mEndpointOut;

    public BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            UsbDevice device = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
            if (ACTION_USB_PERMISSION.equals(action)) {
                // A denied answer, or an intent without a device, is only logged, and the handler
                // gets no message.
                if (device != null && intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
                    // If open fails (no interface with a bulk OUT endpoint, openDevice or the
                    // claim failing), no message is sent either.
                    if (open(device)) {
                        mHandler.obtainMessage(0).sendToTarget();
                    }
                } else {
                    Log.d(TAG, "permission denied for device " + device);
                }
            } else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                // Unplugging any other device is ignored; only the remembered device closes the
                // link and sends what=1.
                if (device != null && device.equals(mDevice)) {
                    close();
                    mHandler.obtainMessage(1).sendToTarget();
                }
            } else if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                Log.d(TAG, "attached " + device);
            }
        }
    };

    public UsbController(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        mUsbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    }

    public boolean isHasPermission(UsbDevice device) {
        return mUsbManager.hasPermission(device);
    }

    public void getPermission(UsbDevice device) {
        mDevice = device;
        // From Android 12 a PendingIntent must state its mutability, and it must be mutable here
        // because the system adds EXTRA_DEVICE and EXTRA_PERMISSION_GRANTED to it.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        PendingIntent pi = PendingIntent.getBroadcast(mContext, 0,
                new Intent(ACTION_USB_PERMISSION).setPackage(mContext.getPackageName()), flags);
        mUsbManager.requestPermission(device, pi);
    }

    /**
     * Releases the open device, if any.
     */
    public synchronized void close() {
        // With nothing open it only clears the fields again; mDevice is kept.
        if (mConnection != null) {
            if (mInterface != null) {
                mConnection.releaseInterface(mInterface);
            }
            mConnection.close();
        }
        mConnection = null;
        mInterface = null;
        mEndpointOut = null;
    }

    public void sendByte(byte[] data, UsbDevice device) {
        // Null or empty data returns before open, so it never opens the device.
        if (data == null || data.length == 0) {
            return;
        }
        send(data, device);
    }

    /**
     * Sends one line: the text, ended with a line feed.
     */
    public void sendMsg(String msg, UsbDevice device) {
        // Characters GBK cannot encode become the charset's replacement byte.
        send((msg + "\n").getBytes(GBK), device);
    }

    /**
     * Sends text with the markup of the Print Text editor ({b}, {tengah}, ...).
     */
    public void printTaggedText(String text, UsbDevice device) {
        sendByte(taggedBytes(text), device);
    }

    /**
     * The bytes of tagged text; text that does not end its last line gets a line feed, as
     * sendMsg does.
     */
    public static byte[] taggedBytes(String text) {
        byte[] data = TaggedText.toBytes(text);
        // Removes each {...} that holds no brace, so only printed text decides the feed; e.g.
        // "{b}Total{/b}" leaves "Total" and gets 0x0A, while "{tengah}" alone gets none.
        String plain = text.replaceAll("\\{[^{}]*\\}", "");
        if (!plain.isEmpty() && !plain.endsWith("\n")) {
            byte[] withFeed = new byte[data.length + 1];
            System.arraycopy(data, 0, withFeed, 0, data.length);
            withFeed[data.length] = 0x0A;
            data = withFeed;
        }
        return data;
    }

    private synchronized void send(byte[] data, UsbDevice device) {
        if (!open(device)) {
            Log.e(TAG, "cannot open " + device);
            return;
        }
        // Chunk size is 64 packets and at least 64 bytes; e.g. a 64-byte endpoint gives 4096-byte
        // chunks, so 10000 bytes go out as 4096, 4096 and 1808.
        int max = Math.max(64, mEndpointOut.getMaxPacketSize() * 64);
        for (int off = 0; off < data.length; ) {
            int len = Math.min(max, data.length - off);
            // bulkTransfer returns the number of bytes written, or a negative value on error or
            // timeout, so the offset moves on only by what was really sent.
            int sent = mConnection.bulkTransfer(mEndpointOut, data, off, len, TIMEOUT);
            // On failure the rest of the data is dropped and the connection stays open for the
            // next send.
            if (sent <= 0) {
                Log.e(TAG, "bulkTransfer failed at " + off);
                return;
            }
            off += sent;
        }
    }

    /**
     * Opens the device and claims its printer interface (class 7, or else any interface with a
     * bulk OUT endpoint). Keeps an already open connection to the same device.
     */
    private synchronized boolean open(UsbDevice device) {
        if (device == null) {
            return false;
        }
        // Later sends to the same device reuse the claimed interface.
        if (mConnection != null && device.equals(mDevice)) {
            return true;
        }
        // Any other open device is released first, so at most one connection exists.
        close();
        mDevice = device;
        // mDevice is set even without permission, so an unplug of this device is still matched.
        if (!mUsbManager.hasPermission(device)) {
            return false;
        }
        UsbInterface chosen = null;
        UsbEndpoint out = null;
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface itf = device.getInterface(i);
            UsbEndpoint ep = bulkOut(itf);
            boolean printer = itf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER;
            // The first interface with a bulk OUT endpoint is taken, and a later printer-class one
            // replaces a non-printer choice; e.g. interfaces [vendor-specific, printer] end on the
            // printer one.
            if (ep != null && (chosen == null
                    || printer && chosen.getInterfaceClass() != UsbConstants.USB_CLASS_PRINTER)) {
                chosen = itf;
                out = ep;
            }
        }
        if (chosen == null) {
            return false;
        }
        UsbDeviceConnection connection = mUsbManager.openDevice(device);
        if (connection == null) {
            return false;
        }
        // force=true detaches any kernel driver holding the interface; if the claim fails, the new
        // connection is closed before returning.
        if (!connection.claimInterface(chosen, true)) {
            connection.close();
            return false;
        }
        mConnection = connection;
        mInterface = chosen;
        mEndpointOut = out;
        return true;
    }

    /**
     * Returns the first bulk OUT endpoint of the interface, or null when it has none.
     */
    private static UsbEndpoint bulkOut(UsbInterface itf) {
        for (int e = 0; e < itf.getEndpointCount(); e++) {
            UsbEndpoint ep = itf.getEndpoint(e);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK && ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                return ep;
            }
        }
        return null;
    }
}
