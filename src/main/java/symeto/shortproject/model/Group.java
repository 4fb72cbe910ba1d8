/*
 * A group item of type 2, which ItemTypes maps to the group title. As that class's default case,
 * it gets extended type 5 or 6, or 7 or 8 when the project finds members.
 */
package symeto.shortproject.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Group extends Item
{
  public final static Parcelable.Creator<Group> CREATOR
          = new Parcelable.Creator<Group>()
  {
    @Override
    public Group createFromParcel(Parcel parcel)
    {
      // As in Event, one leading int is read and dropped before Group(Parcel) reads the fields.
      parcel.readInt();
      return new Group(parcel);
    }

    @Override
    public Group[] newArray(int size) {
      return new Group[size];
    }
  };

  public Group(String name, boolean essential)
  {
    super(name, essential);
  }

  @Override
  public int getItemType() {
    return 2;
  }

  @Override
  public boolean isGroup() {
    return true;
  }

  protected Group(Parcel parcel)
  {
    super(parcel);
  }
}
