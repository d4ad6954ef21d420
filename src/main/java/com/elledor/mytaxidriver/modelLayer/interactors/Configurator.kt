/*
 * Turns the server's configuration JSON into app state. parseWhiteLabelJSON first hands the raw
 * string to the status, tab, tile and job-tile configs from DependencyRegistry, then runs its own
 * parsers over the core, functions, permissions, resources, company and maptalk objects in that
 * order. Results go to three places: private fields here that are read back through the
 * IConfigurator getters, setters on the shared Vars and static fields of NetworkLayer, Maptalk,
 * MainActivity and VoiceDataRepository, and the injected PermissionsRepository. A few flags (sound
 * mode, settings, news, ast, route, fullscreen, autostart) are also written to the private
 * SharedPreferences file "MainActivity", and the load methods restore them. The parse order
 * matters, because later steps read values that earlier ones set, such as the card payment flag
 * and the own driver id.
 */
package com.elledor.mytaxidriver.modelLayer.interactors

import android.content.Context
import android.content.SharedPreferences
import android.content.pm.PackageManager
import com.google.android.gms.security.ProviderInstaller
import com.google.firebase.crashlytics.CustomKeysAndValues
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.elledor.mytaxidriver.activities.dialogs.IAlerts
import com.elledor.mytaxidriver.activities.main.MainActivity
import com.elledor.mytaxidriver.coordinators.Router
import com.elledor.mytaxidriver.dependencies.DependencyRegistry
import com.elledor.mytaxidriver.helper.IChangeListener
import com.elledor.mytaxidriver.helper.MessageString
import com.elledor.mytaxidriver.helper.ParseTools
import com.elledor.mytaxidriver.modelLayer.dataLayer.Friend
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsData
import com.elledor.mytaxidriver.modelLayer.dataLayer.permissions.PermissionsRepository
import com.elledor.mytaxidriver.modelLayer.dataLayer.voicedata.VoiceDataRepository
import com.elledor.mytaxidriver.modelLayer.enums.Vars
import com.elledor.mytaxidriver.modelLayer.networkLayer.NetworkLayer
import com.elledor.mytaxidriver.tests.mocks.IModelLayer
import javax.net.ssl.SSLContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/**
 * Holds configuration state across parses. A field changes only when a parse finds its key, unless
 * the parser resets it first, so a key missing from a later config often keeps the earlier value.
 * The constructor takes the PermissionsRepository that every deny_/permit_ method and the maptalk
 * permission parsing write into.
 */
class Configurator(
    private val permissionsRepository: PermissionsRepository
) :
    IConfigurator {
    /**
     * These are in-memory switches with their defaults. mapFlag, chatSoundOn and maptalkVisible
     * change only through their setters below. flagCommentButton is assigned from the
     * messagebutton flag on each parse that reaches the flags object.
     */
    private var mapFlag = true
    private var chatSoundOn = true
    private var maptalkVisible = true
    private var flagCommentButton = true
    private var permissionSettings = true
    private var permissionNews = true
    /**
     * Holds the raw core value of deletecredentials. It starts as "0" but becomes "" when a parsed
     * core lacks the key.
     */
    private var deleteCredentialsFlag = "0"

    /**
     * status, message and url are filled by parseBaseData, which writes "" rather than null for
     * missing keys. They are null only before the first core parse that reaches them, unless a
     * setter ran first.
     */
    private var status: String? = null
    private var message: String? = null
    var strDriverId: String? = null
    private var url: String? = null
    /**
     * phone and company come from the provider object inside company and may be null. Their
     * getters turn null into "".
     */
    private var phone: String? = null
    private var company: String? = null
    /**
     * Region list from the provider object; it is replaced only when the regions array parses.
     */
    private var jarrRegions: JSONArray? = null

    /**
     * Raw standbygps value from core. getStandbyGPS dereferences it with !!, so it must be parsed
     * or set before that call.
     */
    private var standbyGPS: String? = null

    /* Flags für Menü Einstellungen etc */
    private var astFlag = false
    /**
     * linienFlag, flagFullScreen and the astFlag above are persisted through their save methods.
     * flagPreorder and flagTestDrive stay in memory only and are set from the preorder and
     * testorder flags.
     */
    private var linienFlag = false
    private var flagFullScreen = false
    private var flagPreorder = false
    private var flagTestDrive = false
    /**
     * Raw paymentinfo string from core. It is "0" until the first core parse and "" if that parse
     * lacks the key.
     */
    private var strPaymentInfo = "0"

    /**
     * True only when the maptalk object has maptalkdispatch set to "1". It is left unchanged when
     * the maptalk object is absent.
     */
    private var dispatchcentralflag = false

    /**
     * Soll der DeadMan-Timer ausgelesen werden?
     */
    private var deadmanIntervall = 0

    /**
     * Nach wieviel Leerlauf soll der Hinweis für DeadIntervall erscheinen?
     */
    private var deadmanWait = 10 * 1000
    /**
     * The default matches the fallback used by loadSoundModus, so a fresh install reads 1 either
     * way.
     */
    private var defaultSoundNumber = 1

    /**
     * Both GPS intervals stay 0 until a parse supplies a positive integer. Unlike most intervals
     * here, they are stored as given, without multiplying by 1000.
     */
    private var intervalGPSPolling = 0
    private var intervalLastloc = 0

    /**
     * Länge einer Zeitspanne, um einen LongClick zu identifizieren
     */
    private val longClickDuration = 750

    /**
     * Only written and read through its setter and getter; no parser here touches it.
     */
    private var screenDialogShown: String? = null

    /**
     * In milliseconds. parseFunctionObject stores the alarminterval seconds times 1000, so "7"
     * gives 7000.
     */
    private var alarmInterval = 5000

    /**
     * Raw logbook flag string, replaced only when the flags object contains logbook.
     */
    private var strLogbook = "0"

    /**
     * Fixed value returned by getRadarRange; nothing in this class changes it.
     */
    private val radarRange = 30

    /**
     * The driver and provider ids are MessageString holders built with vars?.prefsHelper as it
     * stands at construction, which is null if no Vars is registered yet. Listeners are attached
     * through the set...ChangeListener methods below, and parseBaseData assigns their value.
     */
    private val driverid = MessageString("", vars?.prefsHelper, "driver_id")
    private val providerid = MessageString("", vars?.prefsHelper, "provider_id")

    /**
     * Applies a pushed permission update. A key changes its permission only when present: "1"
     * denies and any other value permits, while absent keys leave the repository as it is. Keys
     * are applied in order, so a later key overrides denyall for its own status. For example,
     * denyall "1" with denyapproach "0" leaves approach permitted and iamthere, begin and end
     * denied. denyall does not cover busy.
     */
    override fun checkUsersStatusControlPermissionsPush(jsonobject: JSONObject) {

        var temp = ParseTools.getJSONString(jsonobject, "denyall")
        if (temp != null) {
            if ("1" == temp) {
                deny_userstatuschange_all()
            } else {
                permit_userstatuschange_all()
            }
        }

        temp = ParseTools.getJSONString(jsonobject, "denybusy")
        if (temp != null) {
            if ("1" == temp) {
                deny_userstatuschange_busy()
            } else {
                permit_userstatuschange_busy()
            }
        }

        temp = ParseTools.getJSONString(jsonobject, "denyapproach")
        if (temp != null) {
            if ("1" == temp) {
                deny_userstatuschange_approach()
            } else {
                permit_userstatuschange_approach()
            }
        }

        temp = ParseTools.getJSONString(jsonobject, "denyiamthere")
        if (temp != null) {
            if ("1" == temp) {
                deny_userstatuschange_iamthere()
            } else {
                permit_userstatuschange_iamthere()
            }
        }

        temp = ParseTools.getJSONString(jsonobject, "denybegin")
        if (temp != null) {
            if ("1" == temp) {
                deny_userstatuschange_begin()
            } else {
                permit_userstatuschange_begin()
            }
        }

        temp = ParseTools.getJSONString(jsonobject, "denyend")
        if (temp != null) {
            if ("1" == temp) {
                deny_userstatuschange_end()
            } else {
                permit_userstatuschange_end()
            }
        }
    }

    /**
     * Full-state variant used for the permissions object of a config. Every key is applied whether
     * it is present or not, and an absent key or any value other than "1" permits. Later keys
     * overwrite what denyall set, so each of the four statuses that denyall covers ends with the
     * value of its own key. With only denybusy "1", busy is denied and every other status is
     * permitted.
     */
    override fun checkUsersStatusControlPermissions(jsonobject: JSONObject) {
        var temp: String? = null

        temp = ParseTools.getJSONString(jsonobject, "denyall")
        if (temp != null && "1" == temp) {
            deny_userstatuschange_all()
        } else {
            permit_userstatuschange_all()
        }

        temp = ParseTools.getJSONString(jsonobject, "denybusy")
        if (temp != null && "1" == temp) {
            deny_userstatuschange_busy()
        } else {
            permit_userstatuschange_busy()
        }

        temp = ParseTools.getJSONString(jsonobject, "denyapproach")
        if (temp != null && "1" == temp) {
            deny_userstatuschange_approach()
        } else {
            permit_userstatuschange_approach()
        }

        temp = ParseTools.getJSONString(jsonobject, "denyiamthere")
        if (temp != null && "1" == temp) {
            deny_userstatuschange_iamthere()
        } else {
            permit_userstatuschange_iamthere()
        }

        temp = ParseTools.getJSONString(jsonobject, "denybegin")
        if (temp != null && "1" == temp) {
            deny_userstatuschange_begin()
        } else {
            permit_userstatuschange_begin()
        }

        temp = ParseTools.getJSONString(jsonobject, "denyend")
        if (temp != null && "1" == temp) {
            deny_userstatuschange_end()
        } else {
            permit_userstatuschange_end()
        }
    }


    /**
     * The preferences are opened anew on each access from the registered context. The !! throws
     * when no context is registered, so every load/save method that goes through this property
     * needs a context. saveAutostartflag is the exception: it quietly returns instead.
     */
    private val preferences: SharedPreferences
        get() = context!!.getSharedPreferences("MainActivity", Context.MODE_PRIVATE)

    /**
     * Restores the sound mode from preferences, falling back to 1 when nothing was saved.
     */
    override fun loadSoundModus() {
        defaultSoundNumber = this.preferences.getInt("defaultsound", 1)
    }

    /**
     * apply() writes asynchronously, so the call returns before the value reaches disk.
     */
    override fun saveSoundModus(modus: Int) {
        val editor = (preferences).edit()
        editor.putInt("defaultsound", modus)
        editor.apply()
    }

    /**
     * Stores the new mode in memory and in preferences whatever its value. Mode 4 additionally
     * goes through router?.switchTo, which is skipped when no router is registered. Modes 0 to 3
     * play the alarm sound as a test only when playTest is true. Any other mode is only saved.
     */
    override fun changeSoundModus(modus: Int, playTest: Boolean) {
        if (modus == 4) {
            router?.switchTo(9)
        }

        defaultSoundNumber = modus

        saveSoundModus(modus)

        if (modus == 0 || modus == 1 || modus == 2 || modus == 3) {
            if (playTest) {
                DependencyRegistry.getInstance().sounds().playAlarmSound()
            }
        }
    }

    /**
     * Keeps the in-memory settings permission and its stored copy in step. parseFunctionObject
     * calls it for denysettings.
     */
    override fun changeSettingsFlag(value: Boolean) {
        permissionSettings = value
        saveSettingsFlag(value)
    }

    override fun loadSettingsFlag() {
        this.permissionSettings = this.preferences.getBoolean("flagsettings", true)
    }

    override fun saveSettingsFlag(value: Boolean) {
        val editor = this.preferences.edit()
        editor.putBoolean("flagsettings", value)
        editor.apply()
    }

    /**
     * Same pattern as changeSettingsFlag, for the news permission under key flagnews.
     */
    override fun changeNewsFlag(value: Boolean) {
        permissionNews = value
        saveNewsFlag(value)
    }

    override fun loadNewsFlag() {
        permissionNews = this.preferences.getBoolean("flagnews", true)
    }

    override fun saveNewsFlag(value: Boolean) {
        val editor = this.preferences.edit()
        editor.putBoolean("flagnews", value)
        editor.apply()
    }

    /**
     * Restores astFlag, which is false when it was never saved.
     */
    override fun loadAstflag() {
        astFlag = this.preferences.getBoolean("astflag", false)
    }

    override fun loadRouteflag() {
        linienFlag = this.preferences.getBoolean("linienflag", false)
    }

    /**
     * Persists whatever astFlag holds, so the field must be set before the call.
     * parseFunctionObject assigns it from the ast flag and then saves it.
     */
    override fun saveAstflag() {
        val editor = this.preferences.edit()
        editor.putBoolean("astflag", astFlag)
        editor.apply()
    }

    /**
     * Persists linienFlag under key linienflag. During parsing it is called right after the flag
     * is set from linienfahrt.
     */
    override fun saveRouteFlag() {
        val editor = this.preferences.edit()
        editor.putBoolean("linienflag", linienFlag)
        editor.apply()
    }

    /**
     * Restores the fullscreen flag, defaulting to false.
     */
    override fun loadFullscreenflag() {
        this.flagFullScreen = this.preferences.getBoolean("fullscreen", false)
    }

    /**
     * Persists flagFullScreen. parseFunctionObject sets it from the fullscreen flag and saves it
     * on every parse that reaches the flags.
     */
    override fun saveFullscreenflag() {
        val editor = this.preferences.edit()
        editor.putBoolean("fullscreen", flagFullScreen)
        editor.apply()
    }

    /**
     * Unlike the preferences property, this returns without writing when no context is registered.
     */
    override fun saveAutostartflag(flag: Boolean) {
        val pref = context?.getSharedPreferences("MainActivity", Context.MODE_PRIVATE) ?: return
        val editor = pref.edit()
        editor.putBoolean("autostart", flag)
        editor.apply()
    }

    /**
     * Liest die Grunddaten aus dem Objekt "core"
     */
    private fun parseBaseData(jsonData: String?) {
        // Reads the core object. A null string, invalid JSON or a missing core ends the parse and
        // leaves every field as before.
        if (jsonData == null) {
            return
        }

        // Each parser builds its own JSONObject from the same full string, so one config is parsed
        // six times by this class alone.
        var ausgang: JSONObject? = null
        try {
            ausgang = JSONObject(jsonData)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (ausgang == null) {
            return
        }

        // getJSONObject throws for a missing key rather than returning null. The catch turns that
        // into the null checked next.
        var joCore: JSONObject? = null
        try {
            joCore = ausgang.getJSONObject("core")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (joCore == null) {
            return
        }

        // Missing keys are stored as "", so from here on status, message, url and standbyGPS are
        // non-null and their !! getters no longer throw.
        status = ParseTools.getJSONString(joCore, "status") ?: ""
        message = ParseTools.getJSONString(joCore, "message") ?: ""
        url = ParseTools.getJSONString(joCore, "url") ?: ""
        deleteCredentialsFlag = ParseTools.getJSONString(joCore, "deletecredentials") ?: ""
        strDriverId = ParseTools.getJSONString(joCore, "driver_id") ?: ""
        standbyGPS = ParseTools.getJSONString(joCore, "standbygps") ?: ""
        strPaymentInfo = ParseTools.getJSONString(joCore, "paymentinfo") ?: ""

        // driver_id is read twice: once into strDriverId and once into the MessageString that
        // getDriverid and parseFriendsArray use.
        driverid.value = ParseTools.getJSONString(joCore, "driver_id") ?: ""
        providerid.value = ParseTools.getJSONString(joCore, "provider_id") ?: ""

        // A missing ptt passes "0" to Vars.
        vars?.setFlagShowPTT(ParseTools.getJSONString(joCore, "ptt") ?: "0")

        // Damit wird gesteuert, wieviele GPS-Abfragen nicht abgeschickt werden
        val strOmittedGPSRequests = ParseTools.getJSONString(joCore, "combinelocations")
        // A missing or non-numeric combinelocations gives 0; "3" gives 3.
        if (strOmittedGPSRequests == null) {
            MainActivity.numberOfOmittedPositionRequests = 0
        } else {
            try {
                MainActivity.numberOfOmittedPositionRequests = strOmittedGPSRequests.toInt()
            } catch (e: NumberFormatException) {
                MainActivity.numberOfOmittedPositionRequests = 0
            }
        }

        // Autostart is true only for "1". The result is also written to preferences, and if no
        // Vars is registered the saved value is false.
        vars?.setAutostart("1" == ParseTools.getJSONString(joCore, "autostart"))
        saveAutostartflag(vars?.isAutostart == true)
        // EXTENDED
        vars?.setExtended(ParseTools.getJSONString(joCore, "extended"))

        // Tags later Crashlytics reports with the provider and driver ids just parsed.
        FirebaseCrashlytics.getInstance().setCustomKeys(
            CustomKeysAndValues.Builder()
                .putString("provider_id", providerid.value)
                .putString("driver_id", driverid.value)
                .build()
        )
    }

    /**
     * Hilfsmethode zum Auslesen der Preset-Texte aus dem ResourcesObject
     */
    private fun extractPresetTexts(resObject: JSONObject) {

        // Collects the chatpresets strings. A missing array raises JSONException, which is caught
        // and leaves the list empty.
        val alArray: MutableList<String> = ArrayList()

        try {
            val jarrPresets = resObject.getJSONArray("chatpresets")
            val leng = jarrPresets.length()
            for (i in 0 until leng) {
                val temp = jarrPresets[i] as String
                alArray.add(temp)
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // An empty result is replaced by eight built-in German phrases, whether the array was
        // missing or had no entries. The list handed to Vars is therefore never empty.
        if (alArray.size == 0) {
            alArray.add("Guten Morgen")
            alArray.add("Guten Abend")
            alArray.add("Guten Tag")
            alArray.add("Fahre zum HBf")
            alArray.add("Bin unterwegs")
            alArray.add("Ich stehe im Stau")
            alArray.add("Schönes Wochenende")
            alArray.add("OK")
        }

        vars?.setPresetTexts(alArray)
    }

    /**
     * Reads resources: preset texts first, then the sockets settings into static NetworkLayer and
     * Maptalk fields. A missing resources object skips both. A missing sockets object throws
     * inside the try and leaves every socket value untouched.
     */
    private fun parseResourcesObject(jsonstring: String?) {
        var ausgang: JSONObject? = null
        try {
            ausgang = JSONObject(jsonstring)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (ausgang != null) {
            var joResources: JSONObject? = null
            try {
                joResources = ausgang.getJSONObject("resources")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            if (joResources != null) {
                extractPresetTexts(joResources)

                try {
                    val joSockets = joResources.getJSONObject("sockets")
                    if (joSockets != null) {

                        // All three modes go back to 1 before reading. A mode key absent from this
                        // config therefore reverts to 1 instead of keeping an earlier value, and a
                        // non-numeric one also stays 1.
                        NetworkLayer.voiceSocketInMode = 1
                        NetworkLayer.voiceSocketOutMode = 1
                        NetworkLayer.baseSocketMode = 1

                        var temp = ParseTools.getJSONString(joSockets, "socketinmode")
                        if (temp != null) {
                            try {
                                NetworkLayer.voiceSocketInMode = temp.toInt()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        temp = ParseTools.getJSONString(joSockets, "socketoutmode")
                        if (temp != null) {
                            try {
                                NetworkLayer.voiceSocketOutMode = temp.toInt()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        // The addresses and the port keep their previous values when absent. A
                        // non-numeric port is logged and ignored.
                        temp = ParseTools.getJSONString(joSockets, "uploadaddress")
                        if (temp != null) {
                            NetworkLayer.voiceSocketStreamingAddress = temp
                        }

                        temp = ParseTools.getJSONString(joSockets, "basesocketaddress")
                        if (temp != null) {
                            NetworkLayer.baseSocketAddress = temp
                        }

                        temp = ParseTools.getJSONString(joSockets, "basesocketport")
                        if (temp != null) {
                            try {
                                NetworkLayer.baseSocketPort = temp.toInt()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        // Clamped to at least 2: "1" or "0" become 2, and "5" stays 5.
                        temp = ParseTools.getJSONString(joSockets, "factorminbuf")
                        if (temp != null) {
                            try {
                                Maptalk.multminbuff = temp.toInt()
                                if (Maptalk.multminbuff < 2) {
                                    Maptalk.multminbuff = 2
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                        temp = ParseTools.getJSONString(joSockets, "basesocketmode")
                        if (temp != null) {
                            try {
                                NetworkLayer.baseSocketMode = temp.toInt()
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }

                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Reads functions.interval and functions.flags. Intervals are parsed first and do not need the
     * flags; a missing flags object ends the method right after them. A null string, invalid JSON
     * or a missing functions object leaves everything untouched.
     */
    private fun parseFunctionObject(jsonString: String?) {
        if (jsonString == null) {
            return
        }

        var ausgang: JSONObject? = null
        try {
            ausgang = JSONObject(jsonString)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (ausgang == null) {
            return
        }

        var joFunction: JSONObject? = null
        try {
            joFunction = ausgang.getJSONObject("functions")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (joFunction == null) {
            return
        }

        var joFlags: JSONObject? = null
        try {
            joFlags = joFunction.getJSONObject("flags")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Hier Frequenzen parsen
        var joInterval: JSONObject? = null
        try {
            joInterval = joFunction.getJSONObject("interval")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Values given in seconds are multiplied by 1000 before storing. The exceptions are the
        // two timeouts, assignedtime, ringinterval, polling2factor, gpslastloc and gpspoll, which
        // pass through as given. A non-numeric value is caught and the previous value stays.
        if (joInterval != null) {

            // alarminterval "7" gives alarmInterval 7000. A parse failure here is swallowed
            // without logging.
            var temp = ParseTools.getJSONString(joInterval, "alarminterval")
            if (temp != null) {
                try {
                    alarmInterval = temp.toInt() * 1000
                } catch (e: Exception) {

                }
            }

            temp = ParseTools.getJSONString(joInterval, "focusmap")
            // focusmap is given in seconds and stored in Vars as milliseconds. A bad value is
            // dropped silently.
            if (temp != null) {
                try {
                    vars?.setFocusMapInterval(temp.toInt() * 1000)

                } catch (e: Exception) {
                }
            }

            temp = ParseTools.getJSONString(joInterval, "polling_timeout")
            if (temp != null) {
                try {
                    vars?.setPollingTimeout(temp.toInt())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            temp = ParseTools.getJSONString(joInterval, "default_timeout")
            if (temp != null) {
                try {
                    vars?.setDefaultPollingTimeout(temp.toInt())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Any present value other than "1" turns session use off. An absent key leaves it
            // unchanged.
            temp = ParseTools.getJSONString(joInterval, "session_usage")
            if (temp != null) {
                vars?.setUseSession("1" == temp)
            }

            // Stored in the static MainActivity.secondsForAssignedJob as plain seconds.
            temp = ParseTools.getJSONString(joInterval, "assignedtime")
            if (temp != null) {
                try {
                    MainActivity.secondsForAssignedJob = temp.toInt()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // An absent key or anything but "1" yields false for these two tiles.
            temp = ParseTools.getJSONString(joInterval, "alarmbutton")
            vars?.setFlagAlarmTile(temp != null && temp == "1")

            temp = ParseTools.getJSONString(joInterval, "bigbuttons")
            vars?.setFlagShowBigAcceptButton(temp != null && temp == "1")

            // getjobsinterval "10" gives a position request interval of 10000.
            temp = ParseTools.getJSONString(joInterval, "getjobsinterval")
            if (temp != null) {
                try {
                    vars?.setIntervalPositionRequest(temp.toInt() * 1000)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            temp = ParseTools.getJSONString(joInterval, "ringinterval")
            if (temp != null) {
                try {
                    vars?.setJobRingingInterval(temp.toInt())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


            // Herzschlag-Intervall
            deadmanIntervall = 0
            // deadmanIntervall is reset to 0 just above, so a config without deadinterval leaves
            // it 0 rather than the earlier value. "30" gives 30000.
            temp = ParseTools.getJSONString(joInterval, "deadinterval")
            if (temp != null) {
                try {
                    deadmanIntervall = temp.toInt() * 1000
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Wie lange warten, bis der Hinweis angezeigt wird
            temp = ParseTools.getJSONString(joInterval, "deadwait")
            // Unlike deadmanIntervall, deadmanWait is not reset. Without deadwait it keeps its
            // earlier value, initially 10000.
            if (temp != null) {
                try {
                    deadmanWait = temp.toInt() * 1000
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Values below 1, such as "0", are ignored and the previous factor stays.
            temp = ParseTools.getJSONString(joInterval, "polling2factor")
            if (temp != null) {
                try {
                    val vertemp = temp.toInt()
                    if (vertemp >= 1) {
                        vars?.setPolling2Factor(vertemp)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // radarinterval and anfahrtintervall are seconds stored in Vars as milliseconds.
            temp = ParseTools.getJSONString(joInterval, "radarinterval")
            if (temp != null) {
                try {
                    val tmp = temp.toInt()
                    vars?.setRadarInterval(tmp * 1000)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            temp = ParseTools.getJSONString(joInterval, "anfahrtintervall")
            if (temp != null) {
                try {
                    val tmp = temp.toInt()
                    vars?.setApproachInterval(tmp * 1000)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Zero or negative values are ignored, keeping the last positive value or the initial
            // 0.
            temp = ParseTools.getJSONString(joInterval, "gpslastloc")
            if (temp != null) {
                try {
                    val tmp = temp.toInt()
                    if (tmp > 0) {
                        intervalLastloc = tmp
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            temp = ParseTools.getJSONString(joInterval, "gpspoll")
            if (temp != null) {
                try {
                    val tmp = temp.toInt()
                    if (tmp > 0) {
                        intervalGPSPolling = tmp
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }


            // Verkleinerungsrate der Bilder
            val intTmp = ParseTools.getJSONInt(joInterval, "imagesize")
            // A result of 0 from getJSONInt leaves Vars.inSampleSizeFromConfig as it was.
            if (intTmp != 0) {
                Vars.inSampleSizeFromConfig = intTmp
            }
        }

        // Everything below needs the flags object. Most flags are true only for the exact string
        // "1", so on each parse an absent key or any other value switches the feature off.
        if (joFlags == null) {
            return
        }

        // Switching the trash button off also clears the static Vars.bSwitchOldJobs switch.
        var temp = ParseTools.getJSONString(joFlags, "showoldjobs")
        if (temp != null && "1" == temp) {
            vars?.setFlagShowTrashbutton(true)
        } else {
            vars?.setFlagShowTrashbutton(false)
            Vars.bSwitchOldJobs = false
        }

        temp = ParseTools.getJSONString(joFlags, "hideconnectionwarnings")
        vars?.setFlagNoNetworkDialog(temp != null && temp == "1")

        temp = ParseTools.getJSONString(joFlags, "pinfirst")
        vars?.setAuthPinFirst(temp != null && temp == "1")

        temp = ParseTools.getJSONString(joFlags, "lockscreen")
        vars?.setLockScreenTileEnabled(temp != null && temp == "1")

        temp = ParseTools.getJSONString(joFlags, "logbook")
        vars?.setLogbookEnabled(temp != null && temp == "1")

        temp = ParseTools.getJSONString(joFlags, "ptt_toggle_mode")
        vars?.setPTTToggleModeFlag(temp != null && temp == "1")

        // Non-numeric PTT seconds are logged and the earlier values are kept.
        temp = ParseTools.getJSONString(joFlags, "ptt_toggle_total_seconds")
        if (temp != null) {
            try {
                vars?.setPTTTotalSeconds(temp.toInt())
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }

        temp = ParseTools.getJSONString(joFlags, "ptt_toggle_warning_seconds")

        if (temp != null) {
            try {
                vars?.setPTTWarningSeconds(temp.toInt())
            } catch (e: NumberFormatException) {
                e.printStackTrace()
            }
        }

        temp = ParseTools.getJSONString(joFlags, "shiftpreview")
        vars?.setShowPreviewShift(temp != null && temp == "1")

        //Transportschein
        temp = ParseTools.getJSONString(joFlags, "transportschein")
        vars?.setFlagTransportschein(temp != null && temp == "1")

        // Art des Location-Providers für die Funktion, mit welcher die letzte bekannte Position
        // ermittelt wird, auf "gps" (Standard) oder "network" setzen
        temp = ParseTools.getJSONString(joFlags, "locprovider")
        // Defaults to "gps" when absent. Any other string given is passed on unchecked.
        vars?.setLocationProviderType(temp ?: "gps")

        // Transportschein-URL
        temp = ParseTools.getJSONString(joFlags, "transportschein_url")
        // An absent or empty URL keeps the earlier one.
        if (temp != null && temp != "") {
            vars?.setTransportscheinUrl(temp)
        }

        //Steuerelemente für die Sektorsounds ausblenden
        temp = ParseTools.getJSONString(joFlags, "hidesectorsounds")
        vars?.setFlagHideSectorSoundControls("1" == temp)

        //Sortierung überschreiben
        temp = ParseTools.getJSONString(joFlags, "overridesort")
        vars?.setOverrideSort(temp != null && temp == "1")

        // Botton zum Überspringen von Animationen ein- oder ausblenden
        temp = ParseTools.getJSONString(joInterval, "skipanimations")
        vars?.setFlagSkipAnimations(temp != null && temp == "1")

        // Infobutton anzeigen
        temp = ParseTools.getJSONString(joFlags, "infobutton")
        vars?.setFlagInfoTile(temp != null && temp == "1")


        //Zurück-Button in der WebView deaktieren
        temp = ParseTools.getJSONString(joFlags, "disablewebviewbackbutton")
        vars?.setWebviewBackButtonDisabled(temp != null && temp == "1")

        // Tankbotton anzeigen
        temp = ParseTools.getJSONString(joFlags, "tankbutton")
        vars?.setFlagGasStationkButton(temp != null && temp == "1")

        // Verstecktes TopBar - Wenn aktiviert wird der Sender nicht angezeigt
        temp = ParseTools.getJSONString(joFlags, "hidetopbar")
        vars?.setFlagHideTopBar(temp != null && temp == "1")

        // Den Busy-Button blinkend einblenden
        temp = ParseTools.getJSONString(joFlags, "blinkingbusy")
        vars?.setFlagBlinkingBusyButton(temp != null && temp == "1")

        // EGK-Knopf anzeigen
        temp = ParseTools.getJSONString(joFlags, "healthbutton")
        vars?.setFlagEgkTile(temp != null && temp == "1")

        // Sektorauswahl bei Anmeldung nicht einblenden
        temp = ParseTools.getJSONString(joFlags, "nosectordialog")
        vars?.setFlagNoSectors(temp != null && temp == "1")

        // Unterschrift für AST aktivieren
        temp = ParseTools.getJSONString(joFlags, "astsignature")
        vars?.setSignatureForAstEnabled(temp != null && temp == "1")

        // MobilePay - Mit diesem Knopf können die Fahrer Kartenzahlungen tätigen.
        temp = ParseTools.getJSONString(joFlags, "mobilepayment")
        vars?.setFlagMobilePayTile(temp != null && temp == "1")

        // TapToPay
        temp = ParseTools.getJSONString(joFlags, "taptopaypayment")
        vars?.setTapToPayPayment(temp != null && temp == "1")

        // MobilePayEmailfield
        temp = ParseTools.getJSONString(joFlags, "mobilepayemail")
        vars?.setMobilePayEmailField(temp != null && temp == "1")


        // Wenn aktiviert wird der Weiter-Knopf auch dann angezeigt, wenn die vorgesehenen möglichen Statusänderungen schon alle durch sind
        // Falls deaktiviert wird nur dann der Weiter-Knopf eingeblendet, wenn weitere mögliche Änderungen da sind
        temp = ParseTools.getJSONString(joFlags, "tonext")
        vars?.setFlagShowNextButton(temp != null && temp == "1")

        // Wenn radcolor vorhanden ist, dann wird Radar mit eigener Farbe angezeigt.
        temp = ParseTools.getJSONString(joFlags, "radcolor")
        // An empty or missing colour leaves the earlier colour code in place.
        if (temp != null && temp.length > 0) {
            vars?.setRadarColorCode(temp)
        }

        // Bei "1" wird eine Checkbox zum Einloggen als Fahrer eingeblendet => Doppellogin,
        // bei "2" das Einloggen als Fahrgast
        temp = ParseTools.getJSONString(joFlags, "doublelogin")
        // One key drives two flags. "1" enables driver double login, "2" enables passenger login,
        // and any other value disables both.
        vars?.setFlagDoubleLogin(temp != null && temp == "1")
        temp = ParseTools.getJSONString(joFlags, "doublelogin")
        vars?.setFlagPassengerLogin(temp != null && temp == "2")

        // Bei Aktivierung wird das User-interface auf den USAP-Stil angepasst
        temp = ParseTools.getJSONString(joFlags, "unify")
        vars?.setFlagUnify(temp != null && temp == "1")

        // Radar deaktivieren
        temp = ParseTools.getJSONString(joFlags, "radardeactivated")
        vars?.setFlagRadarDeactivated(temp != null && temp == "1")

        // Stored and persisted on each parse, so the server value replaces a previously saved
        // fullscreen choice.
        temp = ParseTools.getJSONString(joFlags, "fullscreen")
        flagFullScreen = temp != null && temp == "1"
        saveFullscreenflag()

        // neue Aufträge mit ankommende Anrufe für AST markieren während der Auftragsansicht
        temp = ParseTools.getJSONString(joFlags, "ast")
        astFlag = temp != null && temp == "1"

        saveAstflag()

        // ASTs werden nicht über Subsektoren gefiltert
        temp = ParseTools.getJSONString(joFlags, "nosubsectors")
        vars?.setFlagShowSubSectors(temp != null && temp == "1")

        // Nicht Telefonieren können
        temp = ParseTools.getJSONString(joFlags, "nophone")
        vars?.setFlagNoPhone(temp != null && temp == "1")

        // Forcierter Kontextschluss bei Ansage einer anderen Aktion
        temp = ParseTools.getJSONString(joFlags, "forceend")
        // Inverted mapping: multiple jobs are allowed unless forceend is exactly "1", so an absent
        // key allows them.
        vars?.setFlagAllowMultipleJobs(temp == null || temp != "1")

        // Leere Sektoren anzeigen
        temp = ParseTools.getJSONString(joFlags, "showemptysectors")
        vars?.setFlagShowEmptySectors(temp != null && temp == "1")

        // Beschwerde anzeigen
        temp = ParseTools.getJSONString(joFlags, "complain")
        vars?.setFlagShowComplain(temp != null && temp == "1")

        // Preis mitsenden
        temp = ParseTools.getJSONString(joFlags, "showprice")
        vars?.setShowPriceFlag(temp != null && temp == "1")

        // Warnmeldung Batterie abstellen
        temp = ParseTools.getJSONString(joFlags, "hidebattery")
        vars?.setHideBatteryWarning(temp != null && temp == "1")

        // outstations mit 0 Aufträgen entfernen
        temp = ParseTools.getJSONString(joFlags, "hideemptystops")
        vars?.setFlagHideEmptyStops(temp != null && temp == "1")

        // Aufträge an Outstations vergeben
        temp = ParseTools.getJSONString(joFlags, "selectstations")
        vars?.setFlagSelectStations(temp != null && temp == "1")

        // Signature
        vars?.setFlagSignature(ParseTools.getJSONString(joFlags, "flagsignature"))

        // QR
        vars?.setFlagQR(ParseTools.getJSONString(joFlags, "qr"))

        // Auftragsvergabe mit Codeeingabe
        val arrQROptions = ParseTools.getJSONArray(joFlags, "qroptions")
        // qrOptions is called only for a non-empty array. An empty or missing qroptions keeps the
        // earlier options.
        if (arrQROptions != null && arrQROptions.length() > 0) {
            // hier codeoptionen auslesen und setzen
            vars?.qrOptions(arrQROptions)
        }

        // qrjobs - Mit Scanner QR-codes scannen
        vars?.setFlagQRJobs(ParseTools.getJSONString(joFlags, "qrjobs"))

        // Drucker
        vars?.setFlagPrinter(ParseTools.getJSONString(joFlags, "printer"))
        // When the printer flag is "1", the model layer is asked to start its Bluetooth printer
        // service on every such parse. Other values start nothing here.
        if (vars?.flagPrinter != null) {
            if (vars?.flagPrinter == "1") {
                modelLayer?.initializeBluetoothPrinterService()
            }
        }

        // hideprinter
        temp = ParseTools.getJSONString(joFlags, "hideprinter")
        vars?.setHidePrinterAfterJobEnd(temp != null && temp == "1")

        // cardpayment
        temp = ParseTools.getJSONString(joFlags, "cardpayment")
        vars?.setFlagCardPaymentTile(temp != null && temp == "1")

        // nocontextclose - Schließt Kontext nicht wenn auf einen Auftrag oder AST geklickt wird
        temp = ParseTools.getJSONString(joFlags, "nocontextclose")
        vars?.setFlagNoContextClose(temp != null && temp == "1")

        // linienfahrt - Mit dieser Auswahl hat der Fahrer die Möglichkeit zwischen Route bearbeiten oder
        // Gesamte Route anzeigen auszuwählen.
        temp = ParseTools.getJSONString(joFlags, "linienfahrt")
        linienFlag = temp != null && temp == "1"

        saveRouteFlag()

        // preorder - Vorbestellungen
        temp = ParseTools.getJSONString(joFlags, "preorder")
        // preorder, testorder and messagebutton only update in-memory fields; they are not
        // persisted. isFlagPreorder and isFlagTestDrive return the first two.
        flagPreorder = temp != null && temp == "1"

        // Testauftrag
        temp = ParseTools.getJSONString(joFlags, "testorder")
        flagTestDrive = temp != null && temp == "1"

        // Buttonkommentar
        temp = ParseTools.getJSONString(joFlags, "messagebutton")
        flagCommentButton = temp != null && temp == "1"

        // Logbook
        temp = ParseTools.getJSONString(joFlags, "logbook")
        // The same logbook key already set the Vars flag above. Here the raw string is kept for
        // getLogbook, and an absent key leaves the previous string.
        if (temp != null) {
            strLogbook = temp
        }

        // Originales Standard-Autos-Icon zeigen
        vars?.setCarOrTruck(1)

        // The car icon (1) is set first, so an absent or unknown ownposicon falls back to it. Only
        // "truck" gives 2.
        temp = ParseTools.getJSONString(joFlags, "ownposicon")
        if (temp != null) {
            if ("truck" == temp) {
                vars?.setCarOrTruck(2)
            } else if ("car" == temp) {
                vars?.setCarOrTruck(1)
            }
        }


        // denysettings - Hebt die Berechtigung auf den Settings && info.
        temp = ParseTools.getJSONString(joFlags, "denysettings")
        // Only "1" and "0" change the permission, and both also persist it. Any other value leaves
        // the field and its stored copy alone; denynews below works the same way.
        if (temp != null) {
            if ("1" == temp) {
                changeSettingsFlag(false)
            } else if ("0" == temp) {
                changeSettingsFlag(true)
            }
        }

        // denynews - Hebt die Berechtigung auf News.
        temp = ParseTools.getJSONString(joFlags, "denynews")
        if (temp != null) {
            if ("1" == temp) {
                changeNewsFlag(false)
            } else if ("0" == temp) {
                changeNewsFlag(true)
            }
        }

        // ASTs in eigener Liste
        temp = ParseTools.getJSONString(joFlags, "integrateast")
        vars?.setFlagASTAndLines(temp != null && temp == "1")

        // Logs the whole flags object at debug level.
        Timber.d("Config: %s", joFlags)
        // mileage - Während des Fahrtenstarts Km angeben
        temp = ParseTools.getJSONString(joFlags, "mileage")
        // With mileage "1" the dialog is on and mileageoptions picks its moments by substring.
        // Absent or empty options enable begin, end and shift change, while "start,end" enables
        // begin and end only. Any other mileage value turns all four off.
        if (temp != null && "1" == temp) {
            vars?.setFlagMileageDialog(true)
            vars?.setFlagMileageExtraField(false)
            temp = ParseTools.getJSONString(joFlags, "mileageoptions")

            if (temp == null || temp.isEmpty()) {
                vars?.setFlagMileageBeginDialog(true)
                vars?.setFlagMileageEndDialog(true)
                vars?.setFlagMileageShiftchangeDialog(true)
            } else {
                vars?.setFlagMileageBeginDialog(temp.contains("start"))
                vars?.setFlagMileageEndDialog(temp.contains("end"))
                vars?.setFlagMileageShiftchangeDialog(temp.contains("shiftchange"))
            }
        } else {
            vars?.setFlagMileageDialog(false)
            vars?.setFlagMileageBeginDialog(false)
            vars?.setFlagMileageEndDialog(false)
            vars?.setFlagMileageShiftchangeDialog(false)
        }

        // pschein
        temp = ParseTools.getJSONString(joFlags, "pscheinenabled")
        vars?.setPScheinEnabled(temp != null && temp == "1")

        // extra field for tax and bridge fee
        temp = ParseTools.getJSONString(joFlags, "mileageplustax")
        // Runs after the mileage block and overrides it. mileageplustax "1" switches the extra
        // field on and the mileage dialog off, while keeping the begin, end and shiftchange flags
        // set above.
        if (temp != null && "1" == temp) {
            vars?.setFlagMileageExtraField(true)
            vars?.setFlagMileageDialog(false)
        } else {
            vars?.setFlagMileageExtraField(false)
        }
        //Optional Camera
        temp = ParseTools.getJSONString(joFlags, "selfie")
        // The licence photo is enabled only if the flag is "1" and the device reports a camera. A
        // missing context counts as no camera.
        if ("1" == temp) {
            vars?.setLicensePhotoEnabled(
                context?.packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA) == true
            )
        } else {
            vars?.setLicensePhotoEnabled(false)
        }

        //Licensephoto size
        temp = ParseTools.getJSONString(joFlags, "licensephotomaxwidth")
        // Missing or non-numeric widths store 0.
        if (temp != null) {
            try {
                vars?.setLicensePhotoMaxWidth(temp.toInt())
            } catch (e: Exception) {
                vars?.setLicensePhotoMaxWidth(0)
            }
        } else {
            vars?.setLicensePhotoMaxWidth(0)
        }

        //Zusätzliche Daten laden
        temp = ParseTools.getJSONString(joFlags, "mileagepluskey")
        // Absent mileage-plus fields are passed on as empty strings.
        vars?.setMileagePlusKey(temp ?: "")
        temp = ParseTools.getJSONString(joFlags, "mileagepluslabel")
        vars?.setMileagePlusLabel(temp ?: "")
        temp = ParseTools.getJSONString(joFlags, "mileageplustype")
        vars?.setMileagePlusTypes(temp ?: "")
        temp = ParseTools.getJSONString(joFlags, "mileageplusvisibility")
        vars?.setMileagePlusVisibility(temp ?: "")

        //Maptalk Map source
        temp = ParseTools.getJSONString(joFlags, "mapsource")
        // mapsource, signhandler and tabbarstyle change only when their value parses as an
        // integer. Otherwise the earlier setting stays.
        if (temp != null) {
            temp.toIntOrNull()?.let { vars?.setMapSource(it) }
        }

        //Handling of shown logo replacement icon
        temp = ParseTools.getJSONString(joFlags, "signhandler")
        if (temp != null) {
            temp.toIntOrNull()?.let { vars?.setLogoIconHandling(it) }
        }

        //Tabstyle for tabbar
        temp = ParseTools.getJSONString(joFlags, "tabbarstyle")
        if (temp != null) {
            temp.toIntOrNull()?.let { vars?.setTabStyle(it) }
        }
        // myhale
        temp = ParseTools.getJSONString(joFlags, "myhale")
        // The raw myhale value is kept so that haleheartbeat can require both keys.
        val myhale = temp
        vars?.setFlagMyHale(temp != null && temp == "1")

        // halestartdelay
        temp = ParseTools.getJSONString(joFlags, "halestartdelay")
        if (temp != null) {
            temp.toIntOrNull()?.let { vars?.setHaleStartDelay(it) }
        }

        // haleheartbeat
        temp = ParseTools.getJSONString(joFlags, "haleheartbeat")
        // The heartbeat is only ever switched on here, never off. It needs both haleheartbeat and
        // myhale to be "1".
        if ("1" == temp && "1" == myhale) {
            vars?.setHaleHeartbeat(true)
        }

        // Größe der Liste der alten VoiceDaten

        VoiceDataRepository.HISTORYCACHE = 5
        // The history size is reset to 5 first, so an absent or non-numeric histsize gives 5; "8"
        // gives 8.
        temp = ParseTools.getJSONString(joFlags, "histsize")
        if (temp != null) {
            try {
                VoiceDataRepository.HISTORYCACHE = temp.toInt()
            } catch (e: Exception) {
                VoiceDataRepository.HISTORYCACHE = 5
            }
        }

        // Minimikrofon - Anzeigedauer
        Maptalk.miniMikroDisplayDuration = 10 * 1000
        // Converts seconds to milliseconds with a 10000 default: "4" gives 4000.
        temp = ParseTools.getJSONString(joFlags, "minimicro")
        if (temp != null) {
            try {
                Maptalk.miniMikroDisplayDuration = temp.toInt() * 1000
            } catch (e: Exception) {
                Maptalk.miniMikroDisplayDuration = 10 * 1000
            }
        }

        // Same pattern with a 5000 default: "3" gives 3000.
        vars?.setGotoBreakInterval(5 * 1000)
        temp = ParseTools.getJSONString(joFlags, "gotobreak")
        if (temp != null) {
            try {
                vars?.setGotoBreakInterval(temp.toInt() * 1000)
            } catch (e: Exception) {
                vars?.setGotoBreakInterval(5 * 1000)
            }
        }

        // Darf die automatische Pause verhindert werden?
        temp = ParseTools.getJSONString(joFlags, "dontpreventpause")
        // True only for "1"; an absent key gives false.
        vars?.setDontPreventPauseWhenActiveJob("1" == temp)

        // Eigene Tastatur verwenden
        temp = ParseTools.getJSONString(joFlags, "customkeyboard")
        vars?.setUseCustomKeyboard(temp != null && temp == "1")

        //allowminusforprice	Wenn kein Wert gesetzt oder = 0 -> Keine negativen Preiseingabe
        temp = ParseTools.getJSONString(joFlags, "allowminusforprice")
        // Inverted for price and, below, mileage: the input filter stays on unless the flag is
        // exactly "1".
        vars?.setPriceInputFilter(!(temp != null && temp == "1"))

        //allowminusformileage	Wenn kein Wert gesetzt oder = 0 -> Keine negative Kilometereingabe
        temp = ParseTools.getJSONString(joFlags, "allowminusformileage")
        vars?.setMileageInputFilter(!(temp != null && temp == "1"))
    }

    /**
     * Each single deny/permit method sets one PermissionsRepository status flag. The check methods
     * above choose between them.
     */
    override fun deny_userstatuschange_approach() {
        permissionsRepository.status_approach = false
    }

    override fun permit_userstatuschange_approach() {
        permissionsRepository.status_approach = true
    }

    override fun deny_userstatuschange_iamthere() {
        permissionsRepository.status_iamthere = false
    }

    override fun permit_userstatuschange_iamthere() {
        permissionsRepository.status_iamthere = true
    }

    override fun deny_userstatuschange_begin() {
        permissionsRepository.status_begin = false
    }

    override fun permit_userstatuschange_begin() {
        permissionsRepository.status_begin = true
    }

    override fun deny_userstatuschange_end() {
        permissionsRepository.status_end = false
    }

    override fun permit_userstatuschange_end() {
        permissionsRepository.status_end = true
    }

    override fun deny_userstatuschange_busy() {
        permissionsRepository.status_busy = false
    }

    override fun permit_userstatuschange_busy() {
        permissionsRepository.status_busy = true
    }

    /**
     * Covers approach, iamthere, begin and end. status_busy changes only through the busy methods.
     */
    override fun deny_userstatuschange_all() {
        permissionsRepository.status_approach = false
        permissionsRepository.status_iamthere = false
        permissionsRepository.status_begin = false
        permissionsRepository.status_end = false
    }

    override fun permit_userstatuschange_all() {
        permissionsRepository.status_approach = true
        permissionsRepository.status_iamthere = true
        permissionsRepository.status_begin = true
        permissionsRepository.status_end = true
    }

    /**
     * Forwards the permissions object to the full-state check, so a key the permissions object
     * lacks permits that status. A null string, invalid JSON or a missing permissions object
     * changes nothing.
     */
    protected fun parsePermissionsObject(jsonstring: String?) {
        if (jsonstring != null) {
            var ausgang: JSONObject? = null
            try {
                ausgang = JSONObject(jsonstring)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            if (ausgang != null) {
                var permObj: JSONObject? = null
                try {
                    permObj = ausgang.getJSONObject("permissions")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                if (permObj != null) {
                    checkUsersStatusControlPermissions(permObj)
                }
            }
        }
    }

    /**
     * Parsed die JSON-Daten zur Firma (Drucker, Provider, Sektoren, Fahrzeuge, Fahrer)
     */
    private fun parseCompanyObject(jsonstring: String?) {
        // Reads company data into Vars, the provider fields, the sectors and the shift car and
        // driver lists. A missing company object returns quietly without logging and leaves all of
        // these as before.
        if (jsonstring == null) {
            return
        }

        var ausgang: JSONObject? = null
        try {
            ausgang = JSONObject(jsonstring)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        if (ausgang == null) {
            return
        }

        var joCompany: JSONObject? = null
        try {
            joCompany = ausgang.getJSONObject("company")
        } catch (e: JSONException) {
        }

        if (joCompany == null) {
            return
        }

        // Einstellungen Printer
        vars?.setPrinterTitle(ParseTools.getJSONString(joCompany, "printertitle"))
        vars?.setPrinterHeader(ParseTools.getJSONString(joCompany, "printerheader"))
        vars?.setPrinterFooter(ParseTools.getJSONString(joCompany, "printerfooter"))
        vars?.setDoubleConfirmTitle(ParseTools.getJSONString(joCompany, "dctitle"))
        vars?.setDoubleConfirmMessage(ParseTools.getJSONString(joCompany, "dcmessage"))
        vars?.setPrinterTax(ParseTools.getJSONString(joCompany, "printertax"))
        vars?.setPrinterCurrency(ParseTools.getJSONString(joCompany, "printercurrency"))
        vars?.setPrinterPrefix(ParseTools.getJSONString(joCompany, "printerprefix"))
        // Tax items are derived only from a non-empty printertax. Null or empty keeps the earlier
        // items.
        if (vars?.printerTax != null) {
            val printerTax = vars?.printerTax
            if (printerTax != null && printerTax.length > 0) {
                vars?.setTaxItems(vars?.printerTax)
            }
        }

        // taxes is applied only when non-empty.
        val temp = ParseTools.getJSONString(joCompany, "taxes")
        if (temp != null && temp.isNotEmpty()) {
            vars?.setTaxes(temp)
        }

        // TLS 1.2 einbinden

        if (vars?.isFlagCardPaymentTile == true) {
            // Runs only when the card payment tile flag is set, which parseFunctionObject reads
            // earlier in parseWhiteLabelJSON. ProviderInstaller asks Google Play services to
            // install an up-to-date security provider, then a TLSv1.2 SSLContext is initialised
            // with default managers. Any exception is logged and parsing continues.
            try {
                ProviderInstaller.installIfNeeded(DependencyRegistry.getInstance().activity() as Context)
                val sslContext = SSLContext.getInstance("TLSv1.2")
                sslContext.init(null, null, null)
                sslContext.createSSLEngine()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }


        // hier kommen nun noch die WhiteLabel-Parameter
        var joWhiteLabels: JSONObject? = null
        try {
            joWhiteLabels = joCompany.getJSONObject("provider")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // phone and company take whatever getJSONString returns, and their getters map null to "".
        // Regions keep the earlier array when absent.
        if (joWhiteLabels != null) {
            phone = ParseTools.getJSONString(joWhiteLabels, "phone")
            company = ParseTools.getJSONString(joWhiteLabels, "company")

            try {
                jarrRegions = joWhiteLabels.getJSONArray("regions")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }

        // Sektoren Einstellungen
        try {
            // Sectors are mirrored into the driver administrator and the store. Both are emptied
            // first, then each entry is added to both with a driver count of "0". A missing
            // sectors array throws JSONException, and the catch empties both again, so an absent
            // array leaves no sectors.
            driver?.clearSectorsArray()
            if (getStore().sectors == null) {
                getStore().sectors = java.util.ArrayList()
            } else {
                getStore().sectors.clear()
            }

            val jarrSectors = joCompany.getJSONArray("sectors")
            if (jarrSectors != null && jarrSectors.length() > 0) {
                val leng = jarrSectors.length()
                for (i in 0 until leng) {
                    val job = jarrSectors.getJSONObject(i)
                    val strName = ParseTools.getJSONString(job, "name")
                    val strId = ParseTools.getJSONString(job, "id")
                    val strParent = ParseTools.getJSONString(job, "parent")

                    val sector = Store.Sectors()
                    sector.name = strName
                    sector.id = strId
                    sector.drivers = "0"
                    sector.parent = strParent
                    driver?.addSector(sector)
                    getStore().sectors.add(sector)
                }
                // Persists app data once after the loop, and only when at least one sector was
                // added.
                doStoreAppData("Main", "parseWhiteLabel", "adds sector")
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            driver?.clearSectorsArray()

            if (getStore().sectors == null) {
                getStore().sectors = java.util.ArrayList()
            } else {
                getStore().sectors.clear()
            }
        }

        // CAR-Werte
        try {
            // getJSONArray runs before the reset, so a missing cars array jumps straight to the
            // catch, which resets or clears the list in the same way. Either way the shift cars
            // are empty before any new entries arrive. Each car takes name as its license and
            // keeps its id.
            val jarrCars = joCompany.getJSONArray("cars")

            if (driver?.mShiftCars == null) {
                driver?.resetShiftCars()
            } else {
                driver?.clearShiftCars()
            }

            if (jarrCars != null && jarrCars.length() > 0) {
                val leng = jarrCars.length()
                for (i in 0 until leng) {
                    val job = jarrCars.getJSONObject(i)
                    val strName = ParseTools.getJSONString(job, "name")
                    val strId = ParseTools.getJSONString(job, "id")
                    val car = Store.Car()
                    car.license = strName
                    car.id = strId
                    driver?.addShiftCar(car)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()

            if (driver?.mShiftCars == null) {
                driver?.resetShiftCars()
            } else {
                driver?.clearShiftCars()
            }
        }

        // Fahrer-Werte
        try {
            // Drivers follow the same pattern as cars. A missing array gives an empty list;
            // otherwise one Store.Driver is added per entry with name and id.
            val jarrDrivers = joCompany.getJSONArray("drivers")

            if (driver?.mShiftDrivers == null) {
                driver?.resetShiftDrivers()
            } else {
                driver?.clearShiftDrivers()
            }

            if (jarrDrivers != null && jarrDrivers.length() > 0) {
                val leng = jarrDrivers.length()
                for (i in 0 until leng) {
                    val job = jarrDrivers.getJSONObject(i)
                    val strName = ParseTools.getJSONString(job, "name")
                    val strId = ParseTools.getJSONString(job, "id")
                    val joDriver = Store.Driver()
                    joDriver.name = strName
                    joDriver.id = strId
                    driver?.addShiftDriver(joDriver)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()

            if (driver?.mShiftDrivers == null) {
                driver?.resetShiftDrivers()
            } else {
                driver?.clearShiftDrivers()
            }
        }
    }


    /**
     * Parst die Maptalk Informationen
     */
    private fun parseMaptalkObject(jsonstring: String?) {
        // Parses maptalk into static Maptalk, MainActivity and NetworkLayer fields and into the
        // voice, chat and phone permissions. Invalid JSON or a missing maptalk object skips all of
        // that but still runs the final voice check against the current Maptalk flag.
        var ausgang: JSONObject? = null
        try {
            ausgang = JSONObject(jsonstring)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        if (ausgang != null) {
            var joMaptalk: JSONObject? = null
            try {
                joMaptalk = ausgang.getJSONObject("maptalk")
            } catch (e: JSONException) {
            }


            if (joMaptalk != null) {
                // Both Maptalk flags are reset to false before reading, so only "1" switches them
                // on.
                Maptalk.flagAllowMaptalkVoiceTransmission = false

                var temp = ParseTools.getJSONString(joMaptalk, "voice")
                if (temp != null && temp == "1") {
                    Maptalk.flagAllowMaptalkVoiceTransmission = true
                }

                Maptalk.flagAllowCommonMaptalkFeatures = false

                temp = ParseTools.getJSONString(joMaptalk, "common")
                if (temp != null && temp == "1") {
                    Maptalk.flagAllowCommonMaptalkFeatures = true
                }

                // Global wichtige Variable setzen ob Dispatch aktiviert ist
                temp = ParseTools.getJSONString(joMaptalk, "maptalkdispatch")
                // Read back through isDispatchcentralflag.
                this.dispatchcentralflag = temp != null && temp == "1"

                // Bewerbung für Maptalknutzung
                MainActivity.flagApplyVoice = false

                // The static MainActivity.flagApplyVoice was reset to false just above, so only
                // "1" sets it.
                temp = ParseTools.getJSONString(joMaptalk, "applyforvoice")
                if (temp != null && temp == "1") {
                    MainActivity.flagApplyVoice = true
                }

                // Bewerbung voice
                temp = ParseTools.getJSONString(joMaptalk, "voiceurl")
                // voiceurl and maptalktoken are stored as read, which is null when absent.
                MainActivity.strApplyVoiceUrl = temp

                NetworkLayer.maptalkToken = ParseTools.getJSONString(joMaptalk, "maptalktoken")

                // Die Fahrer im Verteiler
                var jarrFriends: JSONArray? = null
                try {
                    jarrFriends = joMaptalk.getJSONArray("friends")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // A missing friends array is logged and the existing friend lists are kept.
                if (jarrFriends != null) {
                    parseFriendsArray(jarrFriends)
                }

                // Dann noch die Rechte
                var joMaptalkPermissions: JSONObject? = null
                try {
                    joMaptalkPermissions = joMaptalk.getJSONObject("maptalkpermissions")
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                // Voice, chat and phone are each parsed in their own try. A missing or malformed
                // group sets its three permissions to false without touching the other groups.
                // Within a group, only "1" grants single, all or dispatch.
                if (joMaptalkPermissions != null) {
                    try {
                        val joVoice = joMaptalkPermissions.getJSONObject("voice")
                        val single = ParseTools.getJSONString(joVoice, "single")
                        val all = ParseTools.getJSONString(joVoice, "all")
                        val dispatch = ParseTools.getJSONString(joVoice, "dispatch")
                        permissionsRepository.voice_single = single != null && single == "1"
                        permissionsRepository.voice_all = all != null && all == "1"
                        permissionsRepository.voice_dispatch = dispatch != null && dispatch == "1"
                    } catch (e: Exception) {
                        e.printStackTrace()
                        permissionsRepository.voice_dispatch = false
                        permissionsRepository.voice_all = false
                        permissionsRepository.voice_single = false
                    }

                    try {
                        val joChat = joMaptalkPermissions.getJSONObject("chat")
                        val single = ParseTools.getJSONString(joChat, "single")
                        val all = ParseTools.getJSONString(joChat, "all")
                        val dispatch = ParseTools.getJSONString(joChat, "dispatch")
                        permissionsRepository.chat_single = single != null && single == "1"
                        permissionsRepository.chat_all = all != null && all == "1"
                        permissionsRepository.chat_dispatch = dispatch != null && dispatch == "1"
                    } catch (e: Exception) {
                        e.printStackTrace()
                        permissionsRepository.chat_single = false
                        permissionsRepository.chat_all = false
                        permissionsRepository.chat_dispatch = false
                    }

                    try {
                        val joPhone = joMaptalkPermissions.getJSONObject("phone")
                        val single = ParseTools.getJSONString(joPhone, "single")
                        val all = ParseTools.getJSONString(joPhone, "all")
                        val dispatch = ParseTools.getJSONString(joPhone, "dispatch")
                        permissionsRepository.phone_single = single != null && single == "1"
                        permissionsRepository.phone_all = all != null && all == "1"
                        permissionsRepository.phone_dispatch = dispatch != null && dispatch == "1"
                    } catch (e: Exception) {
                        e.printStackTrace()
                        permissionsRepository.phone_dispatch = false
                        permissionsRepository.phone_all = false
                        permissionsRepository.phone_single = false
                    }
                }
            }
        }

        // Voice permissions are forced off whenever voice transmission is not allowed, even if
        // maptalkpermissions granted them. For example, voice "0" with voice.all "1" ends with
        // voice_all false.
        if (!Maptalk.flagAllowMaptalkVoiceTransmission) {
            // Zusätzlich noch die Flags übernehmen
            permissionsRepository.voice_all = false
            permissionsRepository.voice_single = false
            permissionsRepository.voice_dispatch = false
        }
    }

    /**
     * Erhaelt das Array "friends" und parsed es
     */
    override fun parseFriendsArray(friendsarray: JSONArray) {
        // Sonderfall abfragen
        if (DependencyRegistry.getInstance().notNull() && maptalk != null && maptalk?.arrAllFriends != null && maptalk?.mapAllFriends != null) {
            // Reached only when the registry, the maptalk object and both of its collections
            // exist; otherwise the call does nothing. Both collections are emptied and rebuilt
            // from the array.
            maptalk?.mapAllFriends?.clear()
            maptalk?.arrAllFriends?.clear()


            // Nun gehen wir das Array in der Schleife durch und bauen uns das Friend Objekt zusammen
            val leng = friendsarray.length()
            for (i in 0 until leng) {
                // Each entry is parsed in its own try, so a malformed entry is logged and skipped
                // while the rest still load.
                try {
                    // Aktuelles JSON Objekt ziehen
                    val joCurrentFriend = friendsarray.getJSONObject(i)

                    // Daten auslesen
                    val driverid = ParseTools.getJSONString(joCurrentFriend, "id")
                    val name = ParseTools.getJSONString(joCurrentFriend, "name")
                    val busy = ParseTools.getJSONString(joCurrentFriend, "busy")
                    val cab = ParseTools.getJSONString(joCurrentFriend, "cab")
                    val plate = ParseTools.getJSONString(joCurrentFriend, "plate")
                    val fotourl = ParseTools.getJSONString(joCurrentFriend, "fotourl")
                    val phone = ParseTools.getJSONString(joCurrentFriend, "phone")
                    val owngroup = ParseTools.getJSONString(joCurrentFriend, "owngroup")
                    val online = ParseTools.getJSONString(joCurrentFriend, "online")

                    // Friend receives the id in its constructor and again through driverid.
                    // makeTimeStamp is called on each new entry.
                    val currentfriend = Friend(driverid)

                    currentfriend.driverid = driverid
                    currentfriend.name = name
                    currentfriend.busy = busy
                    currentfriend.cab = cab
                    currentfriend.plate = plate
                    currentfriend.fotourl = fotourl
                    currentfriend.phone = phone
                    currentfriend.owngroup = owngroup
                    currentfriend.online = online
                    currentfriend.makeTimeStamp()
                    // this.driverid is the MessageString field, shadowed by the local id above.
                    // Entries with a null id or the own id are left out: with ids "12" and "7" and
                    // own id "7", only "12" goes into both collections.
                    val me = this.driverid.value

                    // Der eigene Fahrer wird nicht in die Liste aufgenommen
                    if (driverid != null && driverid != me) {
                        maptalk?.mapAllFriends?.put(driverid, currentfriend)
                        maptalk?.arrAllFriends?.add(currentfriend)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            }
        }
    }

    /**
     * The !! throws if the registered stores hold no store.
     */
    override fun getStore(): Store {
        val stores = DependencyRegistry.getInstance().stores()
        return (stores.store)!!
    }

    /**
     * Passes straight through to the registered stores.
     */
    override fun doStoreAppData(whichclass: String, who: String, why: String) {
        val stores = DependencyRegistry.getInstance().stores()
        stores.doStoreAppData(whichclass, who, why)
    }

    /**
     * Entry point for a server config. It returns false and parses nothing unless the registry and
     * all five config consumers are present. Otherwise each consumer gets the raw string, then the
     * parsers run in a fixed order. Core comes first so the own driver id exists when friends are
     * filtered, functions comes before company so the card payment flag is known, and maptalk runs
     * last. It returns true once the parsers have run, regardless of which sections were missing.
     */
    override fun parseWhiteLabelJSON(permissions: PermissionsData, jsonstring: String): Boolean {
        if (!DependencyRegistry.getInstance().notNull() || DependencyRegistry.getInstance().statusConfig() == null || DependencyRegistry.getInstance().toptabconfig() == null || DependencyRegistry.getInstance().bottomtabconfig() == null || DependencyRegistry.getInstance().metroTiles == null || DependencyRegistry.getInstance().jobTiles() == null) {
            return false
        }

        Timber.d("Config from server: %s", jsonstring)
        // alte Config in die neuen Businessmodell-Strukturen umwickeln
        DependencyRegistry.getInstance().statusConfig().parseConfigJSONString(jsonstring)
        DependencyRegistry.getInstance().toptabconfig().parseConfigJSONString(jsonstring)
        DependencyRegistry.getInstance().bottomtabconfig().parseConfigJSONString(jsonstring)
        DependencyRegistry.getInstance().metroTiles.parseConfigJSONString(jsonstring)
        DependencyRegistry.getInstance().jobTiles().parseConfigJSONString(jsonstring)

        parseBaseData(jsonstring)
        parseFunctionObject(jsonstring)
        parsePermissionsObject(jsonstring)
        parseResourcesObject(jsonstring)
        parseCompanyObject(jsonstring)
        parseMaptalkObject(jsonstring)
        return true
    }

    /**
     * Falls back to the activeid preference when the MessageString holds null. A "" left by a core
     * without driver_id is returned as is.
     */
    override fun getDriverid(): String? {
        val value = driverid.value
        return if (value == null) {
            // If no driver id was found, fall back to the active id from the preferences
            activeIdString
        } else value
    }

    /**
     * Reads activeid from the MainActivity preferences. It is null when no context is registered
     * or nothing was saved.
     */
    val activeIdString: String?
        get() {
            val prefs = this.context?.getSharedPreferences("MainActivity", Context.MODE_PRIVATE)
            return prefs?.getString("activeid", null)
        }

    /**
     * Registers the listener on the same holder that parseBaseData writes.
     */
    override fun setDriveridChangeListener(listener: IChangeListener<*>?) {
        driverid.setListener(listener)
    }

    /**
     * message, url and standbyGPS are non-null after parseBaseData or the matching setter. Before
     * that, these getters throw.
     */
    override fun getMessage(): String {
        return message!!
    }

    override fun getUrl(): String {
        return url!!
    }

    override fun getPhone(): String {
        return phone ?: ""
    }

    override fun getCompany(): String {
        return company ?: ""
    }

    override fun getStandbyGPS(): String {
        return standbyGPS!!
    }

    /**
     * Throws while the provider id holder contains null.
     */
    override fun getProviderid(): String {
        return providerid.value!!
    }

    override fun setProvideridChangeListener(listener: IChangeListener<*>?) {
        providerid.setListener(listener)
    }

    /**
     * These properties query DependencyRegistry on every access rather than caching. They reflect
     * whatever is registered at call time and may be null.
     */
    protected val config: IConfigurator?
        get() {
            return DependencyRegistry.getInstance().configurator()
        }

    protected val router: Router?
        get() {
            return DependencyRegistry.getInstance().router()
        }

    protected val driver: IDriverAdministrator?
        get() {
            return DependencyRegistry.getInstance().driver()
        }

    protected val chatroom: IChatroom?
        get() {
            return DependencyRegistry.getInstance().chatroom()
        }

    protected val vars: Vars?
        get() {
            return DependencyRegistry.getInstance().vars()
        }

    protected val alerts: IAlerts?
        get() {
            return DependencyRegistry.getInstance().alerts()
        }

    private val maptalk: IMaptalk?
        get() {
            return DependencyRegistry.getInstance().maptalk()
        }

    private val context: Context?
        get() {
            return DependencyRegistry.getInstance().context()
        }

    private val modelLayer: IModelLayer?
        get() {
            return DependencyRegistry.getInstance().modelLayer()
        }

    /**
     * In milliseconds; 5000 unless alarminterval was parsed.
     */
    override fun getAlarmInterval(): Int {
        return alarmInterval
    }

    /**
     * 0 until deadinterval is parsed. Any interval object without it resets the value to 0.
     */
    override fun getDeadmanIntervall(): Int {
        return deadmanIntervall
    }

    override fun getDeadmanWait(): Int {
        return deadmanWait
    }

    override fun getDefaultSoundNumber(): Int {
        return defaultSoundNumber
    }

    override fun getDeleteCredentialsFlag(): String {
        return deleteCredentialsFlag
    }

    /**
     * Reflects the last parsed or loaded fullscreen flag.
     */
    override fun getFlagFullscreen(): Boolean {
        return flagFullScreen
    }

    /**
     * Raw gpspoll value; it stays 0 until a positive one arrives.
     */
    override fun getIntervalGPSPolling(): Int {
        return intervalGPSPolling
    }

    override fun getIntervalLastloc(): Int {
        return intervalLastloc
    }

    /**
     * "0" until a flags object contains logbook.
     */
    override fun getLogbook(): String {
        return strLogbook
    }

    override fun getLongClickDuration(): Int {
        return longClickDuration
    }

    override fun getPaymentInfo(): String {
        return strPaymentInfo
    }

    override fun getRadarRange(): Int {
        return radarRange
    }

    override fun getScreenDialogShown(): String? {
        return screenDialogShown
    }

    override fun getStatus(): String? {
        return status
    }

    override fun isAstFlag(): Boolean {
        return astFlag
    }

    override fun isChatSoundOn(): Boolean {
        return chatSoundOn
    }

    override fun isDispatchcentralflag(): Boolean {
        return dispatchcentralflag
    }

    override fun isFlagPreorder(): Boolean {
        return flagPreorder
    }

    override fun isFlagTestDrive(): Boolean {
        return flagTestDrive
    }

    override fun isLinienFlag(): Boolean {
        return linienFlag
    }

    override fun isMapFlag(): Boolean {
        return mapFlag
    }

    override fun isMaptalkVisible(): Boolean {
        return maptalkVisible
    }

    override fun isPermissionNews(): Boolean {
        return permissionNews
    }

    override fun isPermissionSettings(): Boolean {
        return permissionSettings
    }

    /**
     * The setters only change memory and persist nothing. A later parse may overwrite status,
     * message, url, phone and company.
     */
    override fun setChatSoundOn(chatSoundOn: Boolean) {
        this.chatSoundOn = chatSoundOn
    }

    override fun setCompany(company: String) {
        this.company = company
    }

    /**
     * Replaces the array that the provider parse would otherwise set.
     */
    override fun setJarrRegions(jarrRegions: JSONArray) {
        this.jarrRegions = jarrRegions
    }

    override fun setMapFlag(mapFlag: Boolean) {
        this.mapFlag = mapFlag
    }

    override fun setMaptalkVisible(maptalkVisible: Boolean) {
        this.maptalkVisible = maptalkVisible
    }

    override fun setMessage(message: String) {
        this.message = message
    }

    override fun setPhone(phone: String) {
        this.phone = phone
    }

    override fun setScreenDialogShown(screenDialogShown: String?) {
        this.screenDialogShown = screenDialogShown
    }

    override fun setStatus(status: String) {
        this.status = status
    }

    override fun setUrl(url: String) {
        this.url = url
    }
}
