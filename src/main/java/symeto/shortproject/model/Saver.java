/*
 * Keeps a project's save state (edition number, modification time in minutes, saved file name and
 * a flag word) and turns it into versioned XML file names, saving through XmlSave and opening
 * through XmlRestore. Flag bits 1, 2 and 16 mark pending changes, 4 marks the public storage area
 * and 8 marks an existing saved file. saveProject reads the pending edition to build the file
 * name, then resetModified commits that same edition and clears the change bits, so the name on
 * disk and the stored edition agree. The state also travels through a Parcel in a fixed field
 * order.
 */
package symeto.shortproject.model;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.InputStream;

import symeto.shortproject.common.Debug;
import symeto.shortproject.common.Flags;
import symeto.shortproject.common.LocalCalendar;
import symeto.shortproject.files.FilesUtil;
import symeto.shortproject.files.TextFile;
import symeto.shortproject.root.Global;
import symeto.shortproject.xml.XmlRestore;
import symeto.shortproject.xml.XmlSave;

// Stocker les informations de sauvegarde

public class Saver extends Flags implements Parcelable
{
  public static final Parcelable.Creator<Saver> CREATOR
                        = new Parcelable.Creator<Saver>() {
    @Override
    public Saver createFromParcel(Parcel parcel) {
      return new Saver(parcel);
    }
    @Override
    public Saver[] newArray(int size) {
      return new Saver[size];
    }
  };

  private int edition;
  private int timeModif;
  private String savedFileName;

  Saver(Context context)
  {
    // Starts with bits 1 and 2 set, so a new project counts as modified and its first save is
    // edition 1; bit 4 is added when isNewProjectPrivateCheckingPermissions returns false.
    super(3);
    edition = 0;
    savedFileName = null;
    if (!FilesUtil.isNewProjectPrivateCheckingPermissions(context))
      setFlag(4);
  }

  Saver(int edition, int timeModif, String fileName, boolean isPublic)
  {
    this.edition = edition;
    this.timeModif = timeModif;
    savedFileName = fileName;
    // A non-null name marks the project as already saved (bit 8), and isPublic sets bit 4.
    if (fileName != null)
      setFlag(8);
    if (isPublic)
      setFlag(4);
  }

  public int getUpdatedEdition()
  {
    // Edition 0 means never numbered, so the next save is 1 whatever the flags; otherwise a
    // pending change bumps it, e.g. edition 3 gives 4 when modified and stays 3 when not.
    if (edition == 0)
      return 1;

    return isModified() ? edition+1 : edition;
  }

  public int getTimeModif() {
    return timeModif;
  }

  public boolean isModified() {
    return isFlagSetted(1) || isFlagSetted(2) || isFlagSetted(16);
  }

  public int getEditionParameter() {
    return edition;
  }

  public void restoreEdition(int edition)
  {
    this.edition = edition;
    clearFlag(16);
  }

  public void resetEdition() {
    // Zeroing the edition and raising bit 16 makes isModified true, so the next save restarts at
    // edition 1.
    edition = 0;
    setFlag(16);
  }

  public void setItemsModified(boolean modified) {
    if (modified)
      setFlag(2);
    else
      clearFlag(2);
  }

  public void setDataModified(boolean modified) {
    if (modified)
      setFlag(1);
    else
      clearFlag(1);
  }

  private void resetModified(String savedFileName)
  {
    // Must run before setFlags, while getUpdatedEdition still sees the change bits; setFlags then
    // keeps only bit 4 and adds bit 8, e.g. flags 1|4|16 become 12.
    edition = getUpdatedEdition();
    int val = isFlagSetted(4) ? 4 : 0;
    setFlags(val+8);
    this.savedFileName = savedFileName;
  }

  public boolean isPrivateAreaProject() {
    return !isFlagSetted(4);
  }

  boolean isSavedProject() {
    return isFlagSetted(8);
  }

  private String getSavedFileName() {
    return savedFileName;
  }

  public File getSavedFile(Context context)
  {
    if (!isSavedProject())
      return null;

    return getSaveFile(context, getSavedFileName());
  }

  public String getExtendedNameForSave() {
    return getExtendedName(Global.getProjectData().getName(), getUpdatedEdition());
  }

  public static String getExtendedName(String name, int edition) {
    String edstr = Integer.toString(edition);
    return name+"-Ed"+edstr;
  }

  public String getFileNameForSave() {
    return getExtendedNameForSave() + ".xml";
  }

  private File getSaveFile(Context context, String fileName)
  {
    boolean isPublic = isFlagSetted(4);
    return getSaveFile(context, isPublic, fileName);
  }

  /**
   * The directory depends on isPublic, so the same file name resolves to two different files.
   */
  private static File getSaveFile(Context context, boolean isPublic, String fileName)
  {
    File dir = TextFile.getDir(context, "shortproject", isPublic ? 2 : 1);
    return new File(dir, fileName);
  }

  public boolean saveProject(Context context)
  {
    timeModif = LocalCalendar.getMinutesNow();
    // The name carries getUpdatedEdition, the same value resetModified stores after a successful
    // write; on failure edition and flags stay as they were, though timeModif has already moved.
    File saveFile = getSaveFile(context, getFileNameForSave());
    XmlSave save = new XmlSave();
    if (save.save(saveFile))
    {
      resetModified(saveFile.getName());   // met à jour le nom du fichier sauvé
      Global.updateProjectBundle(false, false, true);
      return true;    // OK sauvegarde
    }
    Debug.error("Saver saveProject echec");
    return false;
  }

  /**
   * The caller passes privateArea, and the restore side expects the opposite, isPublic.
   */
  public static int openProject(Context context, String fileName, boolean privateArea)
  {
    // Flipped because getSaveFile and XmlRestore take isPublic; XmlRestore's result code is
    // returned unchanged.
    boolean isPublic = !privateArea;
    File restoreFile = getSaveFile(context, isPublic, fileName);
    XmlRestore restore = new XmlRestore();
    return restore.restore(restoreFile, isPublic);
  }

  public static int openProjectStream(InputStream fileStream, boolean privateArea)
  {
    boolean isPublic = !privateArea;
    XmlRestore restore = new XmlRestore();
    return restore.restore(fileStream, isPublic);
  }

  // Interface Parcelable

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // Field order must match Saver(Parcel): flags, edition, timeModif, savedFileName.
    parcel.writeInt(getFlags());
    parcel.writeInt(edition);
    parcel.writeInt(timeModif);
    parcel.writeString(savedFileName);
  }

  private Saver(Parcel parcel)
  {
    super(parcel.readInt());
    edition = parcel.readInt();
    timeModif = parcel.readInt();
    savedFileName = parcel.readString();
  }

}
