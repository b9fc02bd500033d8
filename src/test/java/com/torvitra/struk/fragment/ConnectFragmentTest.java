package com.torvitra.struk.fragment;

import static com.torvitra.struk.hosts.PreviewHost.print;
import static com.torvitra.struk.hosts.PreviewHost.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.torvitra.struk.R;
import com.torvitra.struk.controller.UsbController;
import com.torvitra.struk.hosts.PrinterBytes;
import com.torvitra.struk.hosts.PrinterHost;
import com.torvitra.struk.hosts.RecordingShadowUsbManager;
import com.torvitra.struk.preview.PreviewText;
import com.torvitra.struk.util.ImageSaver;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * The Connect tab, the first tab of MainActivity: joining a printer over
 * Bluetooth, USB and Wi-Fi, the test print in each mode, the paper size switch.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingShadowUsbManager.class)
public class ConnectFragmentTest {
    private static final String NOT_CONNECTED = "Printer belum tersambung";
    private static final String LINE = "--------------------------------";
    // TestPrint over USB and Wi-Fi: one line per SendDataString
    private static final String TEST_PRINT_USB_WIFI = "\u001Ba\u0001Test Print PLN\n" + LINE + "\nSTRUK BUKTI PEMBAYARAN\n"
            + "PLN PRABAYAR\n" + LINE + "\n\u001Ba\u0000TOKEN\n\u001D!\u0001\u001Ba\u0001\u001BE\u0001"
            + "1111-2222-3333-4444-5555\n\u001D!\u0000\n\n";

    private PrinterHost host;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        host = PrinterHost.start();
    }

    @Test
    public void connectsBluetoothPrinterAfterSwitchingBluetoothOn_thenDisconnects() {
        PrinterHost.bluetoothPrinter();
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        host.click(R.id.fragment_connect);
        Intent enable = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(host.activity).receiveResult(enable, Activity.RESULT_OK, null);
        PrinterHost.idle();

        PrinterHost.pick(0);
        PrinterHost.idleUntil(() -> host.status().equals("TersambungRPP02N"));
        assertEquals(View.VISIBLE, view(R.id.print_test).getVisibility());
        host.mode(1); // the mode switch is locked while a printer is connected
        assertEquals(ConnectFragment.BLUETOOTH_MODE, ConnectFragment.currentMode);

        host.click(R.id.unconnect);
        PrinterHost.idleUntil(() -> host.status().equals(NOT_CONNECTED));
        assertTrue(ConnectFragment.BLUETOOTH_PRINTER.IsNoConnection());
        assertEquals(View.INVISIBLE, view(R.id.print_test).getVisibility());
    }

    @Test
    public void failedBluetoothConnectLeavesTheScreenOffline() throws IOException {
        BluetoothSocket socket = PrinterHost.bluetoothSocket(PrinterHost.bluetoothPrinter());
        shadowOf(socket).setConnectException(new IOException("read failed, socket might closed or timeout, read ret: -1"));
        socket.close();
        host.click(R.id.fragment_connect);
        PrinterHost.pick(0);
        PrinterHost.idleUntil(() -> ShadowToast.showedToast("Connection failed."));
        assertEquals(NOT_CONNECTED, host.status());
        assertFalse(view(R.id.unconnect).isEnabled());
        assertEquals(View.INVISIBLE, view(R.id.print_test).getVisibility());
    }

    @Test
    public void refusingToSwitchBluetoothOnShowsTheMessage() {
        host.click(R.id.fragment_connect);
        Intent enable = shadowOf(host.activity).getNextStartedActivityForResult().intent;
        shadowOf(host.activity).receiveResult(enable, Activity.RESULT_FIRST_USER, null);
        PrinterHost.idle();
        assertEquals("\u26A0 Bluetooth tidak diaktifkan", toastText());
    }

    @Test
    public void connectsUsbPrinterOncePermissionIsGranted() {
        UsbDevice device = PrinterHost.usbPrinter(false);
        host.mode(1);
        host.click(R.id.fragment_connect);
        PrinterHost.pick(0);
        assertEquals(NOT_CONNECTED, host.status()); // waiting for the system's permission dialog

        shadowOf(app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);
        app.sendBroadcast(new Intent(UsbController.ACTION_USB_PERMISSION).setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, device).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        PrinterHost.idle();
        assertEquals("Tersambung ke /dev/bus/usb/001/002", host.status());
        assertEquals("0483:5743", ((TextView) view(R.id.select_device)).getText().toString());
        assertEquals(View.VISIBLE, view(R.id.print_test).getVisibility());
    }

    @Test
    public void connectsWifiPrinter() throws IOException {
        host.connectWifi();
        assertEquals("Tersambung ke ", host.status());
        assertEquals(View.VISIBLE, view(R.id.print_test).getVisibility());
    }

    @Test
    public void wrongWifiAddressLeavesTheScreenOffline() throws IOException {
        int closedPort;
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        host.mode(2);
        host.click(R.id.fragment_connect);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.printer_wifi_address)).setText("127.0.0.1:" + closedPort);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        PrinterHost.idleUntil(() -> ShadowToast.showedToast("Connect the WIFI-printer error"));
        assertEquals(NOT_CONNECTED, host.status());
        assertEquals(View.INVISIBLE, view(R.id.print_test).getVisibility());
    }

    @Test
    public void wifiAddressWithoutAPortLeavesTheScreenOffline() {
        host.mode(2);
        for (String address : new String[]{"127.0.0.1", "127.0.0.1:abc"}) {
            host.click(R.id.fragment_connect);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.printer_wifi_address)).setText(address);
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            PrinterHost.idle();
            assertEquals(NOT_CONNECTED, host.status());
            assertFalse(address, ReflectionHelpers.getStaticField(ConnectFragment.class, "mWifiRegistered"));
        }
    }

    @Test
    public void testPrintOverBluetooth() {
        PrinterBytes printer = host.connectBluetooth();
        host.click(R.id.print_test);
        assertEquals("\u001B@\u001Ba\u0001\u001D!\u0000Test Print PLN\r\n" + LINE + "\r\nSTRUK BUKTI PEMBELIAN\r\n"
                + "PLN PRABAYAR\r\n" + LINE + "\r\n\n\u001Ba\u0000\nTOKEN\r\n\n\u001Ba\u0001\n\u001D!\u0001\n"
                + "1111-2222-3333-4444-5555\r\n\r\n\r\n", printer.text());
    }

    @Test
    public void testPrintOverUsb() {
        PrinterBytes printer = host.connectUsb();
        host.click(R.id.print_test);
        assertEquals(TEST_PRINT_USB_WIFI, printer.text());
    }

    @Test
    public void testPrintOverWifi() throws IOException {
        PrinterBytes printer = host.connectWifi();
        host.click(R.id.print_test);
        assertEquals(TEST_PRINT_USB_WIFI, printer.text());
    }

    @Test
    public void wifiLinkOutlivesTheCoveredScreen() throws IOException {
        PrinterBytes printer = host.connectWifi();
        host.controller.pause().stop(); // a Preview* activity covers the Connect tab
        ConnectFragment.SendDataString("STRUK");
        assertEquals("STRUK\n", printer.text());
    }

    @Test
    public void wifiPrinterWithoutPaperShowsTheWarning() throws IOException {
        host.connectWifi();
        host.tcpPrinter.reply(0x48); // status bit 6: paper out
        PrinterHost.idleUntil(() -> ShadowToast.showedToast("The printer has no paper"));
    }

    @Test
    public void taggedTextBecomesEscPos() {
        PrinterBytes printer = host.connectBluetooth();
        ConnectFragment.BLUETOOTH_PRINTER.printTaggedText(
                "{b}Tebal{/b}{u}Garis{/u}{k}kecil{/k}\n{tengah}{l}{t}Besar{/l}Tinggi{/t}{kanan}{kiri}{x}{reset}");
        assertEquals("\u001BE\u0001Tebal\u001BE\u0000\u001B-\u0001Garis\u001B-\u0000\u001BM\u0001kecil\u001BM\u0000\n"
                + "\u001Ba\u0001\u001D!\u0010\u001D!\u0011Besar\u001D!\u0001Tinggi\u001D!\u0000\u001Ba\u0002\u001Ba\u0000{x}\u001B@",
                printer.text());
    }

    @Test
    public void paperSizeSwitchSetsTheWidthOfPrintedPictures() {
        // a Pro text receipt with the saved logo, black on its left half
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("strukPro", true).commit();
        Bitmap logo = Bitmap.createBitmap(2, 1, Bitmap.Config.ARGB_8888);
        logo.setPixel(0, 0, Color.BLACK);
        logo.setPixel(1, 0, Color.WHITE);
        new ImageSaver(app).setFileName("logo.png").setDirectoryName("images").save(logo);
        PrinterBytes printer = host.connectBluetooth();
        printer.clear();

        host.paperSize(1);
        print(start(PreviewText.class, new Intent().putExtra("sendResult", "STRUK")));
        byte[] out = printer.bytes();
        int raster = indexOf(out, "\u001Dv0\u0000H\u0000"); // 80 mm: 576 dots, 72 bytes a row, 288 rows
        assertTrue(raster >= 0);
        assertEquals("\u001Dv0\u0000H\u0000\u0080\u0000", new String(out, raster, 8, StandardCharsets.ISO_8859_1));
        byte[] row = Arrays.copyOfRange(out, raster + 8, raster + 8 + 72);
        byte[] expected = new byte[72];
        Arrays.fill(expected, 0, 36, (byte) 0xFF);
        assertTrue(Arrays.equals(expected, row));
        // bands of 128, 128 and 32 rows
        assertEquals("\u001Dv0\u0000H\u0000\u0020\u0000",
                new String(out, raster + 2 * (8 + 128 * 72), 8, StandardCharsets.ISO_8859_1));
        printer.clear();

        host.paperSize(0);
        print(start(PreviewText.class, new Intent().putExtra("sendResult", "STRUK")));
        out = printer.bytes();
        assertTrue(indexOf(out, "\u001Dv0\u00000\u0000") >= 0); // 58 mm: 48 bytes a row
        assertEquals(-1, indexOf(out, "\u001Dv0\u0000H\u0000"));
    }

    private static int indexOf(byte[] out, String what) {
        return new String(out, StandardCharsets.ISO_8859_1).indexOf(what);
    }

    private View view(int id) {
        return host.activity.findViewById(id);
    }

    private static String toastText() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }
}
