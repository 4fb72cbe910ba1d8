package symeto.shortproject.pdflib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.DeflaterOutputStream;

/**
 * The host's PdfDocument. Robolectric 4.18.1 has no shadow for android.graphics.pdf.PdfDocument
 * and its native runtime has no PDF back end, so the document's native calls return 0 and
 * startPage throws "document is closed!". This shadow gives each page a real raster canvas
 * (needs @GraphicsMode(NATIVE)), drawn at SCALE times the page size, and writes the finished pages
 * as a PDF with one image per page.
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
    List<byte[]> objects = new ArrayList<>();
    StringBuilder kids = new StringBuilder();
    int n = pages.size();
    objects.add(ascii("<< /Type /Catalog /Pages 2 0 R >>"));
    objects.add(null); // pages, once the kids are known
    for (int i = 0; i < n; i++) {
      Bitmap page = pages.get(i);
      int w = page.getWidth(), h = page.getHeight();
      int pageObj = 3 + 3 * i;
      kids.append(pageObj).append(" 0 R ");
      float pw = w / SCALE, ph = h / SCALE;
      objects.add(ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + pw + " " + ph + "] /Resources << /XObject << /Im"
          + i + " " + (pageObj + 2) + " 0 R >> >> /Contents " + (pageObj + 1) + " 0 R >>"));
      objects.add(stream("", ascii("q " + pw + " 0 0 " + ph + " 0 0 cm /Im" + i + " Do Q")));
      ByteArrayOutputStream rgb = new ByteArrayOutputStream();
      try (DeflaterOutputStream z = new DeflaterOutputStream(rgb)) {
        int[] row = new int[w];
        byte[] bytes = new byte[w * 3];
        for (int y = 0; y < h; y++) {
          page.getPixels(row, 0, w, 0, y, w, 1);
          for (int x = 0; x < w; x++) {
            bytes[3 * x] = (byte) (row[x] >> 16);
            bytes[3 * x + 1] = (byte) (row[x] >> 8);
            bytes[3 * x + 2] = (byte) row[x];
          }
          z.write(bytes);
        }
      }
      objects.add(stream("/Type /XObject /Subtype /Image /Width " + w + " /Height " + h
          + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode", rgb.toByteArray()));
    }
    objects.set(1, ascii("<< /Type /Pages /Kids [" + kids + "] /Count " + n + " >>"));

    ByteArrayOutputStream pdf = new ByteArrayOutputStream();
    pdf.write(ascii("%PDF-1.4\n"));
    long[] offsets = new long[objects.size()];
    for (int i = 0; i < objects.size(); i++) {
      offsets[i] = pdf.size();
      pdf.write(ascii((i + 1) + " 0 obj\n"));
      pdf.write(objects.get(i));
      pdf.write(ascii("\nendobj\n"));
    }
    int xref = pdf.size();
    StringBuilder sb = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
    for (long offset : offsets)
      sb.append(String.format("%010d 00000 n \n", offset));
    sb.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
        .append(xref).append("\n%%EOF\n");
    pdf.write(ascii(sb.toString()));
    pdf.writeTo(out);
    out.flush();
  }

  private static byte[] stream(String dict, byte[] data)
  {
    byte[] head = ascii("<< " + dict + " /Length " + data.length + " >>\nstream\n");
    byte[] tail = ascii("\nendstream");
    byte[] all = new byte[head.length + data.length + tail.length];
    System.arraycopy(head, 0, all, 0, head.length);
    System.arraycopy(data, 0, all, head.length, data.length);
    System.arraycopy(tail, 0, all, head.length + data.length, tail.length);
    return all;
  }

  private static byte[] ascii(String s)
  {
    return s.getBytes(StandardCharsets.US_ASCII);
  }
}
