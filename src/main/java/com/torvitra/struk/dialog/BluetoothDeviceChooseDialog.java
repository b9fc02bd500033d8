/*
 * Builds an alert dialog that lists the adapter's bonded Bluetooth devices, or shows a message
 * when there are none. A tap dismisses the dialog, then passes the chosen device to the listener
 * set beforehand.
 */
package com.torvitra.struk.dialog;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.torvitra.struk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the paired (bonded) Bluetooth devices; a tap hands the device to the listener and closes
 * the dialog.
 */
public class BluetoothDeviceChooseDialog extends DialogFragment {

    public interface OnDeviceItemClickListener {
        void onDeviceItemClick(BluetoothDevice device);
    }

    private OnDeviceItemClickListener listener;

    public void setOnDeviceItemClickListener(OnDeviceItemClickListener onDeviceItemClickListener) {
        listener = onDeviceItemClickListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        List<BluetoothDevice> devices = new ArrayList<>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter and a null bonded set both lead to the no-devices message.
        if (adapter != null && adapter.getBondedDevices() != null) {
            devices.addAll(adapter.getBondedDevices());
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.select_bluetooth_device)
                .setNegativeButton(R.string.printer_cancel, null);
        if (devices.isEmpty()) {
            builder.setMessage(R.string.printer_no_bonded);
        } else {
            String[] names = new String[devices.size()];
            for (int i = 0; i < names.length; i++) {
                BluetoothDevice d = devices.get(i);
                // A device without a name shows only its address; otherwise the name and address
                // are on two lines.
                names[i] = (d.getName() == null ? "" : d.getName() + "\n") + d.getAddress();
            }
            // which is the tapped row's index; it matches devices because names was filled in the
            // same order.
            builder.setItems(names, (dialog, which) -> {
                dismiss();
                // Without a listener the tap only closes the dialog.
                if (listener != null) {
                    listener.onDeviceItemClick(devices.get(which));
                }
            });
        }
        return builder.create();
    }
}
