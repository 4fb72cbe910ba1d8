/*
 * An event item of type 1, which ItemTypes maps to the event title and to extended types 3 or 4.
 * CREATOR rebuilds it from a Parcel through Item's Parcel constructor.
 */
package symeto.shortproject.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Event extends Item
{
  public final static Parcelable.Creator<Event> CREATOR
          = new Parcelable.Creator<Event>()
  {
    @Override
    public Event createFromParcel(Parcel parcel)
    {
      // One leading int is read and dropped before Event(Parcel) reads the item's fields.
      parcel.readInt();
      return new Event(parcel);
    }

    @Override
    public Event[] newArray(int size) {
      return new Event[size];
    }
  };

  public Event(String name, boolean essential, boolean hasGroup)
  {
    super(name, essential);
    // Only a true flag calls setHasGroup, so false leaves whatever Item's constructor set.
    if (hasGroup)
      setHasGroup(true);
  }

  @Override
  public int getItemType() {
    return 1;
  }

  @Override
  public boolean isEvent() {
    return true;
  }

  protected Event(Parcel parcel)
  {
    super(parcel);
  }
}
