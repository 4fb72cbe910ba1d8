/*
 * Exercises the central project screen and the item editor on a small plan that is written to the
 * private folder before every test. The helpers read the screen through User: names keeps the
 * first word of each list line, header joins the three dates above the list, and item looks up an
 * object by name in the project held by Global. Tests that need a different plan overwrite
 * Plan-Ed1.xml before calling open, and open sets the central field that most helpers read.
 * Expected times follow the working calendar: an 8 h Monday task starting at 8:30 ends at 6:00 PM,
 * and schedules skip nights and weekends.
 */
package symeto.shortproject.central;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static symeto.shortproject.User.*;

import android.app.Activity;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.Screen;
import symeto.shortproject.User;
import symeto.shortproject.model.Item;
import symeto.shortproject.model.Project;
import symeto.shortproject.model.Task;
import symeto.shortproject.root.Global;

/** The project screen and the item screen, reached by opening a file from Home. */
public class ProjectScreenTest extends Host
{
  /** Monday 2024-01-08 08:30 in absolute minutes (the app's GMT minutes since 1970). */
  private static final int BEGIN = 19730 * 1440 + 510;

  /** Spec(8h) -> Build(16h, worked delay 60) -> Review(event); Docs group {Manual, Help}; Extra ancillary. */
  private static final String ITEMS =
      "<TASK NAME=\"Spec\" UID=\"1\" ESS=\"T\" DUR=\"480\"/>"
    + "<TASK NAME=\"Build\" UID=\"2\" ESS=\"T\" DUR=\"960\"/>"
    + "<EVT NAME=\"Review\" UID=\"3\" ESS=\"T\"/>"
    + "<GRP NAME=\"Docs\" UID=\"4\" ESS=\"T\"/>"
    + "<TASK NAME=\"Manual\" UID=\"5\" ESS=\"T\" HGRP=\"T\" DUR=\"240\"/>"
    + "<TASK NAME=\"Help\" UID=\"6\" ESS=\"T\" HGRP=\"T\" DUR=\"120\"/>"
    + "<TASK NAME=\"Extra\" UID=\"7\" DUR=\"60\"/>";
  /**
   * Review follows Build with no delay attribute. Build's one-hour worked delay after Spec is why
   * Build starts Tuesday at 9:30 AM instead of 8:30.
   */
  private static final String LINKS =
      "<LINK SUCC=\"2\" PRED=\"1\" WDEL=\"60\"/><LINK SUCC=\"3\" PRED=\"2\"/>";

  /**
   * Set by open and read by names, lineView, header and the item helpers, so open must run first.
   */
  private CentralActivity central;

  /**
   * Every file gets BEGIN as both its begin and its modification time, a 10-day estimate and the
   * 8:30 to 18:00 calendar; only the name, the edition and the item and link markup vary.
   */
  private static File write(String fileName, String name, int edition, String items, String links) throws Exception
  {
    return User.write(privateDir(), fileName, xml("ShortProject", "NAME=\"" + name + "\" BEG=\"" + BEGIN
        + "\" ESDR=\"10\" ED=\"" + edition + "\" TMOD=\"" + BEGIN + "\"", HOURS_8_30_TO_18, items, links));
  }

  @Before
  public void writePlan() throws Exception
  {
    // Every test starts from edition 1 of Plan; a test that calls write again with the same file
    // name replaces this content before opening.
    write("Plan-Ed1.xml", "Plan", 1, ITEMS, LINKS);
  }

  private CentralActivity open() throws Exception
  {
    central = User.open("Plan-Ed1");
    return central;
  }

  private Project project()
  {
    return Global.getProject();
  }

  private Item item(String name)
  {
    // A linear scan in sorted order: the first match wins, and null means no item has that name,
    // which the deletion test relies on. The comparison is case-sensitive, so "spec" and "Spec"
    // are different items.
    for (Item item : project().getSortedItems())
      if (item.getName().equals(name))
        return item;
    return null;
  }

  private List<String> names()
  {
    List<String> names = new java.util.ArrayList<>();
    // Only the text before the first space is kept, so a name containing a space would be cut
    // short; every plan here uses single-word names.
    for (String line : lines(central))
      names.add(line.split(" ")[0]);
    return names;
  }

  private View lineView(int line)
  {
    ListView list = central.findViewById(R.id.listView1);
    // Passing null as the convert view makes the adapter build a fresh row, so the icons and
    // drawables of any position can be read.
    return list.getAdapter().getView(line, null, list);
  }

  private ItemActivity editItem(String name)
  {
    tap(central, name);
    return follow(central, ItemActivity.class);
  }

  /** Turns the hours wheel of an hours/minutes panel by the given number of hours. */
  private static void turnHours(Activity activity, int hours)
  {
    // The current hour is read from the picker inside frame 1, which makes the turn relative: a
    // proposed 1 h turned by 2 becomes 3 h.
    NumberPicker picker = panel(activity).findViewById(R.id.picker_frame1).findViewById(R.id.numberPicker1);
    wheel(activity, R.id.picker_frame1, picker.getValue() + hours);
  }

  private String header()
  {
    // Joins the begin, essential end and total end texts with " | ", the form of the expected
    // string in the first test.
    return text(central, R.id.textView_begin) + " | " + text(central, R.id.textView_ess_end)
        + " | " + text(central, R.id.textView_tot_end);
  }

  @Test
  public void headerAndLinesShowTheComputedSchedule() throws Exception
  {
    // Extra (ancillary) pinned on Friday: the total end goes past the essential end.
    write("Plan-Ed1.xml", "Plan", 1, ITEMS.replace("UID=\"7\"", "UID=\"7\" BEG=\""
        + (19734 * 1440 + 510) + "\""), LINKS);
    open();
    // Build ends Thursday 9:30 AM, 16 worked hours after Tuesday 9:30, so Review and the essential
    // end fall there. Extra, pinned Friday 8:30 for one hour, pushes the total end to Friday 9:30.
    assertEquals("Begin Mon Jan 8, 2024 8:30 AM | Essential end Jan 11 9:30 AM"
        + " | Total end Jan 12 9:30 AM", header());
    // The Docs line runs from 8:30 to the end of Manual, its longer member at 4 h, so the group
    // ends at 12:30 PM.
    assertEquals(Arrays.asList("Spec 8 8:30 AM 8 6:00 PM", "Build 9 9:30 AM 11 9:30 AM",
        "Review 11 9:30 AM", "Docs 8 8:30 AM 8 12:30 PM", "Extra 12 8:30 AM 12 9:30 AM"),
        lines(central));
    // Expected icon per line: critical for the two linked tasks, essential event for Review, full
    // essential group for Docs, and ancillary for Extra.
    int[] icons = {R.mipmap.task_crit, R.mipmap.task_crit, R.mipmap.event_ess,
        R.mipmap.group_ess_full, R.mipmap.task_anc};
    for (int i = 0; i < icons.length; i++)
      assertEquals(lines(central).get(i), icons[i], shadowOf(
          ((ImageView) lineView(i).findViewById(R.id.imageView_line_icon)).getDrawable())
          .getCreatedFromResId());
    TextView extraBegin = lineView(4).findViewById(R.id.textView_two);
    TextView specBegin = lineView(0).findViewById(R.id.textView_two);
    // Extra's begin is pinned and carries the pin drawable on its left; Spec's begin, not pinned,
    // carries the no-pin one.
    assertEquals(R.mipmap.pin21,
        shadowOf(extraBegin.getCompoundDrawables()[0]).getCreatedFromResId());
    assertEquals(R.mipmap.nopin_14_21,
        shadowOf(specBegin.getCompoundDrawables()[0]).getCreatedFromResId());
    assertEquals("Edition 1", central.getSupportActionBar().getSubtitle());
  }

  @Test
  public void newItemsGoWhereAskedAndTheScheduleFollows() throws Exception
  {
    open();
    option(central, R.id.item_add_task);
    type(central, "Spec");   // a name taken: refused
    // A duplicate name leaves OK disabled, and so does an empty one.
    assertFalse(panel(central).findViewById(R.id.btn_ok).isEnabled());
    type(central, "");       // empty: refused
    assertFalse(panel(central).findViewById(R.id.btn_ok).isEnabled());
    type(central, "spec");   // the check is case-sensitive
    ok(central);
    turnHours(central, 2);   // 1 h proposed, 3 h chosen
    ok(central);
    // The new task goes to the end of the list, after Extra at position 5, and starts at the
    // project begin.
    assertEquals("spec 8 8:30 AM 8 11:30 AM", lines(central).get(5));

    // Insert event puts E1 before the selected Build, while add group puts G1 just after the
    // selected Spec, as the expected order of names shows.
    pick(central, select(central, "Build"), R.id.item_insert_event);
    ok(central);
    pick(central, select(central, "Spec"), R.id.item_add_group);
    ok(central);
    assertEquals(Arrays.asList("Spec", "G1", "E1", "Build", "Review", "Docs", "Extra", "spec"),
        names());
    assertEquals(180, ((Task) item("spec")).getDuration());
    assertTrue(item("E1").isEvent() && item("G1").isGroup());
    // Any change marks the subtitle as modified until the next save.
    assertEquals("Edition 1 (modified)", central.getSupportActionBar().getSubtitle());

    // A task added after a group member joins that group.
    tap(central, "Docs");
    // Docs is expanded first so that its member Help can be selected.
    pick(central, select(central, "Help"), R.id.item_add_task);
    ok(central);
    turnHours(central, 4);
    ok(central);
    assertTrue(item("T1").hasGroup());
    // T1 lasts 5 h (1 proposed plus 4) from 8:30, longer than Manual, so the group now ends at
    // 3:00 PM; that time implies the calendar leaves no work between 12:30 and 2:00 PM.
    assertEquals("Docs 8 8:30 AM 8 3:00 PM", lines(central).get(line(central, "Docs")));
  }

  @Test
  public void itemEditsComeBackAndItsContextShows() throws Exception
  {
    open();
    ItemActivity editor = editItem("Build");
    // Build lies on the critical chain, so both of its margins are zero; its one successor is
    // Review.
    assertTrue(lines(editor).contains("Margins : Free 0 mn - Total 0 mn"));
    assertTrue(lines(editor).contains("Successors : 1"));
    tap(editor, "Name");
    type(editor, "");
    assertFalse(panel(editor).findViewById(R.id.btn_ok).isEnabled());
    type(editor, "Make");
    ok(editor);
    // The duration of 16 h turned by 8 becomes 24 h, three working days from Tuesday 9:30, so the
    // end moves to Friday 12 January 9:30.
    tap(editor, "Duration");
    turnHours(editor, 8);
    ok(editor);
    pick(editor, select(editor, "Begin"), R.id.item_set_fixed);
    pick(editor, select(editor, "End"), R.id.item_set_fixed);
    option(editor, R.id.item_workload);
    turnHours(editor, 5);
    ok(editor);
    option(editor, R.id.item_ratio);
    // The ratio wheel counts in steps of 5 %, so 8 gives 40 %.
    wheel(editor, R.id.picker_frame1, 8);   // 8 steps of 5 %
    ok(editor);
    option(editor, R.id.item_add_respon);
    type(editor, "Ann");
    ok(editor);
    option(editor, R.id.item_add_content);
    type(editor, "first\nsecond");
    ok(editor);
    // The list itself is the assertion message, so a failure shows what the editor held.
    assertTrue(lines(editor).toString(), lines(editor).containsAll(Arrays.asList(
        "Name : Make", "Duration : 24 h", "End : Jan 12, 2024 9:30 AM", "Workload : 5 h",
        "Completion ratio : 40 %", "Responsible : Ann")));
    fab(editor, R.id.fab);
    assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
    // The editor's changes reach the project only through this result; after it, Review follows
    // Make's new end.
    result(central, editor);

    assertEquals("Make 9 9:30 AM 12 9:30 AM", lines(central).get(1));
    assertEquals("Review 12 9:30 AM", lines(central).get(2));
    Task make = (Task) item("Make");
    assertTrue(make.isFixedBegin() && make.isFixedEnd());
    // Workload is stored in minutes: 5 h is 300.
    assertEquals(300, make.getWorkload());
    assertEquals(40, make.getRatio());
    assertEquals("first\nsecond", make.getContent());

    // The essential flag of an ancillary task; a group's members.
    editor = editItem("Extra");
    // Invert on Type flips Extra to essential at once, and this is checked before the editor
    // closes.
    pick(editor, select(editor, "Type"), R.id.item_invert);
    assertTrue(item("Extra").isEssential());
    fab(editor, R.id.fab);
    result(central, editor);
    // The edit action opens the item editor as a tap does; the group's members are then listed
    // under their count.
    pick(central, select(central, "Docs"), R.id.item_edit);
    editor = follow(central, ItemActivity.class);
    tap(editor, "Group members");
    assertTrue(lines(editor).containsAll(Arrays.asList("Group members : 2", "Manual", "Help")));
  }

  @Test
  public void linksAndTheirDelaysMoveSuccessors() throws Exception
  {
    open();
    // Central: Extra after Spec (worked link, no delay).
    Menu links = select(central, "Extra").findItem(R.id.item_link_delay).getSubMenu();
    assertTrue(links.getItem(0).getTitle().toString().endsWith("Spec"));
    // The action is fired directly on the activity with no action mode; idle then lets the list
    // refresh.
    central.onActionItemClicked(null, links.getItem(0));
    idle();
    // Extra now waits for Spec's end, Monday 6:00 PM, so it starts at the next worked minute,
    // Tuesday 8:30.
    assertEquals("Extra 9 8:30 AM 9 9:30 AM", lines(central).get(4));

    // Item screen: Build's link on Spec, delay 1 h -> 3 h.
    ItemActivity editor = editItem("Build");
    tap(editor, "Worked-time links");
    pick(editor, select(editor, "Spec"), R.id.item_modify_count);
    // The delay starts at Build's existing 1 h; two more hours make 3 h, which moves Build's begin
    // from 9:30 to 11:30 AM.
    turnHours(editor, 2);
    ok(editor);
    assertTrue(lines(editor).contains("Begin : Jan 9, 2024 11:30 AM"));
    fab(editor, R.id.fab);
    result(central, editor);
    assertEquals("Build 9 11:30 AM 11 11:30 AM", lines(central).get(1));
    // getPredDelay returns minutes: 3 h is 180.
    assertEquals(180, item("Build").getPredDelay(item("Spec").getUid()));

    // An essential task is offered essential candidates only.
    links = select(central, "Review").findItem(R.id.item_link_delay).getSubMenu();
    // Review is essential, so no entry may offer the ancillary Extra.
    for (int i = 0; i < links.size(); i++)
      assertFalse(links.getItem(i).getTitle().toString().contains("Extra"));
  }

  @Test
  public void attachMoveDeleteExpand() throws Exception
  {
    // Inserts Final, an essential one-hour task, before Extra, so the collapsed list has six
    // lines.
    write("Plan-Ed1.xml", "Plan", 1, ITEMS.replace("<TASK NAME=\"Extra\"",
        "<TASK NAME=\"Final\" UID=\"8\" ESS=\"T\" DUR=\"60\"/><TASK NAME=\"Extra\""), LINKS);
    open();
    // 18: a tap on a group with members shows them; a second tap hides them.
    tap(central, "Docs");
    assertEquals(Arrays.asList("Spec", "Build", "Review", "Docs", "Manual", "Help", "Final",
        "Extra"), names());
    // The second tap collapses Docs, leaving Spec, Build, Review, Docs, Final and Extra.
    tap(central, "Docs");
    assertEquals(6, lines(central).size());

    // 15: Final (essential) joins Docs; ancillary Extra is not offered to; detach the last member.
    assertFalse(shows(select(central, "Extra"), R.id.item_attach));
    // Attach puts Final into Docs, the group above it, as the last member after Manual and Help.
    pick(central, select(central, "Final"), R.id.item_attach);
    assertTrue(item("Final").hasGroup());
    assertEquals(Arrays.asList(item("Manual"), item("Help"), item("Final")),
        project().getGroupMembers(item("Docs").getUid()));
    // Detach is offered only to the last member, so Help, now in the middle, does not show it.
    assertFalse(shows(select(central, "Help"), R.id.item_detach));
    pick(central, select(central, "Final"), R.id.item_detach);
    assertFalse(item("Final").hasGroup());

    // 16: Review up above Build; Docs down moves with its members below Final.
    pick(central, select(central, "Review"), R.id.item_up);
    Menu menu = select(central, "Docs");
    assertTrue(shows(menu, R.id.item_down));
    pick(central, menu, R.id.item_down);
    // Closing the action mode and running the loop makes the list reflect both moves before the
    // names are read.
    central.finishActionMode();
    idle();
    assertEquals(Arrays.asList("Spec", "Review", "Build", "Final", "Docs", "Extra"), names());
    Item[] sorted = project().getSortedItems();
    // Sorted items keep members right after their group: Spec, Review, Build, Final, Docs, then
    // Manual at index 5.
    assertEquals("Manual", sorted[5].getName());

    // 17: Spec has a successor: no Delete. Docs: confirm, then gone with its members.
    assertFalse(shows(select(central, "Spec"), R.id.item_delete));
    pick(central, select(central, "Docs"), R.id.item_delete);
    // The confirmation panel names the group; cancelling it keeps all eight items.
    assertTrue(Screen.texts(panel(central)).contains("Docs"));
    cancel(central);
    assertEquals(8, project().getSortedItems().length);
    pick(central, select(central, "Docs"), R.id.item_delete);
    // Confirming removes Docs together with Manual and Help.
    ok(central);
    assertEquals(Arrays.asList("Spec", "Review", "Build", "Final", "Extra"), names());
    assertNull(item("Manual"));
  }

  private void saveWith(int itemId)
  {
    // The central FAB opens a popup, and the popup item chooses the kind of save.
    fab(central, R.id.fab_central);
    popup(itemId);
  }

  private void deleteExtra()
  {
    pick(central, select(central, "Extra"), R.id.item_delete);
    ok(central);
  }

  @Test
  public void saveNewReplaceAndReopen() throws Exception
  {
    open();
    deleteExtra();
    saveWith(R.id.item_save_new);   // save new
    // Save new writes the next edition beside the source file, and the subtitle follows the new
    // edition.
    assertEquals(Arrays.asList("Plan-Ed1.xml", "Plan-Ed2.xml"), sorted(privateDir().list()));
    assertEquals("Edition 2", central.getSupportActionBar().getSubtitle());
    tap(central, "Build");
    ItemActivity editor = follow(central, ItemActivity.class);
    tap(editor, "Duration");
    turnHours(editor, 1);
    ok(editor);
    fab(editor, R.id.fab);
    result(central, editor);
    // Build has grown by 1 h to 17 h before this save.
    saveWith(R.id.item_save_replace);   // replace: Ed3 written, Ed2 deleted
    // Replace writes edition 3 and removes Ed2, the file the project came from, and leaves Ed1
    // untouched.
    assertEquals(Arrays.asList("Plan-Ed1.xml", "Plan-Ed3.xml"), sorted(privateDir().list()));

    // Reopened from Home: same items, links, delay and calendar.
    Global.clearProject();
    central = User.open("Plan-Ed3");
    assertEquals(Arrays.asList("Spec", "Build", "Review", "Docs"), names());
    // 17 worked hours from Tuesday 9:30 end Thursday at 10:30 AM, so the new duration, the 1 h
    // delay and the removal of Extra all survived the round trip.
    assertEquals("Build 9 9:30 AM 11 10:30 AM", lines(central).get(1));
    assertEquals(60, item("Build").getPredDelay(item("Spec").getUid()));
    assertTrue(item("Manual").hasGroup());
    assertEquals(3, project().getSaver().getEditionParameter());
  }

  @Test
  public void overwriteIsAskedAndReplaceKeepsItsFile() throws Exception
  {
    // An edition 2 already on disk means that Save new from edition 1 hits an existing name.
    File ed2 = write("Plan-Ed2.xml", "Plan", 2, ITEMS, LINKS);
    byte[] before = Files.readAllBytes(ed2.toPath());
    open();
    deleteExtra();
    saveWith(R.id.item_save_new);   // would write Plan-Ed2.xml, which exists: the question comes first
    assertEquals("The file exists: overwrite it?", shadowOf(dialog()).getMessage().toString());
    // The file stays unchanged while the question is open; only OK writes it.
    assertTrue(Arrays.equals(before, Files.readAllBytes(ed2.toPath())));
    dialogOk();
    assertFalse(Arrays.equals(before, Files.readAllBytes(ed2.toPath())));

    // Edition reset (ProjectActivity) on a project opened from Ed1, then Replace.
    Global.clearProject();
    // With Ed2 removed, Replace after the reset targets Ed1, the very file the project came from.
    new File(privateDir(), "Plan-Ed2.xml").delete();
    open();
    ProjectActivity header = editProject(central);
    option(header, R.id.item_reset_edition);
    dialogOk();
    fab(header, R.id.fab);
    result(central, header);
    saveWith(R.id.item_save_replace);
    dialogOk();    // Plan-Ed1.xml exists: overwrite
    // After the overwrite question, Replace writes Ed1 over itself, and no other file remains.
    assertEquals(Arrays.asList("Plan-Ed1.xml"), sorted(privateDir().list()));
  }

  @Test
  public void backAsksToSaveAndEditorsCancelToTheirCopy() throws Exception
  {
    open();
    ItemActivity editor = editItem("Build");
    tap(editor, "Name");
    type(editor, "Make");
    ok(editor);
    // Back on a modified editor asks first. OK there cancels to the editor's copy, so Build keeps
    // its name and edition 1 stays unmodified.
    editor.onBackPressed();
    idle();
    assertEquals("Cancel the modifications?", shadowOf(dialog()).getMessage().toString());
    dialogOk();
    assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
    result(central, editor);
    assertEquals("Build", item("Build").getName());
    assertEquals("Edition 1", central.getSupportActionBar().getSubtitle());

    // With nothing changed, back finishes the activity without a dialog.
    central.onBackPressed();   // nothing changed: leaves at once
    assertTrue(central.isFinishing());
    Global.clearProject();
    open();
    deleteExtra();
    central.onBackPressed();
    idle();
    assertEquals("Save the project before leaving?", shadowOf(dialog()).getMessage().toString());
    // Dismissing the question counts as leaving without saving: central finishes and only
    // Plan-Ed1.xml remains.
    dialog().cancel();         // dismissed: closes without saving
    idle();
    assertTrue(central.isFinishing());
    assertEquals(Arrays.asList("Plan-Ed1.xml"), sorted(privateDir().list()));

    // save on leaving fails (a folder holds the name Plan-Ed2.xml): stays, changes kept
    Global.clearProject();
    open();
    deleteExtra();
    // A folder named like the next edition file makes the save fail; central then stays open and
    // keeps its modified state.
    new File(privateDir(), "Plan-Ed2.xml").mkdir();
    central.onBackPressed();
    idle();
    dialogOk();
    assertEquals("Save failure", ShadowToast.getTextOfLatestToast());
    assertFalse(central.isFinishing());
    assertTrue(central.isModified());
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
    // A starts Friday 2:00 PM: 4 worked hours reach 6:00 PM and the other 3 take Monday 8:30 to
    // 11:30. B's elapsed day ends Tuesday 11:30. C's 2 worked hours run Monday 11:30 to 12:30 and
    // then 2:00 to 3:00 PM.
    assertEquals(Arrays.asList("A 12 2:00 PM 15 11:30 AM", "B 16 11:30 AM 16 12:30 PM",
        "C 15 3:00 PM 15 4:00 PM"), lines(central));
    // C is not critical: 6 worked hours (Mon 16:00-18:00, Tue 8:30-12:30) to B's end.
    ItemActivity editor = editItem("C");
    assertTrue(lines(editor).containsAll(Arrays.asList("Type : Essential",
        "Margins : Free 6 h - Total 6 h")));
  }

  private static List<String> sorted(String[] names)
  {
    // File.list returns no particular order, so the names are sorted in place before comparing.
    Arrays.sort(names);
    return Arrays.asList(names);
  }
}
