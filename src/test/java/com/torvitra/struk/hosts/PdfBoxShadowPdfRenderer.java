package com.torvitra.struk.hosts;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;
import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric has no PdfRenderer (no pdfium, and its descriptor handling fails): this shadow reads
 * the document from the descriptor with PDFBox and rasterises pages with it. Only what the app
 * calls: new PdfRenderer(pfd), getPageCount, openPage, Page.getWidth/getHeight, Page.render(bitmap, null, null,
 * mode) onto the whole bitmap, close. Use with
 * @Config(shadows = {PdfBoxShadowPdfRenderer.class, PdfBoxShadowPdfRenderer.ShadowPage.class}).
 */
@Implements(PdfRenderer.class)
public class PdfBoxShadowPdfRenderer {
  @RealObject private PdfRenderer realRenderer;
  private ParcelFileDescriptor input;
  private PDDocument document;

  @Implementation
  protected void __constructor__(ParcelFileDescriptor input) throws IOException {
    this.input = input;
    // not closed here: the renderer owns the descriptor and closes it in close()
    document = Loader.loadPDF(new FileInputStream(input.getFileDescriptor()).readAllBytes());
  }

  @Implementation
  protected int getPageCount() {
    return document.getNumberOfPages();
  }

  @Implementation
  protected PdfRenderer.Page openPage(int index) {
    if (index < 0 || index >= document.getNumberOfPages()) {
      throw new IllegalArgumentException("Invalid page index");
    }
    return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
        ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
  }

  @Implementation
  protected void close() throws IOException {
    document.close();
    input.close();
  }

  @Implements(PdfRenderer.Page.class)
  public static class ShadowPage {
    private PdfBoxShadowPdfRenderer renderer;
    private int index;

    @Implementation
    protected void __constructor__(PdfRenderer renderer, int index) {
      this.renderer = Shadow.extract(renderer);
      this.index = index;
    }

    /** Page size in points (1/72"), turned as the page's /Rotate says. */
    private PDRectangle size() {
      PDRectangle box = renderer.document.getPage(index).getCropBox();
      int rotation = renderer.document.getPage(index).getRotation();
      return rotation % 180 == 0 ? box : new PDRectangle(box.getHeight(), box.getWidth());
    }

    @Implementation
    protected int getWidth() {
      return Math.round(size().getWidth());
    }

    @Implementation
    protected int getHeight() {
      return Math.round(size().getHeight());
    }

    /** Draws the page scaled to the whole bitmap, over what the bitmap holds (source-over). */
    @Implementation
    protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode)
        throws IOException {
      if (destClip != null || transform != null) {
        throw new UnsupportedOperationException("only a whole-bitmap render is shadowed");
      }
      int w = destination.getWidth();
      int h = destination.getHeight();
      BufferedImage page = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = page.createGraphics();
      g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
      // PDFBox clears the page with the background colour first: transparent, as pdfium leaves it
      g.setBackground(new Color(0, 0, 0, 0));
      new PDFRenderer(renderer.document).renderPageToGraphics(index, g,
          w / size().getWidth(), h / size().getHeight());
      g.dispose();

      int[] pixels = new int[w * h];
      destination.getPixels(pixels, 0, w, 0, 0, w, h);
      int[] src = page.getRGB(0, 0, w, h, null, 0, w);
      for (int i = 0; i < pixels.length; i++) {
        int a = src[i] >>> 24;
        int d = pixels[i];
        int out = (a + ((d >>> 24) * (255 - a)) / 255) << 24;
        for (int shift = 0; shift <= 16; shift += 8) {
          int s = (src[i] >> shift) & 0xff;
          int t = (d >> shift) & 0xff;
          out |= ((s * a + t * (255 - a)) / 255) << shift;
        }
        pixels[i] = out;
      }
      destination.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    @Implementation
    protected void close() {}
  }
}
