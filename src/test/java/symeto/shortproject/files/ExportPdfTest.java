package symeto.shortproject.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcel;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.Screen;
import symeto.shortproject.adapters.SelectablesListActivity;
import symeto.shortproject.central.CentralActivity;
import symeto.shortproject.root.RootActivity;

/** Jobs 31, 32, 33: export a saved project to PDF, view and rename PDF results. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExportPdfTest extends Host
{
  // Begins Monday 2024-03-04 08:00; Design (Ann) -> group Build {Code (Bob), Test (Ann)} -> Release ->
  // ancillary Docs (Cy); ancillary empty group Later.
  public static final String PLAN = "<Root PROG=\"ShortProject\" ED=\"1\"><PROJ NAME=\"Plan\" BEG=\"28492320\""
      + " ESDR=\"5\" ED=\"1\" TMOD=\"28491840\"><CALS DF=\"65\"><PRD ORDD=\"T\" STRT=\"480\" STOP=\"720\"/>"
      + "<PRD ORDD=\"T\" STRT=\"780\" STOP=\"1020\"/></CALS></PROJ><ITMS>"
      + "<TASK NAME=\"Design\" UID=\"1\" RSPN=\"Ann\" ESS=\"T\" DUR=\"600\" WKLD=\"600\"/>"
      + "<GRP NAME=\"Build\" UID=\"2\" ESS=\"T\"/>"
      + "<TASK NAME=\"Code\" UID=\"3\" RSPN=\"Bob\" ESS=\"T\" HGRP=\"T\" DUR=\"960\" WKLD=\"1200\"/>"
      + "<TASK NAME=\"Test\" UID=\"4\" RSPN=\"Ann\" ESS=\"T\" HGRP=\"T\" DUR=\"480\" WKLD=\"480\"/>"
      + "<EVT NAME=\"Release\" UID=\"5\" ESS=\"T\"/><TASK NAME=\"Docs\" UID=\"6\" RSPN=\"Cy\" DUR=\"240\"/>"
      + "<GRP NAME=\"Later\" UID=\"7\"/></ITMS><LKS NUM=\"4\"><LINK SUCC=\"3\" PRED=\"1\"/>"
      + "<LINK SUCC=\"4\" PRED=\"3\"/><LINK SUCC=\"5\" PRED=\"2\"/><LINK SUCC=\"6\" PRED=\"5\"/></LKS></Root>";

  static File privateDir()
  {
    return RuntimeEnvironment.getApplication().getExternalFilesDir("shortproject");
  }

  /** Taps list line `line` as OnListTouch sees it: in the icon zone (select) or beyond it (main command). */
  static void tap(ListView list, int line, boolean mainCommand)
  {
    int x = (int) list.getResources().getDimension(R.dimen.touch_size) + (mainCommand ? 10 : -10);
    MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 5, 0);
    list.dispatchTouchEvent(down);
    View view = list.getAdapter().getView(line, null, list);
    list.performItemClick(view, line, list.getAdapter().getItemId(line));
    ShadowLooper.idleMainLooper();
  }

  static int lineOf(ListView list, String text)
  {
    List<String> lines = Screen.lines(list);
    for (int i = 0; i < lines.size(); i++)
      if (lines.get(i).contains(text))
        return i;
    throw new AssertionError(text + " not in " + lines);
  }

  static void clickPanel(RootActivity activity, int buttonId)
  {
    ShadowLooper.idleMainLooper();
    activity.findViewById(R.id.command_frame).findViewById(buttonId).performClick();
    ShadowLooper.idleMainLooper();
  }

  /** Launcher → tap the project → outline OK → CentralActivity. */
  static CentralActivity openCentral() throws Exception
  {
    Files.write(new File(privateDir(), "Plan-Ed1.xml").toPath(), PLAN.getBytes("UTF-8"));
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    ListView list = main.findViewById(R.id.listView1);
    tap(list, lineOf(list, "Plan"), true);
    clickPanel(main, R.id.btn_ok);
    return Robolectric.buildActivity(CentralActivity.class, delivered(shadowOf(main).getNextStartedActivityForResult().intent))
        .setup().get();
  }

  /** The intent as the framework delivers it: parceled, so its extras are copies (the "Items table" baseline). */
  static Intent delivered(Intent intent)
  {
    Parcel parcel = Parcel.obtain();
    intent.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    Intent copy = Intent.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    return copy;
  }

  static boolean exportOffered(CentralActivity central)
  {
    central.invalidateOptionsMenu();
    ShadowLooper.idleMainLooper();
    return ((Toolbar) central.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_export).isVisible();
  }

  /** The project screen's menu "Export" → ExportActivity (which opens the section chooser). */
  static ExportActivity openExport() throws Exception
  {
    CentralActivity central = openCentral();
    assertTrue(exportOffered(central));
    shadowOf(central).clickMenuItem(R.id.item_export);
    Intent toExport = shadowOf(central).getNextStartedActivity();
    assertEquals(ExportActivity.class.getName(), toExport.getComponent().getClassName());
    ExportActivity export = Robolectric.buildActivity(ExportActivity.class, delivered(toExport)).setup().get();
    ShadowLooper.idleMainLooper();
    return export;
  }

  static AlertDialog selector(ExportActivity export)
  {
    Fragment fragment = export.getSupportFragmentManager().findFragmentByTag("pdf");
    assertNotNull("PdfSelector shown", fragment);
    return (AlertDialog) ((DialogFragment) fragment).getDialog();
  }

  /** Ticks exactly the boxes of `selection` (PdfSelector's order) and presses OK. */
  static void choose(ExportActivity export, int selection)
  {
    AlertDialog dialog = selector(export);
    int[] boxes = {R.id.checkBox_dates, R.id.checkBox_margins, R.id.checkBox_gantt, R.id.checkBox_dependences,
        R.id.checkBox_respon, R.id.checkBox_workloads, R.id.checkBox_items_detail, R.id.checkbox_project_detail};
    for (int i = 0; i < boxes.length; i++)
      ((CheckBox) dialog.findViewById(boxes[i])).setChecked((selection & (1 << i)) != 0);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    ShadowLooper.idleMainLooper();
  }

  /** Waits for PdfMngr (a real AsyncTask thread) while the hourglass shows. */
  static void waitTask(ExportActivity export) throws InterruptedException
  {
    for (int i = 0; i < 600 && export.findViewById(R.id.sablier).getVisibility() == View.VISIBLE; i++) {
      Thread.sleep(50);
      ShadowLooper.idleMainLooper();
    }
  }

  static int pageCount(File pdf) throws Exception
  {
    try (PDDocument document = Loader.loadPDF(pdf)) {
      return document.getNumberOfPages();
    }
  }

  /** An action-mode item, prepared and run through the activity's own ActionMode.Callback. */
  static void action(SelectablesListActivity activity, int itemId)
  {
    Menu menu = new MenuBuilder(activity);
    activity.onCreateActionMode(null, menu);
    activity.onPrepareActionMode(null, menu);
    assertTrue(menu.findItem(itemId).isVisible());
    activity.onActionItemClicked(null, menu.findItem(itemId));
    ShadowLooper.idleMainLooper();
  }

  /** Home menu "PDF export" → the export list. */
  static ExportActivity resultsList(String... pdfNames) throws Exception
  {
    for (String name : pdfNames)
      Files.write(new File(privateDir(), name).toPath(), "%PDF-1.4".getBytes());
    MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
    shadowOf(main).clickMenuItem(R.id.item_pdf_export);
    Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
    return Robolectric.buildActivity(ExportActivity.class, intent).setup().get();
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // real drawing: ShadowPdfDocument draws the pages on raster canvases
  public void exportWritesTheChosenSectionsListedOnTopAndSelected() throws Exception
  {
    ExportActivity export = openExport();
    choose(export, 255);
    waitTask(export);
    File pdf = new File(privateDir(), "Plan-Ed1.pdf");
    // 1 table each for dates, margins, Gantt, dependences, responsibles, workloads; 7 items; project.
    assertEquals(14, pageCount(pdf));
    Files.copy(pdf.toPath(), new File("target/Plan-Ed1.pdf").toPath(), StandardCopyOption.REPLACE_EXISTING);
    ListView list = export.findViewById(R.id.listView1);
    assertTrue(Screen.lines(list).get(0).contains("Plan\u2011Ed1.pdf"));
    assertEquals(pdf, new File(((FileTreeObject) export.getCurrentObject()).getPath()));

    // The FAB reopens the chooser: nothing ticked gives its message and no file, then a taken name gets "(2)".
    export.findViewById(R.id.fab).performClick();
    ShadowLooper.idleMainLooper();
    choose(export, 0);
    assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
    assertEquals(1, privateDir().list((d, n) -> n.endsWith(".pdf")).length);
    export.findViewById(R.id.fab).performClick();
    ShadowLooper.idleMainLooper();
    choose(export, 4);
    waitTask(export);
    File second = new File(privateDir(), "Plan-Ed1(2).pdf");
    assertEquals(1, pageCount(second));
    Screen.png(export, "export.png");
    assertEquals(second, new File(((FileTreeObject) export.getCurrentObject()).getPath()));
  }

  @Test
  public void viewingAPdfSendsAViewIntentWithItsProviderUri() throws Exception
  {
    ExportActivity export = resultsList("Plan-Ed1.pdf");
    ListView list = export.findViewById(R.id.listView1);
    tap(list, lineOf(list, "Plan"), true);
    Intent chooser = shadowOf(export).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_VIEW, view.getAction());
    assertEquals("application/pdf", view.getType());
    assertEquals("content://symeto.shortproject.fileprovider/private/shortproject/Plan-Ed1.pdf",
        view.getData().toString());
    assertTrue((view.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
  }

  @Test
  public void renamingAPdfAddsASuffixWhenTakenAndRefusesAnEmptyName() throws Exception
  {
    ExportActivity export = resultsList("Plan-Ed1.pdf", "Report.pdf");
    ListView list = export.findViewById(R.id.listView1);
    tap(list, lineOf(list, "Plan"), false);
    action(export, R.id.item_rename);
    View panel = export.findViewById(R.id.command_frame);
    EditText edit = panel.findViewById(R.id.edit1);
    assertEquals("Plan-Ed1", edit.getText().toString());
    edit.setText("  ");
    assertFalse(panel.findViewById(R.id.btn_ok).isEnabled());
    edit.setText("report");
    assertEquals("(2).pdf", ((TextView) panel.findViewById(R.id.textView_ext)).getText().toString());
    clickPanel(export, R.id.btn_ok);
    assertTrue(new File(privateDir(), "report(2).pdf").exists());
    assertFalse(new File(privateDir(), "Plan-Ed1.pdf").exists());
    assertTrue(String.join("|", Screen.lines(list)).contains("report(2).pdf"));
  }

  @Test
  public void exportIsNotOfferedWhileTheProjectHasUnsavedChanges() throws Exception
  {
    CentralActivity central = openCentral();
    shadowOf(central).clickMenuItem(R.id.item_add_event);
    clickPanel(central, R.id.btn_ok);
    assertFalse(exportOffered(central));
  }
}
