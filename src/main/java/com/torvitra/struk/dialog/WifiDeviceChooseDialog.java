package com.torvitra.struk.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.text.InputType;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.torvitra.struk.R;

/**
 * Asks for the Wi-Fi printer's address as host:port, prefilled from the "address" argument (the
 * last address used). The text goes to the listener and the dialog closes.
 */
public class WifiDeviceChooseDialog extends DialogFragment {
    private CustomDialogInterface.onPositiveClickListener listener;

    public void setOnClickListener(CustomDialogInterface.onPositiveClickListener onClickListener) {
        listener = onClickListener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        EditText input = new EditText(requireActivity());
        input.setId(R.id.printer_wifi_address);
        input.setSingleLine(true);
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
        input.setHint(R.string.printer_wifi_hint);
        String address = getArguments() == null ? null : getArguments().getString("address");
        // the label holds the prompt text until a printer was chosen
        if (address != null && address.contains(":")) {
            input.setText(address);
            input.setSelection(address.length());
        }
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.select_wifi_device)
                .setView(input)
                .setPositiveButton(R.string.Connect, (d, which) -> {
                    if (listener != null) {
                        listener.onDialogPositiveClick(input.getText().toString().trim());
                    }
                })
                .setNegativeButton(R.string.printer_cancel, null)
                .create();
    }
}
