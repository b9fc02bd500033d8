/*
 * Shows an image whose Uri string arrives in inputStrukPrint, framed by up to three header and
 * three footer text lines, and prints it to a Bluetooth or USB printer. onCreate loads the
 * settings, fills and aligns the preview, decodes the image and builds the list of template
 * sections that have text. The print button asks which sections to include, or prints at once when
 * there are none. hsPrint then picks hsPrintBl or hsPrintUsb by ConnectFragment.currentMode. Both
 * send header text, the image and footer text in that order, gated by templateChoose and by the
 * flags set during onCreate, and end with a dialog that offers an extra feed.
 */
package com.torvitra.struk.preview;

import android.graphics.Bitmap;
import android.net.Uri;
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
import com.torvitra.struk.driver.BitmapConvertUtil;
import com.torvitra.struk.fragment.ConnectFragment;
import com.liuguangqiang.swipeback.SwipeBackLayout;

import java.util.ArrayList;

public class PreviewWeb extends BaseActivity implements View.OnClickListener{
    private static final String TAG = "PreviewWeb";
    private static final String title = "Web Preview";
    Button mBtnPrint;
    /**
     * The decoded image that is actually printed. It stays null when inputStrukPrint is null or
     * decoding runs out of memory, and both print paths then return without output.
     */
    public Bitmap mBitmap;
    /**
     * Preview copy only: scaled to the screen width and turned black and white, shown in
     * image_input and never sent to the printer.
     */
    public Bitmap mBitmap2;
    LinearLayout lAwal,lAkhir;
    TextView awal1,awal2,awal3,akhir1,akhir2,akhir3;
    ImageView image_input;
    Uri imageUri;
    /**
     * Sections offered in the print dialog, "Awalan" before "Akhiran", filled by setDialog; its
     * positions are the dialog's item indices.
     */
    ArrayList<String> list = new ArrayList<>();
    /**
     * Chosen sections as text. The print code only checks whether it contains "Awalan" or
     * "Akhiran", so null or "" prints the image alone; it keeps its value between prints on this
     * screen.
     */
    String templateChoose;
    /**
     * bAwal and bAkhir say whether any header or footer line has text, and the numbered flags mark
     * each single line. setTextTemp sets all of them and the print methods read them.
     */
    boolean bAwal;
    boolean bAkhir;
    boolean bAwal1;
    boolean bAwal2;
    boolean bAwal3;
    boolean bAkhir1;
    boolean bAkhir2;
    boolean bAkhir3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_web);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }
        SwipeBackLayout swipe = findViewById(R.id.swipe_layout);
        swipe.setEnableFlingBack(true);
        getBundle();
        getTemp();
        getpref(this);
        getgaris();
        // InitUIControl must run before setTextTemp and setImage, which use the views it finds,
        // and setTextTemp must run before setDialog, which reads the bAwal and bAkhir flags it
        // sets.
        InitUIControl();
        setTextTemp();
        UpdateLayPosisi();
        setImage();
        getline();
        getfont();
        setDialog();

        Log.e(TAG,"Get intent : "+inputStrukPrint);
        Log.e(TAG,"Get temp : "+awal1get);
    }

    /**
     * Adds one entry for each section with text and runs once from onCreate; list is never
     * cleared.
     */
    private void setDialog(){
        if(bAwal){
            list.add("Awalan");
        }
        if(bAkhir){
            list.add("Akhiran");
        }
    }

    private void InitUIControl() {
        lAwal = findViewById(R.id.awal);
        awal1 = findViewById(R.id.awal1);
        awal2 = findViewById(R.id.awal2);
        awal3 = findViewById(R.id.awal3);
        image_input = findViewById(R.id.web_input);
        lAkhir = findViewById(R.id.akhir);
        akhir1 = findViewById(R.id.akhir1);
        akhir2 = findViewById(R.id.akhir2);
        akhir3 = findViewById(R.id.akhir3);
        mBtnPrint = findViewById(R.id.button_print);
        mBtnPrint.setOnClickListener(this);
    }

    private void setTextTemp(){
        //mengurus awal
        boolean check = !awal1get.isEmpty() | !awal2get.isEmpty() | !awal3get.isEmpty();
        // check uses the non-short-circuit |, so all three isEmpty calls run and each string must
        // be non-null; the result equals ||. Example: awal1get "Toko" with the other two "" shows
        // the header block and awal1, hides awal2 and awal3, and sets bAwal and bAwal1 true.
        if (check)
        {
            lAwal.setVisibility(View.VISIBLE);
            bAwal=true;
        }
        else
        {
            lAwal.setVisibility(View.GONE);
            bAwal=false;
        }
        if (!awal1get.isEmpty())
        {
            awal1.setVisibility(View.VISIBLE);
            awal1.setText(awal1get);
            bAwal1=true;
        }
        else {
            awal1.setVisibility(View.GONE);
            bAwal1=false;
        }
        if (!awal2get.isEmpty())
        {
            awal2.setVisibility(View.VISIBLE);
            awal2.setText(awal2get);
            bAwal2=true;
        }
        else {
            awal2.setVisibility(View.GONE);
            bAwal2=false;
        }
        if (!awal3get.isEmpty())
        {
            awal3.setVisibility(View.VISIBLE);
            awal3.setText(awal3get);
            bAwal3=true;
        }
        else {
            awal3.setVisibility(View.GONE);
            bAwal3=false;
        }

        //mengurus akhir
        boolean check1 = !akhir1get.isEmpty() | !akhir2get.isEmpty() | !akhir3get.isEmpty();
        // Same rule for the footer: one non-empty line is enough to show lAkhir and set bAkhir.
        if (check1)
        {
            lAkhir.setVisibility(View.VISIBLE);
            bAkhir=true;
        }
        else {
            lAkhir.setVisibility(View.GONE);
            bAkhir=false;
        }

        if (!akhir1get.isEmpty())
        {
            akhir1.setVisibility(View.VISIBLE);
            akhir1.setText(akhir1get);
            bAkhir1=true;
        }
        else {
            akhir1.setVisibility(View.GONE);
            bAkhir1=false;
        }
        if (!akhir2get.isEmpty())
        {
            akhir2.setVisibility(View.VISIBLE);
            akhir2.setText(akhir2get);
            bAkhir2=true;
        }
        else {
            akhir2.setVisibility(View.GONE);
            bAkhir2=false;
        }
        if (!akhir3get.isEmpty())
        {
            akhir3.setVisibility(View.VISIBLE);
            akhir3.setText(akhir3get);
            bAkhir3=true;
        }
        else {
            akhir3.setVisibility(View.GONE);
            bAkhir3=false;
        }


        // Spinner position 0 centres, 1 aligns to start and 2 to end; any other value leaves the
        // gravity unchanged. The print paths translate the same positions into printer alignment.
        switch (spAwalPosget){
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
        }

        switch (spAkhirPosget){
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
        }


    }

    private void setImage(){
        // Without a Uri string nothing is decoded, mBitmap stays null and printing does nothing.
        if (inputStrukPrint != null){
            try {
                imageUri = Uri.parse(inputStrukPrint);
            } catch (IllegalArgumentException e){
                e.printStackTrace();
            }
            // If parsing threw, imageUri keeps its earlier value, null on first use, and that is
            // what the decode receives.
            try {
                mBitmap = BitmapConvertUtil.decodeSampledBitmapFromUri(this, imageUri, 420, 2000);
                {
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    // Width is the screen width capped at 500 px, less 10: a 1080 px screen gives
                    // 490 and a 480 px screen gives 470.
                    int width = metrics.widthPixels;
                    if (width > 500){
                        width = 500;
                    }
                    mBitmap2 = BitmapConvertUtil.scaleToRequiredWidth(mBitmap, width -10);
                    try {
                        mBitmap2 = BitmapConvertUtil.convertToBlackWhite(mBitmap2);
                        image_input.setImageBitmap(mBitmap2);
                    } catch (Exception ex){
                        ex.printStackTrace();
                    }
                }
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                showToasty("OutOfMemoryError \n" +
                        " Memory anda tidak cukup atau gambar terlalu besar", 1);
            }

        }

    }

    /**
     * Applies the same spinner-to-gravity mapping as the end of setTextTemp and is called from
     * onCreate after it.
     */
    private void UpdateLayPosisi(){

        switch (spAwalPosget){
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
        }

        switch (spAkhirPosget){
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
        }
    }

    @Override
    public void onClick(View view) {
        // Only the print button registers this listener, in InitUIControl.
        switch (view.getId()){
            case R.id.button_print:
                printChoice();
                break;
        }
    }

    public void printChoice(){
        // autoDismiss(false) keeps the dialog open after Clear or select-all; only the positive
        // handler closes it, after printing has been sent.
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                .title("Cetak dgn Template")
                .onNeutral((dialog, which) -> {
                    showToasty("Tidak menggunakan template", 3);
                    dialog.clearSelectedIndices();
                })
                .onPositive((dialog, which) -> {
                    // Rebuilds the choice from the final selection and overwrites what the
                    // multi-choice callback built. With nothing ticked it becomes "" and no
                    // template text prints.
                    Integer[] selectedIndices = dialog.getSelectedIndices();
                    StringBuilder sb = new StringBuilder();
                    for (Integer selectedIndex : selectedIndices) {
                        sb.append(list.get(selectedIndex));
                        sb.append(" , ");
                    }
                    Log.d(TAG, sb.toString());
                    // Stores the ticked items' texts, e.g. "Awalan , Akhiran , ": the value hsPrint
                    // and hsPrintUsb look for.
                    templateChoose = sb.toString();
                    hsPrint();
                    dialog.dismiss();
                })
                .alwaysCallMultiChoiceCallback()
                .positiveText("Cetak")
                .autoDismiss(false)
                .neutralText("Clear");
        // With no header or footer text the dialog is skipped and printing starts at once;
        // templateChoose keeps its earlier value, which is null on first use.
        if (!list.isEmpty())
        {
            builder.onNegative((dialog, which) -> dialog.selectAllIndices());
            builder.negativeText("Plih Semua");
            builder.items(list);
            // With alwaysCallMultiChoiceCallback this runs on every tick and joins the ticked
            // labels with no trailing separator, so ticking only the second gives "Akhiran".
            // Returning true lets the tick change.
            builder.itemsCallbackMultiChoice(null, (dialog, which, text) -> {
                StringBuilder sb = new StringBuilder();
                for (int i = 0; i < which.length; i++) {
                    if (i > 0) {
                        sb.append(" , ");
                    }
                    sb.append(text[i]);
                }
                Log.d(TAG,sb.toString());
                templateChoose = sb.toString();
                return true; //true == retorna la seleccion, false no la realiza
            });

            builder.show();
        }
        else
        {
            hsPrint();
        }

    }

    private void hsPrint(){
        // Mode 0 goes to Bluetooth and modes 1 and 2 both go to USB; any other mode prints nothing
        // and shows no message.
        switch (ConnectFragment.currentMode){
            case 0:
                hsPrintBl();
                break;
            case 1:
            case 2:
                hsPrintUsb();
                break;
            default:
                break;
        }
    }

    private void hsPrintBl(){

        //ambil bitmap dan siapkan data string
        if (ConnectFragment.BLUETOOTH_PRINTER.IsNoConnection()) {
            showToasty(getResources().getString(R.string.no_printer_connected), 4);
            return;
        }

        // The connection check comes first, so an unconnected printer always gets a toast; a
        // missing image then ends the job silently.
        if (mBitmap == null) {
            return;
        }

        //pembuatan cetak

        ConnectFragment.BLUETOOTH_PRINTER.Begin();
        ConnectFragment.BLUETOOTH_PRINTER.LF();
        // Setup goes out before any text so that the default settings, line spacing and font apply
        // to header and footer alike.
        ConnectFragment.BLUETOOTH_PRINTER.SetDefaultSetting();
        ConnectFragment.BLUETOOTH_PRINTER.SetLineSpacing(linebyte);

        // fontSize above 0 and not 5 enlarges with fontbyte, exactly 5 sets bold with boldbyte,
        // and 0 or below selects charbyte: 0 gives SetCharacterFont, 3 gives SetFontEnlarge, 5
        // gives SetBold.
        if (fontSize>0){
            if (fontSize !=5){
                ConnectFragment.BLUETOOTH_PRINTER.SetFontEnlarge(fontbyte);
            }
            else {
                ConnectFragment.BLUETOOTH_PRINTER.SetBold(boldbyte);
            }
        }
        else {
            ConnectFragment.BLUETOOTH_PRINTER.SetCharacterFont(charbyte);
        }


        // Spinner 0, centred in the preview, sends align 1; 1 (start) sends 0; 2 (end) sends 2.
        // Any other value keeps the alignment the printer already had.
        if (templateChoose != null && templateChoose.contains("Awalan")){
            // 0 = kiri, 1 = tengah, 2 = kanan
            switch (spAwalPosget){
                case 0:
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                    break;

                case 1:
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                    break;
                case 2:
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                    break;
            }

            //setText AWAL
            if (bAwal1){
                // Each header line is followed by CR, while the footer below sends CR before each
                // line.
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(awal1get);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
            }
            if (bAwal2){
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(awal2get);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
            }
            if (bAwal3){
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(awal3get);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
            }

            // The separator garisText is always sent left-aligned, whatever alignment the header
            // used.
            if (bAwal){
                ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
                ConnectFragment.BLUETOOTH_PRINTER.CR();
            }
        }

        // printImage reports whether it succeeded, and the LF after the image is sent only then.
        if (ConnectFragment.BLUETOOTH_PRINTER.printImage(mBitmap, 0))
        {
            ConnectFragment.BLUETOOTH_PRINTER.LF();
        }

        ConnectFragment.BLUETOOTH_PRINTER.StatusInquiryFinish(7173, handler);

        // Footer order: CR, left-aligned separator, LF, then the footer alignment from
        // spAkhirPosget with the header's mapping, then the lines.
        if (templateChoose != null && templateChoose.contains("Akhiran")){
            ConnectFragment.BLUETOOTH_PRINTER.CR();
            ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
            ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
            ConnectFragment.BLUETOOTH_PRINTER.LF();
            switch (spAkhirPosget){
                case 0:
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1);
                    break;

                case 1:
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
                    break;
                case 2:
                    ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 2);
                    break;
            }

            //setText AKHIR
            if (bAkhir1){
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(akhir1get);
            }
            if (bAkhir2){
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(akhir2get);
            }
            if (bAkhir3){
                ConnectFragment.BLUETOOTH_PRINTER.CR();
                ConnectFragment.BLUETOOTH_PRINTER.BT_Write(akhir3get);
            }
        }
        ConnectFragment.BLUETOOTH_PRINTER.LF();
        ConnectFragment.BLUETOOTH_PRINTER.CR();

        // The same status inquiry as after the image runs again after the footer; printFinish then
        // asks about the extra feed.
        ConnectFragment.BLUETOOTH_PRINTER.StatusInquiryFinish(7173, handler);
        //dialog finish print, jika tekan YA maka akan otomatis feed paper
        printFinish();
    }

    /**
     * USB path. Unlike hsPrintBl it checks no connection and sends no line spacing or font
     * settings of its own; only a null mBitmap stops it.
     */
    private void hsPrintUsb(){

        //ambil bitmap dan siapkan data string

        if (mBitmap == null) {
            return;
        }

        //pembuatan cetak

        ConnectFragment.SendDataByte(PrinterCommand.POS_Set_PrtInit());

        // Command.ESC_Align is a static array edited in place, so index 2 holds whatever the last
        // print left there. Writing it before every send sets the alignment explicitly each time.
        Command.ESC_Align[2] = 0x00;
        ConnectFragment.SendDataByte(Command.ESC_Align);

        // Header alignment uses the Bluetooth mapping: spinner 0 sends 1, 1 sends 0, 2 sends 2;
        // any other value leaves the left alignment set above.
        if (templateChoose != null && templateChoose.contains("Awalan")){
            switch (spAwalPosget){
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
            }

            //setText AWAL
            if (bAwal1){
                // Header lines go out through SendDataString, and this method adds no line ending
                // of its own.
                ConnectFragment.SendDataString(awal1get);
            }
            if (bAwal2){
                ConnectFragment.SendDataString(awal2get);
            }
            if (bAwal3){
                ConnectFragment.SendDataString(awal3get);
            }

            if (bAwal){
                Command.ESC_Align[2] = 0x00;
                ConnectFragment.SendDataByte(Command.ESC_Align);
                ConnectFragment.SendDataString(garisText);
            }
        }
        if (mBitmap != null)
        {
            byte[] data;
            // The image is sent at 384 dots wide; the feed-and-cut bytes follow the footer text.
            data = PrintPicture.POS_PrintBMP(mBitmap, 384, 0);
            ConnectFragment.SendDataByte(data);
        }

        // The footer starts with the separator, sent left-aligned, and only then switches to the
        // footer alignment for its lines.
        if (templateChoose != null && templateChoose.contains("Akhiran")){
            Command.ESC_Align[2] = 0x00;
            ConnectFragment.SendDataByte(Command.ESC_Align);
            ConnectFragment.SendDataString(garisText);
            switch (spAkhirPosget){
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
            }

            //setText akhir
            if (bAkhir1){
                ConnectFragment.SendDataString(akhir1get);
            }
            if (bAkhir2){
                ConnectFragment.SendDataString(akhir2get);
            }
            if (bAkhir3){
                ConnectFragment.SendDataString(akhir3get);
            }
        }

        // ESC J 48 (feed), GS V 66 1 (cut)
        byte[] cmd = new byte[7];
        cmd[0] = 0x1B;
        cmd[1] = 0x4a;
        cmd[2] = 0x30;

        cmd[3] = 0x1D;
        cmd[4] = 0x56;
        cmd[5] = 0x42;
        cmd[6] = 0x01;
        ConnectFragment.SendDataByte(cmd);

        //dialog finish print, jika tekan YA maka akan otomatis feed paper
        printFinishUsb();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The bitmaps are recycled after super.onDestroy. Each clear sets its field to null, so a
        // second call does nothing.
        clearBitmap();
        clearBitmap2();
    }

    private void clearBitmap() {
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
            // System.gc only requests a collection; it does not force one.
            System.gc();
        }
    }

    private void clearBitmap2() {
        if (mBitmap2 != null) {
            mBitmap2.recycle();
            mBitmap2 = null;
            System.gc();
        }
    }

    /**
     * Shown after the job has been sent: Ya adds two line-feed and carriage-return pairs and a cut
     * on the Bluetooth printer, while Tidak only closes the dialog.
     */
    private void printFinish(){
        new MaterialDialog.Builder(this)
                .title("Finish Print")
                .content("Add FEED to cut paper")
                .positiveText("Ya")
                .negativeText("Tidak")
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                })
                .onPositive((dialog, which) -> {
                    ConnectFragment.BLUETOOTH_PRINTER.LF();
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    ConnectFragment.BLUETOOTH_PRINTER.LF();
                    ConnectFragment.BLUETOOTH_PRINTER.CR();
                    ConnectFragment.BLUETOOTH_PRINTER.CutPaper();
                    dialog.dismiss();
                })
                .show();

    }

    private void printFinishUsb(){
        new MaterialDialog.Builder(this)
                .title("Finish Print")
                .content("Add FEED to cut paper")
                .positiveText("Ya")
                .negativeText("Tidak")
                .onNegative((dialog, which) -> {
                    dialog.dismiss();
                })
                .onPositive((dialog, which) -> {
                    // For USB, Ya sends a single newline; no cut goes out here, because hsPrintUsb
                    // already sent its cut bytes at the end of the job.
                    ConnectFragment.SendDataString("\n");
                    dialog.dismiss();
                })
                .show();

    }
}
