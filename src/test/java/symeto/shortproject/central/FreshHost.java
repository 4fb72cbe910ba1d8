package symeto.shortproject.central;

import org.junit.After;
import org.junit.Before;

import java.lang.reflect.Field;

import symeto.shortproject.Host;
import symeto.shortproject.common.Preferences;
import symeto.shortproject.root.Global;

/**
 * The host with a fresh process for each test: Robolectric clears the stored preferences between
 * tests, but not the app's static project and preferences.
 */
public abstract class FreshHost extends Host
{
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
