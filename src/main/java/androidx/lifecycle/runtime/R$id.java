/*
 * Exposes one resource id constant for the view tree lifecycle owner.
 */
package androidx.lifecycle.runtime;

public final class R$id
{

    public static final int view_tree_lifecycle_owner = 0x7f08025f;
}
