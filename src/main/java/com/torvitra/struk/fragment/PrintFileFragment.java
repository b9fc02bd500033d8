package com.torvitra.struk.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.brouding.blockbutton.BlockButton;
import com.torvitra.struk.BaseFragment;
import com.torvitra.struk.R;
import com.torvitra.struk.preview.PreviewFile;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Screen for printing a PDF: the user chooses a document, its pages are rendered on white
 * paper, shown in greyscale and saved as a private PNG file whose name PreviewFile receives in the
 * "file" extra.
 */
public class PrintFileFragment extends BaseFragment {
    private static final int PDF_FILE_REQUEST_CODE = 210;
    /**
     * Twice the 384-dot line of 58 mm paper, so the page keeps its detail when PreviewFile scales
     * it down.
     */
    private static final int PAGE_WIDTH = 768;
    private static final String PAGE_FILE = "pdf_page.png";
    private final String TAG = getClass().getSimpleName();
    private Context CONTEXT;
    private BlockButton llChooseFile;
    private ImageView ivPage;
    private ImageView clearImage;
    private BlockButton print;

    /**
     * Name of the private file holding the rendered page; null while no PDF is chosen.
     */
    private String mFileName = null;
    private Bitmap mBitmap = null;

    public PrintFileFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.print_file_fragment, container, false);
        CONTEXT = getActivity();

        initView(view);
        updateLay();

        llChooseFile.setOnClickListener(llChooseFileClickListener);
        clearImage.setOnClickListener(clearImageClickListener);
        print.setOnClickListener(printClickListener);

        return view;
    }

    private void initView(View view) {
        llChooseFile = view.findViewById(R.id.ll_print_file_choose);
        clearImage = view.findViewById(R.id.clearImage);
        ivPage = view.findViewById(R.id.iv_print_file_page);
        print = view.findViewById(R.id.print);
    }

    /**
     * With a page: the clear button is shown and choose is hidden. Without one, the reverse.
     */
    private void updateLay() {
        if (mFileName != null) {
            llChooseFile.setVisibility(View.GONE);
            clearImage.setVisibility(View.VISIBLE);
        } else {
            llChooseFile.setVisibility(View.VISIBLE);
            clearImage.setVisibility(View.GONE);
        }
    }

    private final View.OnClickListener llChooseFileClickListener = v -> {
        Log.d(TAG, "onClick = llChooseFileClickListener");
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("application/pdf");
        startActivityForResult(intent, PDF_FILE_REQUEST_CODE);
    };

    private final View.OnClickListener clearImageClickListener = v -> {
        if (mFileName != null) {
            Log.d(TAG, "onClick = clearImageClickListener");
            ivPage.setImageResource(0);
            clearBitmap();
            CONTEXT.deleteFile(mFileName);
            mFileName = null;
            updateLay();
        }
    };

    private final View.OnClickListener printClickListener = v -> {
        Log.d(TAG, "onClick = printClickListener");
        if (mFileName != null) {
            showProgressDialog();
            if (isOnline(CONTEXT)) {
                final Intent i = new Intent(getActivity(), PreviewFile.class);
                i.putExtra("file", mFileName);
                new Handler().postDelayed(() -> {
                    hideProgressDialog();
                    startActivity(i);
                }, 300);
            } else {
                DialogAppear(CONTEXT);
            }
        } else {
            showToasty(CONTEXT, "Pilih PDF terlebih dahulu", 4);
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == PDF_FILE_REQUEST_CODE && resultCode == Activity.RESULT_OK && intent != null) {
            Log.d(TAG, "getData = " + intent.getData());
            showPage(intent.getData());
        }
    }

    /**
     * Renders every page of the PDF at PAGE_WIDTH, one below the other, into one picture, saves it
     * to PAGE_FILE and shows it. A file
     * that cannot be read, or a password-protected one, ends in an error toast and changes
     * nothing.
     */
    private void showPage(Uri uri) {
        ParcelFileDescriptor pfd = null;
        PdfRenderer renderer = null;
        try {
            pfd = CONTEXT.getContentResolver().openFileDescriptor(uri, "r");
            // The renderer owns the descriptor from here and closes it with itself.
            renderer = new PdfRenderer(pfd);
            int[] heights = new int[renderer.getPageCount()];
            if (heights.length == 0) {
                throw new IOException("PDF has no pages");
            }
            int height = 0;
            for (int i = 0; i < heights.length; i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                heights[i] = PAGE_WIDTH * page.getHeight() / page.getWidth();
                height += heights[i];
                page.close();
            }
            Bitmap bitmap = Bitmap.createBitmap(PAGE_WIDTH, height, Bitmap.Config.ARGB_8888);
            // Each page is rendered on its own and its pixels copied below the one before.
            for (int i = 0, top = 0; i < heights.length; top += heights[i++]) {
                Bitmap part = Bitmap.createBitmap(PAGE_WIDTH, heights[i], Bitmap.Config.ARGB_8888);
                // A page is transparent where nothing is drawn; print and preview need white paper.
                part.eraseColor(Color.WHITE);
                PdfRenderer.Page page = renderer.openPage(i);
                page.render(part, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
                page.close();
                int[] pixels = new int[PAGE_WIDTH * heights[i]];
                part.getPixels(pixels, 0, PAGE_WIDTH, 0, 0, PAGE_WIDTH, heights[i]);
                bitmap.setPixels(pixels, 0, PAGE_WIDTH, 0, top, PAGE_WIDTH, heights[i]);
                part.recycle();
            }
            try (FileOutputStream fos = CONTEXT.openFileOutput(PAGE_FILE, Context.MODE_PRIVATE)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }

            ivPage.setImageResource(0);
            clearBitmap();
            mBitmap = bitmap;
            mFileName = PAGE_FILE;
            ivPage.setImageBitmap(mBitmap);
            // Saturation 0 turns only the preview grey; the saved page keeps its colours.
            ColorMatrix cm = new ColorMatrix();
            cm.setSaturation(0);
            ivPage.setColorFilter(new ColorMatrixColorFilter(cm));
            updateLay();
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            showToasty(CONTEXT, "Gagal membuka PDF", 1);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            showToasty(CONTEXT, "OutOfMemoryError \n Memory anda tidak cukup atau gambar terlalu besar", 4);
        } finally {
            if (renderer != null) {
                renderer.close();
            } else if (pfd != null) {
                try {
                    pfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateLay();
    }

    private void clearBitmap() {
        if (mBitmap != null && !mBitmap.isRecycled()) {
            mBitmap.recycle();
            mBitmap = null;
            System.gc();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        clearBitmap();
    }
}
