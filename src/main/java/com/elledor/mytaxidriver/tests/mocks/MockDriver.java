/*
 * Stands in for the driver administrator in tests, so code under test can run without receivers,
 * dialogs, server data or a stored session. Nearly every method is empty or returns null, false or
 * 0. Only the sector methods keep state, and they share one list that addSector fills and that
 * getSectorAtPosition and getNumberOfSectors read, so sectors must be added before they are read
 * by position. The driver, car and sector-by-id lookups build fresh objects with placeholder text
 * on each call, and the driver and shift counts are fixed at 1.
 */
package com.elledor.mytaxidriver.tests.mocks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;

import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.helper.IChangeListener;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.interactors.IDriverAdministrator;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.ArrayList;

public class MockDriver implements IDriverAdministrator{
    /**
     * Package-private list behind the sector methods. It only grows through addSector, because
     * clearSectorsArray and deleteSector leave it unchanged, so entries stay for the life of the
     * instance.
     */
    ArrayList<Store.Sectors> sectorArr = new ArrayList<>();

    /**
     * The receiver methods do nothing, so no broadcast receiver is registered or released in
     * tests.
     */
    @Override
    public void unregisterReceivers() {

    }

    @Override
    public void registerReceivers() {

    }

    /**
     * Both availability checks answer false, so code under test sees no cars and no drivers, even
     * though getNumberOfDrivers and getNumberOfShiftCars report 1.
     */
    @Override
    public boolean areAnyCars() {
        return false;
    }

    @Override
    public boolean areAnyDrivers() {
        return false;
    }

    @Override
    public void safeUnregister(BroadcastReceiver recv) {

    }

    /**
     * No dialog is built, and callers receive null.
     */
    @Override
    public AlertDialog getMileageDialog() {
        return null;
    }

    @Override
    public void setLicenseExpirationDate(String licenseExpirationDate) {

    }

    @Override
    public void setPScheinExpirationDate(String pScheinExpirationDate) {

    }

    @Override
    public String getOwnSectorShortName() {
        return null;
    }

    /**
     * Appends without checking for null or duplicates, so adding the same sector twice takes two
     * positions and raises getNumberOfSectors by two.
     */
    @Override
    public void addSector(Store.Sectors sectors) {
        sectorArr.add(sectors);
    }

    @Override
    public String getPscheinExpirationDate() {
        return null;
    }

    @Override
    public String getLicenseExpirationDate() {
        return null;
    }

    @Override
    public String getDestinationSectorFullName() {
        return null;
    }

    @Override
    public String getOwnSectorFullName() {
        return null;
    }

    /**
     * Reads the list directly, so an index outside 0 to size minus 1 throws
     * IndexOutOfBoundsException. For example, index 0 throws on an instance that has had no
     * addSector call yet.
     */
    @Override
    public Store.Sectors getSectorAtPosition(int index) {
        return sectorArr.get(index);
    }

    @Override
    public void clearSectorsArray() {

    }

    @Override
    public Store.Sectors findSectorWithId(String sectorid) {
        return null;
    }

    @Override
    public void handlePinSuccess(String driverid, String loginmessage, boolean silentMode) {

    }

    @Override
    public void parseShiftString(String shiftstring) {

    }

    @Override
    public void resetShiftDrivers() {

    }

    @Override
    public void resetShiftCars() {

    }

    @Override
    public void clearShiftDrivers() {

    }

    @Override
    public void clearShiftCars() {

    }

    @Override
    public void addShiftDriver(Store.Driver driver) {

    }

    @Override
    public Store.Sectors getDestinationSector() {
        return null;
    }

    @Override
    public void showSectorDialog(Activity ac) {

    }

    @Override
    public void doThingsAfterSuccessfulLogin() {

    }

    @Override
    public void startDriverAuthentication() {

    }

    @Override
    public String getInfoForDisplay() {
        return null;
    }

    @Override
    public void setLogoutFreetext(String freeText) {

    }

    /**
     * The two literals join into the fixed value Logoutfreetext with no space. setLogoutFreetext
     * has an empty body, so it cannot change this result.
     */
    @Override
    public String getLogoutFreetext() {
        return "Logout" +
                "freetext";
    }

    @Override
    public void ActiveDriverIdSpeichern(String str) {

    }

    @Override
    public String getDriversOfOwnSector() {
        return null;
    }

    /**
     * Gives the fixed id test regardless of setActiveDriver or ActiveDriverIdSpeichern, whose
     * bodies are empty.
     */
    @Override
    public String getActiveIdString() {
        return "test";
    }

    @Override
    public void showSubSectorDialog(Activity ac, Store.Sectors home) {

    }

    @Override
    public String getActiveDriver() {
        return null;
    }

    @Override
    public String getActiveCar() {
        return null;
    }

    /**
     * Static, so one list is shared by every instance. Nothing in this class writes to it, since
     * copyWorkingHoursarray has an empty body.
     */
    public static ArrayList<String> arrWorkingHours = new ArrayList<>();

    @Override
    public void copyWorkingHoursarray(ArrayList<String> arrTimes, String zone) {

    }

    @Override
    public void addShiftCar(Store.Car car) {

    }

    @Override
    public ArrayList getMShiftDrivers() {
        return null;
    }

    @Override
    public ArrayList getMShiftCars() {
        return null;
    }

    @Override
    public void setActiveDriverChangeListener(IChangeListener activedrivericlistener) {

    }

    @Override
    public void setActiveCarChangeListener(IChangeListener activedrivericlistener) {

    }

    @Override
    public void setMShiftDriverChangeListener(IChangeListener activedrivericlistener) {

    }

    @Override
    public void setMShiftCarsChangeListener(IChangeListener activedrivericlistener) {

    }

    @Override
    public int getOwnRank() {
        return 0;
    }

    @Override
    public void setActiveDriver(String activeDriver) {

    }

    @Override
    public void setMShiftDriver(ArrayList marr) {

    }

    @Override
    public void setActiveCar(String activeCar) {

    }

    @Override
    public void setMShiftCars(ArrayList marr) {

    }

    @Override
    public void showMileageDialog(String jobend, String msg) {

    }

    @Override
    public boolean mileagePlusDialogVisibilityExist(String mileageDialogKey) {
        return false;
    }

    @Override
    public void showMileagePlusTaxDialog(String jobend, String msg) {

    }

    @Override
    public void deleteSession() {

    }

    @Override
    public void showPinDialog() {

    }

    @Override
    public void showPinFirstDialog() {

    }

    @Override
    public void showSecondPinFirstDialog() {

    }

    @Override
    public void showPinDialogueForPassenger() {

    }

    /**
     * Counts sectorArr, so it follows addSector calls: three additions give 3.
     */
    @Override
    public int getNumberOfSectors() {
        return sectorArr.size();
    }

    /**
     * Builds a new sector on each call with placeholder values. The argument is not consulted, so
     * any id, null included, yields a sector whose id field is the literal id.
     */
    @Override
    public Store.Sectors getSectorWithID(String str) {
        Store.Sectors sector = new Store.Sectors();
        sector.parent = "parent";
        sector.name = "name";
        sector.minutes = "min";
        sector.drivers = "drivers";
        sector.id = "id";
        return sector;
    }

    @Override
    public String getDestSector() {
        return null;
    }

    @Override
    public void setDestSector(String destSector) {

    }

    @Override
    public void setDestSectorChangeListener(IChangeListener activedrivericlistener) {

    }

    @Override
    public String getDestinationSectorShortName() {
        return null;
    }

    @Override
    public String getNameOfDriverWithId(String driverid_in_tour) {
        return null;
    }

    /**
     * The count of 1 lines up with getDriver, which answers any position, so a loop from 0 to
     * count minus 1 reads exactly one driver.
     */
    @Override
    public int getNumberOfDrivers() {
        return 1;
    }

    /**
     * Position is not used, so each call returns a distinct object with the same id and name.
     */
    @Override
    public Store.Driver getDriver(int position) {
        Store.Driver driver = new Store.Driver();
        driver.id ="id";
        driver.name = "name";
        return driver;
    }

    /**
     * Both shift counts report 1, while getMShiftDrivers and getMShiftCars return null.
     */
    @Override
    public int getNumberOfShiftDrivers() {
        return 1;
    }

    @Override
    public int getNumberOfShiftCars() {
        return 1;
    }

    /**
     * Position is not used, so each call returns a new car with placeholder free1, id and license.
     */
    @Override
    public Store.Car getCar(int position) {
        Store.Car car = new Store.Car();
        car.free1 = "free1";
        car.id = "id";
        car.license = "license";
        return car;
    }

    @Override
    public boolean parseCompanyObject(String comapnyData) {
        return false;
    }

    @Override
    public void useSectorInfoFromServerResponse(TaxiDriverResponse fullResponse) {

    }

    @Override
    public void setActivity(MainActivity mainActivity) {

    }

    @Override
    public void neuerSektorAusgewaehlt(Activity refreshactivity, int neuerSektor) {

    }

    /**
     * Leaves sectorArr unchanged, so the sector at that position stays readable and the count does
     * not drop.
     */
    @Override
    public void deleteSector(int position) {

    }
}
