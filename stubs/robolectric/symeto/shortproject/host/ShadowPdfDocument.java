package symeto.shortproject.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the host's PDF back end, which Robolectric 4.18.1 lacks: it has no shadow for
 * android.graphics.pdf.PdfDocument and its native runtime no PDF support, so startPage throws
 * "document is closed!". This shadow gives each page a real raster canvas (it needs
 * @GraphicsMode(NATIVE)), drawn at SCALE times the page size, and hands the finished pages to
 * PDFBox, which writes them as a PDF with one image per page.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument
{
  static final float SCALE = 2f;
  private static final AtomicLong HANDLES = new AtomicLong();
  private static final Map<Long, ShadowPdfDocument> DOCS = new ConcurrentHashMap<>();

  private final List<Bitmap> pages = new ArrayList<>();
  private Bitmap current;

  @Implementation
  protected long nativeCreateDocument()
  {
    long handle = HANDLES.incrementAndGet();
    DOCS.put(handle, this);
    return handle;
  }

  @Implementation
  protected static long nativeStartPage(long doc, int width, int height, int left, int top, int right, int bottom)
  {
    Bitmap bitmap = Bitmap.createBitmap((int) (width * SCALE), (int) (height * SCALE), Bitmap.Config.ARGB_8888);
    bitmap.eraseColor(Color.WHITE);
    DOCS.get(doc).current = bitmap;
    long bitmapHandle = ReflectionHelpers.callInstanceMethod(bitmap, "getNativeInstance");
    long canvas = ReflectionHelpers.callStaticMethod(Canvas.class, "nInitRaster",
        ClassParameter.from(long.class, bitmapHandle));
    ReflectionHelpers.callStaticMethod(Canvas.class, "nScale", ClassParameter.from(long.class, canvas),
        ClassParameter.from(float.class, SCALE), ClassParameter.from(float.class, SCALE));
    return canvas;
  }

  @Implementation
  protected void nativeFinishPage(long doc)
  {
    pages.add(current);
    current = null;
  }

  @Implementation
  protected void nativeClose(long doc)
  {
    DOCS.remove(doc);
    pages.clear();
  }

  @Implementation
  protected void nativeWriteTo(long doc, OutputStream out, byte[] chunk) throws IOException
  {
    try (PDDocument pdf = new PDDocument()) {
      for (Bitmap page : pages) {
        int w = page.getWidth(), h = page.getHeight();
        int[] pixels = new int[w * h];
        page.getPixels(pixels, 0, w, 0, 0, w, h);
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, w, h, pixels, 0, w);
        PDPage pdfPage = new PDPage(new PDRectangle(w / SCALE, h / SCALE));
        pdf.addPage(pdfPage);
        try (PDPageContentStream content = new PDPageContentStream(pdf, pdfPage)) {
          content.drawImage(LosslessFactory.createFromImage(pdf, image), 0, 0, w / SCALE, h / SCALE);
        }
      }
      pdf.save(out);
    }
    out.flush();
  }
}
