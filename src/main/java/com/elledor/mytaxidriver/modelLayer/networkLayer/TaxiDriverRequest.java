/*
 * Defines the request bodies the driver app sends to its server. Each nested class extends
 * RequestBase, holds its parameters as public String fields (and a few int fields), and names its
 * endpoint path through getURL. A caller fills an instance's fields, reads getURL for the path and
 * calls toXML, which passes the object to the shared static converter. XStream then writes each
 * field as a child element under a root element named request. Many classes preset action and
 * userdata, so those values go out unless the caller overwrites them. Instances share no state,
 * and clone gives a field-by-field copy that can be edited without touching the original.
 */
package com.elledor.mytaxidriver.modelLayer.networkLayer;

import com.elledor.mytaxidriver.dependencies.DependencyRegistry;
import com.elledor.mytaxidriver.modelLayer.CommonDeps;
import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.io.xml.DomDriver;

/**
 * Has only static members: the device-type constant, the private converter and the static nested
 * request classes. Those classes are reached as TaxiDriverRequest.Config and similar, and need no
 * outer instance.
 */
public final class TaxiDriverRequest extends CommonDeps {
    /**
     * Default for the int devicetype field of Newdriver and NewFotoAndMotto, so their XML carries
     * the text 2. Config, Friends and LostPasswordRequest hold devicetype as a String with no
     * default, so there it stays null unless the caller sets it.
     */
    public static final int DEVICE_TYP_ANDROID = 2;

    /**
     * Serialises any request object to XML on behalf of RequestBase.toXML. A fresh XStream with a
     * DOM driver is built on every call, so no converter state carries over between calls or
     * threads. On any exception it prints the stack trace, calls the registry's
     * alerts().showErrorBox() and returns null, so a caller of toXML can receive null instead of a
     * body.
     */
    private static String doConvertClassToXMLRequest(Object o) {
        String dataXML = null;
        XStream xstream = new XStream(new DomDriver());
        // Aliases the runtime class of the argument rather than RequestBase. Whichever subclass is
        // passed, its root element is request instead of an element derived from the fully
        // qualified nested class name.
        xstream.alias("request", o.getClass());
        try {
            // Each field becomes a child element named exactly after the Java field, so camelCase
            // names such as jobToken are kept, and fields left null are not written. Example: a
            // Config with username set to a and devicetype set to 2, everything else null, yields
            // a request element holding only username a and devicetype 2.
            dataXML = xstream.toXML(o);
        } catch (Exception e) {
            e.printStackTrace();
            // The alert is raised on the calling thread before null is returned. It is the only
            // user-facing sign that the body could not be built.
            DependencyRegistry.getInstance().alerts().showErrorBox();
        }

        // Holds the full XML text on success and stays null after a failure.
        return dataXML;
    }

    /**
     * Identifies the driver by email rather than by username and password, and is sent to
     * driver/password. Here devicetype is a String with no preset value.
     */
    public static class LostPasswordRequest extends RequestBase {
        public String email;
        public String devicetype;
        public String version;
        public String androidos;

        public String bundleid;

        public String cpuspeed;

        @Override
        public String getURL() {
            return "driver/password";
        }
    }

    /**
     * Sends credentials and device info plus userdata to driver/egk. Unlike the route and line
     * requests, userdata has no preset value, so it is omitted from the XML when left null.
     */
    public static class EGKRequest extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;

        public String cpuspeed;
        public String userdata;

        @Override
        public String getURL() {
            return "driver/egk";
        }
    }

    /**
     * Follows the layout shared by the ast and lines requests: credentials, device info, an action
     * and a userdata preset by field initialisers, and a position. FetchRoute sends action fetch
     * to the path ast.
     */
    public static class FetchRoute extends RequestBase {
        public String username;
        public String password;

        public String version;

        public String androidos;

        public String bundleid;

        public String cpuspeed;

        /**
         * Field initialisers run on construction, so a new instance already carries fetch and 0.0.
         * Setting either field to null drops that element from the XML.
         */
        public String action = "fetch";
        public String userdata = "0.0";

        public String latitude;
        public String longitude;

        @Override
        public String getURL() {
            return "ast";
        }
    }

    /**
     * Has the same fields and presets as FetchRoute and differs only in its path, lines.
     */
    public static class FetchLine extends RequestBase {
        public String username;
        public String password;

        public String version;

        public String androidos;

        public String bundleid;

        public String cpuspeed;

        public String action = "fetch";
        public String userdata = "0.0";

        public String latitude;
        public String longitude;

        @Override
        public String getURL() {
            return "lines";
        }
    }

    /**
     * The preset action accept matches the last segment of its path, ast/accept.
     */
    public static class requestASTAccept extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String action = "accept";
        public String userdata = "0.0";
        public String latitude;
        public String longitude;

        @Override
        public String getURL() {
            return "ast/accept";
        }
    }

    /**
     * The lines counterpart of requestASTAccept, with identical fields and presets, sent to
     * lines/accept.
     */
    public static class requestScheduledTransitAccept extends RequestBase {

        public String username;
        public String password;

        public String version;
        public String androidos;
        public String bundleid;

        public String cpuspeed;
        public String action = "accept";
        public String userdata = "0.0";

        public String latitude;
        public String longitude;

        @Override
        public String getURL() {
            return "lines/accept";
        }
    }

    /**
     * Carries device identity (fcmtoken, deviceid, devicename and a String devicetype) alongside
     * the credentials. No field has a preset, so only what the caller assigns is sent.
     */
    public static class Config extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String deviceid;
        public String devicename;
        public String devicetype;
        public String fcmtoken;

        @Override
        public String getURL() {
            return "config";
        }
    }

    /**
     * Extends the ast layout with mileage, price and pricePerLitre, all as Strings. The action
     * starts as list even though the path is gasstation, so any other action must be assigned by
     * the caller.
     */
    public static class GasStation extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String action = "list";
        public String userdata = "0.0";
        public String latitude;
        public String longitude;
        public String mileage;
        public String price;
        public String pricePerLitre;

        @Override
        public String getURL() {
            return "gasstation";
        }
    }

    /**
     * Holds the same set of fields as Config, declared in a different order, and is sent to
     * friends.
     */
    public static class Friends extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String fcmtoken;
        public String deviceid;
        public String devicetype;
        public String devicename;

        @Override
        public String getURL() {
            return "friends";
        }
    }

    /**
     * Has only credentials, so its XML holds at most username and password, with none of the
     * version or device fields the other requests carry.
     */
    public static class Emc extends RequestBase {
        public String username;
        public String password;

        @Override
        public String getURL() {
            return "emc";
        }
    }

    /**
     * Shares the driver/shift path with PinRequest. Here action and car are assigned by the
     * caller, and no field has a preset.
     */
    public static class CarRequest extends RequestBase {
        public String action;
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String car;

        @Override
        public String getURL() {
            return "driver/shift";
        }
    }

    /**
     * Requests a listing of ast routes, with action list preset and path ast/list.
     */
    public static class AllRoutes extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String action = "list";
        public String userdata = "0.0";
        public String latitude;
        public String longitude;

        @Override
        public String getURL() {
            return "ast/list";
        }
    }

    /**
     * The action has no preset, unlike the ast and lines requests, so an instance sent without
     * setting it carries no action element. The receiver and userdata fields are also set by the
     * caller.
     */
    public static class MessageMaptalk extends RequestBase {
        public String action;
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String receiver;
        public String userdata;

        @Override
        public String getURL() {
            return "driver/message";
        }
    }

    /**
     * Sends credentials, device info and a userdata string to complain; nothing is preset.
     */
    public static class Complain extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String userdata;

        @Override
        public String getURL() {
            return "complain";
        }
    }

    /**
     * Has the same fields as MessageMaptalk minus receiver, and is sent to driver/alarm with a
     * caller-set action.
     */
    public static class Alarm extends RequestBase {
        public String action;
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String userdata;

        @Override
        public String getURL() {
            return "driver/alarm";
        }
    }

    /**
     * Presets action taxameter to match its path, ast/taxameter; the position fields start null.
     */
    public static class TaxameterSenden extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String action = "taxameter";
        public String userdata = "0.0";
        public String latitude;
        public String longitude;

        @Override
        public String getURL() {
            return "ast/taxameter";
        }
    }

    /**
     * Presets action earning to match its path, ast/earning.
     */
    public static class SendASTEarnings extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String action = "earning";
        public String userdata = "0.0";
        public String latitude;
        public String longitude;

        @Override
        public String getURL() {
            return "ast/earning";
        }
    }

    /**
     * Presets action passed to match its path, ast/passed.
     */
    public static class HaltestelleErledigen extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String action = "passed";
        public String userdata = "0.0";
        public String latitude;
        public String longitude;

        @Override
        public String getURL() {
            return "ast/passed";
        }
    }

    /**
     * The lines counterpart of AllRoutes: action list preset, path lines/list.
     */
    public static class AllLines extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String action = "list";
        public String userdata = "0.0";
        public String latitude;
        public String longitude;

        @Override
        public String getURL() {
            return "lines/list";
        }
    }

    /**
     * Presets action passed and is sent to lines/passed.
     */
    public static class LineHaltestelleErledigen extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String action = "passed";
        public String userdata = "0.0";
        public String latitude;
        public String longitude;

        @Override
        public String getURL() {
            return "lines/passed";
        }
    }

    public static class LineTaxameterSenden extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String action = "passed";
        public String userdata = "0.0";
        public String latitude;
        public String longitude;

        @Override
        public String getURL() {
            return "lines/passed";
        }
    }

    public static class SendLineEarnings extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String action = "passed";
        public String userdata = "0.0";
        public String latitude;
        public String longitude;

        @Override
        public String getURL() {
            return "lines/passed";
        }
    }

    /**
     * Presets action starting to match its path, lines/starting.
     */
    public static class LineBeginnen extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String action = "starting";
        public String userdata = "0.0";
        public String latitude;
        public String longitude;

        @Override
        public String getURL() {
            return "lines/starting";
        }
    }

    /**
     * Adds accuracy and finished next to the position fields, and has no action or userdata. Every
     * field is caller-set.
     */
    public static class Standby extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String latitude;
        public String longitude;
        public String accuracy;
        public String finished;

        @Override
        public String getURL() {
            return "standby";
        }
    }

    /**
     * Has the same fields as Alarm, sent to driver/mileage; action and userdata have no presets.
     */
    public static class MileageRequest extends RequestBase {
        public String action;
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String userdata;

        @Override
        public String getURL() {
            return "driver/mileage";
        }
    }

    /**
     * The registration body, covering personal, address, vehicle and device fields. The update and
     * reactivate Strings are set by the caller, while devicetype and pushjobs start with preset
     * values.
     */
    public static class Newdriver extends RequestBase {
        public String update;
        public String reactivate;
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String salutation;
        public String forename;
        public String lastname;
        public String company;
        public String city;
        public String street;
        public String streetnumber;
        /**
         * Because this is an int rather than a String, it can never be null, so a devicetype
         * element is always written, by default with the value 2.
         */
        public int devicetype = DEVICE_TYP_ANDROID;

        public String taxiid;

        public String advertiserid;
        public String plz;
        public String phone;
        public String carmanufacturer;
        public String deviceid;
        public String carmodel;
        public String carcolor;

        /**
         * Preset, so a new registration sends pushjobs 1 unless the caller overwrites it.
         */
        public String pushjobs = "1";

        public String licenseplate;
        public String taxisize;

        public String fcmtoken;
        public String maptalkvisible;

        @Override
        public String getURL() {
            return "newdriver";
        }
    }

    /**
     * Posts to the same newdriver path as Newdriver but carries only credentials, device data,
     * imagedata, motto, update and reactivate. The two requests differ in the elements they send.
     */
    public static class NewFotoAndMotto extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String deviceid;
        /**
         * Like Newdriver, an int preset to DEVICE_TYP_ANDROID, so this element is always present.
         */
        public int devicetype = DEVICE_TYP_ANDROID;

        public String imagedata;
        public String motto;
        public String update;
        public String reactivate;

        @Override
        public String getURL() {
            return "newdriver";
        }
    }

    /**
     * Adds driverid and minutes to the usual credentials and device info, and is sent to
     * driver/sectors.
     */
    public static class PreorderTimes extends RequestBase {
        public String driverid;
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String minutes;

        @Override
        public String getURL() {
            return "driver/sectors";
        }
    }

    /**
     * Shares driver/shift with CarRequest, but carries pin, message, shiftid and driverid instead
     * of car.
     */
    public static class PinRequest extends RequestBase {
        public String action;
        public String driverid;
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String pin;
        public String message;
        public String shiftid;

        @Override
        public String getURL() {
            return "driver/shift";
        }
    }

    /**
     * The price and tax fields are Strings, so they go out in exactly the format the caller writes
     * into them. The token field also appears in MobilePaymentCancel, MobilePaymentEmail and
     * MobilePaymentStatus. Those classes carry only credentials, device data and the token, plus
     * email in MobilePaymentEmail.
     */
    public static class MobilePayment extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String jobnumber;
        public String token;
        public String price;
        public String tax;
        public String description;

        @Override
        public String getURL() {
            return "mobilepayment";
        }
    }

    public static class MobilePaymentCancel extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String token;

        @Override
        public String getURL() {
            return "mobilepaymentcancel";
        }
    }

    public static class MobilePaymentEmail extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String token;
        public String email;

        @Override
        public String getURL() {
            return "mobilepaymentemail";
        }
    }

    /**
     * The polling body, with the widest field set: position and accuracy, device state flags such
     * as charging, gps and background, and job markers such as activejob and latestid. All of
     * these are Strings with no preset.
     */
    public static class Getjobs extends RequestBase {
        public String driverid;
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String latitude;
        public String longitude;
        public String accuracy;
        public String fcmtoken;
        public String charging;
        public String automodus;
        public String speed;
        public String gps;
        public String status;
        public String initial;
        public String radius;
        public String destsector;
        public String activejob;
        public String latestid;
        public String sendtime;
        public String mobiledatadisabled;
        public String standby;
        public String invalidposition;
        public String background;
        public String readpush;
        /**
         * getURL returns this field, so a caller can point one instance at a different path.
         * Because url is an ordinary field, XStream also writes it into the body as a url element.
         */
        public String url = "polling/1";
        /**
         * Preset to 1 and sent with every poll unless overwritten.
         */
        public String mapsource = "1";

        @Override
        public String getURL() {
            return url;
        }
    }

    public static class MobilePaymentStatus extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String token;

        @Override
        public String getURL() {
            return "mobilepaymentstatus";
        }
    }

    public static class QR extends RequestBase {
        public String username;
        public String password;
        public String action;
        public String token;
        public String jobtoken;
        public String raw;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String qroption;

        /**
         * Lists every field in declaration order, each value wrapped in single quotes. A null
         * field prints as the text null, for example token='null'.
         */
        @Override
        public String toString() {
            return "QR{" +
                    "username='" + username + '\'' +
                    ", password='" + password + '\'' +
                    ", action='" + action + '\'' +
                    ", token='" + token + '\'' +
                    ", jobtoken='" + jobtoken + '\'' +
                    ", raw='" + raw + '\'' +
                    ", version='" + version + '\'' +
                    ", androidos='" + androidos + '\'' +
                    ", bundleid='" + bundleid + '\'' +
                    ", cpuspeed='" + cpuspeed + '\'' +
                    ", qroption='" + qroption + '\'' +
                    '}';
        }

        /**
         * Unlike toString, this has no effect on the XML, which XStream builds from the fields
         * alone.
         */
        @Override
        public String getURL() {
            return "qr";
        }
    }

    /**
     * Carries only credentials and device info, and is sent to alljobs.
     */
    public static class AlljobsRequest extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;

        @Override
        public String getURL() {
            return "alljobs";
        }
    }

    /**
     * Adds event and userdata to the usual credentials and device info, and is sent to report.
     */
    public static class Reports extends RequestBase {
        public String username;
        public String password;
        public String userdata;
        public String event;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;


        @Override
        public String getURL() {
            return "report";
        }
    }

    /**
     * Adds one String field, jsontokens, to the usual credentials and device info, and is sent to
     * offlinejobs.
     */
    public static class OfflineJobs extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String jsontokens;

        @Override
        public String getURL() {
            return "offlinejobs";
        }
    }

    /**
     * Job actions with stop status, stop token, minutes and position. No field is preset, so
     * action must be assigned for it to appear in the XML.
     */
    public static class Jobs extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String action;
        public String userdata;
        public String stopstatus;
        public String stoptoken;
        public String minutes;
        public String latitude;
        public String longitude;

        @Override
        public String getURL() {
            return "job";
        }
    }

    /**
     * Has exactly the same fields as Jobs, but is sent to jobupdate instead of job.
     */
    public static class JobsUpdate extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String androidos;
        public String bundleid;
        public String cpuspeed;
        public String action;
        public String userdata;
        public String stopstatus;
        public String stoptoken;
        public String minutes;
        public String latitude;
        public String longitude;

        @Override
        public String getURL() {
            return "jobupdate";
        }
    }

    /**
     * A smaller set than most: no androidos or cpuspeed, but jobtoken and pushtoken. Its path is
     * driver/route.json.
     */
    public static class Route extends RequestBase {
        public String username;
        public String password;
        public String version;
        public String bundleid;
        public String jobtoken;
        public String pushtoken;

        @Override
        public String getURL() {
            return "driver/route.json";
        }
    }

    /**
     * Sends current and previous job tokens and trip ids as elements with these exact camelCase
     * names, unlike the lowercase names used elsewhere. It has no version or device fields.
     */
    public static class HaleCommunication extends RequestBase {
        public String username;
        public String password;
        public String jobToken;
        public String jobTokenBefore;
        public String tripId;
        public String tripIdBefore;
        public String data;

        @Override
        public String getURL() {
            return "driver/hale";
        }
    }

    /**
     * The base of every request. Subclasses supply only fields and getURL, while toXML and clone
     * act on whatever subclass the instance is at runtime.
     */
    public abstract static class RequestBase implements Cloneable {
        /**
         * Returns the endpoint path, written without a leading slash. Every subclass returns a
         * fixed literal except Getjobs, which returns its url field.
         */
        public abstract String getURL();

        /**
         * Passes this to the outer converter, so the runtime subclass is the one aliased to
         * request. The result can be null if serialisation fails.
         */
        public String toXML() {
            return doConvertClassToXMLRequest(this);
        }

        /**
         * Widens clone to public and returns RequestBase instead of Object. A caller can copy a
         * filled-in request and change a few fields, needing only a cast to the concrete subclass.
         */
        @Override
        public RequestBase clone() {
            try {
                // Object.clone copies every field of the runtime subclass. The fields are Strings
                // and ints, so reassigning one on the copy leaves the original unchanged.
                return (RequestBase) super.clone();
            } catch (CloneNotSupportedException e) {
                // RequestBase implements Cloneable and every subclass inherits it, so super.clone
                // does not throw here and this branch is not reached.
                return null;
            }
        }
    }
}
