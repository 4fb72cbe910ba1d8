/*
 * Holds a project's general data on top of the calendar fields of CalData: a name, optional text
 * content, the begin time and an estimated duration. Project reads and replaces the begin through
 * setNewBegin, and the object goes through a Bundle as a Parcelable.
 */
package symeto.shortproject.model;

import android.os.Parcel;
import android.os.Parcelable;

import symeto.shortproject.common.Shared;

public class ProjectData extends CalData {

    private String name;
    /**
     * Stays null until setContent is called.
     */
    private String content = null;
    /**
     * Project sets this as a count of minutes; its new-project constructor uses MINUTES_IN_DAY
     * times a day number plus the start of day.
     */
    private int projectBeginTime;
    private int estDuration;


    //=========================================================
    //============= Constructeurs dédiés au Parcelable
    //=========================================================

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // CalData's fields are written first, then these four in a fixed order that the Parcel
        // constructor reads back the same way; reordering either side would misread every later
        // field.
        super.writeToParcel(parcel, i);
        parcel.writeString(name);
        parcel.writeString(content);
        parcel.writeInt(projectBeginTime);
        parcel.writeInt(estDuration);
    }

    protected ProjectData(Parcel in) {
        super(in);
        name = in.readString();
        content = in.readString();
        projectBeginTime = in.readInt();
        estDuration = in.readInt();
    }

    /**
     * The two constructors differ in the flag passed to CalData, true here and false in the other
     * one, and in the duration: 5 here, the caller's value there. Project uses this one for a new
     * project and the other when rebuilding from the repository.
     */
    public ProjectData(String curName) {
        super(true);
        name = curName;
        estDuration = 5;
    }

    public ProjectData(String curName,int duration) {
        super(false);
        name = curName;
        estDuration = duration;
    }

    //=========================================================
    //============= Méthodes générées
    //=========================================================

    @Override
    public boolean	equals(Object obj) {
        // CalData's comparison runs first, then both strings are compared through Shared.equals
        // and both ints directly.
        if (!super.equals(obj)) {
            return false;
        }
        if (obj == null || !(obj instanceof ProjectData)) return false;
        ProjectData d2 = (ProjectData) obj;
        return Shared.equals(name, d2.name) && Shared.equals(content, d2.content)
                && projectBeginTime == d2.projectBeginTime && estDuration == d2.estDuration;
    }

    @Override
    public ProjectData clone() {
        // Relies on CalData.clone returning a ProjectData; otherwise the cast throws.
        return (ProjectData) super.clone();
    }


    //=========================================================
    //=============          Accesseurs
    //=========================================================


    public String getName() {
        return name;
    }

    public void updateName(String newName) {
        name= newName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String newC) {
        content = newC;
    }

    public int getProjectBegin() {
    	return projectBeginTime;
	}

	public void setNewBegin(int newBegin) {
        projectBeginTime = newBegin;
    }

    public int getEstDuration() {
    	return estDuration;
	}

    public void setEstDuration(int newDuration) {
        estDuration = newDuration;
    }

    //=========================================================
    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<ProjectData> CREATOR = new Parcelable.Creator<ProjectData>() {
        @Override
        public ProjectData createFromParcel(Parcel in) {
            return new ProjectData(in);
        }

        @Override
        public ProjectData[] newArray(int size) {
            return new ProjectData[size];
        }
    };

}
