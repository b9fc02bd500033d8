/*
 * Holds the callback interfaces that dialogs use to send results back: button clicks with the
 * dialog, a chosen nama, or a confirmed kode.
 */
package com.torvitra.struk.dialog;

import android.content.DialogInterface;

public interface CustomDialogInterface {

    interface NoticeDialogListener{
        public void onDialogPositiveClick(DialogInterface dialog);
        public void onDialogNegativeClick(DialogInterface dialog);
    }

    interface onItemClickListener{
        public void onItemClick(String nama);
    }

    interface onPositiveClickListener{
        public void onDialogPositiveClick(String kode);
    }

}
