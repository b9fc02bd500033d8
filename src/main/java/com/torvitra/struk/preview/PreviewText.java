/*
 * Shows a receipt preview with an optional logo, header lines and footer lines, then prints the
 * same parts to a Bluetooth, USB or network printer. onCreate loads settings through inherited
 * helpers, fills the views, and records in the b* flags which parts have content. setDialog turns
 * those flags into the labels offered when Print is tapped. printChoice stores the chosen labels
 * in templateChoose, prepares the logo in getLogo, and startPrint routes to hsPrintBl or
 * hsPrintUsb by ConnectFragment.currentMode. Both print paths read the same flags, template lines
 * and inputText, so the setup in onCreate must finish before any print runs.
 */
package com.torvitra.struk.preview;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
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
import com.torvitra.struk.util.ImageSaver;
import com.liuguangqiang.swipeback.SwipeBackLayout;

import com.torvitra.struk.driver.BitmapConvertUtil;

import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class PreviewText extends BaseActivity implements View.OnClickListener {
	private static final String TAG= "PreviewText";
	private static final String title ="Text Preview";

	/**
	 * ESC/POS raster bytes of the scaled logo for the USB/network path; getLogo fills it only in
	 * modes 1 and 2, otherwise it stays null and no logo is sent.
	 */
	byte[] bitmapByte;

	TextView text_input;
	ImageView ilogo;

	LinearLayout lAwal,lAkhir;
	TextView awal1,awal2,awal3;
	TextView akhir1,akhir2,akhir3;
	Button mBtnPrint;
	SpannableStringBuilder inputPrint;
	String inputText;
	Bitmap mLogo,mLogo2;
	/**
	 * Each flag is true when the matching part has content; setTextTemp and setLogo set them, and
	 * setDialog, printText and hsPrintUsb read them.
	 */
	boolean bLogo,bAwal,bAkhir,bAwal1,bAwal2,bAwal3,bAkhir1,bAkhir2,bAkhir3;
	/**
	 * Labels for the template dialog; they must match the words the print methods look for with
	 * contains().
	 */
	ArrayList<String> list = new ArrayList<>();
	/**
	 * Labels picked in the dialog, joined with " , ", tested by substring; null until the
	 * multi-choice callback fires, and then every template part is skipped.
	 */
	String templateChoose;
	/**
	 * Image mode passed to printImage: 0 when the logo is scaled to 384 dots, 1 for 576.
	 */
	int type_printer = 0;
	/**
	 * Holds up to ten pairs of tab-separated tokens from setText; missing tokens become "".
	 */
	String satu, satu2, dua,dua2, tiga, tiga2, empat, empat2, lima, lima2, enam, enam2, tujuh, tujuh2, delapan, delapan2, sembilan, sembilan2, sepuluh, sepuluh2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_text);
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			actionBar.setTitle(title);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeButtonEnabled(true);
		}

		SwipeBackLayout mSwipeBackLayout = findViewById(R.id.swipe_layout);
		mSwipeBackLayout.setEnableFlingBack(false);

		// Order matters: the views must exist before setTextTemp, setText and setLogo touch them,
		// and setTextTemp and setLogo must set the flags before setDialog reads them.
		getBundle();
		getTemp();
		InitUIControl();
		getpref(this);
		getgaris();
		setTextTemp();
		setText();
		getline();
		getfont();
		UpdateLayPosisi();
		getSettingBoolean();
		setLogo();

		setDialog();

		Log.e(TAG, "Get intent : " + inputStrukPrint);
		Log.e(TAG, "Get temp : " + awal1get);

	}


	private void InitUIControl() {
		ilogo = findViewById(R.id.logo_input);
		lAwal = findViewById(R.id.awal);
		awal1 = findViewById(R.id.awal1);
		awal2 = findViewById(R.id.awal2);
		awal3 = findViewById(R.id.awal3);
		text_input = findViewById(R.id.text_input);
		lAkhir = findViewById(R.id.akhir);
		akhir1 = findViewById(R.id.akhir1);
		akhir2 = findViewById(R.id.akhir2);
		akhir3 = findViewById(R.id.akhir3);
		mBtnPrint = findViewById(R.id.button_print);
		mBtnPrint.setOnClickListener(this);
	}

	private void setTextTemp(){
		// The header block shows when any of the three lines is non-empty; each awal*get and
		// akhir*get must be non-null here or length() throws.
		if (awal1get.length() > 0 | awal2get.length() > 0 | awal3get.length() > 0){
			lAwal.setVisibility(View.VISIBLE);
			bAwal = true;
		} else {
			lAwal.setVisibility(View.GONE);
			bAwal = false;
		}

		if (awal1get.length() > 0){
			awal1.setVisibility(View.VISIBLE);
			awal1.setText(awal1get);
			bAwal1 = true;
		} else {
			awal1.setVisibility(View.GONE);
			bAwal1 = false;
		}
		if (awal2get.length() > 0){
			awal2.setVisibility(View.VISIBLE);
			awal2.setText(awal2get);
			bAwal2 = true;
		} else {
			awal2.setVisibility(View.GONE);
			bAwal2 = false;
		}
		if (awal3get.length() > 0){
			awal3.setVisibility(View.VISIBLE);
			awal3.setText(awal3get);
			bAwal3 = true;
		} else {
			awal3.setVisibility(View.GONE);
			bAwal3 = false;
		}
		if (akhir1get.length() > 0 | akhir2get.length() > 0 | akhir3get.length() > 0){
			lAkhir.setVisibility(View.VISIBLE);
			bAkhir = true;
		} else {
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



	private void setText(){
			// The preview shows the span from getTabText, while printing uses inputText, which is
			// built below and never shown on screen.
			inputPrint = getTabText(inputStrukPrint, (float) 100);
			Log.e(TAG, "" + inputPrint);
			// Text with no tab goes to the printer unchanged.
			if (inputStrukPrint.contains("\t")){

				// StringTokenizer drops empty tokens, so "a\t\tb" gives "a" then "b" and the
				// columns shift; tokens after the twentieth are ignored.
				StringTokenizer val = new StringTokenizer(inputStrukPrint, "\t");
				try {
					satu = val.nextToken();
				} catch (NoSuchElementException ignored) {
					satu = "";
				}
				try {
					satu2 = val.nextToken();
				} catch (NoSuchElementException ignored) {
					satu2 = "";
				}
				try {
					dua = val.nextToken();
				} catch (NoSuchElementException ignored) {
					dua = "";
				}
				try {
					dua2 = val.nextToken();
				} catch (NoSuchElementException ignored) {
					dua2 = "";
				}
				try {
					tiga = val.nextToken();
				} catch (NoSuchElementException ignored) {
					tiga = "";
				}
				try {
					tiga2 = val.nextToken();
				} catch (NoSuchElementException ignored) {
					tiga2 = "";
				}
				try {
					empat = val.nextToken();
				} catch (NoSuchElementException ignored) {
					empat = "";
				}
				try {
					empat2 = val.nextToken();
				} catch (NoSuchElementException ignored) {
					empat2 = "";
				}
				try {
					lima = val.nextToken();
				} catch (NoSuchElementException ignored) {
					lima = "";
				}
				try {
					lima2 = val.nextToken();
				} catch (NoSuchElementException ignored) {
					lima2 = "";
				}
				try {
					enam = val.nextToken();
				} catch (NoSuchElementException ignored) {
					enam = "";
				}
				try {
					enam2 = val.nextToken();
				} catch (NoSuchElementException ignored) {
					enam2 = "";
				}
				try {
					tujuh = val.nextToken();
				} catch (NoSuchElementException ignored) {
					tujuh = "";
				}
				try {
					tujuh2 = val.nextToken();
				} catch (NoSuchElementException ignored) {
					tujuh2 = "";
				}
				try {
					delapan = val.nextToken();
				} catch (NoSuchElementException ignored) {
					delapan = "";
				}
				try {
					delapan2 = val.nextToken();
				} catch (NoSuchElementException ignored) {
					delapan2 = "";
				}
				try {
					sembilan = val.nextToken();
				} catch (NoSuchElementException ignored) {
					sembilan = "";
				}
				try {
					sembilan2 = val.nextToken();
				} catch (NoSuchElementException ignored) {
					sembilan2 = "";
				}
				try {
					sepuluh = val.nextToken();
				} catch (NoSuchElementException ignored) {
					sepuluh = "";
				}
				try {
					sepuluh2 = val.nextToken();
				} catch (NoSuchElementException ignored) {
					sepuluh2 = "";
				}

				// Each pair becomes the left token padded to 12 characters, a tab and a space,
				// then the right token, with no separator before the next pair. For example,
				// "Nasi\t10000" gives "Nasi" plus 8 spaces, "\t 10000", then nine empty pairs of
				// 12 spaces, a tab and a space each. Longer tokens are not cut.
				inputText = String.format("%-12s\t %s%-12s\t %s%-12s\t %s%-12s\t %s%-12s\t %s%-12s\t %s%-12s\t %s%-12s\t %s%-12s\t %s%-12s\t %s", satu, satu2, dua, dua2, tiga, tiga2, empat, empat2, lima, lima2, enam, enam2, tujuh, tujuh2, delapan, delapan2, sembilan, sembilan2, sepuluh, sepuluh2);
			} else {
				inputText = inputStrukPrint;
			}
		Log.e(TAG, "inputText1 : " + inputText);

		text_input.setText(inputPrint);
	}

	private void setLogo(){
		// The logo is used only when strPro is set; otherwise bLogo stays false and Logo is never
		// offered.
		if (strPro) {
			if (mLogo != null) {
				// Frees any earlier bitmap before loading a new one from images/logo.png.
				mLogo.recycle();
				mLogo = null;
				System.gc();
			}
			mLogo = new ImageSaver(this)
					.setFileName("logo.png")
					.setDirectoryName("images")
					.load();
			ilogo.setBackground(null);
			ilogo.setImageBitmap(mLogo);
			// Zero saturation greys the preview only; the filter does not change the bitmap that
			// getLogo later reads from the drawable.
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);
			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			ilogo.setColorFilter(filter);
			// A null load hides the view and keeps Logo out of the dialog.
			if (mLogo != null) {
				ilogo.setVisibility(View.VISIBLE);
				bLogo = true;
			} else {
				ilogo.setVisibility(View.GONE);
				bLogo = false;
			}
		}
	}

	private void UpdateLayPosisi()
	{
		// 0 centres, 1 aligns to start and 2 to end, the same mapping the print paths use; any
		// other value keeps the layout's gravity.
		switch (spAwalPosget){

			case 0: {
				awal1.setGravity(Gravity.CENTER);
				awal2.setGravity(Gravity.CENTER);
				awal3.setGravity(Gravity.CENTER);
				break;
			}
			case 1:{
				awal1.setGravity(Gravity.START);
				awal2.setGravity(Gravity.START);
				awal3.setGravity(Gravity.START);
				break;
			}

			case 2: {
				awal1.setGravity(Gravity.END);
				awal2.setGravity(Gravity.END);
				awal3.setGravity(Gravity.END);
				break;
			}
		}

		switch (spAkhirPosget){

			case 0: {
				akhir1.setGravity(Gravity.CENTER);
				akhir2.setGravity(Gravity.CENTER);
				akhir3.setGravity(Gravity.CENTER);
				break;
			}
			case 1: {
				akhir1.setGravity(Gravity.START);
				akhir2.setGravity(Gravity.START);
				akhir3.setGravity(Gravity.START);
				break;
			}

			case 2: {
				akhir1.setGravity(Gravity.END);
				akhir2.setGravity(Gravity.END);
				akhir3.setGravity(Gravity.END);
				break;
			}
		}
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (viewId == R.id.button_print) {
			printChoice();
		}
	}

	/**
	 * Runs once from onCreate, so each label is added at most once.
	 */
	private void setDialog(){
		if (bLogo) {
			list.add("Logo");
		}
		if (bAwal) {
			list.add("Awalan");
		}
		if (bAkhir) {
			list.add("Akhiran");
		}
	}

	private void startPrint(){
		// 0 = Bluetooth, 1 and 2 = USB / network
		switch (ConnectFragment.currentMode) {
			case 0:
				hsPrintBl();
				break;
			case 1:
			case 2:
				hsPrintUsb();
				break;
		}
	}

	public void printChoice() {
		// With autoDismiss(false), Clear only empties the selection and leaves the dialog open;
		// the positive callback dismisses it itself.
		MaterialDialog.Builder mDialog = new MaterialDialog.Builder(this)
				.title("Cetak dgn Template")
				.onNeutral((dialog, which) -> {
					showToasty("Tidak menggunakan template", 3);
					dialog.clearSelectedIndices();
				}).onPositive((dialog, which) -> {
					// The indices are only logged; the parts are chosen from templateChoose.
					Integer[] indices = dialog.getSelectedIndices();
					StringBuilder selected = new StringBuilder();
					for (Integer i : indices) {
						selected.append(i).append(" , ");
					}
					Log.d(TAG, selected.toString());
					// getLogo runs first so mLogo2, type_printer and bitmapByte match the current
					// mode and paper size when startPrint reads them.
					getLogo();
					startPrint();
					dialog.dismiss();
				})
				.alwaysCallMultiChoiceCallback()
				.positiveText("Cetak")
				.autoDismiss(false)
				.neutralText("Clear");
		if (!list.isEmpty()) {
			// The third button becomes Select All only when there are items to select.
			mDialog.onNegative((dialog, which) -> dialog.selectAllIndices());
			mDialog.negativeText("Plih Semua");
			mDialog.items(list);
			mDialog.itemsCallbackMultiChoice(null, (dialog, which, text) -> {
				StringBuilder selected = new StringBuilder();
				for (int i = 0; i <which.length;i++){
					if (i > 0) {
						selected.append(" , ");
					}
					selected.append(text[i]);
				}
				Log.d(TAG, selected.toString());
				// The callback returns true so every change is accepted.
				templateChoose = selected.toString();
				return true;
			});

			mDialog.show();
		} else {
			// With nothing to choose, printing starts at once with templateChoose still null, so
			// only the body prints and getLogo is skipped.
			startPrint();
		}
	}

	/* Show Dialog if printing finished (BT)*/
	private void printFinish(){
		// Used on the Bluetooth path; Yes feeds two lines and cuts the paper; neither button
		// closes the activity.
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
				})
				.show();
	}

	private void hsPrintBl() {
		// Stops before any bytes are sent when no Bluetooth printer is connected.
		if(ConnectFragment.BLUETOOTH_PRINTER.IsNoConnection()) {
			showToasty(getResources().getString(R.string.no_printer_connected), 4);
			return;
		}
		if (inputStrukPrint == null) return;
		ConnectFragment.BLUETOOTH_PRINTER.Begin();
		ConnectFragment.BLUETOOTH_PRINTER.SetDefaultSetting();
		ConnectFragment.BLUETOOTH_PRINTER.SetLineSpacing(linebyte);

		/* Logo*/
		if (templateChoose != null && templateChoose.contains("Logo")){
			// mLogo2 is null when getLogo failed or bLogo was false; the text then prints at once.
			if (mLogo2 != null) {
				ConnectFragment.BLUETOOTH_PRINTER.printImage(mLogo2,type_printer);

				// After the image is sent, the worker thread waits before the text so it prints
				// below the logo. This branch closes the activity itself and shows no feed/cut
				// dialog.
				executorService.execute(() -> {
					try {
						// delayLogo is in seconds; for example 2 gives a 2000 ms sleep.
						Thread.sleep(delayLogo*1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					printText();

					hideProgressDialog();
					ConnectFragment.BLUETOOTH_PRINTER.CR();
					ConnectFragment.BLUETOOTH_PRINTER.CR();
					finish();
				});
			} else {
				printText();
				hideProgressDialog();
				printFinish();
			}
		} else {
			printText();
			hideProgressDialog();
			printFinish();

		}
	}

	/* Print text over Bluetooth */
	private void printText(){
		/* Awalan */
		if (templateChoose != null && templateChoose.contains("Awalan")) {
			// Align bytes: 1 centre, 0 left, 2 right.
			switch (spAwalPosget) {
				case 0:
					ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1); //Center
					break;
				case 1:
					ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0); //Left
					break;
				case 2:
					ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 2); //Right
					break;
			}
			if (bAwal1) {
				// Each header line is followed by CR.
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
			// After the header, a line feed and a left-aligned divider in garisText.
			if (bAwal){
				ConnectFragment.BLUETOOTH_PRINTER.LF();
				ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
				ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
				ConnectFragment.BLUETOOTH_PRINTER.CR();
			}
		}

		// The body is always printed left-aligned, whatever alignment the header used.
		ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0);
		// When strPro is set, inputText goes through the tagged-text renderer; otherwise it is
		// written as plain text.
		if (strPro){
			ConnectFragment.BLUETOOTH_PRINTER.printTaggedText(inputText);
		} else {
			ConnectFragment.BLUETOOTH_PRINTER.BT_Write(inputText);
		}
			/* Akhiran */
		if (templateChoose != null && templateChoose.contains("Akhiran")) {
			// The divider comes before the footer and is printed in the body's left alignment,
			// before the footer alignment is set.
			ConnectFragment.BLUETOOTH_PRINTER.CR();
			ConnectFragment.BLUETOOTH_PRINTER.BT_Write(garisText);
			ConnectFragment.BLUETOOTH_PRINTER.LF();
			switch (spAkhirPosget) {
				case 0:
					ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 1); //Center
					break;
				case 1:
					ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 0); //Left
					break;
				case 2:
					ConnectFragment.BLUETOOTH_PRINTER.SetAlignMode((byte) 2); //Right
					break;
			}
			// Unlike the header, each footer line has its CR before the text.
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

		// Resets printer settings after the receipt so the next job starts from defaults.
		ConnectFragment.BLUETOOTH_PRINTER.printTaggedText("{reset}");
	}

	/* Print over USB / network */
	private void hsPrintUsb() {
		// Check if string is null
		if (inputStrukPrint == null) return;

		// Initialises the printer before anything else is sent.
		ConnectFragment.SendDataByte(PrinterCommand.POS_Set_PrtInit());

		// Command.ESC_Align is a static array; only its third byte, the mode, is rewritten before
		// each send, so the last value written carries over into later jobs.
		Command.ESC_Align[2] = 0x00;
		ConnectFragment.SendDataByte(Command.ESC_Align);

		/* Logo*/
		if (templateChoose != null && templateChoose.contains("Logo")){
			// Sent only after getLogo ran in mode 1 or 2 with a logo; no delay follows, unlike the
			// Bluetooth path.
			if (bitmapByte != null) {
				ConnectFragment.SendDataByte(bitmapByte);
			}
		}

		/* Awalan */
		if (templateChoose != null && templateChoose.contains("Awalan")) {
			switch (spAwalPosget) {
				case 0:
					Command.ESC_Align[2] = 0x01; //Center
					ConnectFragment.SendDataByte(Command.ESC_Align);
					break;
				case 1:
					Command.ESC_Align[2] = 0x00; //Left
					ConnectFragment.SendDataByte(Command.ESC_Align);
					break;
				case 2:
					Command.ESC_Align[2] = 0x02; //Right
					ConnectFragment.SendDataByte(Command.ESC_Align);
					break;
			}
			if (bAwal1) {
				ConnectFragment.SendDataString(awal1get);
			}
			if (bAwal2) {
				ConnectFragment.SendDataString(awal2get);
			}
			if (bAwal3) {
				ConnectFragment.SendDataString(awal3get);
			}
			// The divider after the header is always left-aligned.
			if (bAwal){
				Command.ESC_Align[2] = 0x00;
				ConnectFragment.SendDataByte(Command.ESC_Align);
				ConnectFragment.SendDataString(garisText);
			}
		}

		/* Struk */
		if (strPro){
			ConnectFragment.printTaggedText(inputText);
		} else
		ConnectFragment.SendDataString(inputText);

		/* Akhiran */
		if (templateChoose != null && templateChoose.contains("Akhiran")) {

			// The divider before the footer is set back to left, since the body may have left
			// another alignment.
			Command.ESC_Align[2] = 0x00;
			ConnectFragment.SendDataByte(Command.ESC_Align);
			ConnectFragment.SendDataString(garisText);

			switch (spAkhirPosget) {
				case 0:
					Command.ESC_Align[2] = 0x01; //Center
					ConnectFragment.SendDataByte(Command.ESC_Align);
					break;
				case 1:
					Command.ESC_Align[2] = 0x00; //Left
					ConnectFragment.SendDataByte(Command.ESC_Align);
					break;
				case 2:
					Command.ESC_Align[2] = 0x02; //Right
					ConnectFragment.SendDataByte(Command.ESC_Align);
					break;
			}
			if (bAkhir1) {
				ConnectFragment.SendDataString(akhir1get);
			}
			if (bAkhir2) {
				ConnectFragment.SendDataString(akhir2get);
			}
			if (bAkhir3) {
				ConnectFragment.SendDataString(akhir3get);
			}
		}

		// Closes any open tag and resets the printer before the finish dialog.
		ConnectFragment.printTaggedText("{/s}");
		ConnectFragment.printTaggedText("{reset}");

		printFinishUsb();
	}


	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	private void printFinishUsb(){
			// Both buttons close the activity; Yes first sends one newline as paper feed.
			new MaterialDialog.Builder(this)
					.title("Finish Print")
					.content("Add FEED to cut paper")
					.positiveText("Ya")
					.negativeText("Tidak")
					.onNegative((dialog, which) -> {
						dialog.dismiss();
						finish();
					})
					.onPositive((dialog, which) -> {
						ConnectFragment.SendDataString("\n");
						dialog.dismiss();
						finish();
					})
					.show();
	}


	private void getLogo(){
		if (bLogo) {
			try {
				// Reads the unfiltered bitmap behind the ImageView; a null drawable throws
				// NullPointerException and is caught below.
				mLogo2 = ((BitmapDrawable) ilogo.getDrawable()).getBitmap();

				// Mode 0 (Bluetooth) only scales and sets type_printer; modes 1 and 2 also turn
				// the image into raster bytes. Paper size 0 means 384 dots and 1 means 576; any
				// other size leaves mLogo2 unscaled and type_printer and bitmapByte unchanged.
				switch (ConnectFragment.currentMode) {
					case 0: {
						switch (ConnectFragment.currentSize) {
							case 0:
								mLogo2 = BitmapConvertUtil.scaleToRequiredWidth(mLogo2, 384);
								type_printer = 0;
								break;
							case 1:
								mLogo2 = BitmapConvertUtil.scaleToRequiredWidth(mLogo2, 576);
								type_printer = 1;
								break;
						}
						break;
					}
					case 1:
					case 2: {
						switch (ConnectFragment.currentSize) {
							case 0:
								mLogo2 = BitmapConvertUtil.scaleToRequiredWidth(mLogo2, 384);
								bitmapByte = PrintPicture.POS_PrintBMP(mLogo2, 384, 0);
								break;
							case 1:
								mLogo2 = BitmapConvertUtil.scaleToRequiredWidth(mLogo2, 576);
								bitmapByte = PrintPicture.POS_PrintBMP(mLogo2, 576, 0);
								break;
						}
						break;
					}
				}
			} catch (NullPointerException e) {
				// Clearing mLogo2 makes hsPrintBl print the text without the logo.
				showToasty("Logo null", 1);
				mLogo2 = null;
			}
		}
	}
}
