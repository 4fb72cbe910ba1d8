/*
 * Holds a set of power-of-two flags in one int. Bits are tested by division and parity rather than
 * masks. setFlag and clearFlag change the sum only when the bit's state differs, and the index
 * methods map indexes 0 to 7 onto the bits 1 to 128.
 */
package symeto.shortproject.common;

public class Flags implements Cloneable {

    private int flags = 0;

    @Override
    public boolean equals(Object other) {
        return (other != null) && (other instanceof Flags)
                && (this.flags == ((Flags)other).flags);
    }

    protected Flags() {
        this.flags = 0;
    }

    public Flags(int flags) {
        this.flags = flags;
    }

    protected boolean isFlagSetted(int flagToCheck) {
        // Example: flags 5 with check 4 gives 5 / 4 = 1, odd, so set; check 2 gives 2, even, so
        // not set. Flag 0 is never set.
        return (flagToCheck != 0) && ((flags/flagToCheck)%2==1);
    }

    public void setFlag(int flagToSet) {
        // The guard keeps a second add from carrying into the next bit.
        if (! isFlagSetted (flagToSet)) flags += flagToSet;
    }

    protected void clearFlag(int flagToClear) {
        if (isFlagSetted(flagToClear)) {
            flags -= flagToClear;
        }
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    private int getFlagForIndex(int index) {
        int[] tabFlags = {1, 2, 4, 8, 16, 32, 64, 128};
        // An index outside 0 to 7 maps to 0, which reads as unset and makes setIndex change
        // nothing.
        if ((index < 0) || (index >= tabFlags.length))
            return 0;
        else
            return tabFlags[index];
    }

    public boolean isIndexSetted(int index) {
        return isFlagSetted(getFlagForIndex(index));
    }

    public void setIndex(int index, boolean choix) {
        int flag = getFlagForIndex(index);
        if (choix)
            setFlag(flag);
        else
            clearFlag(flag);
    }

    public int bitCount() {
        return Integer.bitCount(flags);
    }

}
