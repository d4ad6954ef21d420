/*
 * Holds app settings and runtime values behind getters and setters in three tiers. A few static
 * fields are shared by every instance in the process. Preference-backed values survive a restart
 * and are seen by any other Vars instance. Plain instance fields start at the defaults written
 * below for each new Vars. The private put helper picks the typed SharedPreferences call for
 * Boolean and Integer and stores anything else as text; apply makes writes visible in memory at
 * once and writes them to disk asynchronously.
 */
package com.elledor.mytaxidriver.modelLayer.enums;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.elledor.mytaxidriver.BuildConfig;
import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.helper.SharedPreferencesHelper;
import com.elledor.mytaxidriver.helper.location.LocationReplacer;
import com.elledor.mytaxidriver.modelLayer.dataLayer.CurrentLocation;
import com.elledor.mytaxidriver.modelLayer.interactors.IDriverAdministrator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import timber.log.Timber;

/*
 * Einstellungen der App. Was App und TaxiService (eigene Vars-Instanz) gemeinsam brauchen oder einen Neustart
 * überleben muss, liegt in den SharedPreferences "MainActivity" (wie cabstatus, regid, autostart),
 * "activejob" in "MyPrefsFile", "rangeforoffers" in den Default-Preferences (wie MySharedPreferences).
 */
public class Vars {
    /**
     * Static, so every Vars instance in the process shares these, unlike the instance fields
     * further down.
     */
    public static CurrentLocation currentlocation = new CurrentLocation();
    public static LocationReplacer lastlocation;
    public static int deadmanflag = 0;
    public static int inSampleSizeFromConfig = 1;
    public static boolean bSwitchOldJobs = false;

    /**
     * Also used for the separately opened preference files, the device id lookup and the
     * permission checks.
     */
    private final Context context;
    private final SharedPreferences sp;
    private final SharedPreferencesHelper prefsHelper;

    public Vars(Context context) {
        this.context = context;
        // Every accessor that goes through sp or put reads and writes this private "MainActivity"
        // file.
        this.sp = context.getSharedPreferences("MainActivity", Context.MODE_PRIVATE);
        this.prefsHelper = new SharedPreferencesHelper(context);
    }

    /**
     * Any value other than Boolean or Integer is stored as text; a Long 5, for example, becomes
     * "5" and must be read with getString. A null value goes through putString(key, null), which
     * removes the key, so the getter falls back to its default.
     */
    private void put(String key, Object value) {
        SharedPreferences.Editor e = sp.edit();
        if (value instanceof Boolean) e.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer) e.putInt(key, (Integer) value);
        else e.putString(key, value == null ? null : value.toString());
        e.apply();
    }

    /**
     * Splits on commas or semicolons, trims, and drops empty pieces: "7%; 19%,," gives ["7%",
     * "19%"], and an empty string gives an empty array.
     */
    private static String[] splitList(String s) {
        List<String> out = new ArrayList<>();
        for (String p : s.split("[,;]")) if (p.trim().length() > 0) out.add(p.trim());
        return out.toArray(new String[0]);
    }

    /**
     * SharedPreferencesHelper works on the default preferences, a different file from sp.
     */
    public SharedPreferencesHelper getPrefsHelper() { return prefsHelper; }

    // Gemeinsam mit TaxiService / über Neustart hinweg (SharedPreferences)
    public String getRegistrationId() { return sp.getString("regid", null); }
    public void setRegistrationId(String v) { put("regid", v); }
    /**
     * A missing status reads as "idle".
     */
    public String getCabStatus() { return sp.getString("cabstatus", "idle"); }
    public void setCabStatus(String v) { put("cabstatus", v); }
    public int getLastVisitedScreen() { return sp.getInt("lastvisitedscreen", 0); }
    public void setLastVisitedScreen(int v) { put("lastvisitedscreen", v); }
    public String getBaseUrl() { return sp.getString("baseurl", null); }
    public void setBaseUrl(String v) { put("baseurl", v); }
    public boolean isAutostart() { return sp.getBoolean("autostart", false); }
    public void setAutostart(boolean v) { put("autostart", v); }
    public boolean getAutoModeFlag() { return sp.getBoolean("automode", false); }
    public void setAutoModeFlag(boolean v) { put("automode", v); }
    /**
     * Returns a boxed Boolean for a value stored as a primitive boolean with default false.
     */
    public Boolean getBCompleteStop() { return sp.getBoolean("completestop", false); }
    public void setBCompleteStop(boolean v) { put("completestop", v); }
    public boolean getStopPollingImmediately() { return sp.getBoolean("stoppolling", false); }
    public void setStopPollingImmediately(boolean v) { put("stoppolling", v); }
    public boolean getStandByFlag() { return sp.getBoolean("standby", false); }
    public void setStandByFlag(boolean v) { put("standby", v); }
    public String getExtended() { return sp.getString("extended", null); }
    public void setExtended(String v) { put("extended", v); }
    public boolean getFlagASTAndLines() { return sp.getBoolean("astandlines", false); }
    public void setFlagASTAndLines(boolean v) { put("astandlines", v); }
    public boolean getHideBatteryWarning() { return sp.getBoolean("hidebattery", false); }
    public void setHideBatteryWarning(boolean v) { put("hidebattery", v); }
    /**
     * These defaults apply only while a key has never been written: 10000 for the position request
     * interval, factor 1 and polling timeout 30.
     */
    public int getIntervalPositionRequest() { return sp.getInt("intervalpositionrequest", 10000); }
    public void setIntervalPositionRequest(int v) { put("intervalpositionrequest", v); }
    public int getPolling2Factor() { return sp.getInt("polling2factor", 1); }
    public void setPolling2Factor(int v) { put("polling2factor", v); }
    public int getPollingTimeout() { return sp.getInt("pollingtimeout", 30); }
    public void setPollingTimeout(int v) { put("pollingtimeout", v); }
    public boolean getUseSession() { return sp.getBoolean("usesession", false); }
    public void setUseSession(boolean v) { put("usesession", v); }
    public String getLocationProviderType() { return sp.getString("locprovider", "gps"); }
    public void setLocationProviderType(String v) { put("locprovider", v); }
    public String getFlagForcedTime() { return sp.getString("forcedtime", ""); }
    public void setFlagForcedTime(String v) { put("forcedtime", v); }
    public boolean isFlagForcedBreak() { return sp.getBoolean("forcedbreak", false); }
    /**
     * Defaults to NavMap.Google, 0.
     */
    public int getEnforcedNavigationMap() { return sp.getInt("navmap", NavMap.Google); }
    public void setEnforcedNavigationMap(int v) { put("navmap", v); }
    /**
     * jobringing defaults to 1 and sectorchangesound to 0; despite the is prefix, both getters
     * return numbers.
     */
    public int isJobRingingFlag() { return sp.getInt("jobringing", 1); }
    public void setJobRingingFlag(int v) { put("jobringing", v); }
    public Integer isSectorChangeSoundFlag() { return sp.getInt("sectorchangesound", 0); }
    public void setSectorChangeSoundFlag(int v) { put("sectorchangesound", v); }
    /**
     * The active job lives in the separate "MyPrefsFile" file, where mode 0 is MODE_PRIVATE, so
     * writes to "MainActivity" never touch it.
     */
    public String getActiveJob() { return context.getSharedPreferences("MyPrefsFile", 0).getString("activejob", null); }
    public void setActiveJob(String v) { context.getSharedPreferences("MyPrefsFile", 0).edit().putString("activejob", v).apply(); }
    public int getIRangeForOffers() { return PreferenceManager.getDefaultSharedPreferences(context).getInt("rangeforoffers", 10); }
    /**
     * rangeforoffers reads 10 until it is first written.
     */
    public void setIRangeForOffers(int v) { PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("rangeforoffers", v).apply(); }

    // Farbkreise je Auftrag (vom TaxiService und der App gesetzt)
    public void putColoredCircleForToken(String token, String color) { put("circle_" + token, color); }
    /**
     * Each job token has its own key "circle_<token>"; putting null removes that entry.
     */
    public String getColoredCircleForToken(String token) { return sp.getString("circle_" + token, null); }

    private Map<String, String> readVoiceMessages;
    /**
     * The map is loaded once per instance from a JSON object of string pairs and then cached, so
     * later writes by another Vars instance are not seen here. Malformed JSON is logged and leaves
     * whatever was read before the error, possibly an empty map.
     */
    public Map<String, String> getReadVoiceMessages() {
        if (readVoiceMessages == null) {
            readVoiceMessages = new HashMap<>();
            try {
                JSONObject jo = new JSONObject(sp.getString("readvoicemessages", "{}"));
                for (Iterator<String> it = jo.keys(); it.hasNext(); ) {
                    String k = it.next();
                    readVoiceMessages.put(k, jo.getString(k));
                }
            } catch (JSONException e) {
                Timber.e(e, "readvoicemessages");
            }
        }
        return readVoiceMessages;
    }
    public void setReadVoiceMessages(Map<String, String> v) {
        // The cache becomes the caller's map itself; later changes to that map show here at once
        // but reach storage only on the next set call.
        readVoiceMessages = v;
        put("readvoicemessages", new JSONObject(v).toString());
    }

    // Hale-Taxameter: Aufträge, für die schon nach der Zone gefragt wurde, und Daten der letzten Fahrt
    public void addHaleToken(String token) {
        // The stored set is copied because the set returned by getStringSet must not be modified;
        // adding a token that is already present changes nothing.
        Set<String> tokens = new HashSet<>(sp.getStringSet("haletokens", new HashSet<>()));
        tokens.add(token);
        sp.edit().putStringSet("haletokens", tokens).apply();
    }
    /**
     * A missing set counts as empty, so any token then gives false.
     */
    public boolean findHaleTokens(String token) { return sp.getStringSet("haletokens", new HashSet<>()).contains(token); }
    /**
     * Both tokens read null until setMyHaleJobtoken is first called.
     */
    public String myHaleJobToken() { return sp.getString("halejobtoken", null); }
    public String myHaleJobTokenOfJobBefore() { return sp.getString("halejobtokenbefore", null); }
    public void setMyHaleJobtoken(String v) {
        // One edit moves the current token to "halejobtokenbefore": with current "A", setting "B"
        // leaves before "A" and current "B".
        sp.edit().putString("halejobtokenbefore", myHaleJobToken()).putString("halejobtoken", v).apply();
    }
    /**
     * Trip values live only in memory; -1 means no trip id.
     */
    private int haleTripId = -1, haleTripIdOfJobBefore = -1, haleTripFare = 0;
    private Integer haleTripExtras = 0;
    private String haleTripToken, haleTripDistance, lastMyHaleString = "";
    public int getHaleTripId() { return haleTripId; }
    public void setHaleTripId(int v) { haleTripId = v; }
    public int getHaleTripIdOfJobBefore() { return haleTripIdOfJobBefore; }
    public void setHaleTripFare(int v) { haleTripFare = v; }
    public Integer getHaleTripExtras() { return haleTripExtras; }
    public void setHaleTripExtras(int v) { haleTripExtras = v; }
    public String getHaleTripToken() { return haleTripToken; }
    public void setHaleTripToken(String v) { haleTripToken = v; }
    public String getHaleTripDistance() { return haleTripDistance; }
    public void setHaleTripDistance(String v) { haleTripDistance = v; }
    public String getLastMyHaleString() { return lastMyHaleString; }
    public void setLastMyHaleString(String v) { lastMyHaleString = v; }
    public void clearTripData() {
        // The finished trip's id is kept only when one was set, so clearing twice keeps the
        // earlier id: id 7, clear, clear leaves before 7 and id -1.
        if (haleTripId != -1) haleTripIdOfJobBefore = haleTripId;
        haleTripId = -1;
        haleTripFare = 0;
        haleTripExtras = 0;
        haleTripToken = null;
        haleTripDistance = null;
    }

    // Schichtfahrer / -fahrzeuge (aus dem DriverAdministrator)
    public int numberOfDrivers() {
        // Without a registered driver administrator, both counts read 0.
        IDriverAdministrator d = DependencyRegistry.getInstance().driver();
        return d == null ? 0 : d.getNumberOfShiftDrivers();
    }
    public int numberOfCars() {
        IDriverAdministrator d = DependencyRegistry.getInstance().driver();
        return d == null ? 0 : d.getNumberOfShiftCars();
    }

    // Technische Daten des Geräts
    private String cpuSpeed;
    /**
     * App and device identity come straight from BuildConfig and android.os.Build and never touch
     * storage.
     */
    public String getTechBundleId() { return BuildConfig.APPLICATION_ID; }
    public String getTechBundleVersion() { return BuildConfig.VERSION_NAME; }
    public int getTechAndroidOS() { return Build.VERSION.SDK_INT; }
    public String getTechDeviceName() { return Build.MANUFACTURER + " " + Build.MODEL; }
    public String getTechCpuSpeed() {
        if (cpuSpeed == null) {
            cpuSpeed = "0";
            // The file gives the maximum CPU frequency in kHz, so 2016000 becomes "2016" in MHz.
            // Any read or parse failure leaves "0", and the result is cached either way, so the
            // file is read at most once per instance.
            try (BufferedReader r = new BufferedReader(new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
                cpuSpeed = "" + Long.parseLong(r.readLine().trim()) / 1000; // kHz -> MHz
            } catch (Exception e) {
                Timber.d("cpu speed unknown");
            }
        }
        return cpuSpeed;
    }
    public String getDeviceID() {
        // ANDROID_ID is used when the system supplies a non-empty one. Otherwise a random UUID is
        // created once and kept under "deviceid", so the id stays the same across restarts.
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (id != null && id.length() > 0) return id;
        id = sp.getString("deviceid", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            put("deviceid", id);
        }
        return id;
    }
    public boolean isGpsAllowed() {
        // Either fine or coarse location permission is enough.
        return context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || context.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    // Feste Werte
    public int getAppType() { return 2; }
    public int getGraphicSet() { return 0; }
    public int getCircleRadius() { return 12; }
    /**
     * 60 * 1000 = 60000, the same value getNetworkErrorInterval returns.
     */
    public long getKeepAliveInterval() { return 60 * 1000; }
    public long getNetworkErrorInterval() { return 60 * 1000; }
    public boolean isBackbuttonBelowWebview() { return true; }
    public boolean isCamera2HasFailed() { return false; }
    public String getTempJobPrice() { return null; }
    public String[] getHersteller() {
        return new String[]{"Mercedes-Benz", "Volkswagen", "Toyota", "Skoda", "Opel", "BMW", "Audi", "Ford", "Hyundai", "Kia", "Tesla", "Sonstige"};
    }
    public String[] getCarColorTitles() {
        return new String[]{"Hellelfenbein", "Schwarz", "Weiß", "Silber", "Grau", "Blau", "Rot", "Sonstige"};
    }

    // URLs (res/raw/appdata und Konfiguration)
    private String configUrl, mapFilesUrl, aboutUrl, helpUrl, radarUrl, newsUrl, adsUrl, transportscheinUrl, activatedMapsForgeMap;
    /**
     * These URLs live only in memory and are null until set.
     */
    public String getConfigUrl() { return configUrl; }
    public void setConfigUrl(String v) { configUrl = v; }
    public void setMapFilesUrl(String v) { mapFilesUrl = v; }
    public void setAboutUrl(String v) { aboutUrl = v; }
    public void setHelpUrl(String v) { helpUrl = v; }
    public String getRadarUrl() { return radarUrl; }
    public void setRadarUrl(String v) { radarUrl = v; }
    public String getNewsUrl() { return newsUrl; }
    public void setNewsUrl(String v) { newsUrl = v; }
    public void setAdsUrl(String v) { adsUrl = v; }
    /**
     * "privacy" is appended directly, so the stored base URL must end with its path separator.
     */
    public String getPrivacyUrl() { return getBaseUrl() + "privacy"; }
    public String getTransportscheinUrl() { return transportscheinUrl; }
    public void setTransportscheinUrl(String v) { transportscheinUrl = v; }
    public void setActivatedMapsForgeMap(String v) { activatedMapsForgeMap = v; }

    // Intervalle / Zähler
    private int radarInterval = 30 * 1000, focusMapInterval = 10 * 1000, defaultPollingTimeout = 60, jobRingingInterval = 1;
    private int approachInterval, gotoBreakInterval = 5 * 1000, countdownCounter, haleStartDelay = 5;
    private long adlerValue, adlerradarvalue, lastPoll;
    /**
     * radarInterval starts at 30 * 1000 = 30000 and focusMapInterval at 10 * 1000 = 10000; each
     * new instance starts again from these values.
     */
    public int getRadarInterval() { return radarInterval; }
    public void setRadarInterval(int v) { radarInterval = v; }
    /**
     * The int field is widened to long here.
     */
    public long getFocusMapInterval() { return focusMapInterval; }
    public void setFocusMapInterval(int v) { focusMapInterval = v; }
    public int getDefaultPollingTimeout() { return defaultPollingTimeout; }
    public void setDefaultPollingTimeout(int v) { defaultPollingTimeout = v; }
    public int getJobRingingInterval() { return jobRingingInterval; }
    public void setJobRingingInterval(int v) { jobRingingInterval = v; }
    public void setApproachInterval(int v) { approachInterval = v; }
    public int getGotoBreakInterval() { return gotoBreakInterval; }
    public void setGotoBreakInterval(int v) { gotoBreakInterval = v; }
    public int getCountdownCounter() { return countdownCounter; }
    public void setCountdownCounter(int v) { countdownCounter = v; }
    public int getHaleStartDelay() { return haleStartDelay; }
    public void setHaleStartDelay(int v) { haleStartDelay = v; }
    public long getAdlervalue() { return adlerValue; }
    public void setAdlerValue(long v) { adlerValue = v; }
    public long getAdlerradarvalue() { return adlerradarvalue; }
    public void setAdlerradarvalue(long v) { adlerradarvalue = v; }
    public void setLastPoll(long v) { lastPoll = v; }

    // Drucker, Steuern, Bestätigungsdialog
    private String printerTitle, printerHeader, printerFooter, printerPrefix, printerTax, printerCurrency = "EUR";
    private String doubleConfirmTitle, doubleConfirmMessage;
    /**
     * Both tax lists start as 7% and 19% until a setter replaces them through splitList.
     */
    private String[] taxes = {"7%", "19%"}, taxItems = {"7%", "19%"};
    private boolean enablePrinting, hidePrinterAfterJobEnd;
    public String getPrinterTitle() { return printerTitle; }
    public void setPrinterTitle(String v) { printerTitle = v; }
    public String getPrinterHeader() { return printerHeader; }
    public void setPrinterHeader(String v) { printerHeader = v; }
    public String getPrinterFooter() { return printerFooter; }
    public void setPrinterFooter(String v) { printerFooter = v; }
    public String getPrinterPrefix() { return printerPrefix; }
    public void setPrinterPrefix(String v) { printerPrefix = v; }
    public String getPrinterTax() { return printerTax; }
    public void setPrinterTax(String v) { printerTax = v; }
    public String getPrinterCurrency() { return printerCurrency; }
    public void setPrinterCurrency(String v) { printerCurrency = v; }
    public String getDoubleConfirmTitle() { return doubleConfirmTitle; }
    public void setDoubleConfirmTitle(String v) { doubleConfirmTitle = v; }
    public String getDoubleConfirmMessage() { return doubleConfirmMessage; }
    public void setDoubleConfirmMessage(String v) { doubleConfirmMessage = v; }
    public String[] getTaxes() { return taxes; }
    /**
     * The whole array is replaced, so a string with no entries leaves an empty tax list, not the
     * defaults.
     */
    public void setTaxes(String v) { taxes = splitList(v); }
    public String[] getTaxItems() { return taxItems; }
    public void setTaxItems(String v) { taxItems = splitList(v); }
    public boolean isEnabledPrinting() { return enablePrinting; }
    public void setEnablePrinting(boolean v) { enablePrinting = v; }
    public void setHidePrinterAfterJobEnd(boolean v) { hidePrinterAfterJobEnd = v; }

    // QR-Optionen: [{"<key>":"<Titel>"}, ...] oder ["<Titel>", ...] (Schlüssel = Index)
    private final Map<String, String> qrOptions = new LinkedHashMap<>();
    public Map<String, String> getQROptions() { return qrOptions; }
    /**
     * True only with two or more options.
     */
    public boolean multipleQROptionsAvailable() { return qrOptions.size() > 1; }
    /**
     * Rebuilds the map from scratch. Object entries add their own key/title pairs, and any other
     * entry adds its text under its array index. For [{"a":"Cash"}, "Card"] the map becomes a to
     * Cash, then 1 to Card, in that order. A later duplicate key overwrites the title but keeps
     * the key's first position.
     */
    public void qrOptions(JSONArray arr) {
        qrOptions.clear();
        for (int i = 0; i < arr.length(); i++) {
            JSONObject o = arr.optJSONObject(i);
            if (o == null) {
                qrOptions.put(String.valueOf(i), arr.optString(i));
                continue;
            }
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                qrOptions.put(k, o.optString(k));
            }
        }
    }

    // Temporäre Werte für AST-/Linienfahrten und Abläufe
    private String tmpFetchRouteNumber, tmpAstRouteStopJobId, tmpAstRouteStopName, tmpAstRouteStopSigNames, tmpLineStopJobId;
    private String lastRecentVoiceSource;
    /**
     * Starts empty; the setter stores the caller's list itself.
     */
    private List<String> presetTexts = new ArrayList<>();
    private int shiftTaskType, mapIndicator;
    private boolean blockNewJobs, newInfoAvailable, showAcceptWindowWithDestination;
    /**
     * The temporary values for AST and line trips stay in memory and are null or 0 until set.
     */
    public String getTmpFetchRouteNumber() { return tmpFetchRouteNumber; }
    public void setTmpFetchRouteNumber(String v) { tmpFetchRouteNumber = v; }
    public String getTmpAstRouteStopJobId() { return tmpAstRouteStopJobId; }
    public void setTmpAstRouteStopJobId(String v) { tmpAstRouteStopJobId = v; }
    public String getTmpAstRouteStopName() { return tmpAstRouteStopName; }
    public String getTmpAstRouteStopSigNames() { return tmpAstRouteStopSigNames; }
    public void setTmpAstRouteStopSigNames(String v) { tmpAstRouteStopSigNames = v; }
    public String getTmpLineStopJobId() { return tmpLineStopJobId; }
    public void setTmpLineStopJobId(String v) { tmpLineStopJobId = v; }
    public String getLastRecentVoiceSource() { return lastRecentVoiceSource; }
    public void setLastRecentVoiceSource(String v) { lastRecentVoiceSource = v; }
    public List<String> getPresetTexts() { return presetTexts; }
    public void setPresetTexts(List<String> v) { presetTexts = v; }
    public int getShiftTaskType() { return shiftTaskType; }
    public void setShiftTaskType(int v) { shiftTaskType = v; }
    public void setMapIndicator(int v) { mapIndicator = v; }
    public boolean isBlockNewJobs() { return blockNewJobs; }
    public void setBlockNewJobs(boolean v) { blockNewJobs = v; }
    public boolean isNewInfoAvailable() { return newInfoAvailable; }
    public void setNewInfoAvailable(boolean v) { newInfoAvailable = v; }
    public boolean isShowAcceptWindowWithDestination() { return showAcceptWindowWithDestination; }
    public void setShowAcceptWindowWithDestination(boolean v) { showAcceptWindowWithDestination = v; }

    // Konfiguration (Configurator.kt): Werte
    private String flagSignature, flagQR, flagQRJobs, flagPrinter, flagShowPTT = "0", radarColorCode;
    /**
     * The mileage strings start empty rather than null, so callers can use them without null
     * checks.
     */
    private String mileagePlusKey = "", mileagePlusLabel = "", mileagePlusTypes = "", mileagePlusVisibility = "";
    /**
     * carOrTruck and tabStyle start at 1, the PTT limits at 30 and 10 seconds, and the other ints
     * at 0.
     */
    private int carOrTruck = 1, tabStyle = 1, logoIconHandling, mapSource, licensePhotoMaxWidth, pttTotalSeconds = 30, pttWarningSeconds = 10;
    /**
     * The string flags stay null until set, except flagShowPTT, which starts as "0".
     */
    public String getFlagSignature() { return flagSignature; }
    public void setFlagSignature(String v) { flagSignature = v; }
    public String getFlagQR() { return flagQR; }
    public void setFlagQR(String v) { flagQR = v; }
    public String getFlagQRJobs() { return flagQRJobs; }
    public void setFlagQRJobs(String v) { flagQRJobs = v; }
    public String getFlagPrinter() { return flagPrinter; }
    public void setFlagPrinter(String v) { flagPrinter = v; }
    public void setFlagShowPTT(String v) { flagShowPTT = v; }
    public String getRadarColorCode() { return radarColorCode; }
    public void setRadarColorCode(String v) { radarColorCode = v; }
    public String getMileagePlusKey() { return mileagePlusKey; }
    public void setMileagePlusKey(String v) { mileagePlusKey = v; }
    public String getMileagePlusLabel() { return mileagePlusLabel; }
    public void setMileagePlusLabel(String v) { mileagePlusLabel = v; }
    public String getMileagePlusTypes() { return mileagePlusTypes; }
    public void setMileagePlusTypes(String v) { mileagePlusTypes = v; }
    public String getMileagePlusVisibility() { return mileagePlusVisibility; }
    public void setMileagePlusVisibility(String v) { mileagePlusVisibility = v; }
    public int getCarOrTruck() { return carOrTruck; }
    public void setCarOrTruck(int v) { carOrTruck = v; }
    public int getTabStyle() { return tabStyle; }
    public void setTabStyle(int v) { tabStyle = v; }
    public int getLogoIconHandling() { return logoIconHandling; }
    public void setLogoIconHandling(int v) { logoIconHandling = v; }
    public void setMapSource(int v) { mapSource = v; }
    public int getLicensePhotoMaxWidth() { return licensePhotoMaxWidth; }
    public void setLicensePhotoMaxWidth(int v) { licensePhotoMaxWidth = v; }
    public int getPTTTotalSeconds() { return pttTotalSeconds; }
    public void setPTTTotalSeconds(int v) { pttTotalSeconds = v; }
    public int getPTTWarningSeconds() { return pttWarningSeconds; }
    public void setPTTWarningSeconds(int v) { pttWarningSeconds = v; }

    // Konfiguration (Configurator.kt): Schalter
    private boolean flagAlarmButton, flagInfoButton, flagGasStationButton, flagAllowMultipleJobs = true, flagBlinkingBusyButton;
    private boolean flagCardPaymentTile, flagMobilePayTile, flagEgkTile, flagDoubleLogin, flagPassengerLogin, flagHideEmptyStops;
    private boolean flagHideSectorSoundControls, flagHideTopBar, flagMyHale, flagNoContextClose, flagNoNetworkDialog, flagNoPhone;
    private boolean flagNoSectors, flagRadarDeactivated, flagSelectStations, flagShowBigAcceptButton, flagShowComplain;
    private boolean flagShowEmptySectors, flagShowNextButton, flagShowSubSectors, flagShowTrashbutton, flagSkipAnimations;
    private boolean flagTransportschein, flagUnify, flagMileageDialog, flagMileageBeginDialog, flagMileageEndDialog;
    private boolean flagMileageExtraField, flagMileageShiftchangeDialog, authPinFirst, dontPreventPauseWhenActiveJob;
    /**
     * mileageInputFilter and priceInputFilter start true, like flagAllowMultipleJobs; every other
     * switch starts false until set.
     */
    private boolean haleHeartbeat, licensePhotoEnabled, lockScreenTileEnabled, logbookEnabled, mileageInputFilter = true;
    private boolean mobilePayEmailField, overrideSort, pScheinEnabled, pttToggleModeFlag, priceInputFilter = true;
    private boolean showPreviewShift, showPriceFlag, signatureForAstEnabled, tapToPayPayment, useCustomKeyboard, webviewBackButtonDisabled;
    public boolean isFlagAlarmButton() { return flagAlarmButton; }
    /**
     * Three setters differ from their fields' names: setFlagAlarmTile writes flagAlarmButton,
     * setFlagInfoTile writes flagInfoButton, and setFlagGasStationkButton writes
     * flagGasStationButton.
     */
    public void setFlagAlarmTile(boolean v) { flagAlarmButton = v; }
    public boolean isFlagInfoButton() { return flagInfoButton; }
    public void setFlagInfoTile(boolean v) { flagInfoButton = v; }
    public boolean isFlagGasStationButton() { return flagGasStationButton; }
    public void setFlagGasStationkButton(boolean v) { flagGasStationButton = v; }
    public boolean isFlagAllowMultipleJobs() { return flagAllowMultipleJobs; }
    public void setFlagAllowMultipleJobs(boolean v) { flagAllowMultipleJobs = v; }
    public void setFlagBlinkingBusyButton(boolean v) { flagBlinkingBusyButton = v; }
    public boolean isFlagCardPaymentTile() { return flagCardPaymentTile; }
    public void setFlagCardPaymentTile(boolean v) { flagCardPaymentTile = v; }
    public boolean isFlagMobilePayTile() { return flagMobilePayTile; }
    public void setFlagMobilePayTile(boolean v) { flagMobilePayTile = v; }
    public boolean isFlagEgkTile() { return flagEgkTile; }
    public void setFlagEgkTile(boolean v) { flagEgkTile = v; }
    public boolean isFlagDoubleLogin() { return flagDoubleLogin; }
    public void setFlagDoubleLogin(boolean v) { flagDoubleLogin = v; }
    public boolean isFlagPassengerLogin() { return flagPassengerLogin; }
    public void setFlagPassengerLogin(boolean v) { flagPassengerLogin = v; }
    public boolean isFlagHideEmptyStops() { return flagHideEmptyStops; }
    public void setFlagHideEmptyStops(boolean v) { flagHideEmptyStops = v; }
    public boolean isFlagHideSectorSoundControls() { return flagHideSectorSoundControls; }
    public void setFlagHideSectorSoundControls(boolean v) { flagHideSectorSoundControls = v; }
    public boolean isFlagHideTopBar() { return flagHideTopBar; }
    public void setFlagHideTopBar(boolean v) { flagHideTopBar = v; }
    public boolean isFlagMyHale() { return flagMyHale; }
    public void setFlagMyHale(boolean v) { flagMyHale = v; }
    public boolean isFlagNoContextClose() { return flagNoContextClose; }
    public void setFlagNoContextClose(boolean v) { flagNoContextClose = v; }
    public boolean isFlagNoNetworkDialog() { return flagNoNetworkDialog; }
    public void setFlagNoNetworkDialog(boolean v) { flagNoNetworkDialog = v; }
    public boolean isFlagNoPhone() { return flagNoPhone; }
    public void setFlagNoPhone(boolean v) { flagNoPhone = v; }
    public boolean isFlagNoSectors() { return flagNoSectors; }
    public void setFlagNoSectors(boolean v) { flagNoSectors = v; }
    public boolean isFlagRadarDeactivated() { return flagRadarDeactivated; }
    public void setFlagRadarDeactivated(boolean v) { flagRadarDeactivated = v; }
    public boolean isFlagSelectStations() { return flagSelectStations; }
    public void setFlagSelectStations(boolean v) { flagSelectStations = v; }
    public boolean isFlagShowBigAcceptButton() { return flagShowBigAcceptButton; }
    public void setFlagShowBigAcceptButton(boolean v) { flagShowBigAcceptButton = v; }
    public boolean isFlagShowComplain() { return flagShowComplain; }
    public void setFlagShowComplain(boolean v) { flagShowComplain = v; }
    public boolean isFlagShowEmptySectors() { return flagShowEmptySectors; }
    public void setFlagShowEmptySectors(boolean v) { flagShowEmptySectors = v; }
    public boolean isFlagShowNextButton() { return flagShowNextButton; }
    public void setFlagShowNextButton(boolean v) { flagShowNextButton = v; }
    public void setFlagShowSubSectors(boolean v) { flagShowSubSectors = v; }
    public boolean isFlagShowTrashbutton() { return flagShowTrashbutton; }
    public void setFlagShowTrashbutton(boolean v) { flagShowTrashbutton = v; }
    public boolean isFlagSkipAnimations() { return flagSkipAnimations; }
    public void setFlagSkipAnimations(boolean v) { flagSkipAnimations = v; }
    public boolean isFlagTransportschein() { return flagTransportschein; }
    public void setFlagTransportschein(boolean v) { flagTransportschein = v; }
    public void setFlagUnify(boolean v) { flagUnify = v; }
    public void setFlagMileageDialog(boolean v) { flagMileageDialog = v; }
    public boolean isFlagMileageBeginDialog() { return flagMileageBeginDialog; }
    public void setFlagMileageBeginDialog(boolean v) { flagMileageBeginDialog = v; }
    public void setFlagMileageEndDialog(boolean v) { flagMileageEndDialog = v; }
    public void setFlagMileageExtraField(boolean v) { flagMileageExtraField = v; }
    public void setFlagMileageShiftchangeDialog(boolean v) { flagMileageShiftchangeDialog = v; }
    public boolean isFlagMileageEndDialog() { return flagMileageEndDialog; }
    public boolean isFlagMileageShiftchangeDialog() { return flagMileageShiftchangeDialog; }
    public boolean isFlagMileageExtraField() { return flagMileageExtraField; }
    public boolean isAuthPinFirst() { return authPinFirst; }
    public void setAuthPinFirst(boolean v) { authPinFirst = v; }
    public boolean isDontPreventPauseWhenActiveJob() { return dontPreventPauseWhenActiveJob; }
    public void setDontPreventPauseWhenActiveJob(boolean v) { dontPreventPauseWhenActiveJob = v; }
    public boolean getHaleHeartbeat() { return haleHeartbeat; }
    public void setHaleHeartbeat(boolean v) { haleHeartbeat = v; }
    public boolean isLicensePhotoEnabled() { return licensePhotoEnabled; }
    public void setLicensePhotoEnabled(boolean v) { licensePhotoEnabled = v; }
    public boolean isLockScreenTileEnabled() { return lockScreenTileEnabled; }
    public void setLockScreenTileEnabled(boolean v) { lockScreenTileEnabled = v; }
    public boolean isLogbookEnabled() { return logbookEnabled; }
    public void setLogbookEnabled(boolean v) { logbookEnabled = v; }
    public boolean isMileageInputFilter() { return mileageInputFilter; }
    public void setMileageInputFilter(boolean v) { mileageInputFilter = v; }
    public void setMobilePayEmailField(boolean v) { mobilePayEmailField = v; }
    public boolean isOverrideSort() { return overrideSort; }
    public void setOverrideSort(boolean v) { overrideSort = v; }
    public boolean isPScheinEnabled() { return pScheinEnabled; }
    public void setPScheinEnabled(boolean v) { pScheinEnabled = v; }
    public boolean getPTTToggleModeFlag() { return pttToggleModeFlag; }
    public void setPTTToggleModeFlag(boolean v) { pttToggleModeFlag = v; }
    public boolean isPriceInputFilter() { return priceInputFilter; }
    public void setPriceInputFilter(boolean v) { priceInputFilter = v; }
    public void setShowPreviewShift(boolean v) { showPreviewShift = v; }
    public boolean isShowPriceFlag() { return showPriceFlag; }
    public void setShowPriceFlag(boolean v) { showPriceFlag = v; }
    public boolean signatureForAstEnabled() { return signatureForAstEnabled; }
    public void setSignatureForAstEnabled(boolean v) { signatureForAstEnabled = v; }
    public void setTapToPayPayment(boolean v) { tapToPayPayment = v; }
    public boolean isUseCustomKeyboard() { return useCustomKeyboard; }
    public void setUseCustomKeyboard(boolean v) { useCustomKeyboard = v; }
    public boolean isWebviewBackButtonDisabled() { return webviewBackButtonDisabled; }
    public void setWebviewBackButtonDisabled(boolean v) { webviewBackButtonDisabled = v; }
}
