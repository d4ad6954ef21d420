/*
 * Tracks who is logged in on the device and runs the dialogs that get them there. Login starts in
 * startDriverAuthentication, which either opens a PIN dialog or broadcasts a request for a driver
 * or car chooser. The receivers from registerReceivers catch the results and call
 * handlePinSuccess, continueLogin and finishLogin, with kilometre dialogs in between when config
 * flags ask for them. Company JSON fills the sector list and the shift driver and car lists;
 * polling replies then update counts, own sector and rank, and the sector dialogs set the
 * destination. Several session values are static and shared by all instances, and the login, PIN,
 * mileage and receiver methods do nothing until setActivity has supplied an activity.
 */
package com.elledor.mytaxidriver.modelLayer.interactors;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.text.InputType;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.core.content.ContextCompat;

import com.elledor.mytaxidriver.R;
import com.elledor.mytaxidriver.activities.main.MainActivity;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.IChangeListener;
import com.elledor.mytaxidriver.helper.MessageArray;
import com.elledor.mytaxidriver.helper.MessageString;
import com.elledor.mytaxidriver.helper.SharedPreferencesHelper;
import com.elledor.mytaxidriver.helper.text.TextEditImpl;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.elledor.mytaxidriver.modelLayer.networkLayer.TaxiDriverResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.toastfix.toastcompatwrapper.ToastHandler;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

/**
 * Fahrer, Fahrzeuge und Sektoren eines Flottenbetriebs: wer am Gerät angemeldet ist (PIN-Login, Beifahrer, Fahrzeug),
 * Kilometerstand-Dialoge, Schichtdaten, Zielsektor und Rang im eigenen Sektor.
 * Aktiver Fahrer, aktives Fahrzeug und Zielsektor liegen in den Preferences ("activeDriver", "activeCar",
 * "destinationsector"), die auch der TaxiService liest.
 */
public class DriverAdministrator extends CommonDeps implements IDriverAdministrator {

    /**
     * Prefix for every action this class sends or listens for; register appends the short action
     * name, so "PIN_SUCCESS" becomes the prefix plus "PIN_SUCCESS".
     */
    private static final String ACTION = "com.elledor.taxibutton.intent.action.";

    /** Arbeitszeiten der Schicht: Paare aus Beginn und Ende in Sekunden seit 1970 */
    public static ArrayList<String> arrWorkingHours = new ArrayList<>();
    /**
     * Id delivered by the PASSENGER_PIN_SUCCESS receiver; static, so every instance sees the same
     * value.
     */
    public static String activePassenger;
    /**
     * Id of the driver's current sector as last reported by the server; it is looked up in sectors
     * by findSectorWithId and compared in applySectorInfo to detect a sector change.
     */
    public static String ownsector;
    /**
     * Kept as text from the server; getOwnRank turns it into a number and falls back to 0.
     */
    public static String ranking;
    public static String shiftId;
    /**
     * Guard against stacking login dialogs: it is set when a PIN dialog opens or a chooser
     * broadcast is sent. It is cleared on OK or Cancel and by the PIN, passenger and car success
     * paths.
     */
    public static boolean bDriverDialogOpen = false;

    /**
     * Null until setActivity runs; methods that need a UI or a context check it and return early.
     */
    private MainActivity mActivity;
    /**
     * Flat list of all sectors; the hierarchy exists only through each sector's parent id.
     */
    private final ArrayList<Store.Sectors> sectors = new ArrayList<>();
    /**
     * Raw list of Store.Driver objects, read back with casts in getDriver; the cars list below
     * holds Store.Car objects the same way.
     */
    private final MessageArray mShiftDriver = new MessageArray();
    private final MessageArray mShiftCars = new MessageArray();
    /**
     * The three preference-backed values below are created lazily by their *Value methods, so
     * getVars() is not touched before first use.
     */
    private MessageString activeDriver;
    private MessageString activeCar;
    private MessageString destSector;
    /**
     * Driver picked in a chooser before the PIN is asked; the PIN dialogs use it for the title and
     * the request.
     */
    private String chosenDriverId;
    private String logoutFreetext;
    private String licenseExpirationDate;
    private String pScheinExpirationDate;
    /**
     * Non-null only while the km dialog is showing; the dismiss listener clears it and
     * onEditorClick dismisses through it.
     */
    private AlertDialog mileageDialog;
    /**
     * Items of the last sector dialog, in display order, so a click index maps back to a sector.
     */
    private ArrayList<Store.Sectors> dialogSectors = new ArrayList<>();
    /**
     * True when dialogSectors came from showSubSectorDialog; neuerSektorAusgewaehlt then sets the
     * destination instead of opening another level.
     */
    private boolean dialogShowsSubSectors;
    /**
     * Every receiver registered through register, kept so unregisterReceivers can remove them all
     * later.
     */
    private final List<BroadcastReceiver> receivers = new ArrayList<>();

    /**
     * Callback for the OK button of showPinEntry; it receives the trimmed PIN text, which may be
     * empty.
     */
    private interface PinHandler {
        void onPin(String pin);
    }

    @Override
    public void setActivity(MainActivity activity) {
        mActivity = activity;
    }

    // ---------------------------------------------------------------- active driver / car

    private MessageString prefValue(String key) {
        // Builds a value holder from the current stored string together with the helper and key it
        // came from.
        SharedPreferencesHelper prefs = getVars().getPrefsHelper();
        return new MessageString(prefs.getString(key), prefs, key);
    }

    private MessageString activeDriverValue() {
        // Created once and then reused, so a listener set on it stays attached for later get and
        // set calls.
        if (activeDriver == null) activeDriver = prefValue("activeDriver");
        return activeDriver;
    }

    private MessageString activeCarValue() {
        if (activeCar == null) activeCar = prefValue("activeCar");
        return activeCar;
    }

    private MessageString destSectorValue() {
        if (destSector == null) destSector = prefValue("destinationsector");
        return destSector;
    }

    @Override
    public String getActiveDriver() {
        return activeDriverValue().getValue();
    }

    @Override
    public void setActiveDriver(String activeDriver) {
        activeDriverValue().setValue(activeDriver);
    }

    @Override
    public void setActiveDriverChangeListener(IChangeListener listener) {
        activeDriverValue().setListener(listener);
    }

    @Override
    public String getActiveCar() {
        return activeCarValue().getValue();
    }

    @Override
    public void setActiveCar(String activeCar) {
        activeCarValue().setValue(activeCar);
    }

    @Override
    public void setActiveCarChangeListener(IChangeListener listener) {
        activeCarValue().setListener(listener);
    }

    /** the id the app acts for: the logged-in fleet driver, else the logged-in car, else null (single driver) */
    @Override
    public String getActiveIdString() {
        // With 3 shift drivers and active driver "17" the result is "17". With no drivers but 2
        // cars and active car "5" it is "5". If a list is empty or its active id is null, the next
        // case is tried.
        if (getNumberOfShiftDrivers() > 0 && getActiveDriver() != null) return getActiveDriver();
        if (getNumberOfShiftCars() > 0 && getActiveCar() != null) return getActiveCar();
        // a driver without fleet: his own id (owner of his chat rooms, Room keeps ownerId NOT NULL)
        return getConfig().getDriverid();
    }

    @Override
    public void ActiveDriverIdSpeichern(String id) {
        // Only remembers the choice; the PIN dialogs read it when they run.
        chosenDriverId = id;
    }

    @Override
    public void deleteSession() {
        // Clears the per-login values but leaves the active driver, active car, destination sector
        // and shift lists as they are.
        shiftId = null;
        // A new list is assigned instead of clearing, so code still holding the old list keeps its
        // old contents.
        arrWorkingHours = new ArrayList<>();
        logoutFreetext = null;
        licenseExpirationDate = null;
        pScheinExpirationDate = null;
        chosenDriverId = null;
        ownsector = null;
        ranking = null;
    }

    // ---------------------------------------------------------------- shift drivers and cars

    @Override
    public ArrayList getMShiftDrivers() {
        // Returns the holder's own list, so add and clear below change it in place.
        return mShiftDriver.getValue();
    }

    @Override
    public ArrayList getMShiftCars() {
        return mShiftCars.getValue();
    }

    @Override
    public void setMShiftDriver(ArrayList drivers) {
        mShiftDriver.setValue(drivers);
    }

    @Override
    public void setMShiftCars(ArrayList cars) {
        mShiftCars.setValue(cars);
    }

    @Override
    public void setMShiftDriverChangeListener(IChangeListener listener) {
        mShiftDriver.setListener(listener);
    }

    @Override
    public void setMShiftCarsChangeListener(IChangeListener listener) {
        mShiftCars.setListener(listener);
    }

    @Override
    public void resetShiftDrivers() {
        // Replaces the list through setValue, unlike clearShiftDrivers, which empties the existing
        // list in place.
        mShiftDriver.setValue(new ArrayList<Store.Driver>());
    }

    @Override
    public void resetShiftCars() {
        mShiftCars.setValue(new ArrayList<Store.Car>());
    }

    @Override
    public void clearShiftDrivers() {
        getMShiftDrivers().clear();
    }

    @Override
    public void clearShiftCars() {
        getMShiftCars().clear();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void addShiftDriver(Store.Driver shiftDriver) {
        getMShiftDrivers().add(shiftDriver);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void addShiftCar(Store.Car shiftCar) {
        getMShiftCars().add(shiftCar);
    }

    @Override
    public boolean areAnyDrivers() {
        return getNumberOfShiftDrivers() > 0;
    }

    @Override
    public boolean areAnyCars() {
        return getNumberOfShiftCars() > 0;
    }

    @Override
    public int getNumberOfShiftDrivers() {
        // A missing list counts as empty, so the count checks and getActiveIdString work before
        // any company data arrives.
        return getMShiftDrivers() == null ? 0 : getMShiftDrivers().size();
    }

    @Override
    public int getNumberOfShiftCars() {
        return getMShiftCars() == null ? 0 : getMShiftCars().size();
    }

    @Override
    public Store.Driver getDriver(int position) {
        return (Store.Driver) getMShiftDrivers().get(position);
    }

    @Override
    public Store.Car getCar(int position) {
        return (Store.Car) getMShiftCars().get(position);
    }

    @Override
    public String getNameOfDriverWithId(String driverid) {
        // Drivers are searched before cars; for a car its license text is returned as the name. A
        // null or unknown id gives null.
        for (int i = 0; i < getNumberOfShiftDrivers(); i++) {
            if (getDriver(i).id != null && getDriver(i).id.equals(driverid)) return getDriver(i).name;
        }
        for (int i = 0; i < getNumberOfShiftCars(); i++) {
            if (getCar(i).id != null && getCar(i).id.equals(driverid)) return getCar(i).license;
        }
        return null;
    }

    /** reads "company" (or the object itself) with sectors, cars and drivers, as the config does */
    @Override
    public boolean parseCompanyObject(String theJSON) {
        try {
            JSONObject root = new JSONObject(theJSON);
            // Accepts both {"company":{...}} and the bare company object.
            JSONObject company = root.optJSONObject("company") != null ? root.optJSONObject("company") : root;
            JSONArray jSectors = company.optJSONArray("sectors");
            // Each array replaces its list only when present: {"cars":[...]} alone replaces the
            // cars and leaves sectors and drivers as they were.
            if (jSectors != null) {
                clearSectorsArray();
                for (int i = 0; i < jSectors.length(); i++) {
                    JSONObject o = jSectors.getJSONObject(i);
                    Store.Sectors sector = new Store.Sectors();
                    sector.id = o.optString("id");
                    sector.name = o.optString("name");
                    // Sectors without a parent get "-1", which isTopLevel treats as top level; the
                    // driver count starts at "0" until a polling reply fills it.
                    sector.parent = o.optString("parent", "-1");
                    sector.drivers = "0";
                    addSector(sector);
                }
            }
            JSONArray jCars = company.optJSONArray("cars");
            if (jCars != null) {
                resetShiftCars();
                for (int i = 0; i < jCars.length(); i++) {
                    Store.Car car = new Store.Car();
                    car.id = jCars.getJSONObject(i).optString("id");
                    car.license = jCars.getJSONObject(i).optString("name");
                    addShiftCar(car);
                }
            }
            JSONArray jDrivers = company.optJSONArray("drivers");
            if (jDrivers != null) {
                resetShiftDrivers();
                for (int i = 0; i < jDrivers.length(); i++) {
                    Store.Driver driver = new Store.Driver();
                    driver.id = jDrivers.getJSONObject(i).optString("id");
                    driver.name = jDrivers.getJSONObject(i).optString("name");
                    addShiftDriver(driver);
                }
            }
            // True when at least one of the three arrays was present, even if it was empty; the
            // NEWDRIVERSANDSECTORS receiver uses this to decide whether to start the login.
            return jSectors != null || jCars != null || jDrivers != null;
        } catch (Exception e) {
            Timber.e(e, "parseCompanyObject");
            // Malformed JSON, or a failure part way through, returns false; lists already replaced
            // before the failure stay replaced.
            return false;
        }
    }

    // ---------------------------------------------------------------- login flow

    /** opens the login that fits the fleet: PIN only, driver list + PIN, or car list */
    @Override
    public void startDriverAuthentication() {
        // Nothing happens when no activity is set or a login dialog is already open; with neither
        // drivers nor cars nothing is shown either.
        if (mActivity == null || bDriverDialogOpen) return;
        if (areAnyDrivers()) {
            // In PIN-first mode the flag is set inside showPinEntry; otherwise it is set here,
            // before the chooser broadcast.
            if (getVars().isAuthPinFirst()) {
                showPinFirstDialog();
            } else {
                bDriverDialogOpen = true;
                mActivity.sendBroadcast(new Intent(ACTION + "ACTIVITY_CHOOSEDRIVERS"));
            }
        } else if (areAnyCars()) {
            bDriverDialogOpen = true;
            mActivity.sendBroadcast(new Intent(ACTION + "ACTIVITY_CHOOSECAR"));
        }
    }

    private void showPinEntry(String title, final PinHandler handler, final Runnable onCancel) {
        // A closing activity gets no dialog, and the open flag stays unchanged.
        if (mActivity == null || mActivity.isFinishing()) return;
        final TextEditImpl input = new TextEditImpl(mActivity);
        // Numeric keypad with hidden digits.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        bDriverDialogOpen = true;
        // Not cancelable, so only OK or Cancel close the dialog, and each of them clears the open
        // flag.
        new AlertDialog.Builder(mActivity)
                .setTitle(title)
                .setView(input)
                .setCancelable(false)
                .setPositiveButton(R.string.Button_OK, (dialog, which) -> {
                    // The flag is cleared before the handler runs, so the handler or a later step
                    // can open the next dialog.
                    bDriverDialogOpen = false;
                    handler.onPin(input.getText().toString().trim());
                })
                .setNegativeButton(R.string.Button_Cancel, (dialog, which) -> {
                    bDriverDialogOpen = false;
                    if (onCancel != null) onCancel.run();
                })
                .show();
    }

    /** PIN of the driver chosen before (ActiveDriverIdSpeichern) */
    @Override
    public void showPinDialog() {
        // The title is "PIN" plus the driver's name, or just "PIN" when the chosen id matches no
        // driver or car.
        String name = getNameOfDriverWithId(chosenDriverId);
        // The PIN goes to the server request with the chosen driver id; Cancel asks for the driver
        // chooser again.
        showPinEntry("PIN" + (name != null ? " " + name : ""),
                pin -> DependencyRegistry.getInstance().rest().doIssueEnterPin(chosenDriverId, pin, false),
                () -> mActivity.sendBroadcast(new Intent(ACTION + "ACTIVITY_CHOOSEDRIVERS")));
    }

    /** PIN alone, the server finds the driver */
    @Override
    public void showPinFirstDialog() {
        // No cancel action, so Cancel just closes the dialog and leaves nobody logged in.
        showPinEntry("PIN", pin -> DependencyRegistry.getInstance().rest().doIssueEnterPinFirst(pin, false), null);
    }

    /** second PIN (passenger / co-driver) after the first login */
    @Override
    public void showSecondPinFirstDialog() {
        showPinEntry("PIN 2", pin -> DependencyRegistry.getInstance().rest().doIssueEnterSecondPinFirst(pin, false), null);
    }

    @Override
    public void showPinDialogueForPassenger() {
        // Same as showPinDialog, but the request is the passenger PIN and Cancel restarts the
        // passenger login screen.
        String name = getNameOfDriverWithId(chosenDriverId);
        showPinEntry("PIN" + (name != null ? " " + name : ""),
                pin -> DependencyRegistry.getInstance().rest().doIssueEnterPinForPassenger(chosenDriverId, pin, false),
                () -> mActivity.sendBroadcast(new Intent(ACTION + "screens.START_LOGIN_FOR_PASSENGER")));
    }

    /** PIN accepted (bc PIN_SUCCESS): driver becomes active, then second PIN, mileage or the login message */
    @Override
    public void handlePinSuccess(String driverid, String loginmessage, boolean silentMode) {
        // Clears the flag first, because this also runs when the broadcast arrives without a
        // dialog closing, for example in silent mode.
        bDriverDialogOpen = false;
        // A null id keeps the previous active driver.
        if (driverid != null) setActiveDriver(driverid);
        // Silent mode only records the driver: no second PIN, mileage or message dialog follows.
        if (silentMode) return;
        if (getVars().isFlagDoubleLogin()) {
            showSecondPinFirstDialog();
        } else {
            continueLogin(loginmessage);
        }
    }

    private void continueLogin(String loginmessage) {
        // Order of choice: the km dialog with extra fields if that flag is on and the visibility
        // list contains "start", then the plain km dialog, then straight to the login message.
        if (getVars().isFlagMileageExtraField() && mileagePlusDialogVisibilityExist("start")) {
            // The login message goes into the mileage request; the MILEAGE_SUCCESS receiver later
            // calls finishLogin with the message from its own extra.
            showMileagePlusTaxDialog(loginmessage, "mileage_begin");
        } else if (getVars().isFlagMileageBeginDialog()) {
            showMileageDialog(loginmessage, "mileage_begin");
        } else {
            finishLogin(loginmessage);
        }
    }

    private void finishLogin(String loginmessage) {
        // While the screen dialog setting is still null the orientation screen is shown and gets
        // the message; otherwise the login message dialog is shown.
        if (getConfig().getScreenDialogShown() == null) {
            getAlerts().showScreenOrientation(loginmessage);
        } else {
            getAlerts().showLoginMessageDialog(loginmessage);
        }
    }

    @Override
    public void doThingsAfterSuccessfulLogin() {
        // Clears the flag even when no activity is set, so a later startDriverAuthentication is
        // not blocked.
        bDriverDialogOpen = false;
        if (mActivity == null) return;
        mActivity.sendBroadcast(new Intent(ACTION + "CHECK_PASSENGER_BUTTON"));
        // Only one warning is shown: a non-empty licence date wins over the P-Schein date.
        if (licenseExpirationDate != null && !licenseExpirationDate.isEmpty()) {
            getAlerts().showLicenseExpirationMessage(licenseExpirationDate);
        } else if (pScheinExpirationDate != null && !pScheinExpirationDate.isEmpty()) {
            getAlerts().showPScheinExpirationMessage(pScheinExpirationDate, null);
        }
    }

    // ---------------------------------------------------------------- mileage

    @Override
    public boolean mileagePlusDialogVisibilityExist(String dialogVisibilityKey) {
        // The setting is split on ";" or ",", and elements must match exactly: with "start;end",
        // "start" is true and "star" is false. With "start, end" the second element is " end", so
        // "end" is false.
        String visibility = getVars().getMileagePlusVisibility();
        return visibility != null && dialogVisibilityKey != null
                && Arrays.asList(visibility.split("[;,]")).contains(dialogVisibilityKey);
    }

    /** km dialog; seat is the mileage action (mileage_begin, mileage_end, mileage_shift) */
    @Override
    public void showMileageDialog(final String message, String seat) {
        // Uses the same dialog as the extra-field variant, just without extra fields.
        showMileageInput(message, seat, false);
    }

    /** km dialog with the configured extra fields (mileagepluskey / -label / -type), e.g. tax and bridge fee */
    @Override
    public void showMileagePlusTaxDialog(final String message, final String seat) {
        showMileageInput(message, seat, true);
    }

    private void showMileageInput(String loginmessage, String seat, boolean withExtraFields) {
        // No dialog without a live activity, so mileageDialog keeps its previous value.
        if (mActivity == null || mActivity.isFinishing()) return;
        LinearLayout layout = new LinearLayout(mActivity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextEditImpl km = new TextEditImpl(mActivity);
        km.setHint("km");
        km.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        layout.addView(km);
        ArrayList<TextEditImpl> fields = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        List<String> types = new ArrayList<>();
        if (withExtraFields) {
            // Keys, labels and types are parallel lists matched by index. A field without a label
            // shows its key, and only the type "number" switches to a numeric keypad.
            keys = splitList(getVars().getMileagePlusKey());
            List<String> labels = splitList(getVars().getMileagePlusLabel());
            types = splitList(getVars().getMileagePlusTypes());
            for (int i = 0; i < keys.size(); i++) {
                TextEditImpl field = new TextEditImpl(mActivity);
                field.setHint(i < labels.size() ? labels.get(i) : keys.get(i));
                if (i < types.size() && types.get(i).equals("number")) {
                    field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                }
                layout.addView(field);
                fields.add(field);
            }
        }
        // The OK button is given no listener here and replaced after show, so a click runs the
        // check without the automatic dismiss that builder buttons trigger; invalid input leaves
        // the dialog open.
        mileageDialog = new AlertDialog.Builder(mActivity)
                .setTitle("Kilometerstand")
                .setView(layout)
                .setCancelable(false)
                .setPositiveButton(R.string.Button_OK, null)
                .show();
        // Clears the reference whenever the dialog closes, so getMileageDialog returns null
        // afterwards.
        mileageDialog.setOnDismissListener(dialog -> mileageDialog = null);
        // The listener receives everything onEditorClick takes except the clicked view, including
        // the key and type lists that belong to the extra fields.
        mileageDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new MileageDialogClickListener(
                this, getVars().isMileageInputFilter(), km, fields, keys, types, seat, loginmessage));
    }

    private static List<String> splitList(String value) {
        List<String> out = new ArrayList<>();
        if (value != null) {
            // Splits on ";" only, trims, and drops blank parts: "tax; ;bridge" gives [tax,
            // bridge].
            for (String part : value.split(";")) if (!part.trim().isEmpty()) out.add(part.trim());
        }
        return out;
    }

    /**
     * OK of the km dialog: checks the input (numbers only when filtered), sends mileage or mileage plus.
     * items are the extra fields, keys their element names, types their types, seat the mileage action.
     */
    public static void onEditorClick(DriverAdministrator administrator, boolean filtered, TextEditImpl kmEdit, ArrayList items,
                                     List keys, List types, String seat, String loginmessage, View view) {
        // A comma counts as the decimal point: "12,5" is sent as "12.5".
        String km = kmEdit.getText().toString().trim().replace(',', '.');
        // An empty km value is always refused; with the filter on, a value that is not a number is
        // refused too. The toast then appears and the dialog stays open.
        if (km.isEmpty() || (filtered && !isNumber(km))) {
            ToastHandler.getToastInstance(view.getContext(), "km?", Toast.LENGTH_SHORT).show();
            return;
        }
        // Without extra fields the plain mileage request is sent; otherwise the values and their
        // names go along with it.
        if (items == null || items.isEmpty()) {
            DependencyRegistry.getInstance().rest().doIssueMileage(km, seat, loginmessage);
        } else {
            StringBuilder values = new StringBuilder();
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < items.size(); i++) {
                String value = ((TextEditImpl) items.get(i)).getText().toString().trim().replace(',', '.');
                // Only non-empty values of "number" fields are checked, and only with the filter
                // on; empty extra values are always accepted.
                if (filtered && i < types.size() && "number".equals(types.get(i)) && !value.isEmpty() && !isNumber(value)) {
                    ToastHandler.getToastInstance(view.getContext(), keys.get(i) + "?", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Values and names are joined with ";", and empty values keep their place: tax
                // "3.5" and bridge "" give values "3.5;" and names "tax;bridge".
                values.append(i > 0 ? ";" : "").append(value);
                names.append(i > 0 ? ";" : "").append(keys.get(i));
            }
            DependencyRegistry.getInstance().rest().doIssueMileagePlus(km, seat, values.toString(), names.toString(), loginmessage);
        }
        // Dismisses only after a request was sent; the dismiss listener then clears the field.
        if (administrator.mileageDialog != null) administrator.mileageDialog.dismiss();
    }

    private static boolean isNumber(String value) {
        try {
            // Anything Double.parseDouble accepts passes, including forms such as "1e3".
            Double.parseDouble(value);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    @Override
    public AlertDialog getMileageDialog() {
        return mileageDialog;
    }

    @Override
    public void setLogoutFreetext(String logoutFreetext) {
        this.logoutFreetext = logoutFreetext;
    }

    @Override
    public String getLogoutFreetext() {
        return logoutFreetext;
    }

    // ---------------------------------------------------------------- licence, shift

    @Override
    public void setLicenseExpirationDate(String licenseExpirationDate) {
        this.licenseExpirationDate = licenseExpirationDate;
    }

    @Override
    public void setPScheinExpirationDate(String pScheinExpirationDate) {
        this.pScheinExpirationDate = pScheinExpirationDate;
    }

    @Override
    public String getLicenseExpirationDate() {
        return licenseExpirationDate;
    }

    @Override
    public String getPscheinExpirationDate() {
        return pScheinExpirationDate;
    }

    @Override
    public void copyWorkingHoursarray(final ArrayList<String> workingHours, final String from_Where) {
        Timber.d("copyWorkingHoursarray from %s", from_Where);
        // Stores a copy, so later changes to the caller's list do not reach arrWorkingHours; null
        // becomes an empty list.
        arrWorkingHours = workingHours == null ? new ArrayList<>() : new ArrayList<>(workingHours);
    }

    /** shift push: {"shiftid":"..","workinghours":["start","end",...] (seconds),"freetext":".."} */
    @Override
    public void parseShiftString(String theJSON) {
        try {
            JSONObject shift = new JSONObject(theJSON);
            // A missing shiftid gives null, and a missing workinghours array gives an empty list.
            shiftId = shift.optString("shiftid", null);
            ArrayList<String> hours = new ArrayList<>();
            JSONArray jHours = shift.optJSONArray("workinghours");
            // A non-string entry can throw here after shiftId is already set; the hours and
            // freetext then keep their old values.
            for (int i = 0; jHours != null && i < jHours.length(); i++) hours.add(jHours.getString(i));
            copyWorkingHoursarray(hours, "parseShiftString");
            setLogoutFreetext(shift.optString("freetext", null));
        } catch (Exception e) {
            Timber.e(e, "parseShiftString");
        }
    }

    // ---------------------------------------------------------------- sectors

    @Override
    public void addSector(Store.Sectors newSector) {
        sectors.add(newSector);
    }

    @Override
    public void deleteSector(int sector) {
        // An index outside the list is ignored.
        if (sector >= 0 && sector < sectors.size()) sectors.remove(sector);
    }

    @Override
    public void clearSectorsArray() {
        sectors.clear();
    }

    @Override
    public int getNumberOfSectors() {
        return sectors.size();
    }

    @Override
    public Store.Sectors getSectorAtPosition(int position) {
        return sectors.get(position);
    }

    @Override
    public Store.Sectors findSectorWithId(String sectorid) {
        // Linear search, first match wins; a null id finds nothing because equals(null) is false.
        for (Store.Sectors s : sectors) {
            if (s.id != null && s.id.equals(sectorid)) return s;
        }
        return null;
    }

    @Override
    public Store.Sectors getSectorWithID(String sectorid) {
        // Same lookup under a second name.
        return findSectorWithId(sectorid);
    }

    @Override
    public String getDestSector() {
        return destSectorValue().getValue();
    }

    @Override
    public void setDestSector(String destSector) {
        destSectorValue().setValue(destSector);
    }

    @Override
    public void setDestSectorChangeListener(IChangeListener listener) {
        destSectorValue().setListener(listener);
    }

    @Override
    public Store.Sectors getDestinationSector() {
        // Null when no destination is stored or the stored id is not among the known sectors.
        return findSectorWithId(getDestSector());
    }

    private String fullName(Store.Sectors sector) {
        if (sector == null) return null;
        // Only one parent level is shown: parent "North" and child "Station" give "North /
        // Station". A parent id such as "-1" with no matching sector gives just the sector's own
        // name.
        Store.Sectors parent = findSectorWithId(sector.parent);
        return parent != null ? parent.name + " / " + sector.name : sector.name;
    }

    @Override
    public String getOwnSectorFullName() {
        return fullName(findSectorWithId(ownsector));
    }

    @Override
    public String getOwnSectorShortName() {
        Store.Sectors own = findSectorWithId(ownsector);
        return own != null ? own.name : null;
    }

    @Override
    public String getDestinationSectorFullName() {
        return fullName(getDestinationSector());
    }

    @Override
    public String getDestinationSectorShortName() {
        Store.Sectors dest = getDestinationSector();
        return dest != null ? dest.name : null;
    }

    @Override
    public String getDriversOfOwnSector() {
        Store.Sectors own = findSectorWithId(ownsector);
        return own != null ? own.drivers : null;
    }

    @Override
    public int getNumberOfDrivers() {
        try {
            // A missing own sector or a non-numeric count gives 0.
            return Integer.parseInt(getDriversOfOwnSector());
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public int getOwnRank() {
        try {
            return Integer.parseInt(ranking);
        } catch (Exception e) {
            return 0;
        }
    }

    @Override
    public String getInfoForDisplay() {
        // Rank 3 of 7 drivers gives "3/7"; with no data it gives "0/0".
        return getOwnRank() + "/" + getNumberOfDrivers();
    }

    private static boolean isTopLevel(Store.Sectors s) {
        // Null, "-1", "0" and "" all mean top level; parseCompanyObject fills in "-1" when no
        // parent is given.
        return s.parent == null || s.parent.equals("-1") || s.parent.equals("0") || s.parent.isEmpty();
    }

    private ArrayList<Store.Sectors> childrenOf(Store.Sectors parent) {
        ArrayList<Store.Sectors> children = new ArrayList<>();
        for (Store.Sectors s : sectors) {
            // Direct children only; grandchildren are reached by opening the next level.
            if (s.parent != null && s.parent.equals(parent.id)) children.add(s);
        }
        return children;
    }

    private void showSectorChoice(Activity activity, String title, ArrayList<Store.Sectors> choice, boolean subSectors) {
        // With an empty choice no dialog appears, and the previous dialogSectors stay in place.
        if (activity == null || activity.isFinishing() || choice.isEmpty()) return;
        // Stored for the click handler, so opening another sector dialog replaces what a click
        // will refer to.
        dialogSectors = choice;
        dialogShowsSubSectors = subSectors;
        String[] names = new String[choice.size()];
        for (int i = 0; i < names.length; i++) names[i] = choice.get(i).name;
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(names, (dialog, which) -> neuerSektorAusgewaehlt(activity, which))
                .setNegativeButton(R.string.Button_Cancel, null)
                .show();
    }

    /** asks for the destination sector (top level sectors) */
    @Override
    public void showSectorDialog(Activity activity) {
        ArrayList<Store.Sectors> top = new ArrayList<>();
        // If every sector has a parent, the list is empty and no dialog opens.
        for (Store.Sectors s : sectors) if (isTopLevel(s)) top.add(s);
        showSectorChoice(activity, "Zielsektor", top, false);
    }

    /** the sector itself and its sub sectors */
    @Override
    public void showSubSectorDialog(Activity activity, Store.Sectors sector) {
        ArrayList<Store.Sectors> choice = new ArrayList<>();
        // The sector itself is first in the list, so picking it chooses the parent as the
        // destination.
        choice.add(sector);
        choice.addAll(childrenOf(sector));
        showSectorChoice(activity, sector.name, choice, true);
    }

    /** a sector of the last sector dialog was picked: opens its sub sectors, or makes it the destination */
    @Override
    public void neuerSektorAusgewaehlt(final Activity activity, int which_item) {
        // An index outside the last dialog's list is ignored.
        if (which_item < 0 || which_item >= dialogSectors.size()) return;
        Store.Sectors chosen = dialogSectors.get(which_item);
        // From the top-level dialog, a sector with children opens its sub list. From a sub list
        // the pick is always final, even if that child has children of its own.
        if (!dialogShowsSubSectors && !childrenOf(chosen).isEmpty()) {
            showSubSectorDialog(activity, chosen);
            return;
        }
        setDestSector(chosen.id);
        // Other parts of the app learn about the new destination through this broadcast; the value
        // itself was already stored by setDestSector.
        activity.sendBroadcast(new Intent(ACTION + "NEWSECTOR"));
    }

    /** polling reply: drivers and minutes per sector, own sector and rank */
    @Override
    public void useSectorInfoFromServerResponse(TaxiDriverResponse response) {
        if (response == null) return;
        // Fields of the polling reply are handed over as they are; applySectorInfo handles missing
        // parts.
        applySectorInfo(response.sectorData, response.ownsector, response.ranking);
    }

    private void applySectorInfo(List<Store.Sectors> sectorData, String own, String rank) {
        if (sectorData != null) {
            for (Store.Sectors info : sectorData) {
                // Only sectors already known from company data are updated, and unknown ids are
                // skipped. A null driver count becomes "0", while minutes are copied even when
                // null.
                Store.Sectors known = findSectorWithId(info.id);
                if (known != null) {
                    known.drivers = info.drivers != null ? info.drivers : "0";
                    known.minutes = info.minutes;
                }
            }
        }
        // A change counts only when both the old and the new id are set and differ, so the first
        // report after login plays no sound.
        boolean sectorChanged = own != null && ownsector != null && !own.equals(ownsector);
        // Own sector and rank are replaced even by null.
        ownsector = own;
        ranking = rank;
        // The sound plays only when the flag equals 1 and a sound service is available.
        if (sectorChanged && getVars().isSectorChangeSoundFlag() == 1 && DependencyRegistry.getInstance().sounds() != null) {
            DependencyRegistry.getInstance().sounds().playSectorChangeSound();
        }
    }

    // ---------------------------------------------------------------- broadcasts

    private void register(String action, BroadcastReceiver receiver) {
        // Registered on the application context; safeUnregister uses the same context, which
        // unregistering needs.
        Context ctx = mActivity.getApplicationContext();
        // From API 33 the platform call takes the not-exported flag directly; older versions go
        // through ContextCompat. In both cases other apps cannot deliver to these receivers.
        if (Build.VERSION.SDK_INT >= 33) {
            ctx.registerReceiver(receiver, new IntentFilter(ACTION + action), Context.RECEIVER_NOT_EXPORTED);
        } else {
            ContextCompat.registerReceiver(ctx, receiver, new IntentFilter(ACTION + action), ContextCompat.RECEIVER_NOT_EXPORTED);
        }
        // Recorded so unregisterReceivers can remove it.
        receivers.add(receiver);
    }

    @Override
    public void registerReceivers() {
        if (mActivity == null) return;
        // Removes earlier registrations first, so calling this again does not attach every
        // receiver twice.
        unregisterReceivers();
        register("PIN_SUCCESS", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A missing silentMode extra counts as false, so dialogs follow.
                handlePinSuccess(intent.getStringExtra("driverid"), intent.getStringExtra("EXTRAS_LOGIN_MESSAGE"),
                        intent.getBooleanExtra("silentMode", false));
            }
        });
        register("PASSENGER_PIN_SUCCESS", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                bDriverDialogOpen = false;
                activePassenger = intent.getStringExtra("driverid");
                mActivity.sendBroadcast(new Intent(ACTION + "CHECK_PASSENGER_BUTTON"));
                // After the passenger's PIN the login continues with mileage or the message only
                // when not silent and the passenger-login flag is off.
                if (!intent.getBooleanExtra("silentMode", false) && !getVars().isFlagPassengerLogin()) {
                    continueLogin(intent.getStringExtra("EXTRAS_LOGIN_MESSAGE"));
                }
            }
        });
        register("SHOW_SECONDPIN", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Lets another part of the app ask for the second PIN.
                showSecondPinFirstDialog();
            }
        });
        register("CAR_LOGGEDIN", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                bDriverDialogOpen = false;
                // The car becomes active; continueLogin runs with no login message.
                setActiveCar(intent.getStringExtra("carid"));
                continueLogin(null);
            }
        });
        register("MILEAGE_SUCCESS", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Closes the mileage step and shows the message that came with this broadcast.
                finishLogin(intent.getStringExtra("EXTRAS_LOGIN_MESSAGE"));
            }
        });
        register("NEWDRIVERSANDSECTORS", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Starts the login only when the JSON had at least one of the lists and nobody,
                // neither driver nor car, is logged in yet.
                if (parseCompanyObject(intent.getStringExtra("result")) && getActiveDriver() == null && getActiveCar() == null) {
                    startDriverAuthentication();
                }
            }
        });
        register("USE_SECTOR_INFO", new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Gson returns null for a missing extra, so no sector is updated, but own sector
                // and rank are still overwritten.
                List<Store.Sectors> data = new Gson().fromJson(intent.getStringExtra("com.elledor.taxibutton.intent.extras.SECTOR_JSON"),
                        new TypeToken<ArrayList<Store.Sectors>>() { }.getType());
                applySectorInfo(data, intent.getStringExtra("com.elledor.taxibutton.intent.extras.SECTOR_OWN"),
                        intent.getStringExtra("com.elledor.taxibutton.intent.extras.SECTOR_RANKING"));
            }
        });
    }

    @Override
    public void unregisterReceivers() {
        // Each receiver is removed separately, so one failure does not stop the rest, and the list
        // is emptied afterwards.
        for (BroadcastReceiver receiver : receivers) safeUnregister(receiver);
        receivers.clear();
    }

    @Override
    public void safeUnregister(BroadcastReceiver receiver) {
        try {
            // Without an activity nothing is unregistered. A receiver that is not registered
            // throws, and the exception is only logged.
            if (receiver != null && mActivity != null) mActivity.getApplicationContext().unregisterReceiver(receiver);
        } catch (Exception e) {
            Timber.d("safeUnregister: %s", e.getMessage());
        }
    }
}
