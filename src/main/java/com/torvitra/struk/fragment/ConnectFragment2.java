/*
 * Manages one receipt-printer connection over Bluetooth, USB or WiFi and shows its state in the
 * screen's views. A mode switch sets the static currentMode, and every connect, disconnect, print
 * and lifecycle method switches on it to pick the matching printer object; onStart creates that
 * object only if it is still null. A tap on the connect area opens a chooser for the mode, and the
 * chosen device goes to BluetoothService, UsbController or WifiCommunication. Each of these was
 * built with its own Handler here, and those handlers update labels, buttons and the printer icon.
 * The printers, the selected USB device, the WiFi send flag and the views are static, so the
 * static SendDataByte and SendDataString can send data without an instance.
 */
package com.torvitra.struk.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PorterDuff;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.torvitra.struk.BaseFragment;
import com.torvitra.struk.R;
import com.torvitra.struk.TestPrint;
import com.torvitra.struk.controller.UsbController;
import com.torvitra.struk.dialog.BluetoothChooseDialog;
import com.torvitra.struk.dialog.UsbDeviceChooseDialog;
import com.torvitra.struk.dialog.WifiDeviceChooseDialog;
import com.torvitra.struk.driver.BluetoothService;
import com.torvitra.struk.util.SwitchMultiButton;
import com.zj.wfsdk.WifiCommunication;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;

/**
 * Static fields outlive any one instance: a new instance inflates fresh views in onCreateView and
 * overwrites the static view fields, while currentMode, currentSize and the printer objects keep
 * their last values.
 */
public class ConnectFragment2 extends BaseFragment {

    private static final String TAG = "ConnectFragment";
    /**
     * Gates the debug logs in onActivityResult and in the two Bluetooth handlers; the other Log
     * calls in this class run regardless of this flag.
     */
    private static final boolean DEBUG = true;
    /**
     * Bundle key that mHandlerBluetooth reads to get the text of a MESSAGE_TOAST message.
     */
    public static final String TOAST = "toast";

    /**
     * what codes for mHandlerBluetooth; STATE_CHANGE, DEVICE_NAME, TOAST, CONNECTION_LOST and
     * UNABLE_CONNECT have cases there, while READ and WRITE match no case and have no effect.
     */
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;
    /**
     * Values of currentMode; every switch over the mode in this class has exactly these three
     * cases, so any other value does nothing.
     */
    public static final int BLUETOOTH_MODE = 1;
    public static final int USB_MODE = 2;
    public static final int WIFI_MODE = 3;
    /**
     * Values of currentSize, written by the size switch: tab position 0 gives SMALL_SIZE and
     * position 1 gives BIG_SIZE.
     */
    public static final int SMALL_SIZE = 1;
    public static final int BIG_SIZE = 2;
    /**
     * Bundle key that the MESSAGE_DEVICE_NAME case reads to get the connected device's name.
     */
    public static final String DEVICE_NAME = "device_name";
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * Offline tint read from resources in initView and reapplied to the printer icon each time
     * this class shows a connection as ended.
     */
    private static int newColor;
    /**
     * Shared with the static send methods, so changing the mode also changes where SendDataByte
     * and SendDataString route data.
     */
    public static int currentMode = BLUETOOTH_MODE;
    public static int currentSize = SMALL_SIZE;
    private static RippleView mBtnripple;
    private static ImageView mImgPosPrinter;
    /**
     * Activity captured in onCreateView; the static send methods and the handlers use it for
     * toasts, so it holds a value only after a view has been created.
     */
    private static Context CONTEXT;
    /**
     * Read only by BluetoothHandler for the device name; when it is null the getName call throws
     * and the catch shows a fixed label instead.
     */
    private static BluetoothDevice bluetoothDevice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        super.onCreate(savedInstanceState);
        Log.e(TAG, "+++ ON CREATE +++");
        View rootView = inflater.inflate(R.layout.connect_fragment, container, false);

        // CONTEXT has to be set first, since the adapter lookup and the no-Bluetooth toast below
        // both use it.
        CONTEXT = getActivity();

        alertDlgBuilder = new AlertDialog.Builder(getActivity());

        // On an emulator the adapter lookup is skipped, so mBluetoothAdapter stays null but the
        // views are still set up. On a device without Bluetooth the method returns before
        // initView, so the views and switch listeners are never set.
        if (!isEmulator())
        {
            // Get local Bluetooth adapter
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                // BluetoothManager exists from API 18 (JELLY_BEAN_MR2); older versions fall back
                // to the static default adapter.
                final BluetoothManager bluetoothManager = (BluetoothManager) CONTEXT
                        .getSystemService(Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = bluetoothManager.getAdapter();
            } else {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            // If the adapter is null, then Bluetooth is not supported
            if (mBluetoothAdapter == null) {
                showToasty(CONTEXT, "HP anda tidak memiliki Bluetooth", 1);
                getActivity();
                return rootView;
            }
        }
        // initView must run before the listeners below, because it assigns switch_type and
        // switch_size, which they are attached to.
        initView(rootView);

        // Mode Listener

        switch_type.setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                // Tab position maps to mode: 0 Bluetooth, 1 USB, 2 WiFi. USB and WiFi build a new
                // controller on each switch, replacing the earlier static one, while Bluetooth
                // keeps the current BLUETOOTH_PRINTER.
                switch (position) {
                    case 0:
                        currentMode = BLUETOOTH_MODE;
                        notifyModeChanged();
                        break;
                    case 1:
                        currentMode = USB_MODE;
                        notifyModeChanged();
                        initializeUsbDevice();
                        break;
                    case 2:
                        currentMode = WIFI_MODE;
                        notifyModeChanged();
                        initializeWifiDevice();
                        break;
                }
            }
        });

        switch_size.setOnSwitchListener(new SwitchMultiButton.OnSwitchListener() {
            @Override
            public void onSwitch(int position, String tabText) {
                switch (position) {
                    case 0:
                        currentSize = SMALL_SIZE;
                        break;
                    case 1:
                        currentSize = BIG_SIZE;
                        break;
                }
            }
        });

        return rootView;
    }

    /**
     * Only resets the device label to the prompt for the new mode; the status text, buttons and
     * icon keep whatever they showed before.
     */
    private void notifyModeChanged() {
        switch (currentMode) {
            case BLUETOOTH_MODE:
                txtPrinter.setText("Pilih Printer");
                break;
            case USB_MODE:
                txtPrinter.setText(R.string.select_usb_device);
                break;
            case WIFI_MODE:
                txtPrinter.setText(R.string.select_wifi_device);
                break;
        }
    }

    /**
     * Finds every view the listeners and handlers write to and sets the offline look: disconnect
     * disabled, print hidden, offline background and a tinted icon.
     */
    private void initView(View view) {

        // Look up the views and attach their listeners
        txtPrinterStatus = (TextView) view.findViewById(R.id.txtPrinerStatus);

        txtPrinter = (TextView) view.findViewById(R.id.select_device);

        // The whole connect area is the click target that picks and connects a printer for the
        // current mode.
        RelativeLayout relativeLayout = (RelativeLayout) view.findViewById(R.id.fragment_connect);
        relativeLayout.setOnClickListener(mBtnConnectOnClickListener);

        mBtnUnConnect = (Button) view.findViewById(R.id.unconnect);
        // Disconnect starts disabled; handlers and a permitted USB connect enable it once a
        // connection is reported.
        mBtnUnConnect.setEnabled(false);
        mBtnUnConnect.setText(R.string.Connect);

        mBtnUnConnect.setOnClickListener(mBtnUnConnectOnClickListener);

        mBtnripple = (RippleView) view.findViewById(R.id.ripple_test);
        mBtnripple.setBackgroundResource(R.drawable.curve_offline);

        mBtnPrint = (Button) view.findViewById(R.id.print_test);

        mBtnPrint.setOnClickListener(mBtnPrintOnClickListener);
        mBtnPrint.setVisibility(View.INVISIBLE);

        newColor = getResources().getColor(R.color.offline);
        mImgPosPrinter = (ImageView) view.findViewById(R.id.imgPOSPrinter);
        // SRC_ATOP paints the offline colour only over the icon's opaque pixels; setting the
        // filter to null later brings back the original colours.
        mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

        switch_type = (SwitchMultiButton) view.findViewById(R.id.switch_type);
        switch_size = (SwitchMultiButton) view.findViewById(R.id.switch_size);
        ImageView imgBtnMenu = (ImageView) view.findViewById(R.id.menu_button);
        imgBtnMenu.setOnClickListener(menuButtonOnClickListener);
    }

    private final View.OnClickListener menuButtonOnClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View view) {
    }
    };

    /**
     * Creates the printer object for the current mode only when it is null, so coming back to the
     * screen reuses an existing object instead of replacing it.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "++ ON START ++");
        switch (currentMode) {
            case BLUETOOTH_MODE	:
                if (BLUETOOTH_PRINTER == null) {
                    initializeBluetoothDevice();
                }
                break;
            case USB_MODE 		:
                if (USB_PRINTER == null) {
                    initializeUsbDevice();
                }
                break;
            case WIFI_MODE 		:
                if (WIFI_PRINTER == null) {
                    initializeWifiDevice();
                }
                break;
        }
    }


    /**
     * The new BluetoothService is given mHandlerBluetooth, so its state, name, toast and loss
     * messages reach that handler.
     */
    private void initializeBluetoothDevice() {
        Log.d(TAG, "setupChat()");
        // Initialize the BluetoothService to perform bluetooth connections
        BLUETOOTH_PRINTER = new BluetoothService(CONTEXT, mHandlerBluetooth);
        hideProgressDialog();
    }

    /**
     * The controller is given mHandlerUsb, whose what 0 and 1 cases show the connected and
     * disconnected looks.
     */
    private void initializeUsbDevice() {
        Log.e(TAG, "setupUsb()");
        // Initialize the UsbController to perform USB connections
        USB_PRINTER = new UsbController(getActivity(), mHandlerUsb);
    }


    /**
     * The WiFi object is given mHandlerWifi, which handles its connect, disconnect, error and
     * status messages.
     */
    private void initializeWifiDevice() {
        Log.e(TAG, "setupUsb()");
        // Initialize the WifiCommunication to perform WiFi connections
        WIFI_PRINTER = new WifiCommunication(mHandlerWifi);
    }

    /**
     * Handles the result of both the Bluetooth device chooser and the request to turn Bluetooth
     * on.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG) Log.d(TAG, "onActivityResult " + resultCode);

        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                // When the device chooser returns with a device to connect
                if (resultCode == Activity.RESULT_OK) {
                    // Get the device MAC address
                    String address = data.getExtras()
                            .getString(BluetoothChooseDialog.EXTRA_DEVICE_ADDRESS);
                    // Get the BluetoothDevice object
                    if (BluetoothAdapter.checkBluetoothAddress(address)) {
                        // checkBluetoothAddress guards getRemoteDevice, which rejects a malformed
                        // address; with a bad address no connection is tried, but the progress
                        // dialog is still hidden.
                        BluetoothDevice device = mBluetoothAdapter
                                .getRemoteDevice(address);
                        // Attempt to connect to the device
                        BLUETOOTH_PRINTER.connect(device);

                    }
                    hideProgressDialog();
                }
                break;
            // RESULT_OK creates the service; RESULT_CANCELED and any other code only show a toast,
            // so the user has to tap connect again.
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                if (resultCode == Activity.RESULT_OK) {
                    // Bluetooth is now enabled, so set up a session
                    initializeBluetoothDevice();
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    showToasty(CONTEXT, "Connect Bluetooth canceled", 4);
                } else {
                    // User did not enable Bluetooth or an error occurred
                    if (DEBUG) {
                        Log.d(TAG, "BT not enabled");
                    }
                    showToasty(CONTEXT, getString(R.string.bt_not_enabled_leaving), 4);

                }
                break;
        }
        // Checked after the switch, so a negative request code shows the not-enabled toast
        // whatever the result code was.
        if(requestCode<0){
            showToasty(CONTEXT, getString(R.string.bt_not_enabled_leaving), 4);
        }
    }

    /**
     * List all available printer in popup window
     */
    private void showUSBDeviceChooseDialog() {
        // The USB receiver is registered only while mUsbRegistered is false, so permission answers
        // and attach or detach broadcasts reach USB_PRINTER's receiver.
        if (!mUsbRegistered) {
            registerUsbReceiver();
            mUsbRegistered = true;
        }
        final UsbDeviceChooseDialog dialog = new UsbDeviceChooseDialog();
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                // Adapter items are UsbDevice objects. The label shows vendor and product ids as
                // four hex digits each, so vendor 1155 and product 22304 give 0483:5720.
                mUsbDevice = (UsbDevice) parent.getAdapter().getItem(position);
                txtPrinter.setText(String.format("%04X:%04X",
                        mUsbDevice.getVendorId(), mUsbDevice.getProductId()));
                dialog.dismiss();
                // connect runs only while the dialog is still reported as added to its fragment
                // manager.
                if (dialog.isAdded()) {
                    connect();
                }
            }
        });

        dialog.show(getFragmentManager(), null);
    }

    /**
     * The filter is built once and reused for each registration. It registers the receiver of the
     * current USB_PRINTER, so that object must exist first; switching to USB or onStart in USB
     * mode creates it.
     */
    private void registerUsbReceiver() {
        if (usbIntentFilter == null) {
            usbIntentFilter = new IntentFilter();
            Log.e(TAG, "usbIntentFilter :  "  + usbIntentFilter);
            usbIntentFilter
                    .addAction(UsbController.ACTION_USB_PERMISSION);
            usbIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            usbIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        }
        getActivity().registerReceiver(USB_PRINTER.mUsbReceiver, usbIntentFilter);
        mUsbRegistered = true;
    }

    /**
     * Passes the current label text under the key address; when an item is chosen it is connected
     * first and then shown as the label.
     */
    private void showWifiDeviceChooseDialog() {
        final WifiDeviceChooseDialog dialog = new WifiDeviceChooseDialog();


        Bundle args = new Bundle();
        args.putString("address", txtPrinter.getText().toString());
        dialog.setArguments(args);

        dialog.setOnClickListener(item -> {
            connectWifi(item);
            txtPrinter.setText(item);
        });
        dialog.show(getFragmentManager(), null);
    }

    /**
     * Connect to a WiFi printer.
     *
     * @param address printer address in the form "host:port"
     */
    private void connectWifi(final String address){
        Log.d("wifi调试", "Click \"Connect\"");
        // A null or empty address does nothing.
        if (!TextUtils.isEmpty(address)) {
            try {
                // The address must be "host:port", e.g. "printerhost:9100" gives msg[0] =
                // "printerhost" and msg[1] = "9100". The port is parsed here, so a missing or bad
                // port ends in the catch below.
                final String[] msg = address.trim().split(":");
                final int port = Integer.valueOf(msg[1]);
                // initSocket runs on a background thread, keeping the main thread free.
                // WifiCommunication was built with mHandlerWifi, which has the cases for connect
                // success and error.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        WIFI_PRINTER.initSocket(msg[0], port);
                    }
                }).start();
                // Set as soon as the thread starts, before the socket outcome is known; what 2 on
                // mHandlerWifi sets it back to false.
                mWifiRegistered = true;
            } catch (Exception e) {
                Log.d("wifi调试", "点击\"连接\"");
            }
        }
    }

    /**
     * disconnect usb printer
     */
    private void disconnect() {

        // Closes the USB printer only while mUsbRegistered is true, so calling this with no USB
        // session does nothing.
        if (mUsbRegistered) {
            USB_PRINTER.close();
            mUsbRegistered = false;
        }
    }

    /**
     * connect usb printer
     */
    private void connect() {
        // Closes any earlier USB session first. Without permission it only asks for it; the
        // connected look is applied here only when permission is already held, and the mHandlerUsb
        // what 0 case applies the same look.
        USB_PRINTER.close();
        if (mUsbDevice != null) {
            if (!USB_PRINTER
                    .isHasPermission(mUsbDevice)) {
                USB_PRINTER.getPermission(mUsbDevice);
            } else {
                mBtnPrint.setVisibility(View.VISIBLE);
                mBtnUnConnect.setEnabled(true);
                txtPrinterStatus.setText(R.string.title_connected_to);
                txtPrinterStatus.append(mUsbDevice.getDeviceName());
                txtPrinter.setText(String.format("%04X:%04X",
                        mUsbDevice.getVendorId(), mUsbDevice.getProductId()));
                mBtnripple.setBackgroundResource(R.drawable.curve_primary);
                mImgPosPrinter.setColorFilter(null);
                mUsbRegistered = true;
            }
        }
    }

    /**
     * Button  for connect
     */
    private final View.OnClickListener mBtnConnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (currentMode) {
                case BLUETOOTH_MODE:
                    // In Bluetooth mode any USB session is closed first.
                    disconnect();

                    // Taps move through steps. With Bluetooth off or no adapter, the enable
                    // request runs and onActivityResult creates the service. With no service, it
                    // is created. Otherwise the chooser opens, directly when there is no link, or
                    // after a confirm dialog when a link is up.
                    if (mBluetoothAdapter == null || !mBluetoothAdapter.isEnabled()) {
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
                    }
                    else if (BLUETOOTH_PRINTER == null) {
                        initializeBluetoothDevice();
                    } else {
                        if (BLUETOOTH_PRINTER.IsNoConnection()) {
                            showBluetoothDeviceChooseDialog();
                        } else {

                            // The one shared builder is reconfigured on every tap; the negative
                            // button only closes the dialog.
                            alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                            alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));
                            alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {  }
                            });
                            alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // The current Bluetooth link is stopped before the chooser
                                    // opens, so the next connect starts with no link up.
                                    BLUETOOTH_PRINTER.stop();
                                    showBluetoothDeviceChooseDialog();
                                }
                            });
                            alertDlgBuilder.show();

                        }
                    }
                    break;
                case USB_MODE:
                    showUSBDeviceChooseDialog();
                    break;
                case WIFI_MODE:
                    showWifiDeviceChooseDialog();
                    break;
            }
        }
    };

    /**
     * Button  for disconnect
     */
    private final View.OnClickListener mBtnUnConnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (currentMode) {
                case BLUETOOTH_MODE:
                    // Bluetooth stops the service and resets the background and icon tint; labels
                    // and buttons are not touched here. A null BLUETOOTH_PRINTER is caught as
                    // NullPointerException and shown as a toast.
                    try {
                        BLUETOOTH_PRINTER.stop();
                        showToasty(CONTEXT, "Printer diputus.", 3);
                        mBtnripple.setBackgroundResource(R.drawable.curve_offline);
                        mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                    } catch ( NullPointerException e ) {
                        showToasty(CONTEXT, "Error to Stop Bluetooth", 1);
                    }
                    break;
                // USB closes the session through disconnect, stops the Bluetooth service only when
                // it reports no connection, then restores the full offline look and clears
                // mUsbRegistered.
                case USB_MODE:
                    try {
                        disconnect();
                        if (BLUETOOTH_PRINTER != null && BLUETOOTH_PRINTER.IsNoConnection()) {
                            BLUETOOTH_PRINTER.stop();
                        }
                        showToasty(CONTEXT, "Printer diputus.", 3);
                        mBtnPrint.setVisibility(View.INVISIBLE);
                        mBtnUnConnect.setEnabled(false);
                        txtPrinterStatus.setText(R.string.no_printer_connected);
                        txtPrinter.setText(R.string.select_usb_device);
                        mBtnripple.setBackgroundResource(R.drawable.curve_offline);
                        mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                        mUsbRegistered = false;
                    } catch ( NullPointerException e ) {
                        Toast.makeText(getActivity(), "Error to Stop Printer", Toast.LENGTH_SHORT).show();
                    }
                    break;
                // WiFi closes the socket and resets the UI directly; clearing mWifiRegistered
                // makes the static send methods skip further WiFi data.
                case WIFI_MODE	:
                    WIFI_PRINTER.close();
                    connFlag = 0;
                    showToasty(CONTEXT, "Printer diputus.", 3);
                    mBtnPrint.setVisibility(View.INVISIBLE);
                    mBtnUnConnect.setEnabled(false);
                    txtPrinterStatus.setText(R.string.no_printer_connected);
                    txtPrinter.setText(R.string.select_wifi_device);
                    mBtnripple.setBackgroundResource(R.drawable.curve_offline);
                    mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                    mWifiRegistered  = false;
                    break;
            }
        }
    };


    /**
     * Tears down whichever transport currentMode selects; the Bluetooth service is stopped only
     * when IsNoConnection returns true, and a null service ends in the catch.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        switch (currentMode) {
            case BLUETOOTH_MODE:
                try {
                    if (BLUETOOTH_PRINTER.IsNoConnection()) {
                        BLUETOOTH_PRINTER.stop();
                    }
                } catch ( NullPointerException e ) {
                    showToasty(CONTEXT, "Error to Stop Bluetooth", 1);
                }
                break;
            case USB_MODE:
                disconnect();
                break;
            case WIFI_MODE	:
                WIFI_PRINTER.close();
                connFlag = 0;
                mWifiRegistered  = false;
                break;
        }
    }

    /**
     * Same teardown as onDestroy, so leaving the screen closes USB and WiFi sessions; onStart
     * later only creates a printer object that is null and does not reconnect.
     */
    @Override
    public void onStop() {
        super.onStop();
        switch (currentMode) {
            case BLUETOOTH_MODE:
                try {
                    if (BLUETOOTH_PRINTER.IsNoConnection()) {
                        BLUETOOTH_PRINTER.stop();
                    }
                } catch ( NullPointerException e ) {
                    showToasty(CONTEXT, "Error to Stop Bluetooth", 1);
                }
                break;
            case USB_MODE:
                disconnect();
                break;
            case WIFI_MODE	:
                WIFI_PRINTER.close();
                connFlag = 0;
                mWifiRegistered  = false;
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // BLUETOOTH_PRINTER is static and is created in onStart, after enabling Bluetooth or on a
        // connect tap, so it can be null here or can hold a service from an earlier instance.
        if (BLUETOOTH_PRINTER != null) {
            // Only if the state is 0 (none), do we know that we haven't started already
            if (BLUETOOTH_PRINTER.getState() == 0) {
                // Start the Bluetooth services
                BLUETOOTH_PRINTER.start();
            }
        }
    }

    /**
     * List all available  printer in popup window
     */
    private void showBluetoothDeviceChooseDialog() {
        // Launch the BluetoothChooseDialog to see devices and do scan
        Intent serverIntent = new Intent(CONTEXT, BluetoothChooseDialog.class);
        // BluetoothChooseDialog is started as an activity; its EXTRA_DEVICE_ADDRESS result returns
        // to onActivityResult under REQUEST_CONNECT_DEVICE.
        startActivityForResult(serverIntent, REQUEST_CONNECT_DEVICE);
    }

    /**
     * Detect emulator.
     *
     * @return true when running on an emulator
     */
    private static boolean isEmulator() {
        // Matches common emulator fingerprints, models, the Genymotion maker and SDK product
        // names; a true result makes onCreateView skip the Bluetooth adapter lookup.
        return Build.FINGERPRINT.startsWith("generic")
                || Build.FINGERPRINT.startsWith("unknown")
                || Build.MODEL.contains("google_sdk")
                || Build.MODEL.contains("Emulator")
                || Build.MODEL.contains("Android SDK built for x86")
                || Build.MANUFACTURER.contains("Genymotion")
                || (Build.BRAND.startsWith("generic") && Build.DEVICE
                .startsWith("generic")) || "google_sdk".equals(Build.PRODUCT);
    }

    /**
     * Used by the print button in all three modes once that mode's check has passed.
     */
    private void tesPrint() {
        TestPrint.printTest(getActivity());
    }

    /**
     * Static entry point for raw bytes, routed by currentMode. Bluetooth without a link shows a
     * toast and drops the data. USB and WiFi silently skip empty arrays and data when no device is
     * chosen or no session flag is set.
     */
    public static void SendDataByte(byte[] data) {
        switch (currentMode) {
            case BLUETOOTH_MODE:
                // 3 = connected
                if (BLUETOOTH_PRINTER.getState() != 3) {
                    Toast.makeText(CONTEXT, R.string.no_printer_connected, Toast.LENGTH_SHORT).show();
                    return;
                }
                BLUETOOTH_PRINTER.write(data);

                break;
            case USB_MODE:
                if (data.length > 0 && mUsbDevice != null) {
                    USB_PRINTER.sendByte(data, mUsbDevice);
                }
                break;
            case WIFI_MODE:
                if (data.length > 0 && mWifiRegistered) {
                    WIFI_PRINTER.sndByte(data);
                }
                break;
        }
    }

    /**
     * Bluetooth and WiFi send the text as GBK bytes, while USB hands the String to sendMsg
     * unchanged; empty text is skipped in every mode.
     */
    public static void SendDataString(String data) {
        switch (currentMode) {
            case BLUETOOTH_MODE:
                // 3 = connected
                if (BLUETOOTH_PRINTER.getState() != 3) {
                    Toast.makeText(CONTEXT, R.string.no_printer_connected, Toast.LENGTH_SHORT).show();
                    return;
                }
                if (data.length() > 0) {
                    try {
                        // If the platform does not support GBK the exception is only printed and
                        // the text is not sent.
                        BLUETOOTH_PRINTER.write(data.getBytes("GBK"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
              }
                break;
            case USB_MODE:
                if (data.length() > 0 && mUsbDevice != null) {
                    USB_PRINTER.sendMsg(data, mUsbDevice);
                }
                break;
            case WIFI_MODE:
                if (data.length() > 0 && mWifiRegistered) {
                    WIFI_PRINTER.sendMsg(data, "GBK");
                }
                break;
        }
    }

    /**
     * Public and static, so other classes can reach the Bluetooth service; each
     * initializeBluetoothDevice call replaces it.
     */
    public static BluetoothService BLUETOOTH_PRINTER;

    // Name of the connected device
    private String mConnectedDeviceName = null;
    /**
     * Looked up in onCreateView; stays null on an emulator or without Bluetooth, which makes a
     * connect tap ask to turn Bluetooth on.
     */
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothGatt mBluetoothGatt;
    private BluetoothGattCallback mGattCallback;

    /**
     * Replaced on each switch to USB; its mUsbReceiver is the one registerUsbReceiver registers.
     */
    private static UsbController USB_PRINTER;

    /**
     * Replaced on each switch to WiFi, and created in onStart when null in WiFi mode.
     */
    private static WifiCommunication WIFI_PRINTER;
    /**
     * what code for status values posted by revMsgThread; mHandlerWifi handles it together with 5.
     */
    private static final int WFPRINTER_REVMSG = 6;
    private int connFlag = 0;
    /**
     * Reader thread started on each WiFi connect (what 0) and interrupted on disconnect (what 1)
     * or send failure (what 4).
     */
    private revMsgThread revThred = null;
    /**
     * Static gate for WiFi sends: set when a connect is started or succeeds, cleared on error,
     * disconnect, onStop and onDestroy.
     */
    private static boolean mWifiRegistered = false;

    /**
     * Device picked in the USB dialog; static so SendDataByte and SendDataString can send to it.
     */
    private static UsbDevice mUsbDevice;
    /**
     * Set by registration and a permitted connect, cleared by disconnect and the USB handler; it
     * decides whether disconnect closes the printer and whether the chooser registers the receiver
     * again.
     */
    private static boolean mUsbRegistered = false;
    private IntentFilter usbIntentFilter;
    private AlertDialog.Builder alertDlgBuilder;

    /**
     * Static views are reassigned on each onCreateView, so the static send methods and all
     * handlers write to the views of the last inflated layout.
     */
    private static TextView txtPrinterStatus;
    private static TextView txtPrinter;
    private SwitchMultiButton switch_type, switch_size;
    private static Button mBtnUnConnect;
    private static Button mBtnPrint;
    /**
     * A Handler built with no Looper binds to the thread that creates the fragment, so these UI
     * updates run on that thread.
     */
    private final Handler mHandlerBluetooth = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MESSAGE_STATE_CHANGE:
                    if(DEBUG) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + msg.arg1);
                    // arg1 is the service state; 3 is also the value SendDataByte and
                    // SendDataString require before writing over Bluetooth.
                    switch (msg.arg1) {
                        case 3: // connected
                            txtPrinterStatus.setText("Tersambung");
                            try {
                                // Uses the name from an earlier MESSAGE_DEVICE_NAME; any exception
                                // falls back to a fixed label.
                                txtPrinterStatus.append(mConnectedDeviceName);
                                txtPrinter.setText(mConnectedDeviceName);
                            } catch (Exception e) {
                                txtPrinterStatus.append("bluetoothDevice");
                                txtPrinter.setText("bluetoothDevice");
                                e.printStackTrace();
                            }
                            mBtnUnConnect.setEnabled(true);
                            mBtnUnConnect.setText("Putus");
                            mBtnPrint.setVisibility(View.VISIBLE);
                            showToasty(CONTEXT, "Connection successful.", 2);
                            mBtnripple.setBackgroundResource(R.drawable.curve_primary);
                            mImgPosPrinter.setColorFilter(null);
                            hideProgressDialog();
                            break;
                        case 2: // connecting
                            txtPrinterStatus.setText("Menyambungkan");

                            break;
                        case 1: // listening
                        case 0: // none
                            txtPrinterStatus.setText(R.string.no_printer_connected);
                            break;
                    }
                    break;
                case MESSAGE_DEVICE_NAME:
                    // Kept so the next connected state can show the device name.
                    mConnectedDeviceName = msg.getData().getString(DEVICE_NAME);
                    Toast.makeText(CONTEXT,
                            "Connected to " + mConnectedDeviceName,
                            Toast.LENGTH_SHORT).show();
                    break;
                case MESSAGE_TOAST:
                    Toast.makeText(CONTEXT, msg.getData().getString(TOAST),
                            Toast.LENGTH_SHORT).show();
                    break;
                // Resets the labels to the Bluetooth prompt, disables disconnect and hides the
                // print button.
                case MESSAGE_CONNECTION_LOST:
                    txtPrinterStatus.setText(R.string.no_printer_connected);
                    txtPrinter.setText(R.string.select_bluetooth_device);
                    mBtnUnConnect.setEnabled(false);mBtnUnConnect.setText(R.string.Connect);
                    mBtnPrint.setVisibility(View.INVISIBLE);
                    hideProgressDialog();
                    break;
                case MESSAGE_UNABLE_CONNECT: //无法连接设备
                    Toast.makeText(CONTEXT, "Unable to connect device",
                            Toast.LENGTH_SHORT).show();
                    break;

            }
        }

    };

    private final Handler mHandlerUsb = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // what 0 applies the same connected look that connect uses when permission is
                // already held; it reads mUsbDevice, so a device must have been chosen first.
                case 0: // connected
                    mBtnPrint.setVisibility(View.VISIBLE);
                    mBtnUnConnect.setEnabled(true);
                    txtPrinterStatus.setText(R.string.title_connected_to);
                    txtPrinterStatus.append(mUsbDevice.getDeviceName());
                    txtPrinter.setText(String.format("%04X:%04X",
                            mUsbDevice.getVendorId(), mUsbDevice.getProductId()));
                    mBtnripple.setBackgroundResource(R.drawable.curve_primary);
                    mImgPosPrinter.setColorFilter(null);
                    mUsbRegistered = true;
                    break;
                // what 1 restores the offline look and clears mUsbRegistered, so a later
                // disconnect does not close the printer again.
                case 1: // disconnected
                    Toast.makeText(getActivity(), "USB Printer Terputus", Toast.LENGTH_SHORT).show();
                    mBtnPrint.setVisibility(View.INVISIBLE);
                    mBtnUnConnect.setEnabled(false);
                    txtPrinterStatus.setText(R.string.no_printer_connected);
                    txtPrinter.setText(R.string.select_usb_device);
                    mBtnripple.setBackgroundResource(R.drawable.curve_offline);
                    mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                    mUsbRegistered = false;
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * what 0 connected, 1 disconnected, 2 connect error, 4 send failure, 5 and 6 status byte;
     * other values are ignored.
     */
    private final Handler mHandlerWifi = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Success shows the connected look, starts revMsgThread to poll status and opens
                // the send gate.
                case 0:
                    connFlag = 0;
                    showToasty(CONTEXT, "Connect the WIFI-printer successful", 2);
                    mBtnPrint.setVisibility(View.VISIBLE);
                    mBtnUnConnect.setEnabled(true);
                    txtPrinterStatus.setText(R.string.title_connected_to);
                    txtPrinterStatus.append("");
                    txtPrinter.setText("");
                    mBtnripple.setBackgroundResource(R.drawable.curve_primary);
                    mImgPosPrinter.setColorFilter(null);
                    revThred = new revMsgThread();
                    revThred.start();
                    mWifiRegistered = true;
                    break;
                case 1:
                    showToasty(CONTEXT, "Disconnect the WIFI-printer successful", 2);
                    mBtnPrint.setVisibility(View.INVISIBLE);
                    mBtnUnConnect.setEnabled(false);
                    txtPrinterStatus.setText(R.string.no_printer_connected);
                    txtPrinter.setText(R.string.select_wifi_device);
                    mBtnripple.setBackgroundResource(R.drawable.curve_offline);
                    mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                    // sleep in the reader loop throws InterruptedException once the thread is
                    // interrupted, and catching it ends the loop.
                    revThred.interrupt();
                    mWifiRegistered = false;
                    break;
                case 2:
                    connFlag = 0;
                    showToasty(CONTEXT, "Connect the WIFI-printer error", 2);
                    mWifiRegistered = false;
                    break;
                // Send failure only shows a toast and stops the reader thread.
                case 4:
                    connFlag = 0;
                    showToasty(CONTEXT, "Send Data Failed,please reconnect", 2);
                    revThred.interrupt();
                    break;
                case WFPRINTER_REVMSG:
                case 5:
                    // For WFPRINTER_REVMSG, obj is the Integer posted by revMsgThread, and
                    // toString with parseInt turns it back into an int. The cast binds before the
                    // shift, so the test reads bit 6: 72 (0x48) gives 72 >> 6 = 1, 1 & 1 = 1, and
                    // the no-paper toast shows, while 8 gives 0 and nothing.
                    int msgFlag = Integer.parseInt(msg.obj.toString());

                    if(((byte) msgFlag >> 6 & 1) == 1){
                        showToasty(CONTEXT, "The printer has no paper", 2);
                    }
                    break;
            }
        }
    };

    private final View.OnClickListener mBtnPrintOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Bluetooth prints only when the service reports a connection, and a null service ends
            // in the catch; USB and WiFi print with no check here.
            switch (currentMode)
            {
                case BLUETOOTH_MODE:
                  try {
                    if (BLUETOOTH_PRINTER.IsNoConnection()) {
                        showToasty(CONTEXT, "Bluetooth is not available", 1);
                        return;
                    } else {
                        tesPrint();
                    }
                 } catch ( NullPointerException e ) {
                        showToasty(CONTEXT, "Error to find Bluetooth", 1);
                  }
                    break;
                case USB_MODE:
                    tesPrint();
                    break;
                case WIFI_MODE:
                    tesPrint();
                    break;
            }
        }
    };

    /**
     * Bluetooth handler that reads a flag and a state from the message Bundle instead of what and
     * arg1. The WeakReference lets it drop messages once the fragment is collected, but it still
     * writes through the static views.
     */
    class BluetoothHandler extends Handler {
        private final WeakReference<ConnectFragment2> myWeakReference;

        BluetoothHandler(ConnectFragment2 fragment) {
            myWeakReference = new WeakReference<ConnectFragment2>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // A cleared reference drops the message with no UI change.
            final ConnectFragment2 theFragment = myWeakReference.get();
            if (theFragment != null) {
                super.handleMessage(msg);

                Bundle data = msg.getData();
                // getInt returns 0 for a missing flag, and 0 matches no case.
                switch (data.getInt("flag")) {
                    case 32: // state change
                        int state = data.getInt("state");
                        if(DEBUG) Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);
                        switch (state) {
                            case 17: // connected
                                txtPrinterStatus.setText("Tersambung");
                                try {
                                    txtPrinterStatus.append(bluetoothDevice.getName());
                                    txtPrinter.setText(bluetoothDevice.getName());
                                } catch (Exception e) {
                                    txtPrinterStatus.append("bluetoothDevice");
                                    txtPrinter.setText("bluetoothDevice");
                                    e.printStackTrace();
                                }
                                mBtnUnConnect.setEnabled(true);
                                mBtnUnConnect.setText("Putus");
                                mBtnPrint.setVisibility(View.VISIBLE);
                                showToasty(CONTEXT, "Connection successful.", 2);
                                mBtnripple.setBackgroundResource(R.drawable.curve_primary);
                                mImgPosPrinter.setColorFilter(null);
                                hideProgressDialog();
                                break;
                            case 34: // connecting
                                txtPrinterStatus.setText("Menyambungkan");
                                hideProgressDialog();
                                break;
                            case 16: // not connected
                                txtPrinterStatus.setText(R.string.no_printer_connected);
                                txtPrinter.setText(R.string.select_bluetooth_device);
                                mBtnUnConnect.setEnabled(false);mBtnUnConnect.setText(R.string.Connect);
                                mBtnPrint.setVisibility(View.INVISIBLE);
                                hideProgressDialog();
                                break;
                        }
                        break;
                    // Failure restores the offline background, icon tint and disconnect button,
                    // but leaves the status labels as they were.
                    case 33: // connection failed
                        showToasty(CONTEXT, "Connection failed.", 1);
                        mBtnripple.setBackgroundResource(R.drawable.curve_offline);
                        mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                        mBtnUnConnect.setEnabled(false);mBtnUnConnect.setText(R.string.Connect);
                        mBtnPrint.setVisibility(View.INVISIBLE);
                        hideProgressDialog();
                        break;
                    case 34: // connecting
                        txtPrinterStatus.setText(R.string.title_connecting);
                        hideProgressDialog();
                        break;
                }
            }
        }
    }

    /**
     * Polls WIFI_PRINTER every 20 ms and posts each result other than -1 to mHandlerWifi as
     * WFPRINTER_REVMSG; -1 counts as no data.
     */
    class revMsgThread extends Thread {
        @Override
        public void run() {
            int revResult;
            try {
                while (true) {
                    revResult = WIFI_PRINTER.revByte();
                    if (revResult != -1) {
                        Message msg = mHandlerWifi.obtainMessage(WFPRINTER_REVMSG);
                        // The int is boxed to an Integer, which the handler turns back with
                        // toString and parseInt.
                        msg.obj = revResult;
                        mHandlerWifi.sendMessage(msg);
                    }
                    sleep(20);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d("wifi调试", "退出线程");
            }
        }
    }

}
