/*
 * Base for calendar setting rows that share one CalData and use a CalUtil to build their text;
 * each nested subclass fixes its own menu, uid and header. RestWeekdays edits the rest-day flags,
 * one index per weekday from 0 for Sunday to 6 for Saturday. ReportOption edits the annual report
 * setting. In both, a menu choice changes calData and then calls finishAction on the activity, and
 * the private constructor limits subclassing to the nested classes.
 */
package symeto.shortproject.controls;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import symeto.shortproject.R;
import symeto.shortproject.central.ControlsActivity;
import symeto.shortproject.common.CalUtil;
import symeto.shortproject.common.Flags;
import symeto.shortproject.common.MyDateFormat;
import symeto.shortproject.model.CalData;

public abstract class MiscCalControl extends BaseControl {

    /**
     * Package-private so the nested subclasses can read these fields directly.
     */
    CalUtil calUtil;
    CalData calData;
    private int menuId;

    private MiscCalControl(CalData pCalData, boolean pSelectable,
            int pMenuId, int pUid, int pHeaderId) {
        super(pSelectable, pUid, pHeaderId);
        calData = pCalData;
        calUtil = new CalUtil();
        menuId = pMenuId;
    }
    
    @Override
    public int getMenuId() {
        return menuId;
    }

    public static class RestWeekdays extends MiscCalControl {
        public RestWeekdays(CalData pCalData) {
            super(pCalData, true, R.menu.cal_restday_menu, 106, R.string.rest_weekdays);
        }

        @Override
        protected CharSequence getText(Context pContext, boolean pSelected) {
            Flags flags = calData.getDayFlags();
            return calUtil.restWeekDaysString(flags);
        }

        @Override
        public void onPrepareActionMenu(ControlsActivity activity, Menu menu) {
            Flags flags = calData.getDayFlags();
            // bitCount is the number of rest days set. Adding is offered only while fewer than all
            // 7 days are set, and removing only while at least one is set.
            int count = flags.bitCount();
            updateItemVisibility(menu, R.id.item_add_restay, count < 7);
            updateItemVisibility(menu, R.id.item_remove_restay, count > 0);
            processSubMenu(menu, R.id.item_add_restay, true, flags);
            processSubMenu(menu, R.id.item_remove_restay, false, flags);
        }
        
        /**
         * Walks the add or remove sub-menu by position, taking position i as flag index i and as
         * weekday i+1 for getLongDay. An entry is allowed when its day is unset while adding, or
         * set while removing; with Sunday set, for example, position 0 is disabled under add and
         * enabled under remove.
         */
        private void processSubMenu(Menu pMenu, int id, boolean pAdding, Flags pFlags) {
            MenuItem menuItem = pMenu.findItem(id);
            // Either the menu item or its sub-menu may be missing, and then nothing is updated.
            if (menuItem != null) {
                Menu submenu = menuItem.getSubMenu();
                if (submenu != null) {
                    for (int i = 0; i < submenu.size(); i++) {
                        boolean addOrRemoveAllowed = pAdding != pFlags.isIndexSetted(i);
                        updateMenuItemForIndex(i, submenu, addOrRemoveAllowed, MyDateFormat.getLongDay(i+1));
                    }
                }
            }
        }

        @Override
        public void executeAction(ControlsActivity activity, int itemId) {
            Flags flags = calData.getDayFlags();
            // Flag indexes 0 to 6 run from Sunday to Saturday, matching the sub-menu positions
            // used in processSubMenu.
            switch (itemId) {
            case R.id.item_add_sunday:
                flags.setIndex(0, true);
                activity.finishAction(2, this, true, true);
                break;
            case R.id.item_add_monday:
                flags.setIndex(1, true);
                activity.finishAction(2, this, true, true);
                break;
            case R.id.item_add_tuesday:
                flags.setIndex(2, true);
                activity.finishAction(2, this, true, true);
                break;
            case R.id.item_add_wednesday:
                flags.setIndex(3, true);
                activity.finishAction(2, this, true, true);
               break;
            case R.id.item_add_thirsday:
                flags.setIndex(4, true);
                activity.finishAction(2, this, true, true);
                break;
            case R.id.item_add_friday:
                flags.setIndex(5, true);
                activity.finishAction(2, this, true, true);
                break;
            case R.id.item_add_saturday:
                flags.setIndex(6, true);
                activity.finishAction(2, this, true, true);
                break;
            case R.id.item_remove_sunday:
                flags.setIndex(0, false);
                activity.finishAction(2, this, true, true);
                break;
            case R.id.item_remove_monday:
                flags.setIndex(1, false);
                activity.finishAction(2, this, true, true);
                break;
            case R.id.item_remove_tuesday:
                flags.setIndex(2, false);
                activity.finishAction(2, this, true, true);
                break;
            case R.id.item_remove_wednesday:
                flags.setIndex(3, false);
                activity.finishAction(2, this, true, true);
                break;
            case R.id.item_remove_thirsday:
                flags.setIndex(4, false);
                activity.finishAction(2, this, true, true);
                break;
            case R.id.item_remove_friday:
                flags.setIndex(5, false);
                activity.finishAction(2, this, true, true);
                break;
            case R.id.item_remove_saturday:
                flags.setIndex(6, false);
                activity.finishAction(2, this, true, true);
               break;
            default:
                break;
            }
        }
    }

    /**
     * Chooses among three settings passed as (annual, onlySunday): never (false, false), Saturday
     * and Sunday (true, false), and only Sunday (true, true).
     */
    public static class ReportOption extends MiscCalControl {
        public ReportOption(CalData pCalData, boolean pSelectable) {
            super(pCalData, pSelectable, R.menu.cal_report_menu, 107, R.string.annual_report_type);
        }

        @Override
        protected CharSequence getText(Context pContext, boolean pSelected) {
            return calUtil.reportTextString(calData);
        }

        @Override
        public void onPrepareActionMenu(ControlsActivity activity, Menu menu) {
            // Sunday is enabled unless onlySunday is already set. Saturday and Sunday is enabled
            // when onlySunday is set or no annual report is set, that is, whenever that setting is
            // not already the current one.
            updateMenuItem(menu, R.id.item_sunday, !calData.isOnlySundayReported(), calUtil.sunday());
            updateMenuItem(menu, R.id.item_sat_sun, calData.isOnlySundayReported() || !calData.isAnnualReported(), calUtil.satAndSun());
            // Never is hidden rather than disabled, and only while no annual report is set.
            updateItemVisibility(menu, R.id.item_never, calData.isAnnualReported());
       }

        @Override
        public void executeAction(ControlsActivity activity, int itemId) {
            switch (itemId) {
            case R.id.item_never:
                updateReportType(activity, false, false);
                break;
            case R.id.item_sat_sun:
                updateReportType(activity, true, false);
               break;
            case R.id.item_sunday:
                updateReportType(activity, true, true);
            default:
                break;
            }
        }

        private void updateReportType(ControlsActivity activity, boolean annual, boolean onlysunday) {
            // Both flags are always passed together, so choosing never gives (false, false)
            // whatever onlySunday was before.
            calData.setReportType(annual, onlysunday);
            activity.finishAction(2, this, true, true);
        }
    }

}
