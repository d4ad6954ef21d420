/*
 * Declares driver and vehicle administration tied to the main activity: the active driver and car
 * with change listeners, shift driver and car lists, and sectors (own, destination, sub-sectors)
 * found by id or position. It also covers license and P-Schein expiry dates, mileage dialogs, and
 * the PIN dialogs that lead to driver authentication and follow-up after login. Server data comes
 * in through useSectorInfoFromServerResponse, parseShiftString and parseCompanyObject, and
 * broadcast receivers are registered and unregistered as a pair.
 */
package com.elledor.mytaxidriver.modelLayer.interactors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;

import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.helper.IChangeListener;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;

import java.util.ArrayList;

public interface IDriverAdministrator {

    /**
     * Takes a MainActivity in particular, while the sector dialogs take whatever Activity is
     * passed on each call.
     */
    public void setActivity(MainActivity activity);

    public String getActiveDriver();



    // Allgemein
    public void deleteSession();



    // Active Driver
    public void setActiveDriver(String activeDriver);

    /**
     * Each of the active driver, active car, destination sector and the two shift lists has its
     * own IChangeListener setter, so observers register per value.
     */
    public void setActiveDriverChangeListener(IChangeListener activeDriverChangeListener);

    // Active Driver all possible Ids
    public String getActiveIdString();



    // Car
    public Store.Car getCar(int position);

    // Active Car
    public String getActiveCar();

    public void setActiveCar(String activeCar);

    public void setActiveCarChangeListener(IChangeListener activeCarChangeListener);



    // Mileage dialog
    public boolean mileagePlusDialogVisibilityExist(String dialogVisibilityKey);

    public void showMileageDialog(final String message, String docketNumber);

    public void showMileagePlusTaxDialog(final String number, final String token);

    public void setLogoutFreetext(String logoutFreetext);

    public String getLogoutFreetext();

    public AlertDialog getMileageDialog();



    // Get Information
    public String getInfoForDisplay();

    public String getNameOfDriverWithId(String driverid);


    public String getDriversOfOwnSector();

    public int getNumberOfDrivers();


    // Licence and expriation
    public void setLicenseExpirationDate(String licenseExpirationDate);

    public void setPScheinExpirationDate(String pScheinExpirationDate);

    public String getLicenseExpirationDate();

    public String getPscheinExpirationDate();





    // Sector functions
    public void copyWorkingHoursarray(final ArrayList<String> arrUserStatusesAvailable, final String from_Where);

    /**
     * Android requires every registered receiver to be unregistered before its context goes away,
     * so each registerReceivers call needs a matching unregisterReceivers.
     */
    public void safeUnregister(BroadcastReceiver receiver);

    public void handlePinSuccess(String confirmationMessage, String arrUserStatusesAvailable, boolean isGetUsersStatusAvailable);

    public void setDestSectorChangeListener(IChangeListener destSectorChangeListener);

    // Sector getter
    public Store.Sectors getSectorWithID(String Sectorid);

    /**
     * Reads a sector by list index; getNumberOfSectors gives the bound, and getSectorWithID and
     * findSectorWithId look sectors up by id string instead.
     */
    public Store.Sectors getSectorAtPosition(int position);

    public Store.Sectors getDestinationSector();

    public Store.Sectors findSectorWithId(String sectorid);

    // Sector setter
    public void setDestSector(String destSector);

    // Sector adder
    public void addSector(Store.Sectors newSector);

    // Sector other
    public int getNumberOfSectors();

    public String getOwnSectorFullName();

    public String getDestinationSectorFullName();

    public String getOwnSectorShortName();

    public String getDestinationSectorShortName();

    public String getDestSector();

    // Sector remover
    public void deleteSector(int sector);

    public void clearSectorsArray();

    /**
     * Takes the hosting activity and the index of the item chosen in the sector dialog.
     */
    public void neuerSektorAusgewaehlt(final Activity activity, int which_item);

    public void showSectorDialog(Activity activity);

    public void showSubSectorDialog(Activity activity, Store.Sectors sector);

    /**
     * The shift driver and car lists are read by position through getDriver and getCar, sized by
     * getNumberOfShiftDrivers and getNumberOfShiftCars, and tested for content with areAnyDrivers
     * and areAnyCars.
     */
    public void parseShiftString(String theJSON);

    public void resetShiftDrivers();

    public void resetShiftCars();

    public void clearShiftDrivers();

    public void clearShiftCars();

    public boolean areAnyDrivers();

    public boolean areAnyCars();

    public int getNumberOfShiftDrivers();

    public int getNumberOfShiftCars();

    public Store.Driver getDriver(int position);

    public void addShiftDriver(Store.Driver shiftDriver);

    public void addShiftCar(Store.Car shiftCar);

    public void registerReceivers();

    public void unregisterReceivers();

    public void useSectorInfoFromServerResponse(TaxiDriverResponse response);

    /**
     * Returns a raw ArrayList, as getMShiftDrivers does, so the compiler does not check the
     * element type.
     */
    public ArrayList getMShiftCars();

    public int getOwnRank();






    public void setMShiftCarsChangeListener(IChangeListener mShiftCarsChangeListener);

    public void setMShiftDriver(ArrayList mShiftDriver);

    public void setMShiftCars(ArrayList mShiftCars);

    public void setMShiftDriverChangeListener(IChangeListener mShiftDriverChangeListener);

    public ArrayList getMShiftDrivers();



    void ActiveDriverIdSpeichern(String id);

    /**
     * The PIN and authentication methods take no parameters, so any activity or driver data they
     * need has to be in place beforehand, for example through setActivity.
     */
    void showPinDialogueForPassenger();

    void showPinFirstDialog();

    void showSecondPinFirstDialog();

    void showPinDialog();

    void startDriverAuthentication();

    /**
     * Returns whether the company JSON was parsed; doThingsAfterSuccessfulLogin is the separate
     * step for after a login succeeds.
     */
    boolean parseCompanyObject(String theJSON);

    void doThingsAfterSuccessfulLogin();
}
