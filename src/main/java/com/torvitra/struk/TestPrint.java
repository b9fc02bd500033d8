/*
 * Prints a fixed sample receipt on the printer connection held by ConnectFragment, choosing the
 * command path from ConnectFragment.currentMode. Mode 0 drives the BLUETOOTH_PRINTER object call
 * by call. Modes 1 and 2 send byte commands and strings through ConnectFragment's send helpers.
 * Any other mode prints nothing. The static handler only logs when a message carries the expected
 * flag and state.
 */
package com.torvitra.struk;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.torvitra.struk.controller.Command;
import com.torvitra.struk.controller.PrinterCommand;
import com.torvitra.struk.fragment.ConnectFragment;

import es.dmoral.toasty.Toasty;

public class TestPrint {
    public static void printTest(Context c){
        switch (ConnectFragment.currentMode){
            case 0:
                // With no connection, an error toast is shown and nothing is sent; the plain Toast
                // is a fallback in case Toasty throws.
                if (ConnectFragment.BLUETOOTH_PRINTER.IsNoConnection()) {
                    try {
                        Toasty.error(c, "Bluetooth is not available", Toast.LENGTH_LONG, true).show();
                    } catch (Exception e) {
                        Toast.makeText(c, "Bluetooth is not available", Toast.LENGTH_SHORT).show();
                    }
                    return;}
                // Each align and enlarge call comes before the writes it is meant for, so
                // reordering these lines changes how the text is laid out.
                ConnectFragment.BLUETOOTH_PRINTER.Begin();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                ConnectFragment.BLUETOOTH_PRINTER.SetFontEnlarge((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write("Test Print PLN");
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(c.getResources().getString(R.string.print_line));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(c.getResources().getString(R.string.struk_bukti_pembelian));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(c.getResources().getString(R.string.pln_prabayar));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(c.getResources().getString(R.string.print_line));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(c.getResources().getString(R.string.token));
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.SetFontEnlarge((byte) 1);
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write("1111-2222-3333-4444-5555");
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                break;

            case 1:
            case 2:
                // Command.ESC_Align is a shared static array, and writing its third byte changes
                // the command for every later sender. That is why each block here sets it again
                // right before sending.
                Command.ESC_Align[2] = 1;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString("Test Print PLN");
                ConnectFragment.SendDataString(c.getResources().getString(R.string.print_line));
                ConnectFragment.SendDataString(c.getResources().getString(R.string.struk_bukti_pembayaran));
                ConnectFragment.SendDataString(c.getResources().getString(R.string.pln_prabayar));
                ConnectFragment.SendDataString(c.getResources().getString(R.string.print_line));
                Command.ESC_Align[2] = 0;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(c.getResources().getString(R.string.token));
                // The size is set with POS_Set_FontSize(0, 1) before the token and set back with
                // POS_Set_FontSize(0, 0) after it.
                ConnectFragment.SendDataByte(PrinterCommand.POS_Set_FontSize(0, 1));
                Command.ESC_Align[2] = 1;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                // ESC_E is changed in place the same way, and its third byte is still 1 when this
                // method returns.
                Command.ESC_E[2] = 1;
                ConnectFragment.SendDataByte(Command.ESC_E);
                ConnectFragment.SendDataString("1111-2222-3333-4444-5555");
                ConnectFragment.SendDataByte(PrinterCommand.POS_Set_FontSize(0, 0));
                ConnectFragment.SendDataString("\n");

                break;
        }
    }
    /**
     * Marker that the handler compares with the flag entry in each message's bundle.
     */
    private static final int handlerSign = 0x1c05;
    /**
     * The no-argument Handler constructor binds this handler to the Looper of the thread that
     * first loads TestPrint.
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Bundle b = msg.getData();
            // Only the low byte of state is compared, so a state of 0x150 or 0x50 matches 80.
            if (b.getInt("flag") == handlerSign && (b.getInt("state") & 0xff) == 80) {
                Log.d("handleM--------------", "finish");
            }
        }
    };
}
