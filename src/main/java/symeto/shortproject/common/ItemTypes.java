/*
 * Maps items to display resource ids: a title string per basic item type, and an icon per extended
 * type. The extended type is a number from 0 to 8. It combines the basic type with the essential
 * flag, the critical status from the global Times and, for groups, whether the group has members.
 * getExtType(Item) collects these facts from the item and the global project, and the private
 * overload picks the index. getTypeIcon then turns that index into an icon id.
 */
package symeto.shortproject.common;

import symeto.shortproject.R;
import symeto.shortproject.model.Item;
import symeto.shortproject.model.Project;
import symeto.shortproject.model.Times;
import symeto.shortproject.root.Global;

public class ItemTypes {
    public static int getItemTitleId(int itemType) {
        int[] titles = {
                R.string.task,
                R.string.event,
                R.string.group
        };
        // Only types 0, 1 and 2 are valid; any other value throws ArrayIndexOutOfBoundsException.
        return titles[itemType];
    }

    public static int getExtType(Item item) {
        int type = item.getItemType();
        boolean essential = item.isEssential();
        int id = item.getUid();
        Times times = Global.getTimes();
        // Criticality is looked up for every item, but the private overload uses it only for type
        // 0.
        boolean critical = times.isCritical(id);
        Project project = Global.getProject();
        boolean withMembers = project.hasMembers(id);
        return getExtType(type, essential, critical, withMembers);
    }

    public static int getTypeIcon(int extType) {
        int[] typeIcons = {
                R.mipmap.task_crit,
                R.mipmap.task_ess,
                R.mipmap.task_anc,
                R.mipmap.event_ess,
                R.mipmap.event_anc,
                R.mipmap.group_ess,
                R.mipmap.group_anc,
                R.mipmap.group_ess_full,
                R.mipmap.group_anc_full,
        };
        // Out-of-range values give 0, which getIconedToppedName treats as no icon.
        return extType >= 0 && extType < typeIcons.length ? typeIcons[extType] : 0;
    }

    /**
     * Type 0 yields 0 to 2 and type 1 yields 3 or 4; any other type is treated as a group and
     * yields 5 to 8. For example, an essential group with members gives 7, the index of
     * group_ess_full. A critical but non-essential task gives 2, because criticality counts only
     * for essential tasks.
     */
    private static int getExtType(int itemType, boolean essential, boolean critical, boolean withMembers) {
        switch (itemType) {
            case 0: {
                if (!essential) return 2;
                else return critical ? 0 : 1;
            }
            case 1: {
                return essential ? 3 : 4;
            }
            default: {
                if (withMembers)
                    return essential ? 7 : 8;
                else
                    return essential ? 5 : 6;
            }
        }
    }

    public static int getPrefsNameType(int typeAvant) {
        // Shifts the type by one, so type 0 gives 1 and type 2 gives 3.
        return typeAvant + 1;
    }
}
