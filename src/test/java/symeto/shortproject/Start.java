package symeto.shortproject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app in Robolectric, its host: launches the manifest's launcher activity, prints what
 * its screen shows and writes target/start.png. Run by the README's start command, not by the
 * test suite.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends Host
{
  @Test
  public void start() throws Exception
  {
    Context context = RuntimeEnvironment.getApplication();
    Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    Class<? extends Activity> launcher =
        Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
    Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
    ShadowLooper.idleMainLooper();
    System.out.println("Screen: " + launcher.getName());
    System.out.println("Title: " + ((AppCompatActivity) activity).getSupportActionBar().getTitle());
    for (String line : Screen.lines(activity.findViewById(R.id.listView1)))
      System.out.println("  " + line);
    System.out.println("Screenshot: " + Screen.png(activity, "start.png").getAbsolutePath());
  }
}
