/*
 * Displays a PDF as a vertical column of page images inside a ScrollView. onCreate reads the
 * intent: a downloaded lecture's file URI is rendered at once. Any other address is first copied
 * on a background thread into the cache folder under fileName and then rendered back on the UI
 * thread. showPdf draws each page into a bitmap and appends an ImageView for it to mPagesLayout.
 */
package com.obbedor.Activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.obbedor.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * Shows a PDF lecture page by page. "filePath" is a file URI when the lecture is "downloaded",
 * else a URL whose PDF is first fetched into the cache folder under "fileName".
 */
public class PdfViewerActivity extends BaseActivity {

    /**
     * Holds one ImageView per rendered page; it is created in onCreate before any page is added.
     */
    private LinearLayout mPagesLayout = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeLeftButtonState(LeftButtonState.eLeftButtonState_Back);

        final String fileName = getIntent().getStringExtra("fileName");
        setActionBarTitleText(fileName);
        ScrollView scrollView = new ScrollView(this);
        mPagesLayout = new LinearLayout(this);
        mPagesLayout.setOrientation(LinearLayout.VERTICAL);
        scrollView.addView(mPagesLayout);
        setContentView(scrollView);

        final Uri fileUri = Uri.parse(getIntent().getStringExtra("filePath"));
        if (getIntent().getBooleanExtra("downloaded", false)) {
            // Only the URI's path is used, so filePath must be a file URI in this case.
            showPdf(new File(fileUri.getPath()));
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The copy goes to getCacheDir()/fileName, and FileOutputStream replaces any
                    // earlier copy with that name.
                    final File pdfFile = new File(getCacheDir(), fileName);
                    try {
                        InputStream inputStream = new URL(fileUri.toString()).openStream();
                        OutputStream outputStream = new FileOutputStream(pdfFile);
                        byte[] buffer = new byte[4096];
                        int length;
                        while ((length = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, length);
                        }
                        outputStream.close();
                        inputStream.close();
                    } catch (Exception e) {
                        // A failed fetch deletes the partial copy, so showPdf then finds no file
                        // and shows the pdf_not_available toast.
                        pdfFile.delete();
                    }
                    // Views may only be touched on the UI thread, hence the hop back before
                    // rendering.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPdf(pdfFile);
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Renders every page of the file; a missing or unreadable file shows the pdf_not_available
     * toast.
     */
    void showPdf(File inPdfFile) {
        try {
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(inPdfFile, ParcelFileDescriptor.MODE_READ_ONLY));
            for (int i = 0; i < renderer.getPageCount(); i++) {
                PdfRenderer.Page page = renderer.openPage(i);
                // Each page is drawn at twice its reported size; for example, a 612 by 792 page
                // becomes a 1224 by 1584 bitmap.
                Bitmap pageBitmap = Bitmap.createBitmap(page.getWidth() * 2, page.getHeight() * 2, Bitmap.Config.ARGB_8888);
                // The renderer leaves unpainted areas transparent, so the bitmap is filled with
                // white first.
                pageBitmap.eraseColor(Color.WHITE);
                page.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                // A page is closed before the next openPage, because PdfRenderer allows only one
                // open page at a time.
                page.close();

                ImageView pageView = new ImageView(this);
                pageView.setAdjustViewBounds(true);
                pageView.setImageBitmap(pageBitmap);
                mPagesLayout.addView(pageView);
            }
            renderer.close();
        } catch (Exception e) {
            Toast.makeText(this, R.string.pdf_not_available, Toast.LENGTH_LONG).show();
        }
    }
}
