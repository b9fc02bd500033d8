package com.torvitra.struk;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.appcompat.app.ActionBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Opens the pref_web address in a WebView. The capture button draws the whole page into a private
 * PNG file, stores its Uri under "screenUri" in the "screenshot" preferences, where
 * PrintWebFragment reads it on resume, and closes this screen.
 */
public class WebActivity extends BaseActivity {

    private final static String TAG = "WebActivity";
    private final static String title = "Web Screenshot";
    private final static String SCREEN_FILE = "screenshot.png";
    private WebView webView;
    private View webPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the WebView is made, so draw() covers the whole page and not only the
        // part on screen.
        WebView.enableSlowWholeDocumentDraw();
        setContentView(R.layout.activity_web);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
        }

        getpref(this);
        webPage = findViewById(R.id.web_page);
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links open inside this WebView instead of a browser.
        webView.setWebViewClient(new WebViewClient());
        // The setting is usually typed without a scheme, e.g. the default "www.google.com".
        String url = webAddress.contains("://") ? webAddress : "http://" + webAddress;
        Log.d(TAG, "loadUrl : " + url);
        webView.loadUrl(url);

        Button capture = findViewById(R.id.web_capture);
        capture.setOnClickListener(v -> capture());
    }

    private void capture() {
        // The WebView fills webPage; the capture is that area, lengthened to the whole page.
        int width = webPage.getWidth();
        // getContentHeight is in CSS pixels; the page height on screen is that times the density.
        int height = Math.max(webPage.getHeight(),
                Math.round(webView.getContentHeight() * getResources().getDisplayMetrics().density));
        if (width == 0 || height == 0) {
            showToasty("Halaman belum tampil", 4);
            return;
        }
        Bitmap bitmap;
        try {
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            showToasty("OutOfMemoryError \n Memory anda tidak cukup atau gambar terlalu besar", 4);
            return;
        }
        // White paper under pages that leave their background transparent.
        bitmap.eraseColor(Color.WHITE);
        webView.draw(new Canvas(bitmap));

        try (FileOutputStream fos = openFileOutput(SCREEN_FILE, MODE_PRIVATE)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
            showToasty("Gagal menyimpan screenshot", 1);
            return;
        } finally {
            bitmap.recycle();
        }

        Uri uri = Uri.fromFile(new File(getFilesDir(), SCREEN_FILE));
        Log.d(TAG, "screenUri : " + uri);
        getSharedPreferences("screenshot", MODE_PRIVATE).edit().putString("screenUri", uri.toString()).apply();
        finish();
    }
}
