package symeto.shortproject.central;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static symeto.shortproject.central.ProjectUi.*;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.Screen;
import symeto.shortproject.model.Item;
import symeto.shortproject.model.Project;
import symeto.shortproject.model.Task;
import symeto.shortproject.root.Global;

/** Jobs 10 to 20: the project screen and the item screen, reached by opening a file from Home. */
public class ProjectScreenTest extends Host
{
  private CentralActivity central;

  @Before
  public void writePlan() throws Exception
  {
    Global.clearProject();
    write("Plan-Ed1.xml", "Plan", 1, ITEMS, LINKS);
  }

  private CentralActivity open() throws Exception
  {
    central = ProjectUi.open(home(), "Plan-Ed1");
    return central;
  }

  private Project project()
  {
    return Global.getProject();
  }

  private Item item(String name)
  {
    for (Item item : project().getSortedItems())
      if (item.getName().equals(name))
        return item;
    return null;
  }

  private List<String> names()
  {
    List<String> names = new java.util.ArrayList<>();
    for (String line : lines(central))
      names.add(line.split(" ")[0]);
    return names;
  }

  private View lineView(int line)
  {
    ListView list = central.findViewById(R.id.listView1);
    return list.getAdapter().getView(line, null, list);
  }

  private ItemActivity editItem(String name)
  {
    tap(central, line(central, name), false);
    return (ItemActivity) follow(central);
  }

  private void fab(Activity activity, int id)
  {
    activity.findViewById(id).performClick();
    idle();
  }

  private String header()
  {
    return text(central, R.id.textView_begin) + " | " + text(central, R.id.textView_ess_end)
        + " | " + text(central, R.id.textView_tot_end);
  }

  @Test
  public void job10_headerAndLinesShowTheComputedSchedule() throws Exception
  {
    // Extra (ancillary) pinned on Friday: the total end goes past the essential end.
    write("Plan-Ed1.xml", "Plan", 1, ITEMS.replace("UID=\"7\"", "UID=\"7\" BEG=\""
        + (19734 * 1440 + 510) + "\""), LINKS);
    open();
    assertEquals("Begin Mon Jan 8, 2024 8:30 AM | Essential end Jan 11 9:30 AM"
        + " | Total end Jan 12 9:30 AM", header());
    assertEquals(Arrays.asList("Spec 8 8:30 AM 8 6:00 PM", "Build 9 9:30 AM 11 9:30 AM",
        "Review 11 9:30 AM", "Docs 8 8:30 AM 8 12:30 PM", "Extra 12 8:30 AM 12 9:30 AM"),
        lines(central));
    int[] icons = {R.mipmap.task_crit, R.mipmap.task_crit, R.mipmap.event_ess,
        R.mipmap.group_ess_full, R.mipmap.task_anc};
    for (int i = 0; i < icons.length; i++)
      assertEquals(lines(central).get(i), icons[i], shadowOf(
          ((ImageView) lineView(i).findViewById(R.id.imageView_line_icon)).getDrawable())
          .getCreatedFromResId());
    TextView extraBegin = lineView(4).findViewById(R.id.textView_two);
    TextView specBegin = lineView(0).findViewById(R.id.textView_two);
    assertEquals(R.mipmap.pin21,
        shadowOf(extraBegin.getCompoundDrawables()[0]).getCreatedFromResId());
    assertEquals(R.mipmap.nopin_14_21,
        shadowOf(specBegin.getCompoundDrawables()[0]).getCreatedFromResId());
    assertEquals("Edition 1", central.getSupportActionBar().getSubtitle());
  }

  @Test
  public void job11_newItemsGoWhereAskedAndTheScheduleFollows() throws Exception
  {
    open();
    option(central, R.id.item_add_task);
    type(central, "Spec");   // a name taken: refused
    assertFalse(panel(central).findViewById(R.id.btn_ok).isEnabled());
    type(central, "");       // empty: refused
    assertFalse(panel(central).findViewById(R.id.btn_ok).isEnabled());
    type(central, "spec");   // the check is case-sensitive
    click(central, R.id.btn_ok);
    turnHours(central, 2);   // 1 h proposed, 3 h chosen
    click(central, R.id.btn_ok);
    assertEquals("spec 8 8:30 AM 8 11:30 AM", lines(central).get(5));

    selectAndRun(central, line(central, "Build"), R.id.item_insert_event);
    click(central, R.id.btn_ok);
    selectAndRun(central, line(central, "Spec"), R.id.item_add_group);
    click(central, R.id.btn_ok);
    assertEquals(Arrays.asList("Spec", "G1", "E1", "Build", "Review", "Docs", "Extra", "spec"),
        names());
    assertEquals(180, ((Task) item("spec")).getDuration());
    assertTrue(item("E1").isEvent() && item("G1").isGroup());
    assertEquals("Edition 1 (modified)", central.getSupportActionBar().getSubtitle());

    // A task added after a group member joins that group.
    tap(central, line(central, "Docs"), false);
    selectAndRun(central, line(central, "Help"), R.id.item_add_task);
    click(central, R.id.btn_ok);
    turnHours(central, 4);
    click(central, R.id.btn_ok);
    assertTrue(item("T1").hasGroup());
    assertEquals("Docs 8 8:30 AM 8 3:00 PM", lines(central).get(line(central, "Docs")));
  }

  @Test
  public void job12_13_itemEditsComeBackAndItsContextShows() throws Exception
  {
    open();
    ItemActivity editor = editItem("Build");
    assertTrue(lines(editor).contains("Margins : Free 0 mn - Total 0 mn"));
    assertTrue(lines(editor).contains("Successors : 1"));
    tap(editor, line(editor, "Name"), false);
    type(editor, "");
    assertFalse(panel(editor).findViewById(R.id.btn_ok).isEnabled());
    type(editor, "Make");
    click(editor, R.id.btn_ok);
    tap(editor, line(editor, "Duration"), false);
    turnHours(editor, 8);
    click(editor, R.id.btn_ok);
    selectAndRun(editor, line(editor, "Begin"), R.id.item_set_fixed);
    selectAndRun(editor, line(editor, "End"), R.id.item_set_fixed);
    option(editor, R.id.item_workload);
    turnHours(editor, 5);
    click(editor, R.id.btn_ok);
    option(editor, R.id.item_ratio);
    ((android.widget.NumberPicker) panel(editor).findViewById(R.id.numberPicker1)).setValue(8);   // 8 steps of 5 %
    click(editor, R.id.btn_ok);
    option(editor, R.id.item_add_respon);
    type(editor, "Ann");
    click(editor, R.id.btn_ok);
    option(editor, R.id.item_add_content);
    type(editor, "first\nsecond");
    click(editor, R.id.btn_ok);
    assertTrue(lines(editor).toString(), lines(editor).containsAll(Arrays.asList(
        "Name : Make", "Duration : 24 h", "End : Jan 12, 2024 9:30 AM", "Workload : 5 h",
        "Completion ratio : 40 %", "Responsible : Ann")));
    fab(editor, R.id.fab);
    assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    result(central, editor);

    assertEquals("Make 9 9:30 AM 12 9:30 AM", lines(central).get(1));
    assertEquals("Review 12 9:30 AM", lines(central).get(2));
    Task make = (Task) item("Make");
    assertTrue(make.isFixedBegin() && make.isFixedEnd());
    assertEquals(300, make.getWorkload());
    assertEquals(40, make.getRatio());
    assertEquals("first\nsecond", make.getContent());

    // The essential flag of an ancillary task; a group's members.
    editor = editItem("Extra");
    selectAndRun(editor, line(editor, "Type"), R.id.item_invert);
    assertTrue(item("Extra").isEssential());
    fab(editor, R.id.fab);
    result(central, editor);
    selectAndRun(central, line(central, "Docs"), R.id.item_edit);
    editor = (ItemActivity) follow(central);
    tap(editor, line(editor, "Group members"), false);
    assertTrue(lines(editor).containsAll(Arrays.asList("Group members : 2", "Manual", "Help")));
  }

  @Test
  public void job14_linksAndTheirDelaysMoveSuccessors() throws Exception
  {
    open();
    // Central: Extra after Spec (worked link, no delay).
    tap(central, line(central, "Extra"), true);
    Menu menu = actionMenu(central);
    Menu links = menu.findItem(R.id.item_link_delay).getSubMenu();
    assertTrue(links.getItem(0).getTitle().toString().endsWith("Spec"));
    central.onActionItemClicked(null, links.getItem(0));
    idle();
    assertEquals("Extra 9 8:30 AM 9 9:30 AM", lines(central).get(4));

    // Item screen: Build's link on Spec, delay 1 h -> 3 h.
    ItemActivity editor = editItem("Build");
    tap(editor, line(editor, "Worked-time links"), false);
    selectAndRun(editor, line(editor, "Spec"), R.id.item_modify_count);
    turnHours(editor, 2);
    click(editor, R.id.btn_ok);
    assertTrue(lines(editor).contains("Begin : Jan 9, 2024 11:30 AM"));
    fab(editor, R.id.fab);
    result(central, editor);
    assertEquals("Build 9 11:30 AM 11 11:30 AM", lines(central).get(1));
    assertEquals(180, item("Build").getPredDelay(item("Spec").getUid()));

    // An essential task is offered essential candidates only.
    tap(central, line(central, "Review"), true);
    links = actionMenu(central).findItem(R.id.item_link_delay).getSubMenu();
    for (int i = 0; i < links.size(); i++)
      assertFalse(links.getItem(i).getTitle().toString().contains("Extra"));
  }

  @Test
  public void job15_16_17_18_attachMoveDeleteExpand() throws Exception
  {
    write("Plan-Ed1.xml", "Plan", 1, ITEMS.replace("<TASK NAME=\"Extra\"",
        "<TASK NAME=\"Final\" UID=\"8\" ESS=\"T\" DUR=\"60\"/><TASK NAME=\"Extra\""), LINKS);
    open();
    // 18: a tap on a group with members shows them; a second tap hides them.
    tap(central, line(central, "Docs"), false);
    assertEquals(Arrays.asList("Spec", "Build", "Review", "Docs", "Manual", "Help", "Final",
        "Extra"), names());
    tap(central, line(central, "Docs"), false);
    assertEquals(6, lines(central).size());

    // 15: Final (essential) joins Docs; ancillary Extra is not offered to; detach the last member.
    tap(central, line(central, "Extra"), true);
    assertFalse(actionMenu(central).findItem(R.id.item_attach).isVisible());
    selectAndRun(central, line(central, "Final"), R.id.item_attach);
    assertTrue(item("Final").hasGroup());
    assertEquals(Arrays.asList(item("Manual"), item("Help"), item("Final")),
        project().getGroupMembers(item("Docs").getUid()));
    tap(central, line(central, "Help"), true);
    assertFalse(actionMenu(central).findItem(R.id.item_detach).isVisible());
    selectAndRun(central, line(central, "Final"), R.id.item_detach);
    assertFalse(item("Final").hasGroup());

    // 16: Review up above Build; Docs down moves with its members below Final.
    selectAndRun(central, line(central, "Review"), R.id.item_up);
    tap(central, line(central, "Docs"), true);
    Menu menu = actionMenu(central);
    assertTrue(menu.findItem(R.id.item_down).isVisible());
    action(central, menu, R.id.item_down);
    central.finishActionMode();
    idle();
    assertEquals(Arrays.asList("Spec", "Review", "Build", "Final", "Docs", "Extra"), names());
    Item[] sorted = project().getSortedItems();
    assertEquals("Manual", sorted[5].getName());

    // 17: Spec has a successor: no Delete. Docs: confirm, then gone with its members.
    tap(central, line(central, "Spec"), true);
    assertFalse(actionMenu(central).findItem(R.id.item_delete).isVisible());
    selectAndRun(central, line(central, "Docs"), R.id.item_delete);
    assertTrue(Screen.texts(panel(central)).contains("Docs"));
    click(central, R.id.btn_cancel);
    assertEquals(8, project().getSortedItems().length);
    selectAndRun(central, line(central, "Docs"), R.id.item_delete);
    click(central, R.id.btn_ok);
    assertEquals(Arrays.asList("Spec", "Review", "Build", "Final", "Extra"), names());
    assertNull(item("Manual"));
  }

  private void saveWith(int choice)
  {
    fab(central, R.id.fab_central);
    PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
    shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().getItem(choice));
    idle();
  }

  private void deleteExtra()
  {
    selectAndRun(central, line(central, "Extra"), R.id.item_delete);
    click(central, R.id.btn_ok);
  }

  @Test
  public void job19_saveNewReplaceAndReopen() throws Exception
  {
    open();
    deleteExtra();
    saveWith(0);   // save new
    assertEquals(Arrays.asList("Plan-Ed1.xml", "Plan-Ed2.xml"), sorted(dir().list()));
    assertEquals("Edition 2", central.getSupportActionBar().getSubtitle());
    tap(central, line(central, "Build"), false);
    ItemActivity editor = (ItemActivity) follow(central);
    tap(editor, line(editor, "Duration"), false);
    turnHours(editor, 1);
    click(editor, R.id.btn_ok);
    fab(editor, R.id.fab);
    result(central, editor);
    saveWith(1);   // replace: Ed3 written, Ed2 deleted
    assertEquals(Arrays.asList("Plan-Ed1.xml", "Plan-Ed3.xml"), sorted(dir().list()));

    // Reopened from Home: same items, links, delay and calendar.
    Global.clearProject();
    central = ProjectUi.open(home(), "Plan-Ed3");
    assertEquals(Arrays.asList("Spec", "Build", "Review", "Docs"), names());
    assertEquals("Build 9 9:30 AM 11 10:30 AM", lines(central).get(1));
    assertEquals(60, item("Build").getPredDelay(item("Spec").getUid()));
    assertTrue(item("Manual").hasGroup());
    assertEquals(3, project().getSaver().getEditionParameter());
  }

  @Test
  public void job19_gapsG2G3_overwriteIsAskedAndReplaceKeepsItsFile() throws Exception
  {
    File ed2 = write("Plan-Ed2.xml", "Plan", 2, ITEMS, LINKS);
    byte[] before = Files.readAllBytes(ed2.toPath());
    open();
    deleteExtra();
    saveWith(0);   // would write Plan-Ed2.xml, which exists: the question comes first
    assertEquals("The file exists: overwrite it?", shadowOf(dialog()).getMessage().toString());
    assertTrue(Arrays.equals(before, Files.readAllBytes(ed2.toPath())));
    dialogOk();
    assertFalse(Arrays.equals(before, Files.readAllBytes(ed2.toPath())));

    // G3: edition reset (ProjectActivity) on a project opened from Ed1, then Replace.
    Global.clearProject();
    new File(dir(), "Plan-Ed2.xml").delete();
    open();
    option(central, R.id.item_edit_project);
    Activity header = follow(central);
    option(header, R.id.item_reset_edition);
    dialogOk();
    fab(header, R.id.fab);
    result(central, header);
    saveWith(1);
    dialogOk();    // Plan-Ed1.xml exists: overwrite
    assertEquals(Arrays.asList("Plan-Ed1.xml"), sorted(dir().list()));
  }

  @Test
  public void job20_backAsksToSaveAndEditorsCancelToTheirCopy() throws Exception
  {
    open();
    ItemActivity editor = editItem("Build");
    tap(editor, line(editor, "Name"), false);
    type(editor, "Make");
    click(editor, R.id.btn_ok);
    editor.onBackPressed();
    idle();
    assertEquals("Cancel the modifications?", shadowOf(dialog()).getMessage().toString());
    dialogOk();
    assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    result(central, editor);
    assertEquals("Build", item("Build").getName());
    assertEquals("Edition 1", central.getSupportActionBar().getSubtitle());

    central.onBackPressed();   // nothing changed: leaves at once
    assertTrue(central.isFinishing());
    Global.clearProject();
    open();
    deleteExtra();
    central.onBackPressed();
    idle();
    assertEquals("Save the project before leaving?", shadowOf(dialog()).getMessage().toString());
    dialog().cancel();         // dismissed: closes without saving
    idle();
    assertTrue(central.isFinishing());
    assertEquals(Arrays.asList("Plan-Ed1.xml"), sorted(dir().list()));
  }

  @Test
  public void scheduleRules_weekendsElapsedDelaysAndMargins() throws Exception
  {
    // A pinned Friday 14:00, 7 worked hours: over the weekend to Monday 11:30. B waits one
    // elapsed day after it; C waits 2 worked hours after A.
    write("Plan-Ed1.xml", "Plan", 1,
        "<TASK NAME=\"A\" UID=\"1\" ESS=\"T\" DUR=\"420\" BEG=\"" + (19734 * 1440 + 840) + "\"/>"
        + "<TASK NAME=\"B\" UID=\"2\" ESS=\"T\" DUR=\"60\"/>"
        + "<TASK NAME=\"C\" UID=\"3\" ESS=\"T\" DUR=\"60\"/>",
        "<LINK SUCC=\"2\" PRED=\"1\" EDEL=\"1440\"/><LINK SUCC=\"3\" PRED=\"1\" WDEL=\"120\"/>");
    open();
    assertEquals(Arrays.asList("A 12 2:00 PM 15 11:30 AM", "B 16 11:30 AM 16 12:30 PM",
        "C 15 3:00 PM 15 4:00 PM"), lines(central));
    // C is not critical: 6 worked hours (Mon 16:00-18:00, Tue 8:30-12:30) to B's end.
    ItemActivity editor = editItem("C");
    assertTrue(lines(editor).containsAll(Arrays.asList("Type : Essential",
        "Margins : Free 6 h - Total 6 h")));
  }

  private static List<String> sorted(String[] names)
  {
    Arrays.sort(names);
    return Arrays.asList(names);
  }
}
