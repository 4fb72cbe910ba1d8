/*
 * Builds the display text for one project item. This covers names with the group marker and type
 * icon, type and essential or critical labels, begin and end times, margins, workload, and lists
 * describing predecessor links and successors. Static helpers work from an Item passed in and the
 * project held by Global. Instance methods read the item given to setItem, its uid, and the Times
 * read at construction, so setItem must get a non-null item before they are used. Date and
 * duration text comes from the inherited MyDateFormat helpers. List entries pair their text with
 * the extended type from ItemTypes.
 */
package symeto.shortproject.common;

import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;

import java.util.ArrayList;

import symeto.shortproject.R;
import symeto.shortproject.model.Base;
import symeto.shortproject.model.Item;
import symeto.shortproject.model.Project;
import symeto.shortproject.model.Task;
import symeto.shortproject.model.Times;
import symeto.shortproject.root.Global;

public class ItemUtil extends MyDateFormat {
    /**
     * Passed as the insecable flag of timeString for the begin and end strings.
     */
    private final boolean isForPdf;
    /**
     * Null until setItem is called; every instance method except the successor count dereferences
     * it.
     */
    private Item item;
    /**
     * Copied from the item in setItem and used for every Times and project lookup.
     */
    private int uid;
    /**
     * Read once from the project in the constructor; margins, critical status and successors all
     * come from this instance.
     */
    private Times times;

    /**
     * Raw names in the order of getSortedItems, not passed through getCheckedName, so a missing
     * name stays as the item returns it.
     */
    public static ArrayList<String> getItemNames() {
        ArrayList<String> result = new ArrayList<>();
        for (Item item : Global.getProject().getSortedItems())
            result.add(item.getName());
        return result;
    }

    /**
     * Informe les membres limités dans le temps
     * @param uid  le groupe
     * @return     vrai si un membre au moins est limité dans le temps
     */
    public static boolean hasFixedMember(int uid) {
        ArrayList<Item> members = Global.getProject().getGroupMembers(uid);
        // Stops at the first member with a fixed begin; an empty member list gives false.
        for (Item it : members)
            if (it.isFixedBegin()) return true;
        return false;
    }

    /**
     * Informe la plus petite date au plus tôt pour les membres limités dans le temps
     * @param uid le groupe
     * @return    la plus petite date au plus tôt
     */
    public static int getMinMembersFixedTime(int uid) {
        // This start value is returned unchanged when no member has a fixed begin, for example for
        // a group with no members.
        int result = 68372640;
        ArrayList<Item> members = Global.getProject().getGroupMembers(uid);
        for (Item it : members)
            if (it.isFixedBegin())
                result = Math.min(result, it.getFixedBegin());
        return result;
    }

    //
    //------------------------------------------------------------------------------------------
    //
    //                                         N A M E S
    //
    //------------------------------------------------------------------------------------------
    //
    public static String getCheckedName(String s) {
        // A null or empty name shows as a placeholder, so callers always get displayable text.
        return Shared.isNullOrEmpty(s) ? "? ? ?" : s;
    }

    public static String getCheckedName(Base base) {
        return getCheckedName(base.getName());
    }

    /**
     * Uses the item set by setItem.
     */
    public String getCheckedName() {
        return getCheckedName(item);
    }

    public static String getLimitedName(Base base, int maxSize) {
        // The name is checked before ellipsizing, so a missing name is shortened as the
        // placeholder.
        return Shared.ellipsize(getCheckedName(base), maxSize);
    }

    /**
     * Group members get the top marker before the name, and the icon is chosen from the extended
     * type.
     */
    public static CharSequence getIconedToppedName(Item item, boolean insecable) {
        int iconId = getItemTypeIconId(item);
        boolean hasGroup = item.hasGroup();
        // No prefix is passed; a null name from the item becomes the placeholder in the overload.
        return getIconedToppedName(null, item.getName(), hasGroup, iconId, insecable);
    }

    public static CharSequence getIconedLimitedName(Item item, int length) {
        int iconId = getItemTypeIconId(item);
        String s = getCheckedName(item);
        // The width is cut by 2 for the non-breaking space and the icon slot; for example, a
        // length of 20 leaves 18 characters for the name. No group marker is added here.
        return getIconedToppedName(null,
                Shared.ellipsize(s, length - 2),
                false,
                iconId,
                false);
    }

    // Doit contenir, si icône : préfixe, "\u00A0", icône, nom
    public static CharSequence getIconedToppedName(String prefix, String name, boolean hasGroup,
                                                   int iconId, boolean insecable) {
        // A null prefix is treated as empty, so the span index below is just the marker length.
        if (prefix == null)
            prefix = "";
        // The icon replaces the non-breaking space right after toLimit (span n to n+1), so the
        // name text is untouched. For example, with no prefix a group member has a toLimit of 3
        // chars, so the icon covers index 3.
        String toLimit = hasGroup ? prefix + getTop() : prefix;
        String toBeSpanned = toLimit + "\u00A0" + getCheckedName(name);
        // When requested, the whole string, prefix and marker included, goes through
        // Shared.setInsecable.
        if (insecable)
            toBeSpanned = Shared.setInsecable(toBeSpanned);
        // Icon id 0 means no icon (getTypeIcon gives 0 for unknown types), and the plain string is
        // returned.
        if (iconId != 0) {
            SpannableString spanned = new SpannableString(toBeSpanned);
            int n = toLimit.length();
            // The drawable is reloaded from resources on every call.
            Drawable image = Global.getResources().getDrawable(iconId);
            // Bounds must be set or the drawable draws with zero size; the intrinsic size keeps
            // the icon at its natural size.
            image.setBounds(0, 0,
                    image.getIntrinsicWidth(),
                    image.getIntrinsicHeight());
            // ALIGN_BASELINE puts the bottom of the icon on the text baseline.
            spanned.setSpan(new ImageSpan(image, DynamicDrawableSpan.ALIGN_BASELINE),
                    n, n + 1, 0);
            return spanned;
        }
        return toBeSpanned;
    }

    /**
     * The same marker as the iconed form, but with no space or icon slot between the marker and
     * the name.
     */
    private static String getToppedName(String name, boolean hasGroup) {
        String result = getCheckedName(name);
        if (hasGroup) result = getTop() + result;
        return result;
    }

    private static String getToppedName(Item it, boolean hasGroup) {
        return getToppedName(it.getName(), hasGroup);
    }

    public static String getToppedName(Item it) {
        return getToppedName(it, it.hasGroup());
    }

    /**
     * Three characters with non-breaking spaces on both sides, so a line never wraps between the
     * marker and the name.
     */
    public static String getTop() {
        return "\u00A0»\u00A0";
    }

    //
    //------------------------------------------------------------------------------------------
    //
    //                                      I T E M T Y P E
    //
    //------------------------------------------------------------------------------------------
    //

    public ItemUtil(boolean forPdf) {
        // The item stays null here; the single-argument constructor needs a later setItem.
        isForPdf = forPdf;
        times = Global.getProject().getTimes();
    }

    public ItemUtil(Item item, boolean forPdf) {
        this(forPdf);
        setItem(item);
    }

    public void setItem(Item item) {
        this.item = item;
        // A null item leaves uid at its previous value.
        if (item != null) uid = item.getUid();
    }

    /**
     * The item type is an index into ItemTypes.getItemTitleId, valid from 0 to 2.
     */
    public String getItemTitle() {
        return res.getString(ItemTypes.getItemTitleId(item.getItemType()));
    }

    public String getTypeString() {
        int titleId;
        boolean isEssential = item.isEssential();
        // Criticality is checked only for essential tasks, so an essential event or group is
        // labelled essential whatever Times says. The short-circuit also skips the Times lookup
        // for ancillary items.
        boolean isCritical = isEssential && item.isTask() && times.isCritical(uid);
        if (isEssential) {
            if (isCritical)
                titleId = R.string.critical;
            else
                titleId = R.string.essential;
        } else
            titleId = R.string.ancillary;
        // The result is the item title, " - ", then the label; for example, a critical task gives
        // the task title followed by the critical label.
        return getItemTitle() + " - " + res.getString(titleId);
    }

    //
    //------------------------------------------------------------------------------------------
    //
    //                                         D A T E S
    //
    //------------------------------------------------------------------------------------------
    //

    public static int getItemTypeIconId(Item item) {
        // Returns 0 when the extended type has no icon, which getIconedToppedName treats as no
        // icon.
        return ItemTypes.getTypeIcon(ItemTypes.getExtType(item));
    }

    /**
     * Follows the same rule as getTypeString but returns the resource id, using ess_crit for the
     * critical case.
     */
    public int getEssCritId() {
        int titleId;
        boolean isEssential = item.isEssential();
        boolean isCritical = isEssential && item.isTask() && times.isCritical(uid);
        if (isEssential) {
            if (isCritical)
                titleId = R.string.ess_crit;
            else
                titleId = R.string.essential;
        } else
            titleId = R.string.ancillary;
        return titleId;
    }

    public String getDurationString() {
        // Only tasks carry a duration; events and groups give null, and the cast relies on this
        // check.
        if (!item.isTask()) return null;
        // durationString rounds up to the minutes step from Preferences.
        return MyDateFormat.durationString(((Task) item).getDuration());
    }

    public int getDateLabelId(boolean isBegin) {
        // Events show a single date label whatever isBegin is.
        if (item.isEvent()) return R.string.date;
        return isBegin ? R.string.begin : R.string.end;
    }

    public int getBeginTime() {
        // A fixed begin overrides the begin computed by Times.
        return item.isFixedBegin() ? item.getFixedBegin() : times.getItemBegin(uid);
    }

    public String getBeginString() {
        // above=true rounds the begin down to the minutes step.
        return timeString(getBeginTime(), true, isForPdf);
    }

    public int getItemEnd() {
        // A fixed end overrides the end computed by Times.
        return item.isFixedEnd() ? item.getFixedEnd() : times.getItemEnd(uid);
    }

    public String getItemEndString() {
        // Events have no end text; the end is rounded up because above is false.
        return item.isEvent() ? "" : MyDateFormat.timeString(getItemEnd(), false, isForPdf);
    }

    public String getMarginsString() {
        // x holds the free margin and y the total margin; null means Times could not compute them.
        Point p = times.getItemMargins(uid);
        if (p == null) return tr(R.string.compute_failure);
        String freeString  = MyDateFormat.durationString(p.x);
        String totalString = MyDateFormat.durationString(p.y);
        return tr(R.string.free) + " " + freeString + " - " + tr(R.string.total_f) + " " + totalString;
    }

    public String getWorkLoadString() {
        if (!item.isTask()) return null;
        int wkl = ((Task) item).getWorkload();
        // A zero workload gives null, so zero and absent look the same to callers.
        return wkl == 0 ? null : MyDateFormat.durationString(wkl);
    }

    public String getRatioString() {
        if (!item.isTask()) return null;
        int r = ((Task) item).getRatio();
        // For example, 50 gives "50 %"; 0 gives null.
        return r == 0 ? null : Integer.toString(r) + " %";
    }

    public String getParentGroupName() {
        // A placeholder is returned when the item has no group or the project finds no group for
        // it.
        if (item.hasGroup()) {
            Base group = Global.getProject().getGroupForMember(uid);
            if (group != null) return group.getName();
        }
        return "*****";
    }

    public ArrayList<IntString> getMembersPairs() {
        ArrayList<Item> members = Global.getProject().getGroupMembers(uid);
        ArrayList<IntString> result = new ArrayList<>();
        for (Item m : members)
            result.add(new IntString(ItemTypes.getExtType(m), m.getName()));
        return result;
    }

    public static String getTrailedName(String name, int delay, int length) {
        // A zero delay adds nothing; otherwise the rounded delay is appended in angle brackets.
        String delayString = delay == 0 ? "" : " <" + MyDateFormat.durationString(delay) + ">";
        // The name gets the width left after the delay text, measured before setInsecable. For
        // example, a length of 20 with a 9-character delay text leaves 11 characters for the name.
        return Shared.ellipsize(name, length - delayString.length()) + Shared.setInsecable(delayString);
    }

    public static String getTrailedName(String name, int delay) {
        String delayString = delay == 0 ? "" : " <" + MyDateFormat.durationString(delay) + ">";
        // Same text as the width-limited form, with the name kept whole.
        return name + Shared.setInsecable(delayString);
    }

    // -------------------------------------- Liens ----------------------------------------------

    public class LinkDesc {
        private final Item pred;
        private final int predDelay;

        LinkDesc(int predUid, int predDelay) {
            this.predDelay = predDelay;
            // The predecessor is resolved from the project once, when the description is built.
            pred = Global.getProject().getItem(predUid);
        }

        public String getTrailedName() {
            return ItemUtil.getTrailedName(pred.getName(), predDelay);
        }

        public String getTrailedName(int length) {
            return ItemUtil.getTrailedName(pred.getName(), predDelay, length);
        }

        public int getPredExtType() {
            return ItemTypes.getExtType(pred);
        }
    }

    public LinkDesc getLinkDesc(int predUid) {
        // The delay is looked up by the predecessor's uid on the current item.
        int predDelay = item.getPredDelay(predUid);
        return new LinkDesc(predUid, predDelay);
    }

    /**
     * Collects links whose delay is a worked delay. The result is null rather than an empty list
     * when the item has no links or none of them match.
     */
    public ArrayList<LinkDesc> getWkdLinksDescs() {
        int n = item.getLinksCount();
        if (n > 0) {
            ArrayList<LinkDesc> result = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                if (item.isPredWorkedDelayAt(i))
                    result.add(new LinkDesc(item.getPredUidAt(i), item.getPredDelayAt(i)));
            }
            if (!result.isEmpty())
                return result;
        }
        return null;
    }

    /**
     * Collects the complement of getWkdLinksDescs, so each link index lands in exactly one of the
     * two lists. It also returns null rather than an empty list.
     */
    public ArrayList<LinkDesc> getElpsLinksDescs() {
        int n = item.getLinksCount();
        if (n > 0) {
            ArrayList<LinkDesc> result = new ArrayList<>();
            for (int i = 0; i < n; i++) {
                if (!item.isPredWorkedDelayAt(i))
                    result.add(new LinkDesc(item.getPredUidAt(i), item.getPredDelayAt(i)));
            }
            if (!result.isEmpty())
                return result;
        }
        return null;
    }

    // ------------------------------------ Successeurs -------------------------------------------

    public int getSuccsCount() {
        return times.getSuccessorsCount(uid);
    }

    /**
     * Returns null when Times reports no successors; the list can still come back empty if no
     * pairs remain. Each pair holds a successor uid in x and, in y, the duration shown after the
     * rm label. A group skips successors that are its own members.
     */
    public ArrayList<IntString> getSuccsStrings(int size) {
        if (times.getSuccessorsCount(uid) > 0) {
            ArrayList<Point> succPairs = times.getSuccPairs(uid);
            ArrayList<IntString> result = new ArrayList<>();
            Item succ;
            Project project = Global.getProject();
            ArrayList<Item> members = null;
            if (!succPairs.isEmpty()) {
                String rm = tr(R.string.rm);
                String me = tr(R.string.me);
                if (item.isGroup())
                    members = project.getGroupMembers(uid);
                for (Point p : succPairs) {
                    succ = project.getItem(p.x);
                    if (members != null && members.contains(succ))
                        continue;
                    String suff = "";
                    // The margin suffix is added only when both the item and the successor are
                    // essential. It shows the pair's duration and the successor's margin to the
                    // end.
                    if (item.isEssential() && succ.isEssential()) {
                        int succMargin = times.getMarginToEnd(succ.getUid());
                        suff = Shared.setInsecable(" <" + rm + " " + MyDateFormat.durationString(p.y)
                                + "> <" + me + " " + MyDateFormat.durationString(succMargin) + ">");
                    }
                    // The name gets the width left after the suffix; for example, a size of 40
                    // with a 25-character suffix leaves 15 characters.
                    String s = Shared.ellipsize(succ.getName(), size - suff.length());
                    result.add(new IntString(ItemTypes.getExtType(succ), s + suff));
                }
            }
            return result;
        } else
            return null;
    }

    /**
     * Builds the same entries as the sized form, with full successor names.
     */
    public ArrayList<IntString> getSuccsStrings() {
        if (times.getSuccessorsCount(uid) > 0) {
            ArrayList<Point> succPairs = times.getSuccPairs(uid);
            ArrayList<IntString> result = new ArrayList<>();
            Item succ;
            Project project = Global.getProject();
            ArrayList<Item> members = null;
            if (!succPairs.isEmpty()) {
                String me = tr(R.string.me);
                String rm = tr(R.string.rm);
                if (item.isGroup())
                    members = project.getGroupMembers(uid);
                for (Point p : succPairs) {
                    succ = project.getItem(p.x);
                    if (members != null && members.contains(succ))
                        continue;
                    String suff = "";
                    if (item.isEssential() && succ.isEssential()) {
                        int succMargin = times.getMarginToEnd(succ.getUid());
                        suff = Shared.setInsecable(" <" + rm + " " + MyDateFormat.durationString(p.y)
                                + "> <" + me + " " + MyDateFormat.durationString(succMargin) + ">");
                    }
                    String s = succ.getName();
                    result.add(new IntString(ItemTypes.getExtType(succ), s + suff));
                }
            }
            return result;
        } else
            return null;
    }

    public static boolean isGroupWithMembers(Item item) {
        // Non-groups return false without consulting the project.
        if (!item.isGroup()) return false;
        Project project = Global.getProject();
        return project.hasMembers(item.getUid());
    }
}
