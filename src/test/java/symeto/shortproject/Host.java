package symeto.shortproject;

import android.os.Environment;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The app's host: Robolectric with the external storage mounted, as on a device (Robolectric
 * starts every test with it removed).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host
{
  @Before
  public void mountStorage()
  {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
  }
}
