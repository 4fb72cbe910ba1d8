/*
 * Turns items into display entries holding a name, a critical flag and an Android typeface style
 * code. Gantt entries use bold for essential items and hierarchy-marked names, while plain list
 * entries do not. When a text width is given, names are shortened to fit it using a copy of the
 * caller's Paint.
 */
package symeto.shortproject.model;

import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.ArrayList;

import symeto.shortproject.common.ItemUtil;
import symeto.shortproject.common.Shared;
import symeto.shortproject.root.Global;

public class TypedName
{
  public static Typeface getTypeface(int fontCode)
  {
    return Typeface.defaultFromStyle(fontCode);
  }

  public static int getExtTypefaceCode(Item item)
  {
    // Essential items are bold and non-task items italic, combined as BOLD_ITALIC when both apply.
    if (item.isEssential())
      return item.isTask() ? Typeface.BOLD : Typeface.BOLD_ITALIC;
    else
      return item.isTask() ? Typeface.NORMAL : Typeface.ITALIC;
  }

  public static int getTypefaceCode(Item item)
  {
    return item.isTask() ? Typeface.NORMAL : Typeface.ITALIC;
  }


  // GANTT ou gestion selon le cas

  public static ArrayList<TypedName> getGanttNames(Item[] items, float textWidth, Paint paintFace)
  {
    return getTypedNames(true, true, items, textWidth, paintFace);
  }

  public static ArrayList<TypedName> getTypedNames(Item[] items, float textWidth, Paint paintFace)
  {
    return getTypedNames(false, false, items, textWidth, paintFace);
  }

  private static ArrayList<TypedName> getTypedNames(boolean extendedTypeface, boolean hierarchyMark, Item[] items, float textWidth, Paint paintFace)
  {
    // Styling a copy per item leaves the caller's Paint typeface unchanged; paint stays null when
    // textWidth is 0 or less and is then never used.
    Paint paint = null;
    ArrayList<TypedName> typedNames = new ArrayList<>();
    Times times = Global.getTimes();
    if (textWidth > 0)
      paint = new Paint(paintFace);  // Paint change

    for (Item item : items)
    {
      int typeface = extendedTypeface ? getExtTypefaceCode(item) : getTypefaceCode(item);
      String name = hierarchyMark ? ItemUtil.getToppedName(item) : item.getName();
      if (textWidth > 0) {
        paint.setTypeface(TypedName.getTypeface(typeface));
        name = Shared.ellipsizeTooLong(name, textWidth, paint);
      }
      // Only tasks can be critical, and none are when no Times exists.
      boolean critical = item.isTask() && times != null && times.isCritical(item.getUid());
      typedNames.add(new TypedName(name, critical, typeface));
    }

    return typedNames;
  }

  //
  // Gantt item names

  final public String ganttName;
  final private boolean isCritical;
  final private int fontCode;    // bitmask, 0 normal, 1 bold, 2 italic, 3 bold & italic

  private TypedName(String name, boolean isCritical, int fontCode)
  {
    ganttName = name;
    this.isCritical = isCritical;
    this.fontCode = fontCode;
  }

  public String getName() {
    return ganttName;
  }

  public boolean isCritical() {
    return isCritical;
  }

  public Typeface getTypeface() {
    return getTypeface(fontCode);
  }

  public int getTypefaceCode() {
    return fontCode;
  }
}
