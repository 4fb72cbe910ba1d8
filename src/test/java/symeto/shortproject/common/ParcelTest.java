/*
 * Round-trips Parcelable objects through an Android Parcel and checks that a chosen field
 * survives. copy does the write, the rewind and the read for each test.
 */
package symeto.shortproject.common;

import static org.junit.Assert.*;

import android.os.Parcel;
import android.os.Parcelable;

import org.junit.Test;

import symeto.shortproject.Host;
import symeto.shortproject.User;

/** Objects carried through a Parcel, between screens or in a saved state, come back whole. */
public class ParcelTest extends Host
{
  static <T> T copy(Parcelable object, Parcelable.Creator<T> creator)
  {
    Parcel parcel = Parcel.obtain();
    object.writeToParcel(parcel, 0);
    // Reading starts at the current position, which after writing is the end, so it is reset to
    // zero first.
    parcel.setDataPosition(0);
    T copy = creator.createFromParcel(parcel);
    parcel.recycle();
    return copy;
  }

  @Test
  public void outlineKeepsItsMessage()
  {
    Outline outline = new Outline();
    outline.setItemsSize(0);
    // A warning sets the message without making the outline erroneous.
    outline.setWarning("Old edition");
    Outline copy = copy(outline, Outline.CREATOR);
    assertEquals("Old edition", copy.errorMsg);
    assertFalse(copy.isErroneous());
  }

  @Test
  public void preferencesKeepTheirNameStarts()
  {
    User.home(); // loads the preferences
    Preferences prefs = Preferences.getPrefs();
    prefs.setNameStart(1, "Job");
    assertEquals("Job", copy(prefs, Preferences.CREATOR).getNameStart(1));
  }
}
