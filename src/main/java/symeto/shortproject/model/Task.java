/*
 * A schedulable task item that adds a duration, an optional fixed end time, a workload and a ratio
 * to Item. Its checks keep a fixed begin no earlier than the project begin and a fixed end at or
 * after the fixed begin. The extra fields are appended after Item's own in the parcel.
 */
package symeto.shortproject.model;

import android.os.Parcel;
import android.os.Parcelable;

import symeto.shortproject.root.Global;

public class Task extends Item
{
  public final static Parcelable.Creator<Task> CREATOR
          = new Parcelable.Creator<Task>()
  {
    @Override
    public Task createFromParcel(Parcel parcel)
    {
      // One leading int is read and dropped before Task(Parcel) hands the rest to Item's parcel
      // constructor.
      parcel.readInt();
      return new Task(parcel);
    }

    @Override
    public Task[] newArray(int size) {
      return new Task[size];
    }
  };

  private int duration;
  private int fixedEndTime = 0;
  private int workload = 0;
  private int ratio = 0;

  public Task(String name, boolean essential, boolean hasGroup, int duration)
  {
    super(name, essential);
    // Durations below 1 are raised to 1, e.g. 0 or -5 becomes 1.
    duration = Math.max(duration,1);
    this.duration = duration;
    if (hasGroup)
      setHasGroup(true);
  }

  @Override
  public boolean equals(Object object)
  {
    boolean filledEquality = super.equals(object);
    if (!filledEquality)
      return false;

    filledEquality = object instanceof Task;
    if (filledEquality) {
      Task task = (Task)object;
      // The fixed end time is compared only when this task has a fixed end; duration, workload and
      // ratio must always match.
      filledEquality = (!isFixedEnd() || fixedEndTime == task.fixedEndTime)
                        &&  duration == task.duration
                        && workload == task.workload && ratio == task.ratio;
    }

    return filledEquality;
  }

  @Override
  public int getItemType() {
    return 0;
  }

  @Override
  public boolean isTask() {
    return true;
  }

  @Override
  public int getFixedEnd()
  {
    return fixedEndTime;
  }

  @Override
  public boolean setFixedBegin(int fixedBegin)
  {
    if (fixedBegin < Global.getProject().getProjectBegin())
      return false;
    return super.setFixedBegin(fixedBegin);
  }

  @Override
  public boolean setFixedEnd(int fixedEnd)
  {
    // Out-of-range values are refused, and so is any end when no fixed begin is set or when it
    // falls before that begin; only then is the time stored and bit 4 raised.
    if (fixedEnd < 0 || fixedEnd > 68372640)
      return false;

    if (!isFixedBegin() || fixedEnd < getFixedBegin())
      return false;

    fixedEndTime = fixedEnd;
    setFlag(4);
    return true;
  }

  @Override
  public void clearFixedEnd()
  {
    fixedEndTime = 0;
    super.clearFixedEnd();
  }

  public int getDuration() {
    return duration;
  }

  public void updateDuration(int duration) {
    // Zero or negative values are ignored, so the duration stays at 1 or more.
    if (duration > 0)
      this.duration = duration;
  }

  public int getWorkload() {
    return workload;
  }

  public void setWorkload(int workload) {
    this.workload = workload;
  }

  public int getRatio() {
    return ratio;
  }
  public void setRatio(int ratio) {
    this.ratio = ratio;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags)
  {
    super.writeToParcel(parcel, flags);
    parcel.writeInt(duration);
    parcel.writeInt(fixedEndTime);
    parcel.writeInt(workload);
    parcel.writeInt(ratio);
  }

  protected Task(Parcel parcel)
  {
    super(parcel);
    duration = parcel.readInt();
    fixedEndTime = parcel.readInt();
    workload = parcel.readInt();
    ratio = parcel.readInt();
  }
}
