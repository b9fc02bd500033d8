/*
 * Shows a receipt image stored as a private app file and prints it on the connected printer,
 * optionally with "Awalan" header lines above it and "Akhiran" footer lines below it. onCreate
 * decodes the file named by the "file" extra and makes two copies: one 384 pixels wide for
 * printing and one black-and-white copy sized to the screen for the preview. It then shows and
 * aligns the header and footer views and records in boolean flags which lines have text. The print
 * button offers the sections that have text in a multi-choice dialog, or prints at once if there
 * are none, and the chosen names in templateChoose steer the print. hsPrint picks the Bluetooth or
 * byte-command path from ConnectFragment.currentMode, and each path ends with a dialog that can
 * feed and cut the paper before closing the activity.
 */
package com.torvitra.struk.preview;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.torvitra.struk.BaseActivity;
import com.torvitra.struk.R;
import com.torvitra.struk.controller.Command;
import com.torvitra.struk.controller.PrintPicture;
import com.torvitra.struk.controller.PrinterCommand;
import com.torvitra.struk.fragment.ConnectFragment;
import com.liuguangqiang.swipeback.SwipeBackLayout;

import com.torvitra.struk.driver.BitmapConvertUtil;

import java.io.FileInputStream;
import java.util.ArrayList;

/**
 * Activity that holds the decoded image, its two scaled copies and the per-line flags that the
 * preview and both print paths share.
 */
public class PreviewFile extends BaseActivity implements View.OnClickListener {

    private final static String TAG = "PreviewFile";
    private final static String title = "PDF Preview";
    /**
     * Full-size bitmap decoded from the private file; it is only the source for the scaled copies
     * and is recycled in onDestroy.
     */
    Bitmap mBitmap = null;

    Button mBtnPrint;
    /**
     * Copy scaled to a width of 384, which both print paths send; the two print paths do nothing
     * while it is null.
     */
    Bitmap mBitmap1;
    /**
     * Preview copy, scaled to at most 490 pixels wide and converted to black and white before it
     * is shown in file_input.
     */
    Bitmap mBitmap2;
    LinearLayout lAwal, lAkhir;
    ImageView file_input;
    TextView awal1, awal2, awal3, akhir1, akhir2, akhir3;
    /**
     * Set by setTextTemp: each numbered flag marks one non-empty line, and bAwal and bAkhir mark a
     * section with at least one such line. Both print paths send a line only if its flag is set.
     */
    boolean bAwal1, bAwal2, bAwal3, bAkhir1, bAkhir2, bAkhir3, bAwal, bAkhir;
    /**
     * Section names offered in the print dialog, filled by setDialog. If it stays empty,
     * printChoice skips the dialog.
     */
    ArrayList<String> list = new ArrayList<>();
    /**
     * Chosen section names joined with " , ", updated on every selection change; stays null until
     * the user touches the list, and then no header or footer is printed.
     */
    String templateChoose;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_file);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        SwipeBackLayout swipeBackLayout = findViewById(R.id.swipe_layout);
        swipeBackLayout.setEnableFlingBack(false);

        // Views must be bound before setImage and setTextTemp write to them.
        InitUIControl();

        // name of the private app file passed in the intent
        String mFileName = getIntent().getStringExtra("file");
        // Any failure while opening or decoding is only logged, so the screen still opens with an
        // empty preview and mBitmap1 may stay null, which makes printing do nothing.
        try {
            FileInputStream fis = openFileInput(mFileName);
            mBitmap = BitmapFactory.decodeStream(fis);
            Log.e(TAG, "Get mBitmap2 : " + mBitmap);
            fis.close();
            // Scales the decoded image at once, so both copies exist before the user can press
            // print.
            setImage(mBitmap);

        } catch (Exception e) {
            e.printStackTrace();
        }
        getTemp();
        getpref(this);
        getgaris();
        // setTextTemp uses the awal/akhir values and positions read by the calls just above it, so
        // it has to come after them.
        setTextTemp();
        UpdateLayPosisi();
        getline();
        getfont();
        // Must run after setTextTemp because it reads bAwal and bAkhir; with neither set the list
        // stays empty and printing skips the dialog.
        setDialog();
        Log.e(TAG, "Get intent : " + mFileName);
    }

    /**
     * Builds the dialog entries in fixed order, header first, so choice text such as "Awalan ,
     * Akhiran" follows the order of the receipt.
     */
    private void setDialog() {
        if (bAwal) list.add("Awalan");
        if (bAkhir) list.add("Akhiran");
    }

    private void InitUIControl() {
        lAwal = findViewById(R.id.awal);
        awal1 = findViewById(R.id.awal1);
        awal2 = findViewById(R.id.awal2);
        awal3 = findViewById(R.id.awal3);

        file_input = findViewById(R.id.file_input);

        lAkhir = findViewById(R.id.akhir);
        akhir1 = findViewById(R.id.akhir1);
        akhir2 = findViewById(R.id.akhir2);
        akhir3 = findViewById(R.id.akhir3);

        mBtnPrint = findViewById(R.id.button_print);
        mBtnPrint.setOnClickListener(this);
    }

    /**
     * Shows each header and footer line only if its text is non-empty and sets the matching flag.
     * The section container is hidden when all three of its lines are empty. For example, with
     * only awal2get set, lAwal and awal2 are visible, awal1 and awal3 are gone, bAwal and bAwal2
     * are true and the others are false.
     */
    private void setTextTemp() {
        // Non-short-circuit OR; every operand is a plain length check, so the result is the same
        // as with ||.
        if (awal1get.length() > 0 | awal2get.length() > 0 | awal3get.length() > 0) {
            lAwal.setVisibility(View.VISIBLE);
            bAwal = true;
        } else {
            lAwal.setVisibility(View.GONE);
            bAwal = false;
        }

        if (awal1get.length() > 0) {
            awal1.setVisibility(View.VISIBLE);
            awal1.setText(awal1get);
            bAwal1 = true;
        } else {
            awal1.setVisibility(View.GONE);
            bAwal1 = false;
        }

        if (awal2get.length() > 0) {
            awal2.setVisibility(View.VISIBLE);
            awal2.setText(awal2get);
            bAwal2 = true;
        } else {
            awal2.setVisibility(View.GONE);
            bAwal2 = false;
        }

        if (awal3get.length() > 0) {
            awal3.setVisibility(View.VISIBLE);
            awal3.setText(awal3get);
            bAwal3 = true;
        } else {
            awal3.setVisibility(View.GONE);
            bAwal3 = false;
        }

        if (akhir1get.length() > 0 | akhir2get.length() > 0 | akhir3get.length() > 0) {
            lAkhir.setVisibility(View.VISIBLE);
            bAkhir = true;
        } else {
            lAkhir.setVisibility(View.GONE);
            bAkhir = false;
        }

        if (akhir1get.length() > 0) {
            akhir1.setVisibility(View.VISIBLE);
            akhir1.setText(akhir1get);
            bAkhir1 = true;
        } else {
            akhir1.setVisibility(View.GONE);
            bAkhir1 = false;
        }

        if (akhir2get.length() > 0) {
            akhir2.setVisibility(View.VISIBLE);
            akhir2.setText(akhir2get);
            bAkhir2 = true;
        } else {
            akhir2.setVisibility(View.GONE);
            bAkhir2 = false;
        }

        if (akhir3get.length() > 0) {
            akhir3.setVisibility(View.VISIBLE);
            akhir3.setText(akhir3get);
            bAkhir3 = true;
        } else {
            akhir3.setVisibility(View.GONE);
            bAkhir3 = false;
        }

        // Position index 0 centres, 1 starts and 2 ends the lines; any other value leaves the
        // gravity unchanged. The print paths use the same index for their alignment bytes.
        switch (spAwalPosget) {
            case 0:
                awal1.setGravity(Gravity.CENTER);
                awal2.setGravity(Gravity.CENTER);
                awal3.setGravity(Gravity.CENTER);
                break;

            case 1:
                awal1.setGravity(Gravity.START);
                awal2.setGravity(Gravity.START);
                awal3.setGravity(Gravity.START);
                break;
            case 2:
                awal1.setGravity(Gravity.END);
                awal2.setGravity(Gravity.END);
                awal3.setGravity(Gravity.END);
                break;

            default:
                break;
        }
        switch (spAkhirPosget) {
            case 0:
                akhir1.setGravity(Gravity.CENTER);
                akhir2.setGravity(Gravity.CENTER);
                akhir3.setGravity(Gravity.CENTER);
                break;

            case 1:
                akhir1.setGravity(Gravity.START);
                akhir2.setGravity(Gravity.START);
                akhir3.setGravity(Gravity.START);
                break;
            case 2:
                akhir1.setGravity(Gravity.END);
                akhir2.setGravity(Gravity.END);
                akhir3.setGravity(Gravity.END);
                break;

            default:
                break;
        }
    }

    /**
     * Recycles the copies from an earlier call before making new ones, so a call replaces the
     * previous bitmaps instead of holding both sets in memory.
     */
    private void setImage(Bitmap bitmap) {
        if (mBitmap1 != null) {
            mBitmap1.recycle();
            mBitmap1 = null;
            System.gc();
        }
        if (mBitmap2 != null) {
            mBitmap2.recycle();
            mBitmap2 = null;
            System.gc();
        }

        try {
            // The print copy uses a fixed width of 384, the same value hsPrintUsb passes to
            // POS_PrintBMP.
            mBitmap1 = BitmapConvertUtil.scaleToRequiredWidth(bitmap, 384);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            int width = metrics.widthPixels;
            // The preview width is capped at 500 and then reduced by 10: a 1080-pixel screen gives
            // 490, and a 360-pixel screen gives 350.
            if (width > 500) width = 500;
            width -= 10;
            mBitmap2 = BitmapConvertUtil.scaleToRequiredWidth(bitmap, width);
            try {
                // If the black-and-white conversion fails, the exception is logged and the scaled
                // colour copy stays in mBitmap2, so a preview is still shown.
                mBitmap2 = BitmapConvertUtil.convertToBlackWhite(mBitmap2);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();
            showToasty("OutOfMemoryError \n Memory anda tidak cukup atau gambar terlalu besar", 1);
        }
        file_input.setImageBitmap(mBitmap2);
    }

    /**
     * Applies the same index-to-gravity mapping as the end of setTextTemp, for both header and
     * footer lines.
     */
    private void UpdateLayPosisi() {
        switch (spAwalPosget) {
            case 0:
                awal1.setGravity(Gravity.CENTER);
                awal2.setGravity(Gravity.CENTER);
                awal3.setGravity(Gravity.CENTER);
                break;

            case 1:
                awal1.setGravity(Gravity.START);
                awal2.setGravity(Gravity.START);
                awal3.setGravity(Gravity.START);
                break;
            case 2:
                awal1.setGravity(Gravity.END);
                awal2.setGravity(Gravity.END);
                awal3.setGravity(Gravity.END);
                break;

            default:
                break;
        }
        switch (spAkhirPosget) {
            case 0:
                akhir1.setGravity(Gravity.CENTER);
                akhir2.setGravity(Gravity.CENTER);
                akhir3.setGravity(Gravity.CENTER);
                break;

            case 1:
                akhir1.setGravity(Gravity.START);
                akhir2.setGravity(Gravity.START);
                akhir3.setGravity(Gravity.START);
                break;
            case 2:
                akhir1.setGravity(Gravity.END);
                akhir2.setGravity(Gravity.END);
                akhir3.setGravity(Gravity.END);
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();

        if (id == R.id.button_print) {
            printChoice();
        }
    }

    /**
     * Builds the dialog with autoDismiss off, so "Clear" and "Plih Semua" only change the
     * selection and the dialog closes only through "Cetak". Because alwaysCallMultiChoiceCallback
     * is set, the list callback runs on every change and keeps templateChoose equal to the current
     * selection.
     */
    public void printChoice() {
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("Cetak dgn Template")
                .onNeutral((dialog, which) -> {
                    showToasty("Tidak menggunakan template", 3);
                    // Clears the checked items and shows a toast; templateChoose changes only when
                    // the list callback runs.
                    dialog.clearSelectedIndices();
                })
                .onPositive((dialog, which) -> {
                    // The selected indices are only logged here; the print reads templateChoose,
                    // which the list callback has set.
                    Integer[] integers = dialog.getSelectedIndices();
                    StringBuilder positions = new StringBuilder();
                    for (Integer integer : integers) {
                        positions.append(integer).append(" , ");
                    }
                    Log.d(TAG, positions.toString());
                    hsPrint();
                    dialog.dismiss();
                })
                .alwaysCallMultiChoiceCallback()
                .positiveText("Cetak")
                .autoDismiss(false)
                .neutralText("Clear");
        if (!list.isEmpty()) {
            builder.onNegative((dialog, which) -> dialog.selectAllIndices());
            builder.negativeText("Plih Semua");
            builder.items(list);
            // Joins the chosen item texts with " , "; selecting both gives "Awalan , Akhiran",
            // which the print paths test with contains(). Returning true accepts the change.
            builder.itemsCallbackMultiChoice(null, (dialog, positions, text) -> {
                StringBuilder choices = new StringBuilder();
                for (int i = 0; i < positions.length; i++) {
                    if (i > 0)
                        choices.append(" , ");
                    choices.append(text[i]);
                }
                Log.d(TAG, choices.toString());
                templateChoose = choices.toString();
                return true;
            });
            builder.show();
        } else {
            // With no header or footer text there is nothing to choose, so the image prints right
            // away and templateChoose stays null.
            hsPrint();
        }
    }

    /**
     * Modes 1 and 2 both use the byte-command path; any other mode prints nothing.
     */
    private void hsPrint() {
        switch (ConnectFragment.currentMode) {
            case 0:
                hsPrintBl();
                break;
            case 1:
                hsPrintUsb();
                break;
            case 2:
                hsPrintUsb();
                break;
            default:
                break;
        }
    }

    /**
     * Bluetooth path. It returns with a toast when no printer is connected, and silently when
     * there is no print bitmap. Otherwise it sets line spacing and font, then sends the optional
     * header, the image and the optional footer, and finally opens the finish dialog.
     */
    private void hsPrintBl() {
        if (ConnectFragment.BLUETOOTH_PRINTER.IsNoConnection()) {
            String btNotConnected = getResources().getString(R.string.no_printer_connected);
            showToasty(btNotConnected, 3);
            return;
        }
        if (mBitmap1 == null)
            return;

        ConnectFragment.BLUETOOTH_PRINTER.Begin();
        ConnectFragment.BLUETOOTH_PRINTER.LF();
        ConnectFragment.BLUETOOTH_PRINTER.SetDefaultSetting();

        ConnectFragment.BLUETOOTH_PRINTER.SetLineSpacing(linebyte);
        // A fontSize of 5 selects bold, any other positive value enlarges the font, and zero or
        // less sets the character font from charbyte.
        if (fontSize > 0) {
            if (fontSize == 5)
                ConnectFragment.BLUETOOTH_PRINTER.SetBold(boldbyte);
            else
                ConnectFragment.BLUETOOTH_PRINTER.SetFontEnlarge(fontbyte);
        } else {
            ConnectFragment.BLUETOOTH_PRINTER.SetCharacterFont(charbyte);
        }

        if (templateChoose != null && templateChoose.contains("Awalan")) {
            switch (spAwalPosget) {
                case 0:
                    // Index 0 sends 0x01, index 1 sends 0x00 and index 2 sends 0x02: the same
                    // indices that give centre, start and end in the preview.
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) (0x01));
                    break;

                case 1:
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) (0x00));
                    break;
                case 2:
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) (0x02));
                    break;

                default:
                    break;
            }
            // Each header line is written only if setTextTemp found it non-empty, and is followed
            // by a CR.
            if (bAwal1) {
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(awal1get);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
            }
            if (bAwal2) {
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(awal2get);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
            }
            if (bAwal3) {
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(awal3get);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
            }
            // After the header lines, the garisText separator line is always written left-aligned
            // with 0x00 (the index-1 value), whatever position was chosen for the header.
            if (bAwal) {
                ConnectFragment.BLUETOOTH_PRINTER.LF();
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) (0x00));
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
            }
        }

        // CR is sent only when printImage returns true.
        if (ConnectFragment.BLUETOOTH_PRINTER.printImage(mBitmap1, 0)) {
            ConnectFragment.BLUETOOTH_PRINTER.CR();
        }
        ConnectFragment.BLUETOOTH_PRINTER.StatusInquiryFinish(0x1C05, handler);


        // The footer is written in the opposite order to the header: first the separator, then the
        // alignment, then each line with its CR before the text instead of after it.
        if (templateChoose != null && templateChoose.contains("Akhiran")) {
            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
            ConnectFragment.BLUETOOTH_PRINTER.LF();
            switch (spAkhirPosget) {
                case 0:
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) (0x01));
                    break;

                case 1:
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) (0x00));
                    break;

                case 2:
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) (0x02));
                    break;

                default:
                    break;
            }
            if (bAkhir1) {
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(akhir1get);
            }
            if (bAkhir2) {
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(akhir2get);
            }
            if (bAkhir3) {
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(akhir3get);
            }
        }

        ConnectFragment.BLUETOOTH_PRINTER.CR();
        ConnectFragment.BLUETOOTH_PRINTER.LF();

        ConnectFragment.BLUETOOTH_PRINTER.StatusInquiryFinish(0x1C05, handler);
        // The dialog opens after all data has been sent. Its "Ya" button adds feeds and a cut and
        // closes the activity.
        printFinish();
    }

    /**
     * Byte-command path through ConnectFragment.SendDataByte and SendDataString. Command.ESC_Align
     * is one shared array, so its third byte is set before every send, and the order of each
     * assignment and the send that follows it must be kept.
     */
    private void hsPrintUsb() {

        if (mBitmap1 == null)
            return;
        byte[] buffer;

        buffer = PrinterCommand.POS_Set_PrtInit();
        ConnectFragment.SendDataByte(buffer);

        // Resets the alignment to 0x00 right after init, so a value left in the shared array by an
        // earlier job does not affect this one.
        Command.ESC_Align[2] = 0x00;
        ConnectFragment.SendDataByte(Command.ESC_Align);

        if (templateChoose != null && templateChoose.contains("Awalan")) {
            switch (spAwalPosget) {
                case 0:
                    Command.ESC_Align[2] = 0x01;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;

                case 1:
                    Command.ESC_Align[2] = 0x00;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;

                case 2:
                    Command.ESC_Align[2] = 0x02;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;

                default:
                    break;
            }
            if (bAwal1)
                ConnectFragment.SendDataString(awal1get);
            if (bAwal2)
                ConnectFragment.SendDataString(awal2get);
            if (bAwal3)
                ConnectFragment.SendDataString(awal3get);
            // As on the Bluetooth path, the separator after the header is sent with alignment
            // 0x00, whatever position was chosen for the header.
            if (bAwal) {
                Command.ESC_Align[2] = 0x00;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(garisText);
            }
        }

        if (mBitmap1 != null) {
            // The width of 384 matches the width of mBitmap1 set in setImage.
            buffer = PrintPicture.POS_PrintBMP(mBitmap1, 384, 0);
            ConnectFragment.SendDataByte(buffer);
        }

        if (templateChoose != null && templateChoose.contains("Akhiran")) {
            // The alignment is forced to 0x00 for the separator, then changed to the footer
            // position for the footer lines.
            Command.ESC_Align[2] = 0x00;
            ConnectFragment.SendDataByte(Command.ESC_Align);
            ConnectFragment.SendDataString(garisText);

            switch (spAkhirPosget) {
                case 0:
                    Command.ESC_Align[2] = 0x01;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;

                case 1:
                    Command.ESC_Align[2] = 0x00;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;
                case 2:
                    Command.ESC_Align[2] = 0x02;
                    ConnectFragment.SendDataByte(Command.ESC_Align);
                    break;

                default:
                    break;
            }

            if (bAkhir1)
                ConnectFragment.SendDataString(akhir1get);
            if (bAkhir2)
                ConnectFragment.SendDataString(akhir2get);
            if (bAkhir3)
                ConnectFragment.SendDataString(akhir3get);
        }

        // feed paper, then cut, below the footer
        byte[] cutA = {0x1B, 0x4A, 0x30, 0x1D, 0x56, 0x42, 0x01};
        // Sent before the dialog opens, so every USB print is fed and cut whether or not the user
        // later picks "Ya".
        ConnectFragment.SendDataByte(cutA);

        printFinishUsb();
    }

    /**
     * Recycles all three bitmaps after super.onDestroy, so nothing may draw them once this has
     * run.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }
        if (mBitmap1 != null) {
            mBitmap1.recycle();
            mBitmap1 = null;
            System.gc();
        }
        if (mBitmap2 != null) {
            mBitmap2.recycle();
            mBitmap2 = null;
            System.gc();
        }
    }

    /**
     * Finish dialog for the Bluetooth path. "Ya" sends two line feeds and carriage returns, cuts
     * the paper and closes the activity; "Tidak" only closes the dialog and leaves the preview
     * open.
     */
    private void printFinish() {
        new MaterialDialog.Builder(this)
                .title("Finish Print")
                .content("Add FEED to cut paper")
                .positiveText("Ya")
                .negativeText("Tidak")
                .onNegative((dialog, which) -> dialog.dismiss())
                .onPositive((dialog, which) -> {
                    ConnectFragment.BLUETOOTH_PRINTER.LF();
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    ConnectFragment.BLUETOOTH_PRINTER.LF();
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    ConnectFragment.BLUETOOTH_PRINTER.CutPaper();
                    dialog.dismiss();
                    finish();
                })
                .show();
    }

    /**
     * Finish dialog for the byte-command path. The cut was already sent in hsPrintUsb, so "Ya"
     * only sends one more newline before closing the activity.
     */
    private void printFinishUsb() {
        new MaterialDialog.Builder(this)
                .title("Finish Print")
                .content("Add FEED to cut paper")
                .positiveText("Ya")
                .negativeText("Tidak")
                .onNegative((dialog, which) -> dialog.dismiss())
                .onPositive((dialog, which) -> {
                    //------------------FEED LINE------------------
                    ConnectFragment.SendDataString("\n");
                    dialog.dismiss();
                    finish();
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
