package symeto.shortproject;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.lang.reflect.Field;

import symeto.shortproject.common.Preferences;
import symeto.shortproject.root.Global;

/**
 * The app's host: Robolectric with the external storage mounted, as on a device (Robolectric
 * starts every test with it removed), and a fresh process for each test: Robolectric clears the
 * stored preferences between tests, but not the app's static project and preferences.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host
{
  @Before
  public void mountStorage()
  {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
  }

  @Before
  @After
  public void freshProcess() throws Exception
  {
    Global.clearProject();
    // Unloaded: the first screen reads them from storage, as at a start.
    Field prefs = Preferences.class.getDeclaredField("prefs");
    prefs.setAccessible(true);
    prefs.set(null, null);
  }
}
