/*
 * Runs the printer-connection screen. The user picks Bluetooth, USB or Wi-Fi with one switch and a
 * small or big paper size with another, then taps the connect area to choose a device from a
 * dialog for that mode. Each transport reports back through its own Handler (BluetoothHandler,
 * mHandlerUsb or mHandlerWifi), which updates the status text, the ripple background, the printer
 * icon tint and whether the disconnect, print and mode-switch controls are enabled. The mode, the
 * size, the drivers and the chosen device are static, so the public static SendDataByte,
 * SendDataString and printTaggedText send to whichever transport currentMode names without needing
 * an instance. The lifecycle methods stop or close the link for the current mode, and a Wi-Fi
 * connection also starts a thread that polls the printer for status bytes.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;

import com.andexert.library.RippleView;
import com.torvitra.struk.BaseFragment;
import com.torvitra.struk.MainActivity;
import com.torvitra.struk.R;
import com.torvitra.struk.TestPrint;
import com.torvitra.struk.controller.UsbController;
import com.torvitra.struk.dialog.BluetoothDeviceChooseDialog;
import com.torvitra.struk.dialog.UsbDeviceChooseDialog;
import com.torvitra.struk.dialog.WifiDeviceChooseDialog;
import com.torvitra.struk.driver.HsBluetoothPrintDriver;
import com.torvitra.struk.util.SwitchMultiButton;
import com.zj.wfsdk.WifiCommunication;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

public class ConnectFragment extends BaseFragment {
    /**
     * The size constants are the values currentSize takes. Small is position 0 of switch_size and
     * big is position 1.
     */
    public static final int BIG_SIZE = 0X01;
    public static final int SMALL_SIZE = 0X00;
    /**
     * The mode constants are the values of currentMode. Every switch over currentMode in this
     * class has a case for each of these three, and the mode-switch positions 0, 1 and 2 map to
     * them in the same order.
     */
    public static final int BLUETOOTH_MODE = 0X00;
    public static final int USB_MODE = 0X01;
    public static final int WIFI_MODE = 0X02;
    /**
     * Null until initializeBluetoothDevice runs. Several callers catch NullPointerException so
     * that using it before then ends in a toast instead of a crash.
     */
    public static HsBluetoothPrintDriver BLUETOOTH_PRINTER;
    private static final boolean DEBUG = true;
    private static final String TAG = "ConnectFragment";
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_CONNECTION_LOST = 6;
    public static final int MESSAGE_UNABLE_CONNECT = 7;
    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";
    /**
     * Static, so the chosen transport outlives any one fragment instance, and onStart rebuilds the
     * screen from it.
     */
    public static int currentMode = BLUETOOTH_MODE;
    public static int currentSize = SMALL_SIZE;
    /**
     * Set when an item is picked in the USB dialog. While it is null, the USB branches of the
     * static send methods and of connect do nothing.
     */
    private static UsbDevice mUsbDevice;
    /**
     * Gates two things: showUSBDeviceChooseDialog registers the receiver only while this is false,
     * and disconnect closes the USB controller only while it is true. It becomes true on
     * registration or on a successful connect, and false on any disconnect path.
     */
    private static boolean mUsbRegistered = false;
    /**
     * Every Wi-Fi send checks this flag. connectWifi sets it as soon as the socket thread starts,
     * before the outcome is known; connect failure, disconnect, close and onDestroy clear it.
     */
    private static boolean mWifiRegistered = false;
    /**
     * Set to the hosting activity in onCreateView. It is the context for the toasts raised from
     * the handlers and listeners.
     */
    private static Context CONTEXT;
    /**
     * The widget fields are reassigned by each initView, so they refer to the most recently
     * inflated layout.
     */
    private static TextView txtPrinterStatus;
    private static TextView txtPrinter;
    private static ImageView mImgPosPrinter;
    private static Button mBtnUnConnect;
    private static Button mBtnPrint;
    private static RippleView mBtnripple;
    /**
     * The offline tint, read in initView. Applied with SRC_ATOP it greys the printer image, and
     * setColorFilter(null) restores the image's own colours when online.
     */
    private static int newColor;
    /**
     * The last device picked in the Bluetooth dialog. The connected-state branches show its name,
     * and onActivityResult opens a GATT connection to it.
     */
    private static BluetoothDevice bluetoothDevice;
    /**
     * Request codes that onActivityResult switches on. Only REQUEST_ENABLE_BT is started from this
     * class.
     */
    private static final int REQUEST_CONNECT_DEVICE = 1;
    private static final int REQUEST_ENABLE_BT = 2;
    /**
     * The what-code that revMsgThread posts to mHandlerWifi, with the byte it read as msg.obj.
     */
    private static final int WFPRINTER_REVMSG = 0X06;
    /**
     * Null until their mode is chosen. initializeUsbDevice and initializeWifiDevice build a new
     * instance on every call.
     */
    private static UsbController USB_PRINTER = null;
    private static WifiCommunication WIFI_PRINTER = null;
    View view;
    private SwitchMultiButton switch_type;
    private SwitchMultiButton switch_size;
    private IntentFilter usbIntentFilter;
    private AlertDialog.Builder alertDlgBuilder;
    private BluetoothAdapter mBluetoothAdapter = null;
    private BluetoothGatt mBluetoothGatt;
    private int connFlag = 0;
    /**
     * Started by mHandlerWifi on a successful connection; interrupted there on disconnect or send
     * failure.
     */
    private revMsgThread revThred = null;
    private BluetoothGattCallback mGattCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "+++ ON CREATE +++");
        view = inflater.inflate(R.layout.connect_fragment, container, false);
        // Stored statically so the handlers and the static members can raise toasts without
        // holding the fragment.
        CONTEXT = getActivity();

        alertDlgBuilder = new AlertDialog.Builder(getActivity());
        // On an emulator the adapter lookup is skipped and mBluetoothAdapter stays null, which the
        // rest of the class treats as no Bluetooth.
        if (!isEmulator()) {
            // From API 18 the adapter comes from the BluetoothManager system service; older
            // releases use the static default adapter.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                final BluetoothManager bluetoothManager =
                        (BluetoothManager) CONTEXT.getSystemService(Context.BLUETOOTH_SERVICE);
                mBluetoothAdapter = bluetoothManager.getAdapter();
            } else {
                mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            }
            // A missing adapter only raises a toast. The layout is still returned, so USB and
            // Wi-Fi remain usable.
            if (mBluetoothAdapter == null) {
                // Device does not support Bluetooth
                showToasty(CONTEXT, "HP anda tidak memiliki Bluetooth", 1);
                getActivity();
            }
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Must run first: it looks up switch_type and switch_size, which the listeners below are
        // attached to.
        initView();

        // Choosing USB or Wi-Fi builds a fresh driver on every switch, replacing any earlier one.
        // Choosing Bluetooth only changes the prompt; its driver is created in onStart or on a
        // connect tap.
        switch_type.setOnSwitchListener((position, tabText) -> {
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
        });

        // The size is only stored in currentSize; nothing here resends or reconnects.
        switch_size.setOnSwitchListener((position, tabText) -> {
            switch (position) {
                case 0:
                    currentSize = SMALL_SIZE;
                    break;
                case 1:
                    currentSize = BIG_SIZE;
                    break;
            }
        });
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reads widgets from the view inflated in onCreateView, so it can only run after that. It puts
     * the screen in its offline state: the disconnect button is disabled and labelled Connect, the
     * print button is invisible, the ripple is grey and the icon is tinted.
     */
    private void initView() {
        txtPrinterStatus = view.findViewById(R.id.txtPrinerStatus);
        txtPrinter = view.findViewById(R.id.select_device);

        RelativeLayout formConnect = view.findViewById(R.id.fragment_connect);
        // The whole connect area acts as the button that opens the device chooser for the current
        // mode.
        formConnect.setOnClickListener(mBtnConnectOnClickListener);

        mBtnUnConnect = view.findViewById(R.id.unconnect);
        mBtnUnConnect.setEnabled(false);
        mBtnUnConnect.setText(R.string.Connect);
        mBtnUnConnect.setOnClickListener(mBtnUnConnectOnClickListener);

        mBtnripple = view.findViewById(R.id.ripple_test);
        mBtnripple.setBackgroundResource(R.drawable.curve_offline);

        mBtnPrint = view.findViewById(R.id.print_test);
        mBtnPrint.setOnClickListener(mBtnPrintOnClickListener);
        mBtnPrint.setVisibility(View.INVISIBLE);

        newColor = getResources().getColor(R.color.offline);
        mImgPosPrinter = view.findViewById(R.id.imgPOSPrinter);
        mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);

        switch_type = view.findViewById(R.id.switch_type);
        switch_size = view.findViewById(R.id.switch_size);

        // open the navigation menu when the menu button is clicked
        ImageView menu_button = view.findViewById(R.id.menu_button);
        menu_button.setOnClickListener(menuButtonOnClickListener);
    }

    /**
     * Opens the navigation menu when the button is pressed
     */
    private final View.OnClickListener menuButtonOnClickListener = (view) -> {
        MainActivity.mDrawer.openDrawer(GravityCompat.START);
    };

    /**
     * Changes only the prompt text for the new mode. The connection widgets and any open link are
     * left as they are.
     */
    private void notifyModeChanged() {
        switch (currentMode) {
            case BLUETOOTH_MODE:
                txtPrinter.setText("Pilih Printer");
                // With no adapter, Bluetooth mode still becomes current; the user only gets the
                // toast.
                if (mBluetoothAdapter == null) {
                    // Device does not support Bluetooth
                    showToasty(CONTEXT, "HP anda tidak memiliki Bluetooth", 1);
                    getActivity();
                }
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
     * Rebuilds the screen each time the fragment becomes visible, according to currentMode. In
     * Bluetooth mode there are three paths: a null driver is created, a live link with the adapter
     * on shows the connected state, and anything else shows the offline look. In USB and Wi-Fi
     * mode the state is reset only when the driver is still null, so an existing driver leaves the
     * widgets untouched.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.e(TAG, "++ ON START ++");
        hideProgressDialog();
        switch (currentMode) {
            case BLUETOOTH_MODE:
                if (mBluetoothAdapter == null) {
                    // Device does not support Bluetooth
                    showToasty(CONTEXT, "HP anda tidak memiliki Bluetooth", 1);
                    getActivity();
                }

                if ((BLUETOOTH_PRINTER == null)) {
                    initializeBluetoothDevice();
                    notifyModeChanged();
                } else if (!BLUETOOTH_PRINTER.IsNoConnection() && mBluetoothAdapter.isEnabled()) {
                    initializeBluetoothDevice();
                    notifyModeChanged();
                    txtPrinterStatus.setText("Tersambung");
                    // bluetoothDevice is null until a device has been picked in this process, so
                    // getName can throw; the catch then shows a fixed label instead.
                    try {
                        txtPrinterStatus.append(bluetoothDevice.getName());
                        txtPrinter.setText(bluetoothDevice.getName());
                    } catch (Exception x) {
                        txtPrinterStatus.append("bluetoothDevice");
                        txtPrinter.setText("bluetoothDevice");
                        x.printStackTrace();
                    }
                    switch_type.setEnabled(false);
                    mBtnUnConnect.setEnabled(true);
                    mBtnUnConnect.setText("Putus");
                    mBtnPrint.setVisibility(View.VISIBLE);
                    hideProgressDialog();
                    mBtnripple.setBackgroundResource(R.drawable.curve_primary);
                    mImgPosPrinter.setColorFilter(null);
                } else {
                    mBtnripple.setBackgroundResource(R.drawable.curve_offline);
                    mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                    hideProgressDialog();
                }
                break;
            case USB_MODE:
                if (USB_PRINTER == null) {
                    initializeUsbDevice();
                    notifyModeChanged();
                    mBtnripple.setBackgroundResource(R.drawable.curve_offline);
                    mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                    switch_type.setEnabled(true);
                    mBtnUnConnect.setEnabled(false);
                    mBtnPrint.setVisibility(View.INVISIBLE);
                    txtPrinter.setText(R.string.select_usb_device);
                    // Cleared so that the next USB dialog registers the receiver of the controller
                    // just created.
                    mUsbRegistered = false;
                }
                break;
            case WIFI_MODE:
                if (WIFI_PRINTER == null) {
                    initializeWifiDevice();
                    notifyModeChanged();
                    mBtnripple.setBackgroundResource(R.drawable.curve_offline);
                    mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                    mBtnUnConnect.setEnabled(false);
                    switch_type.setEnabled(true);
                    mBtnPrint.setVisibility(View.INVISIBLE);
                    txtPrinter.setText(R.string.select_wifi_device);
                    // Cleared so Wi-Fi sends stay blocked until connectWifi runs again.
                    mWifiRegistered = false;
                }
                break;
        }
    }

    /**
     * Fetches the driver and attaches a new BluetoothHandler for this fragment; the driver's state
     * changes reach the screen through that handler.
     */
    private void initializeBluetoothDevice() {
        if (DEBUG) Log.d(TAG, "setupChat()");
        BLUETOOTH_PRINTER = HsBluetoothPrintDriver.getInstance();
        BLUETOOTH_PRINTER.setHandler(new BluetoothHandler(this));
        hideProgressDialog();
    }

    /**
     * used on USB mode, with USB printer
     */
    private void initializeUsbDevice() {
        Log.e(TAG, "setupUsb()");
        // The controller is handed mHandlerUsb, whose cases 0 and 1 switch the screen between
        // connected and disconnected.
        USB_PRINTER = new UsbController(getActivity(), mHandlerUsb);
    }

    /**
     * used on 'wifi' mode
     */
    private void initializeWifiDevice() {
        Log.e(TAG, "setupUsb()");
        // The connection reports to mHandlerWifi, whose codes are listed above that handler.
        WIFI_PRINTER = new WifiCommunication(mHandlerWifi);
    }

    /**
     * Handles the results of activities started with the request codes above. A connect result
     * opens the link to bluetoothDevice, and an enable result continues straight on to choosing a
     * device.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (DEBUG) Log.d(TAG, "onActivityResult " + resultCode);
        switch (requestCode) {
            case REQUEST_CONNECT_DEVICE:
                if (resultCode == Activity.RESULT_OK) {//OK
                    try {
                        // From API 18 a GATT connection is opened to bluetoothDevice and its cache
                        // refreshed, and then the print driver is started and connected as well. A
                        // bad argument or a null value along the way becomes a toast, and the
                        // progress dialog is hidden in every case.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            if (mBluetoothGatt != null) {
                                Log.d(TAG, "Trying to use an existing mBluetoothGatt for connection.");
                                mBluetoothGatt.connect();
                            }
                            // We want to directly connect to the device, so we are setting the autoConnect parameter to false.
                            mBluetoothGatt = bluetoothDevice.connectGatt(getContext(), false, mGattCallback);
                            refreshDeviceCache(mBluetoothGatt);
                        }
                        BLUETOOTH_PRINTER.start();
                        BLUETOOTH_PRINTER.connect(bluetoothDevice);
                    } catch (IllegalArgumentException x) {
                        showToasty(CONTEXT, "Tidak dapat menyambungkan Bluetooth", 1);
                    } catch (NullPointerException y) {
                        showToasty(CONTEXT, "Tidak dapat menemukan Bluetooth di HP anda", 1);
                    }
                    hideProgressDialog();
                }
                break;
            case REQUEST_ENABLE_BT:
                // Once Bluetooth is switched on, the driver is created and, if it is not yet
                // connected, the chooser opens at once, so one tap covers both enabling and
                // picking.
                if (resultCode == Activity.RESULT_OK) {
                    initializeBluetoothDevice();
                    if (BLUETOOTH_PRINTER.IsNoConnection()) {
                        showBluetoothDeviceChooseDialog();
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    showToasty(CONTEXT, "Connect Bluetooth canceled", 4);
                } else {
                    Log.d(TAG, "BT not enabled");
                    showToasty(CONTEXT, getString(R.string.bt_not_enabled_leaving), 4);
                }
                break;
        }
        if (requestCode < 0) {
            showToasty(CONTEXT, getString(R.string.bt_not_enabled_leaving), 4);
        }
    }

    /**
     * The item listener stores the chosen device, shows its IDs in hex and dismisses the dialog.
     * For example, vendor 1 and product 255 show as 0001:00FF. connect then runs only while
     * isAdded still reports true after dismiss.
     */
    private void showUSBDeviceChooseDialog() {
        if (!mUsbRegistered) {
            registerUsbReceiver();
            mUsbRegistered = true;
        }
        final UsbDeviceChooseDialog dialog = new UsbDeviceChooseDialog();
        dialog.setOnItemClickListener((adapterView, view, position, id) -> {
            Object itemObj = adapterView.getAdapter().getItem(position);
            mUsbDevice = (UsbDevice) itemObj;
            txtPrinter.setText(String.format("%04X:%04X", mUsbDevice.getVendorId(), mUsbDevice.getProductId()));
            dialog.dismiss();
            if (dialog.isAdded())
                connect();
        });
        dialog.show(requireFragmentManager(), null);
    }

    /**
     * The filter is built once and reused. It listens for the USB permission result and for attach
     * and detach. The receiver belongs to the current USB_PRINTER, so initializeUsbDevice must
     * have run before this.
     */
    private void registerUsbReceiver() {
        if (usbIntentFilter == null) {
            usbIntentFilter = new IntentFilter();
            Log.e(TAG, "usbIntentFilter :  " + usbIntentFilter);
            usbIntentFilter.addAction(UsbController.ACTION_USB_PERMISSION);
            usbIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            usbIntentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
        }
        getActivity().registerReceiver(USB_PRINTER.mUsbReceiver, usbIntentFilter);
        mUsbRegistered = true;
    }

    /**
     * show the wifi dialog, and connect to the device using wifi
     */
    private void showWifiDeviceChooseDialog() {
        // The text currently shown in txtPrinter is passed to the dialog under the key "address".
        // The chosen address is then connected and shown in its place.
        WifiDeviceChooseDialog dialog = new WifiDeviceChooseDialog();
        Bundle args = new Bundle();
        args.putString("address", txtPrinter.getText().toString());
        dialog.setArguments(args);
        dialog.setOnClickListener(address -> {
            connectWifi(address);
            txtPrinter.setText(address);
        });
        dialog.show(requireFragmentManager(), null);
    }

    private void connectWifi(String address) {
        Log.d("wifi调试", "Click \"Connect\"");
        // TextUtils.isEmpty is true for both null and "", so neither starts a connection. Parts
        // after the second colon are ignored: "a:1:2" uses host "a" and port 1.
        if (!TextUtils.isEmpty(address)) {
            try {
                String[] values = address.trim().split(":");
                // The address is expected as "host:port". For example "printer:9100" yields host
                // "printer" and port 9100. The split and the parse run before the thread starts,
                // so a missing or wrong port ends in the catch below.
                String host = values[0];
                int port = Integer.parseInt(values[1]);
                // initSocket runs on its own thread because Android does not allow network I/O on
                // the main thread. Its result comes back through mHandlerWifi.
                new Thread(() -> WIFI_PRINTER.initSocket(host, port)).start();
                // Set before the outcome is known; mHandlerWifi case 2 clears it again if the
                // connection fails.
                mWifiRegistered = true;
            } catch (Exception e) {
                // A missing port or a non-numeric port is only logged; the screen does not change.
                Log.d("wifi调试", "点击\"连接\"");
            }
        }
    }

    /**
     * Closes any previous USB link first. If the app lacks permission for the device, it only asks
     * for it, and the answer arrives through the receiver registered by registerUsbReceiver. With
     * permission it shows the same connected state as mHandlerUsb case 0.
     */
    private void connect() {
        USB_PRINTER.close();
        if (mUsbDevice != null) {
            if (!USB_PRINTER.isHasPermission(mUsbDevice)) {
                USB_PRINTER.getPermission(mUsbDevice);
            } else {
                mBtnPrint.setVisibility(View.VISIBLE);
                mBtnUnConnect.setEnabled(true);
                switch_type.setEnabled(false);
                txtPrinterStatus.setText(R.string.title_connected_to);
                txtPrinterStatus.append(mUsbDevice.getDeviceName());
                txtPrinter.setText(String.format("%04X:%04X", mUsbDevice.getVendorId(), mUsbDevice.getProductId()));
                mBtnripple.setBackgroundResource(R.drawable.curve_primary);
                mImgPosPrinter.setColorFilter(null);
                mUsbRegistered = true;
            }
        }
    }

    /**
     * Closes the controller only while mUsbRegistered is true and then clears the flag, so a
     * second call does nothing.
     */
    private void disconnect() {
        if (mUsbRegistered) {
            USB_PRINTER.close();
            mUsbRegistered = false;
        }
    }

    /**
     * Tears down the link for the current mode as the fragment is destroyed. In Bluetooth mode the
     * catch covers a driver that was never created.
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
                } catch (NullPointerException z) {
                    showToasty(CONTEXT, "Error to Stop Bluetooth", 1);
                }
                break;
            case USB_MODE:
                disconnect();
                break;
            case WIFI_MODE:
                // Clearing mWifiRegistered stops the static senders from writing to the closed
                // connection.
                WIFI_PRINTER.close();
                connFlag = 0;
                mWifiRegistered = false;
                break;
        }
    }

    /**
     * In Bluetooth mode stop runs only when the driver reports no connection, so a live Bluetooth
     * link also survives onStop.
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
                } catch (NullPointerException z) {
                    showToasty(CONTEXT, "Error to Stop Bluetooth", 1);
                }
                break;
            case USB_MODE:
            case WIFI_MODE:
                // A live USB or Wi-Fi link is kept too: the receipts are printed from Preview*
                // activities that cover this screen. onDestroy closes it.
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * In Bluetooth mode the print test runs only on a live link, and a null driver ends in a
     * toast. USB and Wi-Fi print without a check here and rely on the guards in the send methods.
     */
    private final View.OnClickListener mBtnPrintOnClickListener = view -> {
        switch (currentMode) {
            case BLUETOOTH_MODE:
                try {
                    if (BLUETOOTH_PRINTER.IsNoConnection()) {
                        showToasty(CONTEXT, "Bluetooth is not available", 1);
                    } else {
                        tesPrint();
                    }
                } catch (NullPointerException z) {
                    showToasty(CONTEXT, "Error to find Bluetooth", 1);
                }
                break;
            case USB_MODE:
            case WIFI_MODE:
                tesPrint();
                break;
        }
    };
    /**
     * In Bluetooth mode any USB link is closed first. With the adapter on: a missing driver is
     * only created, so a further tap opens the chooser; an idle driver opens the chooser; a
     * connected driver asks for confirmation before stopping and choosing again. With the adapter
     * off or missing, the system enable screen is started and its result comes back as
     * REQUEST_ENABLE_BT.
     */
    private final View.OnClickListener mBtnConnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (currentMode) {
                case BLUETOOTH_MODE:
                    disconnect();
                    if (mBluetoothAdapter != null && mBluetoothAdapter.isEnabled()) {
                        if (BLUETOOTH_PRINTER == null) {
                            initializeBluetoothDevice();
                        } else if (BLUETOOTH_PRINTER.IsNoConnection()) {
                            showBluetoothDeviceChooseDialog();
                        } else {
                            // already connected: ask before switching to another device
                            alertDlgBuilder.setTitle(getResources().getString(R.string.alert_title));
                            alertDlgBuilder.setMessage(getResources().getString(R.string.alert_message));
                            alertDlgBuilder.setNegativeButton(getResources().getString(R.string.alert_btn_negative), (arg0, arg1) -> {
                            });
                            // Confirming stops the current link before the chooser opens, so the
                            // new pick does not start on top of the old connection.
                            alertDlgBuilder.setPositiveButton(getResources().getString(R.string.alert_btn_positive), (arg0, arg1) -> {
                                BLUETOOTH_PRINTER.stop();
                                showBluetoothDeviceChooseDialog();
                            });
                            alertDlgBuilder.show();
                        }
                    } else {//open bluetooth adapter
                        Intent enableIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableIntent, REQUEST_ENABLE_BT);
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

    private final View.OnClickListener mBtnUnConnectOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (currentMode) {
                // Only the ripple and the icon are reset here; the status text and buttons are
                // left to BluetoothHandler.
                case BLUETOOTH_MODE:
                    try {
                        BLUETOOTH_PRINTER.stop();
                        showToasty(CONTEXT, "Printer diputus.", 3);
                        mBtnripple.setBackgroundResource(R.drawable.curve_offline);
                        mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                    } catch (NullPointerException z) {
                        showToasty(CONTEXT, "Error to Stop Bluetooth", 1);
                    }
                    break;
                case USB_MODE:
                    try {
                        disconnect();
                        BLUETOOTH_PRINTER.stop();
                        showToasty(CONTEXT, "Printer diputus.", 3);
                        mBtnPrint.setVisibility(View.INVISIBLE);
                        mBtnUnConnect.setEnabled(false);
                        switch_type.setEnabled(true);
                        txtPrinterStatus.setText(R.string.no_printer_connected);
                        txtPrinter.setText(R.string.select_usb_device);
                        mBtnripple.setBackgroundResource(R.drawable.curve_offline);
                        mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                        mUsbRegistered = false;
                    } catch (NullPointerException x) {
                        Toast.makeText(getActivity(), "Error to Stop Printer", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case WIFI_MODE:
                    // The Wi-Fi branch resets all the widgets directly and clears mWifiRegistered
                    // so sends stop.
                    WIFI_PRINTER.close();
                    connFlag = 0;
                    showToasty(CONTEXT, "Printer diputus.", 3);
                    mBtnPrint.setVisibility(View.INVISIBLE);
                    mBtnUnConnect.setEnabled(false);
                    switch_type.setEnabled(true);
                    txtPrinterStatus.setText(R.string.no_printer_connected);
                    txtPrinter.setText(R.string.select_wifi_device);
                    mBtnripple.setBackgroundResource(R.drawable.curve_offline);
                    mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                    mWifiRegistered = false;
                    break;
            }
        }
    };
    /**
     * A Handler created with no Looper binds to the Looper of the thread that builds the fragment,
     * so these widget updates run on that thread. Case 0 repeats the success path of connect() and
     * uses mUsbDevice, which the dialog sets before connect is called.
     */
    private final Handler mHandlerUsb = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //connect
                    mBtnPrint.setVisibility(View.VISIBLE);
                    mBtnUnConnect.setEnabled(true);
                    switch_type.setEnabled(false);
                    txtPrinterStatus.setText(R.string.title_connected_to);
                    txtPrinterStatus.append(mUsbDevice.getDeviceName());
                    txtPrinter.setText(String.format("%04X:%04X", mUsbDevice.getVendorId(), mUsbDevice.getProductId()));
                    mBtnripple.setBackgroundResource(R.drawable.curve_primary);
                    mImgPosPrinter.setColorFilter(null);
                    mUsbRegistered = true;
                    break;
                case 1: //disconnect
                    Toast.makeText(getActivity(), "USB Printer Terputus", Toast.LENGTH_SHORT).show();
                    mBtnPrint.setVisibility(View.INVISIBLE);
                    mBtnUnConnect.setEnabled(false);
                    switch_type.setEnabled(true);
                    txtPrinterStatus.setText(R.string.no_printer_connected);
                    txtPrinter.setText(R.string.select_usb_device);
                    mBtnripple.setBackgroundResource(R.drawable.curve_offline);
                    mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                    mUsbRegistered = false;
                    break;
            }
        }
    };
    /**
     * The codes are 0 connect, 1 disconnect, 2 connect fail, 4 send fail and 6 printer status.
     * Other values are ignored.
     */
    private final Handler mHandlerWifi = new Handler() {
        // A successful connection starts a new revMsgThread each time; disconnect and send failure
        // interrupt the thread in revThred.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: //connect
                    connFlag = 0;
                    showToasty(CONTEXT, "Connect the WIFI-printer successful", 2);
                    mBtnPrint.setVisibility(View.VISIBLE);
                    mBtnUnConnect.setEnabled(true);
                    switch_type.setEnabled(false);
                    txtPrinterStatus.setText(R.string.title_connected_to);
                    txtPrinterStatus.append("");
                    txtPrinter.setText("");
                    mBtnripple.setBackgroundResource(R.drawable.curve_primary);
                    mImgPosPrinter.setColorFilter(null);
                    revThred = new revMsgThread();
                    revThred.start();
                    mWifiRegistered = true;
                    break;
                case 1://disconnect
                    showToasty(CONTEXT, "Disconnect the WIFI-printer successful", 2);
                    mBtnPrint.setVisibility(View.INVISIBLE);
                    mBtnUnConnect.setEnabled(false);
                    switch_type.setEnabled(true);
                    txtPrinterStatus.setText(R.string.no_printer_connected);
                    txtPrinter.setText(R.string.select_wifi_device);
                    mBtnripple.setBackgroundResource(R.drawable.curve_offline);
                    mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                    revThred.interrupt();
                    mWifiRegistered = false;
                    break;
                case 2://connect fail
                    connFlag = 0;
                    showToasty(CONTEXT, "Connect the WIFI-printer error", 2);
                    mWifiRegistered = false;
                    break;
                case 4://send fail
                    connFlag = 0;
                    showToasty(CONTEXT, "Send Data Failed,please reconnect", 2);
                    revThred.interrupt();
                    break;
                case WFPRINTER_REVMSG://no paper
                    // revMsgThread stores the byte as a boxed Integer, so toString and parseInt
                    // recover it. Bit 6 flags the paper: 64 (0x40) gives (64 >> 6) & 1 = 1 and
                    // raises the toast, while 32 gives 0 and does not.
                    int id = Integer.parseInt(msg.obj.toString());
                    if ((byte) ((id >> 6) & 0x1) == 1)
                        showToasty(CONTEXT, "The printer has no paper", 2);
                    break;
            }
        }
    };

    /**
     * print the tester task
     */
    private void tesPrint() {
        // Hands the hosting activity to TestPrint.printTest, which produces the sample receipt.
        TestPrint.printTest(getActivity());
    }

    /**
     * send the byte[] to the connected device, different from string, note
     *
     * @param sendBuf the byte[] data need to be send
     */
    public static void SendDataByte(byte[] sendBuf) {
        // Bluetooth has no length check, so an empty array still reaches write on a live link. USB
        // needs a non-empty buffer and a chosen device, and Wi-Fi a non-empty buffer and
        // mWifiRegistered. A null buffer throws on length in those two modes.
        switch (currentMode) {
            case BLUETOOTH_MODE:
                // only write while the driver reports state 3
                if (BLUETOOTH_PRINTER.getState() != 3) {
                    return;
                }
                BLUETOOTH_PRINTER.write(sendBuf);
                break;
            case USB_MODE:
                if (sendBuf.length > 0) {
                    if (mUsbDevice != null) {
                        USB_PRINTER.sendByte(sendBuf, mUsbDevice);
                    }
                }
                break;
            case WIFI_MODE:
                if (sendBuf.length > 0 && mWifiRegistered == true) {
                    WIFI_PRINTER.sndByte(sendBuf);
                }
                break;
        }
    }

    /**
     * send String to the usb or wifi printer, the wifi printer gets it encoded as 'GBK'
     *
     * @param sendMsg the info need to be send
     */
    public static void SendDataString(String sendMsg) {
        // There is no Bluetooth case, so a string sent in Bluetooth mode is dropped; Bluetooth
        // output has to go through SendDataByte.
        switch (currentMode) {
            case USB_MODE:
                if (sendMsg.length() > 0) {
                    if (mUsbDevice != null) {
                        USB_PRINTER.sendMsg(sendMsg, mUsbDevice);
                    }
                }
                break;
            case WIFI_MODE:
                if (sendMsg.length() > 0 && mWifiRegistered == true) {
                    WIFI_PRINTER.sendMsg(sendMsg, "GBK");
                }
                break;
        }
    }

    /**
     * print tagged text on the Wi-Fi printer in Wi-Fi mode, else on the USB printer
     *
     * @param content the tagged text to print
     */
    public static void printTaggedText(String content) {
        // In Wi-Fi mode the bytes go out as SendDataByte sends them. Otherwise this targets the
        // USB printer, and does nothing until a USB device has been chosen.
        if (content.length() > 0) {
            // An empty string is skipped before any mode check.
            if (currentMode == WIFI_MODE) {
                SendDataByte(UsbController.taggedBytes(content));
            } else if (mUsbDevice != null) {
                USB_PRINTER.printTaggedText(content, mUsbDevice);
            }
        }
    }

    /**
     * whether the device is emulator
     *
     * @return true if running on an emulator
     */
    private static boolean isEmulator() {
        // Any single match counts as an emulator: a fingerprint prefix, a substring of model or
        // manufacturer, brand and device that both start with "generic", or an exact product name.
        String str = android.os.Build.FINGERPRINT;//检查是不是标准模拟器(如Google原生模拟器)
        return str.startsWith("generic")
                || str.startsWith("unknown")
                || android.os.Build.MODEL.contains("google_sdk")
                || android.os.Build.MODEL.contains("Emulator")
                || android.os.Build.MODEL.contains("Android SDK built for x86")
                || android.os.Build.MANUFACTURER.contains("Genymotion")
                || (android.os.Build.BRAND.startsWith("generic") && android.os.Build.DEVICE.startsWith("generic"))
                || "google_sdk".equals(android.os.Build.PRODUCT);
    }

    /**
     * Calls a no-argument method on the GATT object by reflection, named by the string resource
     * R.string.refresh. Any failure, such as a missing method or a null gatt, is only logged, so
     * the connection attempt goes on.
     */
    private void refreshDeviceCache(BluetoothGatt gatt) {
        try {
            BluetoothGatt localBluetoothGatt = gatt;
            Method localMethod = localBluetoothGatt.getClass().getMethod(getString(R.string.refresh));
            localMethod.invoke(localBluetoothGatt);
        } catch (Exception localException) {
            Log.e(TAG, "An exception occured while refreshing device");
        }
    }

    private void showBluetoothDeviceChooseDialog() {
        BluetoothDeviceChooseDialog dialog = new BluetoothDeviceChooseDialog();
        // The device is stored before connecting so the connected state can show its name. start
        // runs before connect, and the progress dialog stays up until a BluetoothHandler state
        // hides it.
        dialog.setOnDeviceItemClickListener(device -> {
            Log.d(TAG, "device.getBluetoothClass() = " + device.getBluetoothClass());
            bluetoothDevice = device;
            BLUETOOTH_PRINTER.start();
            BLUETOOTH_PRINTER.connect(device);
            showProgressDialog();
        });
        dialog.show((getActivity()).getSupportFragmentManager(), null);
    }

    /**
     * used to handle message, and update the view info
     */
    class BluetoothHandler extends Handler {
        /**
         * A weak reference, so pending messages do not keep the fragment alive; once it has been
         * collected, every message is ignored.
         */
        private final WeakReference<ConnectFragment> myWeakReference;

        BluetoothHandler(ConnectFragment weekActivity) {
            this.myWeakReference = new WeakReference<>(weekActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            if (myWeakReference.get() != null) {
                super.handleMessage(msg);
                Bundle bData = msg.getData();
                // The driver's event type is read from the "flag" entry of the message's Bundle,
                // not from msg.what. For a state change, the new state is read from the "state"
                // entry.
                switch (bData.getInt("flag")) {
                    case 32: // state changed
                        int state = bData.getInt("state");
                        Log.i(TAG, "MESSAGE_STATE_CHANGE: " + state);
                        switch (state) {
                            case 17: // connected
                                txtPrinterStatus.setText("Tersambung");
                                try {
                                    txtPrinterStatus.append(bluetoothDevice.getName());
                                    txtPrinter.setText(bluetoothDevice.getName());
                                } catch (Exception x) {
                                    txtPrinterStatus.append("bluetoothDevice");
                                    txtPrinter.setText("bluetoothDevice");
                                    x.printStackTrace();
                                }
                                mBtnUnConnect.setEnabled(true);
                                switch_type.setEnabled(false);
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
                                mBtnUnConnect.setEnabled(false);
                                switch_type.setEnabled(true);
                                mBtnUnConnect.setText(R.string.Connect);
                                mBtnPrint.setVisibility(View.INVISIBLE);
                                hideProgressDialog();
                                break;
                        }
                        break;
                    case 33: // try to connect, but connect failed
                        showToasty(CONTEXT, "Connection failed.", 1);
                        mBtnripple.setBackgroundResource(R.drawable.curve_offline);
                        mImgPosPrinter.setColorFilter(newColor, PorterDuff.Mode.SRC_ATOP);
                        mBtnUnConnect.setEnabled(false);
                        switch_type.setEnabled(true);
                        mBtnUnConnect.setText(R.string.Connect);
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
     * Polls the Wi-Fi printer every 20 ms. -1 means nothing was read; any other value goes to
     * mHandlerWifi as WFPRINTER_REVMSG.
     */
    class revMsgThread extends Thread {
        public void run() {
            try {
                while (true) {
                    int id = WIFI_PRINTER.revByte();
                    if (id != -1) {
                        Message msg = mHandlerWifi.obtainMessage(WFPRINTER_REVMSG);
                        msg.obj = id;
                        mHandlerWifi.sendMessage(msg);
                    }
                    // The loop ends only through InterruptedException. sleep throws it when
                    // mHandlerWifi calls interrupt, including an interrupt that arrives during
                    // revByte, because the flag stays set until the next sleep.
                    Thread.sleep(20);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                Log.d("wifi调试", "退出线程");
            }
        }
    }
}
