/*
 * Test helpers that read a screen as text or as an image. lines turns each row of a ListView's
 * adapter into the texts that texts collects depth-first from its visible TextViews. png lays out
 * the activity's whole window at the display size, draws it and saves it as a PNG.
 */
package symeto.shortproject;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Reads what a screen shows, as a user sees it: list lines, texts, and a PNG of the window. */
public class Screen
{
  public static List<String> lines(ListView listView)
  {
    List<String> result = new ArrayList<>();
    ListAdapter adapter = listView.getAdapter();
    // A null adapter gives an empty list, and each row is built afresh by getView with no recycled
    // view.
    for (int i = 0; adapter != null && i < adapter.getCount(); i++)
      result.add(texts(adapter.getView(i, null, listView)).trim());
    return result;
  }

  public static String texts(View view)
  {
    StringBuilder sb = new StringBuilder();
    // Only the TextView's own visibility is checked, and children of a hidden group are still
    // walked.
    if (view instanceof TextView && view.getVisibility() == View.VISIBLE)
      sb.append(((TextView) view).getText()).append(' ');
    if (view instanceof ViewGroup)
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
        sb.append(texts(((ViewGroup) view).getChildAt(i)));
    // Each text is followed by a space and runs of spaces collapse to one, so "End" and ":" give
    // "End : ".
    return sb.toString().replaceAll(" +", " ");
  }

  public static File png(Activity activity, String name) throws Exception
  {
    View root = activity.getWindow().getDecorView();
    int w = root.getResources().getDisplayMetrics().widthPixels;
    int h = root.getResources().getDisplayMetrics().heightPixels;
    // Measuring and laying out at exactly the display size makes the window drawable even if
    // nothing laid it out yet.
    root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
    root.layout(0, 0, w, h);
    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(bitmap));
    // The relative path resolves against the working directory, and FileOutputStream throws if
    // target does not exist.
    File file = new File("target", name);
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
    }
    return file;
  }
}
