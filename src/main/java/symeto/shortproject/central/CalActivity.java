/*
 * Edits a CalData. fillControls turns its calendar pairs, ranges and periods into controls keyed
 * by cid, plus the rest-weekday and report-option controls, and populateTree lists them grouped
 * under count titles by cid range. Menu entries build a new control with default values and run
 * its main command. The pending new control is saved in the bundle under one of three keys and
 * rebuilt on restart. The update methods read the controls back in sorted cid order and store the
 * non-null results in CalData, while subclasses supply the data and the reset-by-country action.
 */
package symeto.shortproject.central;

import android.os.Bundle;
import android.view.MenuItem;

import java.util.ArrayList;
import java.util.Set;
import java.util.TreeSet;

import symeto.shortproject.R;
import symeto.shortproject.adapters.TreeBase;
import symeto.shortproject.adapters.TreeBaseTitle;
import symeto.shortproject.common.CalUtil;
import symeto.shortproject.common.Cids;
import symeto.shortproject.common.Debug;
import symeto.shortproject.common.IntString;
import symeto.shortproject.common.LocalCalendar;
import symeto.shortproject.common.PeriodItem;
import symeto.shortproject.common.RangeItem;
import symeto.shortproject.controls.BaseControl;
import symeto.shortproject.controls.MiscCalControl;
import symeto.shortproject.model.CalData;

public abstract class CalActivity extends ControlsActivity {
    private CalData currentCalData;
    @Override
    protected void startActivity(Bundle savedInstanceState) {
        // The order matters: fillControls reads currentCalData, and the pending control is
        // restored only after the saved controls exist, before the base class continues.
        currentCalData = getCurrentCalData();
        fillControls();
        if (savedInstanceState != null)
            restoreNewControl(savedInstanceState);
        super.startActivity(savedInstanceState);
    }

    private void restoreNewControl(Bundle saved) {
        // onSaveInstanceState writes at most one of these keys, so checking them in order restores
        // at most one control; a null value stored under a key is skipped.
        if (saved.containsKey("Cal pair")) {
            IntString pair = saved.getParcelable("Cal pair");
            if (pair != null) {
                CalControl control = new CalControl(this, pair);
                setNewControl(control);
            }
        }
        else if (saved.containsKey("Range")) {
            RangeItem range = saved.getParcelable("Range");
            Debug.trace("CalActivity restoreNewControl range non null", range != null);
            if (range != null) {
                RangeControl control = new RangeControl(this, range);
                setNewControl(control);
            }
        }
        else if (saved.containsKey("Period")) {
            PeriodItem period = saved.getParcelable("Period");
            if (period != null) {
                PeriodControl control = new PeriodControl(this, period);
                setNewControl(control);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        BaseControl newControl = getNewControl();
        // Only pending controls of the three known types are kept across recreation; any other
        // kind is lost.
        if (newControl != null) {
            if (newControl instanceof CalControl) {
                IntString pair = CalControl.getResult(newControl);
                outState.putParcelable("Cal pair", pair);
            }
            else if (newControl instanceof RangeControl) {
                RangeItem range = RangeControl.getResult(newControl);
                Debug.trace("CalActivity onSaveInstanceState newControl range non ull", range != null);
                outState.putParcelable("Range", range);
            }
            else if (newControl instanceof PeriodControl) {
                PeriodItem period = PeriodControl.getResult(newControl);
                outState.putParcelable("Period", period);
            }
        }
    }

    @Override
    protected void onObjectCommandOk(TreeBase object, int idCommand, Object result) {
            // Rows implementing AllCalsInterface handle their own command results; every other row
            // falls back to the base handling.
            if (object instanceof AllCalsInterface)
            ((AllCalsInterface)object).onAllCalsOk(this, idCommand, result);
        else
            super.onObjectCommandOk(object, idCommand, result);
    }

    void updateCalPairs() {
        ArrayList<IntString> pairs = new ArrayList<>();
        // A half-open range running from the first cid of calendar type 0 to one past the last cid
        // of type 4, so all five types are read in one sorted pass.
        int idCid0 = Cids.getCalCid(0, 0), idCid1 = Cids.getLastCalCid(4)+1;
        Set<Integer> cids = sortedKeySet(idCid0, idCid1);
        for (int cid:cids) {
            // Null results are skipped, so such controls contribute nothing to the saved pairs.
            IntString pair = CalControl.getResult(getControl(cid));
            if (pair != null) pairs.add(pair);
        }
        IntString[] toSave = pairs.toArray(new IntString[0]);
        currentCalData.setCalPairs(toSave);
        Debug.trace("CalActivity updateCalPairs nb paires", toSave.length);
    }
    void updateRanges() {
        ArrayList<RangeItem> ranges = new ArrayList<>();
        // Must stay equal to the range in populateForRanges, or listed ranges would not be saved.
        int idCid0 = 20000, idCid1 = 21000;
        Set<Integer> cids = sortedKeySet(idCid0, idCid1);
        for (int cid:cids) {
            RangeItem item = RangeControl.getResult(getControl(cid));
            if (item != null) ranges.add(item);
        }
        RangeItem[] toSave = ranges.toArray(new RangeItem[0]);
        currentCalData.setRanges(toSave);
        Debug.trace("CalActivity updateRanges nb ranges", toSave.length);
    }
    void updatePeriods() {
        ArrayList<PeriodItem> periods = new ArrayList<>();
        // Period controls are collected only if their cid lies in [30000, 50000000), across all
        // period types at once.
        int idCid0 = 30000, idCid1 = 50000000;
        Set<Integer> cids = sortedKeySet(idCid0, idCid1);
        for (int cid:cids) {
            PeriodItem item = PeriodControl.getResult(getControl(cid));
            if (item != null) {
                periods.add(item);
                Debug.trace("CalActivity updatePeriods add cid %d type %d start %d stop %d", cid,
                        item.key, item.value1, item.value2);

            }
            else Debug.trace("CalActivity updatePeriods period null cid", cid);
        }
        PeriodItem[] toSave = periods.toArray(new PeriodItem[0]);
        currentCalData.setPeriods(toSave);
        Debug.trace("CalActivity updatePeriods nb periodes", toSave.length);
    }

    protected void fillControls() {
        // Clearing first keeps a refill from duplicating controls already in the map.
        clearMapControls();
        IntString[] pairs = currentCalData.getCalPairs();
        // The three loops assume the CalData getters return arrays; a null one would throw here.
        for (IntString pair:pairs) {
            CalControl control = new CalControl(this, pair);
            putControl(control, false);
        }
        RangeItem[] ranges = currentCalData.getRanges();
        for (RangeItem range:ranges) {
            RangeControl control = new RangeControl(this, range);
            putControl(control, false);
        }
        PeriodItem[] periods = currentCalData.getPeriods();
        for (PeriodItem period:periods) {
            PeriodControl control = new PeriodControl(this, period);
            putControl(control, false);
        }
        MiscCalControl.RestWeekdays restWeekdays = new MiscCalControl.RestWeekdays(currentCalData);
        putControl(restWeekdays, false);
        MiscCalControl.ReportOption reportOption = new MiscCalControl.ReportOption(currentCalData, false);
        putControl(reportOption, false);
    }

    @Override
    protected void populateTree() {
        addToList(106);
        // These calls set the display order: calendar types 0 to 4, then ranges, then period types
        // 0, 1 and 2.
        for (int calType = 0; calType <= 4; calType++) {
            populateForCalType(calType);
        }
        populateForRanges();
        populateForPeriods(0);
        populateForPeriods(1);
        populateForPeriods(2);
    }

    private void populateForCalType(int calType) {
        int idCid0 = Cids.getCalCid(calType, 0), idCid1 = Cids.getLastCalCid(calType)+1;
        // Only the type 0 group gets a trailing separator, and only when that group has controls.
        boolean calHasSeparator = (calType == 0);
        TreeSet<BaseControl> calControls = sortedValuesSet(idCid0, idCid1);
        int calNb = calControls.size();
        if (calNb > 0) {
            // The title shows the group's control count as its text; empty groups get no title, so
            // they vanish from the list.
            addObject(new TreeBaseTitle(Cids.getCalTypeCid(calType), 0,
                    CalUtil.getCalTypesHeaderId(calType), Integer.toString(calNb)));
            for (BaseControl control:calControls) {
                addObject(control);
            }
            if (calHasSeparator) addToList(107);
        }
    }
    private void populateForRanges() {
        int idCid0 = 20000, idCid1 = 21000;
        Set<BaseControl> controls = sortedValuesSet(idCid0,idCid1);
        int nb = controls.size();
        if (nb > 0) {
            TreeBaseTitle title = new TreeBaseTitle(108, 0,
                    R.string.not_worked_ranges, Integer.toString(nb));
            addObject(title);
            for (BaseControl control:controls) {
                addObject(control);
            }
        }
    }
    private void populateForPeriods(int periodType) {
        // Same pattern as populateForCalType, with each period type's own cid range and header.
        int idCid0 = Cids.getPeriodCid(periodType, 0), idCid1 = Cids.getLastPeriodCid(periodType)+1;
        Set<BaseControl> controls = sortedValuesSet(idCid0,idCid1);
        int nb = controls.size();
        if (nb > 0) {
            TreeBaseTitle title = new TreeBaseTitle(Cids.getPeriodsCid(periodType), 0,
                    CalUtil.getPeriodTypesHeaderId(periodType), Integer.toString(nb));
            addObject(title);
            for (BaseControl control:controls) {
                addObject(control);
            }
        }
    }

    private int getDefaultDate() {
        return LocalCalendar.getDateNow()+1;
    }

    private void addNewControl(BaseControl newControl) {
        // The control is registered as pending before its main command runs, so a recreation
        // during editing saves and restores it.
        setNewControl(newControl);
        newControl.executeMainCommand(this);
    }
    private void addCalItem(int calType, int day) {
        // The key encodes the calendar type and day together; the text starts as null.
        int keyCode = CalData.getKeyCode(calType, day);
        IntString pair = new IntString(keyCode, null);
        CalControl control = new CalControl(this, pair);
        addNewControl(control);
    }
    private void addRange() {
        int dateOne = getDefaultDate();
        RangeItem item = new RangeItem(dateOne, 5);
        RangeControl control = new RangeControl(this, item);
        addNewControl(control);
    }
    private void addPeriod(int periodType) {
        int keyPeriod;
        // The period key depends on the type: 0 uses the ordinary-day key, 1 a day-of-week key,
        // and 2 a key for the default date.
        if (periodType == 0) {
            keyPeriod = PeriodItem.getOrdinaryDayKey();
        }
        else if (periodType == 1) {
            keyPeriod = PeriodItem.getHoraryDayOfWeekKey(6);
        }
        else {
            keyPeriod = PeriodItem.getHoraryKeyForDate(getDefaultDate());
        }
        PeriodItem[] defaultPeriods = PeriodItem.getDefaultPeriods();
        // The new period takes its start from the first default period; getDefaultPeriods is
        // assumed to return at least one.
        PeriodItem defaultPeriod  = defaultPeriods[0];
        PeriodItem item = new PeriodItem(keyPeriod, defaultPeriod.value1, 1110);
        PeriodControl control = new PeriodControl(this, item);
        addNewControl(control);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base result is ignored and this always returns true. The selection is cleared before
        // the switch, even for ids that no case matches.
        super.onOptionsItemSelected(item);
        int itemId = item.getItemId();
        clearSelection(false);
        switch(itemId) {
            case R.id.item_add_ex:
                addCalItem(4, getDefaultDate());
                break;
            case R.id.item_ranked:
                addCalItem(1, 210);
                break;
            case R.id.item_easter:
                addCalItem(2, 50);
                break;
            case R.id.item_annual:
                addCalItem(0, 180);
                break;
            case R.id.item_date:
                addCalItem(3, getDefaultDate());
                break;
            case R.id.item_range:
                addRange();
                break;
            case R.id.item_ordinary_day_period:
                addPeriod(0);
                break;
            case R.id.item_day_of_week_period:
                addPeriod(1);
                break;
            case R.id.item_dated_period:
                addPeriod(2);
                break;
            case R.id.item_def_uk:
                // The country tag is passed to the subclass, which rebuilds the calendar items for
                // that location.
                execResetCalItems("GB");
                break;
            case R.id.item_def_fr:
                execResetCalItems("FR");
                break;
            case R.id.item_def_us:
                execResetCalItems("US");
                break;
            case R.id.item_def_other:
                execResetCalItems("other");
                break;
        }
        return true;
    }

    protected abstract CalData getCurrentCalData();
    @Override
    protected int getBtnOkImage() {
        return R.drawable.ok_selector;
    }

    protected abstract void execResetCalItems(String locationTag);
}
