/*
 * Covers the PDF side of the app: exporting a saved plan through the section chooser, listing the
 * PDF results, opening a result with a view intent, and renaming it. Export runs as a background
 * task, so tests poll the hourglass view before reading the file, and page counts come from
 * PDFBox. The results list is reached from the project screen's menu through openExport, or from
 * Home through resultsList, which first writes stub PDF files.
 */
package symeto.shortproject.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.Screen;
import symeto.shortproject.User;
import symeto.shortproject.central.CentralActivity;

/** Export a saved project to PDF, view and rename PDF results. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ExportPdfTest extends Host
{
  // Begins Monday 2024-03-04 08:00; Design (Ann) -> group Build {Code (Bob), Test (Ann)} -> Release ->
  // ancillary Docs (Cy); ancillary empty group Later.
  public static final String PLAN = User.xml("ShortProject",
      "NAME=\"Plan\" BEG=\"28492320\" ESDR=\"5\" ED=\"1\" TMOD=\"28491840\"", User.HOURS_8_TO_17,
      "<TASK NAME=\"Design\" UID=\"1\" RSPN=\"Ann\" ESS=\"T\" DUR=\"600\" WKLD=\"600\"/>"
      + "<GRP NAME=\"Build\" UID=\"2\" ESS=\"T\"/>"
      + "<TASK NAME=\"Code\" UID=\"3\" RSPN=\"Bob\" ESS=\"T\" HGRP=\"T\" DUR=\"960\" WKLD=\"1200\"/>"
      + "<TASK NAME=\"Test\" UID=\"4\" RSPN=\"Ann\" ESS=\"T\" HGRP=\"T\" DUR=\"480\" WKLD=\"480\"/>"
      + "<EVT NAME=\"Release\" UID=\"5\" ESS=\"T\"/><TASK NAME=\"Docs\" UID=\"6\" RSPN=\"Cy\" DUR=\"240\"/>"
      + "<GRP NAME=\"Later\" UID=\"7\"/>", "<LINK SUCC=\"3\" PRED=\"1\"/>"
      + "<LINK SUCC=\"4\" PRED=\"3\"/><LINK SUCC=\"5\" PRED=\"2\"/><LINK SUCC=\"6\" PRED=\"5\"/>");

  /** Launcher → tap the project → outline OK → CentralActivity. */
  static CentralActivity openCentral() throws Exception
  {
    // Writes PLAN as Plan-Ed1.xml and opens it.
    return User.open("Plan-Ed1.xml", PLAN);
  }

  static boolean exportOffered(CentralActivity central)
  {
    // Rebuilding the menu and running the loop make the visibility read reflect the project's
    // current modified state.
    central.invalidateOptionsMenu();
    User.idle();
    return ((Toolbar) central.findViewById(R.id.toolbar)).getMenu().findItem(R.id.item_export).isVisible();
  }

  /** The project screen's menu "Export" → ExportActivity (which opens the section chooser). */
  static ExportActivity openExport() throws Exception
  {
    CentralActivity central = openCentral();
    assertTrue(exportOffered(central));
    User.option(central, R.id.item_export);
    return User.follow(central, ExportActivity.class);
  }

  static AlertDialog selector(ExportActivity export)
  {
    // The chooser is a dialog fragment under the tag "pdf"; the assert fails early if it never
    // appeared.
    Fragment fragment = export.getSupportFragmentManager().findFragmentByTag("pdf");
    assertNotNull("PdfSelector shown", fragment);
    return (AlertDialog) ((DialogFragment) fragment).getDialog();
  }

  /** Ticks exactly the boxes of `selection` (PdfSelector's order) and presses OK. */
  static void choose(ExportActivity export, int selection)
  {
    AlertDialog dialog = selector(export);
    // Bit i of selection ticks boxes[i]: 255 ticks all eight, 4 ticks only the Gantt box, and 0
    // ticks none.
    int[] boxes = {R.id.checkBox_dates, R.id.checkBox_margins, R.id.checkBox_gantt, R.id.checkBox_dependences,
        R.id.checkBox_respon, R.id.checkBox_workloads, R.id.checkBox_items_detail, R.id.checkbox_project_detail};
    for (int i = 0; i < boxes.length; i++)
      ((CheckBox) dialog.findViewById(boxes[i])).setChecked((selection & (1 << i)) != 0);
    dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    User.idle();
  }

  /** Waits for PdfMngr (a real AsyncTask thread) while the hourglass shows. */
  static void waitTask(ExportActivity export) throws InterruptedException
  {
    // Polls every 50 ms for at most 600 rounds, about 30 s, while the hourglass is visible. It
    // returns without failing after that and leaves the file assertions to catch a stalled export.
    for (int i = 0; i < 600 && export.findViewById(R.id.sablier).getVisibility() == View.VISIBLE; i++) {
      Thread.sleep(50);
      User.idle();
    }
  }

  static int pageCount(File pdf) throws Exception
  {
    try (PDDocument document = Loader.loadPDF(pdf)) {
      return document.getNumberOfPages();
    }
  }

  /** Home menu "PDF export" → the export list. */
  static ExportActivity resultsList(String... pdfNames) throws Exception
  {
    for (String name : pdfNames)
      User.write(User.privateDir(), name, "%PDF-1.4");
    MainActivity main = User.home();
    User.option(main, R.id.item_pdf_export);
    return User.follow(main, ExportActivity.class);
  }

  @Test
  @GraphicsMode(GraphicsMode.Mode.NATIVE) // real drawing: ShadowPdfDocument draws the pages on raster canvases
  public void exportWritesTheChosenSectionsListedOnTopAndSelected() throws Exception
  {
    ExportActivity export = openExport();
    choose(export, 255);
    waitTask(export);
    File pdf = new File(User.privateDir(), "Plan-Ed1.pdf");
    // 1 table each for dates, margins, Gantt, dependences, responsibles, workloads; 7 items; project.
    assertEquals(14, pageCount(pdf));
    // A copy is kept under target so the output can be inspected after the run.
    Files.copy(pdf.toPath(), new File("target/Plan-Ed1.pdf").toPath(), StandardCopyOption.REPLACE_EXISTING);
    ListView list = export.findViewById(R.id.listView1);
    // The list shows the new file first, with a non-breaking hyphen (U+2011) in its name.
    assertTrue(Screen.lines(list).get(0).contains("Plan\u2011Ed1.pdf"));
    assertEquals(pdf, new File(((FileTreeObject) export.getCurrentObject()).getPath()));

    // The FAB reopens the chooser: nothing ticked gives its message and no file, then a taken name gets "(2)".
    User.fab(export, R.id.fab);
    choose(export, 0);
    // Nothing ticked writes no file, so only the first PDF remains.
    assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());
    assertEquals(1, User.privateDir().list((d, n) -> n.endsWith(".pdf")).length);
    User.fab(export, R.id.fab);
    choose(export, 4);
    waitTask(export);
    // Plan-Ed1.pdf is taken, so the second export gets the "(2)" suffix; with only Gantt ticked it
    // has one page.
    File second = new File(User.privateDir(), "Plan-Ed1(2).pdf");
    assertEquals(1, pageCount(second));
    Screen.png(export, "export.png");
    assertEquals(second, new File(((FileTreeObject) export.getCurrentObject()).getPath()));
  }

  @Test
  public void viewingAPdfSendsAViewIntentWithItsProviderUri() throws Exception
  {
    ExportActivity export = resultsList("Plan-Ed1.pdf");
    User.tap(export, "Plan");
    // The view intent is wrapped in a chooser. The inner intent carries the PDF type, the file
    // provider URI and a read grant so that the viewer can open the file.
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
    User.pick(export, User.select(export, "Plan"), R.id.item_rename);
    // The edit box holds the name without its extension.
    assertEquals("Plan-Ed1", User.edit(export).getText().toString());
    User.type(export, "  ");
    assertFalse(User.okEnabled(export));
    User.type(export, "report");
    // report is treated as taken by Report.pdf, so the suffix shown beside the box becomes
    // "(2).pdf".
    assertEquals("(2).pdf", ((TextView) User.panel(export).findViewById(R.id.textView_ext)).getText().toString());
    User.ok(export);
    assertTrue(new File(User.privateDir(), "report(2).pdf").exists());
    assertFalse(new File(User.privateDir(), "Plan-Ed1.pdf").exists());
    assertTrue(String.join("|", User.lines(export)).contains("report(2).pdf"));
  }

  @Test
  public void exportIsNotOfferedWhileTheProjectHasUnsavedChanges() throws Exception
  {
    CentralActivity central = openCentral();
    // Adding an event leaves unsaved changes, and Export is hidden while they remain.
    User.option(central, R.id.item_add_event);
    User.ok(central);
    assertFalse(exportOffered(central));
  }
}
