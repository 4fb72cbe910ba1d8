/*
 * Keeps a project's items as one ordered array, and an item's position is the whole of its
 * ordering. Each edit reallocates the array to the exact new length, so the length is the item
 * count. Project makes the edits and rebuilds its uid and group lookups from this order after each
 * one. Only the array goes through a Parcel, and clone copies every item.
 */
package symeto.shortproject.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

public class ItemsTable  implements Parcelable, Cloneable {

    private Item[] itemsArray;

    //=========================================================
    //    Constructeurs dédiés à la composition du projet et à
    //                       couche de persistence
    //=========================================================

    // appelé à partir des constructeurs de Project
    ItemsTable() {
        itemsArray = new Item[0];
    }

    @Override
    public boolean	equals(Object obj) {
        if (obj == null || !(obj instanceof ItemsTable)) return false;
        ItemsTable t2 = (ItemsTable) obj;
        return Arrays.equals(itemsArray, t2.itemsArray);
    }

    @Override
    public ItemsTable clone() {
        ItemsTable n = null;
        try {
            // super.clone shares the array, so a new array of cloned items replaces it; edits on
            // the clone then leave the original untouched.
            n = (ItemsTable) super.clone();
            n.itemsArray = new Item[itemsArray.length];
            for (int i = 0; i < itemsArray.length; i++) {
                n.itemsArray[i] = itemsArray[i].clone();
            }
        }
        catch(CloneNotSupportedException cnse) {
            cnse.printStackTrace(System.err);
        }
        return n;
    }

    public Item[] getSortedItems() {
        // Returns the live array, not a copy, so writing into it changes the table; Project's
        // fillIndex reads the order this way.
        return itemsArray;
    }

    // méthodes d'accès appelées à partir de la classe Project
    int getItemsNumber() {
        return itemsArray.length;
    }

    Item getItemForIndex(int index) {
        return itemsArray[index];
    }

    //=========================================================
    //   Procédures d'ajout, d'insertion ou de suppression
    //          d'une tache dans la table des tâches
    //          Membres de la classe Project
    //=========================================================

    void appendOneItem(Item curItem) {
        itemsArray = Arrays.copyOf(itemsArray, itemsArray.length + 1);
        itemsArray[itemsArray.length - 1] = curItem;
    }

    boolean insertOneItemAt(Item curItem, int curIndex) {
        // Only an existing position is accepted, so inserting at the end is refused here and
        // appendOneItem covers that case; with 3 items, index 3 returns false.
        if (curIndex < 0 || curIndex >= itemsArray.length) {
            return false;
        }
        itemsArray = Arrays.copyOf(itemsArray, itemsArray.length + 1);
        for (int i = itemsArray.length - 1; i > curIndex; i--) {
            itemsArray[i] = itemsArray[i-1];
        }
        itemsArray[curIndex] = curItem;
        return true;
    }


    boolean deleteOneItem(Item curItem) {
        boolean found = false;
        for (int i = 0; i < itemsArray.length; i++) {
            Item item = itemsArray[i];
            // Matching uses Item.equals, and once a match is found every later item is pulled one
            // slot left, so only the first match is removed. Example: deleting B from [A,B,C]
            // gives [A,C,C], and the trailing copy is then cut off.
            found = found || item.equals(curItem);
            if (found && i < itemsArray.length - 1) {
                itemsArray[i] = itemsArray[i+1];
            }
        }
        if (found) {
            itemsArray = Arrays.copyOf(itemsArray, itemsArray.length - 1);
        }
        return found;
    }

    boolean restoreItem(Item item, int curIndex) {
        if (curIndex < 0 || curIndex >= getItemsNumber()) return false;
        itemsArray[curIndex] = item;
        return true;
    }

    /**
     * Moves the block of len items at start forward so its last item lands on newStart, and pulls
     * the items in between back; newStart must be at least start+len-1. Example: [A,B,C,D,E] with
     * start 1, len 2 and newStart 3 gives stop 2, D goes to slot 1, and the result is [A,D,B,C,E].
     */
    void move(int start, int len, int newStart) {
        Item[] movedItems = new Item[len];
        for (int i = 0; i < len; i++) {
            movedItems[i] = itemsArray[start + i];
        }
        int stop = newStart - len + 1;
        for (int i = start; i < stop; i++) {
            itemsArray[i] = itemsArray[i + len];
        }
        for (int i = 0; i < len; i++) {
            itemsArray[stop + i] = movedItems[i];
        }
    }

    //=========================================================
    //============= Constructeurs dédiés au Parcelable
    //=========================================================

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Only the array is written, and the Parcel constructor reads it back with Item.CREATOR,
        // so the writer and the reader must stay in step.
        parcel.writeTypedArray(itemsArray, 0);
    }

    public static final Creator<ItemsTable> CREATOR = new Creator<ItemsTable>() {
        @Override
        public ItemsTable createFromParcel(Parcel in) {
            return new ItemsTable(in);
        }

        @Override
        public ItemsTable[] newArray(int size) {
            return new ItemsTable[size];
        }
    };

    private ItemsTable(Parcel in) {
        itemsArray = in.createTypedArray(Item.CREATOR);
    }

}
