/*
 * Turns the shared DriverAdministrator.arrWorkingHours list of epoch-second strings into TimeSlot
 * rows for display. It also sends the driver's confirm or reject for DriverAdministrator.shiftId
 * through the registry's REST interface. prepareList rebuilds timelist from scratch, so it has to
 * run before rows are read through getTimeList or getTimeSlot.
 */
package com.elledor.mytaxidriver.activities.metro.AutoLogout;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.interactors.DriverAdministrator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class AutoLogoutPresenter extends CommonDeps implements IAutoLogoutPresenter {
    /**
     * Rebuilt by prepareList; getTimeList hands out this same list object.
     */
    public ArrayList<TimeSlot> timelist = new ArrayList<TimeSlot>();

    /**
     * Date plus time, used for the first pair only; later pairs show the time of day alone.
     */
    SimpleDateFormat dateFormatter = new SimpleDateFormat("dd.MM. HH:mm", Locale.getDefault());
    SimpleDateFormat curFormatter = new SimpleDateFormat("HH:mm", Locale.getDefault());

    @Override
    public void prepareList() {
        timelist.clear();
        if (DriverAdministrator.arrWorkingHours != null) {
            if (DriverAdministrator.arrWorkingHours.size() > 0) {
                // Steps by two: entries 0 and 1 form the first row, 2 and 3 the second. With five
                // entries, the third row gets entry 4 as its start and an empty end.
                int i = 0;
                TimeSlot slot;
                // entries come in pairs of start and end timestamps (seconds)
                while (i < DriverAdministrator.arrWorkingHours.size()) {
                    String sFirst = DriverAdministrator.arrWorkingHours.get(i);
                    String sSecond = "";
                    if (i < (DriverAdministrator.arrWorkingHours.size() - 1))
                        sSecond = DriverAdministrator.arrWorkingHours.get(i + 1);
                    slot = new TimeSlot();
                    // If either entry of a pair fails to parse, that pair adds no row and the loop
                    // continues with the next pair.
                    try {
                        long svalue = Long.parseLong(sFirst);
                        // A missing end entry becomes 0, but its end text is then left empty
                        // rather than formatted.
                        long dvalue = (i < (DriverAdministrator.arrWorkingHours.size() - 1)) ? Long.parseLong(sSecond) : 0;
                        // Seconds times 1000 gives the milliseconds Date expects, e.g. 1000
                        // becomes 1000000 ms.
                        Date datestart = new Date(svalue * 1000);
                        Date dateend = new Date(dvalue * 1000);
                        // i is always even, so only the first pair takes the date-and-time format.
                        if ((i == 0) || (i == 1)) {
                            slot.start = dateFormatter.format(datestart);
                            if (i < (DriverAdministrator.arrWorkingHours.size() - 1))
                                slot.end = dateFormatter.format(dateend);
                            else slot.end = "";
                        } else {
                            slot.start = curFormatter.format(datestart);
                            if (i < (DriverAdministrator.arrWorkingHours.size() - 1))
                                slot.end = curFormatter.format(dateend);
                            else slot.end = "";
                        }
                        timelist.add(slot);

                        // check for freetext
                        if ((i == 0) && (getDriver().getLogoutFreetext() != null)) {
                            slot = new TimeSlot();
                            slot.start = "INFO";
                            slot.end = getDriver().getLogoutFreetext();
                            timelist.add(slot);
                            slot = new TimeSlot();
                            slot.start = "INFO";
                            slot.end = "";
                            timelist.add(slot);
                        }

                    } catch (Exception e) {

                    }
                    i += 2;
                }
            }
        }
    }

    @Override
    public TimeSlot getTimeSlot(int position) {
        if (timelist != null) {
            // A position at or past the end returns null, as does a null list.
            if (timelist.size() > position) return timelist.get(position);
        }
        return null;
    }

    @Override
    public void confirm(String sExpenses) {
        // A null or empty expense makes this pass null in its place; any other text goes on
        // unchanged, e.g. "12.50".
        if ((sExpenses != null) && (sExpenses.equals("") == false)) DependencyRegistry.getInstance().rest().doIssueConfirmShift(DriverAdministrator.shiftId, sExpenses);
        else DependencyRegistry.getInstance().rest().doIssueConfirmShift(DriverAdministrator.shiftId, null);
    }
    @Override
    public void startRejection(String sReason) {
        // The activity only calls this with trimmed, non-blank input.
        DependencyRegistry.getInstance().rest().doIssueRejectShift(DriverAdministrator.shiftId, sReason);
    }

    @Override
    public ArrayList<TimeSlot> getTimeList() {
        return timelist;
    }
}
