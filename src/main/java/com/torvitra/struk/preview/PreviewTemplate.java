/*
 * Shows a read-only preview of a receipt template: up to three header lines, up to three footer
 * lines and a logo. onCreate sets up the action bar and swipe layout, then calls InitUIControl,
 * setTextTemp and setLogo in that order. The awal and akhir text values and the two position
 * indexes decide which lines appear and how they are aligned. The logo is loaded as
 * images/logo.png through ImageSaver and drawn in grayscale.
 */
package com.torvitra.struk.preview;

import android.graphics.Bitmap;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.torvitra.struk.BaseActivity;
import com.torvitra.struk.R;
import com.torvitra.struk.util.ImageSaver;
import com.liuguangqiang.swipeback.SwipeBackLayout;

public class PreviewTemplate extends BaseActivity {
	private static final String title = "Template Preview";
	/**
	 * setTextTemp sets each flag to true exactly when the matching view or container is made
	 * VISIBLE, so the flags mirror what the preview shows.
	 */
	boolean bAwal1, bAwal2, bAwal3, bAkhir1, bAkhir2, bAkhir3, bAwal, bAkhir;


	LinearLayout lAwal, lAkhir;
	TextView awal1, awal2, awal3, akhir1, akhir2, akhir3;
	ImageView ilogo;

	Bitmap mBitmap;
	Uri imageUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_template);
		
		ActionBar mActionBar = getSupportActionBar();
		if(mActionBar != null) {
			mActionBar.setTitle(title);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setHomeButtonEnabled(true);
		}
		
		SwipeBackLayout mSwipeBackLayout = (SwipeBackLayout) findViewById(R.id.swipe_layout);
		mSwipeBackLayout.setEnableFlingBack(true);
		
		getBundle();
		getTemp();
		getgaris();
		// InitUIControl must run before setTextTemp and setLogo, because both use the view fields
		// it assigns; moving it later would throw a NullPointerException.
		InitUIControl();
		setTextTemp();
		setLogo();
	}

	private void InitUIControl() {
		ilogo = (ImageView) findViewById(R.id.logo_input);
		// The logo starts hidden, and setLogo shows it only if a bitmap actually loads.
		ilogo.setVisibility(View.GONE);

		lAwal = (LinearLayout) findViewById(R.id.awal);
		awal1 = (TextView) findViewById(R.id.awal1);
		awal2 = (TextView) findViewById(R.id.awal2);
		awal3 = (TextView) findViewById(R.id.awal3);

		lAkhir = (LinearLayout) findViewById(R.id.akhir);
		akhir1 = (TextView) findViewById(R.id.akhir1);
		akhir2 = (TextView) findViewById(R.id.akhir2);
		akhir3 = (TextView) findViewById(R.id.akhir3);
	}

	private void setTextTemp() {
		// The non-short-circuit | evaluates all three lengths, so each string must be non-null. If
		// any line has text the container shows; for example "", "Main St", "" shows the container
		// with only awal2 visible.
		if(awal1get.length() > 0 | awal2get.length() > 0 | awal3get.length() > 0)
		{
			lAwal.setVisibility(View.VISIBLE);

			bAwal = true;
		}else
		{
			lAwal.setVisibility(View.GONE);

			bAwal = false;
		}
		if(awal1get.length() > 0)
		{
			awal1.setVisibility(View.VISIBLE);
			awal1.setText(awal1get);

			bAwal1 = true;
		}else
		{
			awal1.setVisibility(View.GONE);

			bAwal1 = false;
		}
		if(awal2get.length() > 0)
		{
			awal2.setVisibility(View.VISIBLE);
			awal2.setText(awal2get);

			bAwal2 =true;
		}else
		{
			awal2.setVisibility(View.GONE);
			bAwal2 = false;
		}
		if(awal3get.length() > 0)
		{
			awal3.setVisibility(View.VISIBLE);
			awal3.setText(awal3get);

			bAwal3 = true;
		}else
		{
			awal3.setVisibility(View.GONE);
			bAwal3 = false;
		}
		if(akhir1get.length() > 0 | akhir2get.length() > 0 | akhir3get.length() > 0)
		{
			lAkhir.setVisibility(View.VISIBLE);

			bAkhir = true;
		}else
		{
			lAkhir.setVisibility(View.GONE);
			bAkhir = false;
		}
		if(akhir1get.length() > 0)
		{
			akhir1.setVisibility(View.VISIBLE);
			akhir1.setText(akhir1get);

			bAkhir1 = true;
		}else
		{
			akhir1.setVisibility(View.GONE);
			bAkhir1 = false;
		}
		if(akhir2get.length() > 0)
		{
			akhir2.setVisibility(View.VISIBLE);
			akhir2.setText(akhir2get);

			bAkhir2 = true;
		}else
		{
			akhir2.setVisibility(View.GONE);
			bAkhir2 = false;
		}
		if(akhir3get.length() > 0)
		{
			akhir3.setVisibility(View.VISIBLE);
			akhir3.setText(akhir3get);

			bAkhir3 = true;
		}else
		{
			akhir3.setVisibility(View.GONE);
			bAkhir3 = false;
		}

		// awal center, kiri, kanan
		switch (spAwalPosget) {
			// Index 0 centres the header lines, 1 aligns them to the start and 2 to the end; any
			// other value keeps the gravity set in the layout.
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

		// akhir center, kiri, kanan
		switch (spAkhirPosget) {
			// The footer follows the same mapping; for example, spAkhirPosget 2 end-aligns all
			// three footer views, including hidden ones.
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
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    private void setLogo() {

        // Any earlier bitmap is recycled and the field cleared before loading, so its pixel memory
        // is freed and the recycled object is never drawn again.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }
        // The loaded result may be null, for example when no logo exists; the visibility check
        // below handles that case.
        mBitmap = new ImageSaver(this).
                setFileName("logo.png").
                setDirectoryName("images").
                load();

		// Clearing the background means only the bitmap, and no placeholder drawable, appears
		// behind the filter.
		ilogo.setBackground(null);
		ilogo.setImageBitmap(mBitmap);

		// show the logo in grayscale
		ColorMatrix bwMatrix =new ColorMatrix();
		bwMatrix.setSaturation(0);
		ColorMatrixColorFilter cf = new ColorMatrixColorFilter(bwMatrix);
		ilogo.setColorFilter(cf);

		// A null bitmap hides the view, so the preview shows no empty logo slot.
		if (mBitmap != null) {
			ilogo.setVisibility(View.VISIBLE);
		} else {
			ilogo.setVisibility(View.GONE);
		}

		// String.valueOf prints "null" when nothing loaded, which keeps this log call safe for the
		// missing-logo case.
		Log.d("images logo", String.valueOf(mBitmap));
	}
}
