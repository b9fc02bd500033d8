package com.torvitra.struk.preview;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.torvitra.struk.BaseActivity;
import com.torvitra.struk.R;
import com.torvitra.struk.controller.Command;
import com.torvitra.struk.controller.PrintPicture;
import com.torvitra.struk.controller.PrinterCommand;
import com.torvitra.struk.driver.BitmapConvertUtil;
import com.torvitra.struk.fragment.ConnectFragment;
import com.liuguangqiang.swipeback.SwipeBackLayout;

import java.util.ArrayList;

public class PreviewImage extends BaseActivity implements View.OnClickListener{
	private final static String TAG = PreviewImage.class.getSimpleName();
	private static final String title = "Image Preview";

	Button mBtnPrint;
	ImageView image_input;

	TextView awal1, awal2, awal3;
	TextView akhir1, akhir2, akhir3;

	LinearLayout lAwal, lAkhir ;

	Uri imageUri;
	/**
	 * Shared by the preview, both print paths and onDestroy; while it is null, neither print path
	 * sends anything.
	 */
	public Bitmap mBitmap;
	/**
	 * Set only in setTextTemp: each numbered flag marks a non-empty line, and bAwal/bAkhir are
	 * true when any line of their group is non-empty.
	 */
	boolean bAwal,bAwal1,bAwal2,bAwal3,bAkhir,bAkhir1,bAkhir2,bAkhir3;

	/**
	 * Stays null until the multi-choice callback runs; the print paths only test it with
	 * contains("Awalan") and contains("Akhiran").
	 */
	String templateChoose;
	ArrayList<String> list= new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_image);

		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		SwipeBackLayout layout = (SwipeBackLayout) findViewById(R.id.swipe_layout);
		layout.setEnableFlingBack(true);

		// Order matters: InitUIControl must run before setTextTemp and UpdateLayPosisi, which
		// write to the views it looks up, and setDialog must follow setTextTemp because it reads
		// bAwal and bAkhir.
		getBundle();
		getTemp();
		getpref(this);
		getgaris();
		InitUIControl();

		setTextTemp();
		UpdateLayPosisi();
		setImage();
		getline();
		getfont();
		setDialog();

		Log.e(TAG, "Get intent : "+inputStrukPrint);
		Log.e(TAG, "Get temp : "+awal1get);
	}

	/**
	 * Fills the dialog items, so when both groups are empty the list stays empty and printChoice
	 * skips the dialog.
	 */
	private void setDialog(){
		if (bAwal){
			list.add("Awalan");
		}

		if (bAkhir){
			list.add("Akhiran");
		}
	}

	private void InitUIControl(){
		lAwal = (LinearLayout) findViewById(R.id.awal);
		awal1 = (TextView) findViewById(R.id.awal1);
		awal2 = (TextView) findViewById(R.id.awal2);
		awal3 = (TextView) findViewById(R.id.awal3);
		image_input = (ImageView) findViewById(R.id.image_input);

		lAkhir = (LinearLayout) findViewById(R.id.akhir);
		akhir1 = (TextView) findViewById(R.id.akhir1);
		akhir2 = (TextView) findViewById(R.id.akhir2);
		akhir3 = (TextView) findViewById(R.id.akhir3);

		mBtnPrint = (Button) findViewById(R.id.button_print);

		mBtnPrint.setOnClickListener(this);
	}

	private void setTextTemp(){
		// The non-short-circuit | evaluates all three lengths; e.g. only awal2get = "abc" gives
		// isAwal true, so the block shows with just awal2 visible and bAwal2 true.
		boolean isAwal = (awal1get.length() > 0) | (awal2get.length() > 0) | (awal3get.length() > 0);
		if (isAwal){
			lAwal.setVisibility(View.VISIBLE);
			bAwal = true;
		}else {
			lAwal.setVisibility(View.GONE);
			bAwal = false;
		}

		if (awal1get.length() > 0){
			awal1.setVisibility(View.VISIBLE);
			awal1.setText(awal1get);
			bAwal1 = true;
		}else{
			awal1.setVisibility(View.GONE);
			bAwal1 = false;
		}
		if (awal2get.length() > 0){
			awal2.setVisibility(View.VISIBLE);
			awal2.setText(awal2get);
			bAwal2 = true;
		}else{
			awal2.setVisibility(View.GONE);
			bAwal2 = false;
		}
		if (awal3get.length() > 0){
			awal3.setVisibility(View.VISIBLE);
			awal3.setText(awal3get);
			bAwal3 = true;
		}else{
			awal3.setVisibility(View.GONE);
			bAwal3 = false;
		}

		boolean isAkhir = (akhir1get.length() > 0) | (akhir2get.length() > 0) | (akhir3get.length() > 0) ;
		if (isAkhir){
			lAkhir.setVisibility(View.VISIBLE);
			bAkhir = true;
		}else {
			lAkhir.setVisibility(View.GONE);
			bAkhir = false;
		}
		if (akhir1get.length() > 0){
			akhir1.setVisibility(View.VISIBLE);
			akhir1.setText(akhir1get);
			bAkhir1 = true;

		} else {
			akhir1.setVisibility(View.GONE);
			bAkhir1 = false;
		}

		if (akhir2get.length() > 0){
			akhir2.setVisibility(View.VISIBLE);
			akhir2.setText(akhir2get);
			bAkhir2 = true;
		} else {
			akhir2.setVisibility(View.GONE);
			bAkhir2 = false;
		}

		if (akhir3get.length() > 0){
			akhir3.setVisibility(View.VISIBLE);
			akhir3.setText(akhir3get);
			bAkhir3 = true;
		} else {
			akhir3.setVisibility(View.GONE);
			bAkhir3 = false;
		}

	}

	private void setImage(){
		// An empty string skips decoding, leaving mBitmap null, so printing later does nothing.
		if (inputStrukPrint.length() > 0) {
			try {
				imageUri = Uri.parse(inputStrukPrint);
			}catch (IllegalArgumentException e){
				e.printStackTrace();
			}
			try {
				// If decoding runs out of memory, mBitmap keeps its previous value (null on first
				// load) and the print paths return early.
				mBitmap = BitmapConvertUtil.decodeSampledBitmapFromUri(this, imageUri, 384, 4000);
			}catch (OutOfMemoryError e){
				e.printStackTrace();
				showToasty("OutOfMemoryError \n Memory anda tidak cukup atau gambar terlalu besar", 1);
			}

			Glide.with(this).load(mBitmap).into(image_input);

			// show the preview in grayscale
			ColorMatrix colorMatrix = new ColorMatrix();
			colorMatrix.setSaturation(0);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(colorMatrix);
			image_input.setColorFilter(filter);

		}
	}

	/**
	 * Spinner index mapping: 0 centres, 1 aligns to start, 2 to end; any other value leaves the
	 * gravity as it was.
	 */
	private void UpdateLayPosisi() {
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
			default:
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
			default:
				break;
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()){
			case R.id.button_print:
				printChoice();
				break;

			default:
				break;
		}
	}

	/**
	 * The dialog uses autoDismiss(false), so "Clear" keeps it open and only the positive button
	 * prints and then dismisses it by hand.
	 */
	public void printChoice(){
		MaterialDialog.Builder builder = new MaterialDialog.Builder(this).title("Cetak dgn Template")
				.onNeutral((dialog,action) -> {
					showToasty("Tidak menggunakan template", 3);
					dialog.clearSelectedIndices();
				})
				.onPositive((dialog,action ) -> {
					hsPrint();
					dialog.dismiss();
				})
				.alwaysCallMultiChoiceCallback()
				.positiveText("Cetak")
				.autoDismiss(false)
				.neutralText("Clear");

		// With no template lines, printing starts at once and templateChoose is still null, so
		// only the image is printed.
		if (!list.isEmpty()){
			builder.onNegative((dialog,action) -> dialog.selectAllIndices());
			builder.negativeText("Plih Semua");

			builder.items(list);
			// Runs on every tick because of alwaysCallMultiChoiceCallback and joins the checked
			// labels; ticking both gives "Awalan , Akhiran", ticking none gives an empty string,
			// so no header or footer.
			builder.itemsCallbackMultiChoice(null, (dialog, which, text) -> {
				StringBuilder selectedText = new StringBuilder();
				for (int i = 0; i < which.length; i++) {
					if (i > 0) {
						selectedText.append(" , ");
					}
					selectedText.append(text[i]);
				}
				Log.d(TAG, selectedText.toString());
				templateChoose = selectedText.toString();
				return true;
			});

			builder.show();
		} else {
			hsPrint();
		}
	}

	private void hsPrint(){

		// Mode 0 prints over Bluetooth, modes 1 and 2 through the USB path; any other mode prints
		// nothing.
		switch (ConnectFragment.currentMode){
			case 0:
				hsPrintBl();
				break;
			case 1:
			case 2:
				hsPrintUsb();
			default:
				break;
		}
	}

	private void hsPrintBl(){
		// The connection is checked before the bitmap, so a missing printer shows a toast even
		// when there is no image.
		if(ConnectFragment.BLUETOOTH_PRINTER.IsNoConnection()){
			showToasty(getResources().getString(R.string.no_printer_connected), 4);
			return;
		}

		if(mBitmap == null) {
			return;
		}

		ConnectFragment.BLUETOOTH_PRINTER.Begin();
		ConnectFragment.BLUETOOTH_PRINTER.LF();
		ConnectFragment.BLUETOOTH_PRINTER.SetDefaultSetting();
		ConnectFragment.BLUETOOTH_PRINTER.SetLineSpacing(linebyte);
		// fontSize 5 turns on bold, any other positive size enlarges the font, and zero or below
		// only picks a character font.
		if (fontSize > 0){
			switch (fontSize){
				case 5:
					ConnectFragment.BLUETOOTH_PRINTER.SetBold(boldbyte);
					break;
				default:
					ConnectFragment.BLUETOOTH_PRINTER.SetFontEnlarge(fontbyte);
					break;
			}
		} else {
			ConnectFragment.BLUETOOTH_PRINTER.SetCharacterFont(charbyte);
		}

		if (templateChoose != null && templateChoose.contains("Awalan")){
			// Converts the preview index to the printer's alignment code: 0 (centre) sends 1, 1
			// (start) sends 0, 2 (end) sends 2.
			switch (spAwalPosget){
				case 0:
					ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte)1);
					break;
				case 1:
					ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte)0);
					break;
				case 2:
					ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte)2);
					break;
				default:
					break;
			}

			// In the header, each line is written first and then ended with CR.
			if (bAwal1){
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

			// bAwal is true whenever a header line was printed, so a left-aligned separator always
			// follows the header.
			if (bAwal){
				ConnectFragment.BLUETOOTH_PRINTER.LF();
				ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte)0);
				ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
				ConnectFragment.BLUETOOTH_PRINTER.CR();
			}
		}

		// The extra line feed is sent only when the image was printed successfully.
		if(ConnectFragment.BLUETOOTH_PRINTER.printImage(mBitmap,  0)){
			ConnectFragment.BLUETOOTH_PRINTER.LF();
		}

		//wait finish
		ConnectFragment.BLUETOOTH_PRINTER.StatusInquiryFinish(7173, handler);

		// The footer starts with the separator and then aligns; unlike the header, each line is
		// preceded by CR rather than followed by it.
		if (templateChoose != null && templateChoose.contains("Akhiran")){
			ConnectFragment.BLUETOOTH_PRINTER.CR();
			ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
			ConnectFragment.BLUETOOTH_PRINTER.LF();

			switch (spAkhirPosget){
				case 0:
					ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte)1);
					break;
				case 1:
					ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte)0);
					break;
				case 2:
					ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte)2);
					break;
				default:
					break;
			}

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

		// Ends the job with CR and LF, then waits again before offering the feed-and-cut dialog.
		ConnectFragment.BLUETOOTH_PRINTER.CR();
		ConnectFragment.BLUETOOTH_PRINTER.LF();

		//wait finish
		ConnectFragment.BLUETOOTH_PRINTER.StatusInquiryFinish(7173, handler);

		printFinish();
	}

	private void hsPrintUsb(){
		if(mBitmap == null) {
			return;
		}

		ConnectFragment.SendDataByte(PrinterCommand.POS_Set_PrtInit());

		ConnectFragment.SendDataByte(PrinterCommand.POS_Set_LineSpace(0));

		// ESC_Align is a shared static array, so index 2 is set before every send; otherwise the
		// last alignment used would carry over.
		Command.ESC_Align[2] = 0x00;
		ConnectFragment.SendDataByte(Command.ESC_Align);

		// Uses the same 0/1/2 mapping from spAwalPosget to alignment codes as the Bluetooth path.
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
				default:
					break;
			}

			if (bAwal1){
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

		if(mBitmap != null)
		{
			// The image is rendered at the same 384 width used when decoding, and the printer is
			// re-initialised just before the image data is sent.
			byte[] data = PrintPicture.POS_PrintBMP(mBitmap, 384, 0);
			ConnectFragment.SendDataByte(PrinterCommand.POS_Set_PrtInit());
			ConnectFragment.SendDataByte(data);
		}

		// Re-initialises after the image so the footer starts from default settings.
		ConnectFragment.SendDataByte(PrinterCommand.POS_Set_PrtInit());

		// The separator is sent left-aligned before the footer alignment is applied, so it does
		// not follow spAkhirPosget.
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
				default:
					break;
			}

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

		printFinishUsb();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		clearBitmap();
	}

	/**
	 * Recycles the pixels and nulls the field, so any later print call sees null and returns
	 * early.
	 */
	private void clearBitmap(){
		if(mBitmap != null){
			mBitmap.recycle();
			mBitmap = null;
			System.gc();
		}
	}

	/**
	 * On "Ya", feeds two line-feed/carriage-return pairs and then cuts; this dialog always talks
	 * to the Bluetooth printer.
	 */
	private void printFinish(){
		new MaterialDialog.Builder(this)
				.title("Finish Print")
				.content("Add FEED to cut paper")
				.positiveText("Ya")
				.negativeText("Tidak")
				.onNegative((dialog,action) -> dialog.dismiss())
				.onPositive((dialog,action) -> {
					ConnectFragment.BLUETOOTH_PRINTER.LF();
					ConnectFragment.BLUETOOTH_PRINTER.CR();
					ConnectFragment.BLUETOOTH_PRINTER.LF();
					ConnectFragment.BLUETOOTH_PRINTER.CR();
					ConnectFragment.BLUETOOTH_PRINTER.CutPaper();
					dialog.dismiss();
				}).show();
	}

	private void printFinishUsb(){
		new MaterialDialog.Builder(this)
				.title("Finish Print")
				.content("Add FEED to cut paper")
				.positiveText("Ya")
				.negativeText("Tidak")
				.onNegative((dialog,action) -> dialog.dismiss())
				.onPositive((dialog,action) -> {
					// Ends the last text line, feeds 30 units, cuts and re-initialises the printer
					// for the next job.
					ConnectFragment.SendDataString("\n");
					ConnectFragment.SendDataByte(PrinterCommand.POS_Set_PrtAndFeedPaper(30));
					ConnectFragment.SendDataByte(PrinterCommand.POS_Set_Cut(1));
					ConnectFragment.SendDataByte(PrinterCommand.POS_Set_PrtInit());
					dialog.dismiss();
				}).show();
	}
}
