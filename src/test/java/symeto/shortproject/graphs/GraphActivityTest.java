/*
 * Tests the Gantt chart and the dependency graph opened from the central screen of a sample plan
 * on a 360 × 640 dp xhdpi screen. Helpers open the graph, click the zoom controls, send two-finger
 * touch events and measure the graph view, and each stage is saved as a PNG. Sizes are compared as
 * "width x height" strings.
 */
package symeto.shortproject.graphs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import symeto.shortproject.Host;
import symeto.shortproject.R;
import symeto.shortproject.Screen;
import symeto.shortproject.User;
import symeto.shortproject.central.CentralActivity;

/** The Gantt chart and the dependency graph started from the project screen. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GraphActivityTest extends Host
{
  /**
   * Opens the sample plan, starts the chosen graph from the menu, and saves a first PNG of it.
   */
  private static GraphActivity open(int menuItem, String png) throws Exception
  {
    CentralActivity central = User.open("Plan-Ed1.xml", User.PLAN_SAMPLE);
    User.option(central, menuItem);
    GraphActivity graph = User.follow(central, GraphActivity.class);
    Screen.png(graph, png);
    return graph;
  }

  /** Clicks zoom in (true) or out the given number of times; returns the graph's measured size. */
  private static String zoom(GraphActivity graph, boolean in, int times)
  {
    ViewGroup controls = graph.findViewById(R.id.zoomControls1);
    // Child 1 of the controls is clicked to zoom in and child 0 to zoom out.
    for (int i = 0; i < times; i++)
      controls.getChildAt(in ? 1 : 0).performClick();
    return size(graph);
  }

  private static String size(GraphActivity graph)
  {
    View view = ((FrameLayout) graph.findViewById(R.id.frame_graph)).getChildAt(0);
    // A measure spec of 0 means UNSPECIFIED, so the views take their wanted sizes before they are
    // read.
    graph.getWindow().getDecorView().measure(0, 0);
    return view.getMeasuredWidth() + "x" + view.getMeasuredHeight();
  }

  /**
   * Builds a two-pointer event with ids 0 and 1: the first at x 300, the second at x1, both at y
   * 400.
   */
  private static MotionEvent pinch(int action, float x1)
  {
    MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(),
        new MotionEvent.PointerProperties()};
    props[1].id = 1;
    MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(),
        new MotionEvent.PointerCoords()};
    coords[0].x = 300; coords[0].y = coords[1].y = 400; coords[1].x = x1;
    long t = SystemClock.uptimeMillis();
    // Pointer count 2; the remaining arguments zero the meta, button and device state and set the
    // precision to 1.
    return MotionEvent.obtain(t, t, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
  }

  @Test
  public void ganttChartFitsTheProjectAndZooms() throws Exception
  {
    GraphActivity gantt = open(R.id.item_gantt, "gantt.png");
    // The start label shows the project's first day.
    assertEquals("Mar 4, 2024", ((TextView) gantt.findViewById(R.id.textView_start_date)).getText());
    // 9 rows of 48 px (8 items + 1); the project end fills the 720 - 192 px right of the names.
    assertEquals("528x432", size(gantt));
    // Two zoom-in steps widen the chart from 528 to 760 px at the same height; this matches a
    // factor of 1.2 per step (528 × 1.2 × 1.2 ≈ 760).
    assertEquals("760x432", zoom(gantt, true, 2));
    Screen.png(gantt, "gantt_zoomed_in.png");
    // a two-finger spread of more than 20 px is one more zoom step
    gantt.dispatchTouchEvent(pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 400));
    gantt.dispatchTouchEvent(pinch(MotionEvent.ACTION_MOVE, 450));
    // The 50 px spread adds one step: 760 × 1.2 = 912.
    assertEquals("912x432", size(gantt));
    // zoomed out, the chart never gets narrower than the visible area
    assertEquals("528x432", zoom(gantt, false, 6));
    Screen.png(gantt, "gantt_zoomed_out.png");
  }

  @Test
  public void dependencyGraphZoomsVerticallyOnlyWhenTicked() throws Exception
  {
    GraphActivity graph = open(R.id.item_dependences, "dependences.png");
    // With the box unticked, zoom widens the graph and keeps its height.
    String start = size(graph);
    String wider = zoom(graph, true, 1);
    assertFalse(start.equals(wider));
    assertEquals(start.split("x")[1], wider.split("x")[1]);
    // Ticking check1 lets zoom change the height too.
    graph.findViewById(R.id.check1).performClick();
    String taller = zoom(graph, true, 1);
    assertTrue(Integer.parseInt(taller.split("x")[1]) > Integer.parseInt(start.split("x")[1]));
    Screen.png(graph, "dependences_zoomed_in.png");
    // clamped at 4: further steps change nothing
    String max = zoom(graph, true, 20);
    assertEquals(max, zoom(graph, true, 1));
  }
}
