/*
 * Builds a dialog that lists the USB devices the UsbManager reports as attached, or shows only a
 * message when there are none. Each row shows the product name, or the device name when there is
 * none, and the vendor and product IDs in hex. Taps go to the caller's OnItemClickListener
 * unchanged, so it reads the UsbDevice from the parent's adapter and has to dismiss the dialog
 * itself.
 */
package com.torvitra.struk.dialog;

import android.app.Dialog;
import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.torvitra.struk.R;

import java.util.ArrayList;

/**
 * Lists the attached USB devices. A tap goes to the listener, whose AdapterView's getItem gives
 * the UsbDevice; the caller closes the dialog.
 */
public class UsbDeviceChooseDialog extends DialogFragment {
    private AdapterView.OnItemClickListener listener;

    public void setOnItemClickListener(AdapterView.OnItemClickListener onItemClickListener) {
        listener = onItemClickListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = requireActivity();
        UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        // The list is read once, when the dialog is built, so devices plugged in later only appear
        // when it is built again.
        ArrayList<UsbDevice> devices = new ArrayList<>(usbManager.getDeviceList().values());
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(R.string.select_usb_device)
                .setNegativeButton(R.string.printer_cancel, null);
        if (devices.isEmpty()) {
            // With no devices, no ListView is made and the dialog offers only Cancel.
            return builder.setMessage(R.string.printer_no_usb).create();
        }
        ListView list = new ListView(context);
        list.setId(R.id.printer_usb_list);
        list.setAdapter(new ArrayAdapter<UsbDevice>(context, android.R.layout.simple_list_item_1, devices) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                // simple_list_item_1 rows are TextViews, so the cast holds, and rows are reused
                // through convertView.
                TextView text = (TextView) super.getView(position, convertView, parent);
                UsbDevice d = getItem(position);
                String name = d.getProductName() != null ? d.getProductName() : d.getDeviceName();
                // %04X pads each ID to four hex digits; e.g. vendor 4660 and product 43981 show as
                // 1234:ABCD.
                text.setText(String.format("%s\n%04X:%04X", name, d.getVendorId(), d.getProductId()));
                return text;
            }
        });
        // Without a listener a tap does nothing, and the dialog stays open until Cancel.
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onItemClick(parent, view, position, id);
            }
        });
        return builder.setView(list).create();
    }
}
