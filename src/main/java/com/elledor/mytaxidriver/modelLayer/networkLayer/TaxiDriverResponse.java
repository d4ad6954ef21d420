/*
 * Turns the dispatch server's XML reply into this object's public fields by reflection. parseXML
 * builds a DOM and hands the root element to fill. fill matches each child element to the public
 * field of the same name. It calls value to convert the element's text, or to build and recurse
 * into a nested object. For list and map fields, repeated elements are gathered into one
 * collection. The nested classes are plain field holders for that recursion, and Job also orders
 * itself by its time text.
 */
package com.elledor.mytaxidriver.modelLayer.networkLayer;

import com.elledor.mytaxidriver.activities.ClientMessage;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.ASTRoute;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.ASTRouteStop;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.LineStop;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.Linienfahrt;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteDTO;
import com.elledor.mytaxidriver.modelLayer.dataLayer.ASTRoutes.RouteStopDTO;
import com.elledor.mytaxidriver.modelLayer.dataLayer.Store;
import com.google.android.gms.maps.model.LatLng;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import timber.log.Timber;

/**
 * Antwort des Dispatch-Servers. Format: root <response>; each child element is named like a public field below and
 * fills it (unknown elements are ignored, requesttype is never read). Text/number fields: the element text
 * (booleans: "true" or "1"). Dates (ASTRoute.startDate, pickuptime): yyyy-MM-dd'T'HH:mm:ssZ, e.g.
 * 2025-01-31T14:05:00+0100, the format Job.time uses too. Nested object: element named like the field, its fields as
 * child elements. List: the element repeated once per item; an empty element (<m_SectorPreorders/>) gives an empty
 * list, a list absent from the reply stays null. Map: the element repeated once per entry, holding <key> and <value>
 * (a list value: <value> repeated). LatLng: <latitude>/<longitude>. Items of m_AllRoutesForDriver carry ASTRoute
 * fields, m_AllLinesForDriver Linienfahrt fields, m_AST_RouteStops ASTRouteStop fields, m_LineStops LineStop fields.
 * Example: <response><status>ok</status><message/><m_JobOffers><token>t1</token><street>Hauptstr. 1</street>
 * <customer><name>Meier</name></customer></m_JobOffers><userPositions><key>17</key><value><latitude>53.55</latitude>
 * <longitude>10.0</longitude></value></userPositions></response>
 */
public class TaxiDriverResponse {

    /**
     * Shared by the Date branch of value and by Job.parseTime; the Z part needs a numeric offset
     * such as +0100, and each use builds its own SimpleDateFormat.
     */
    public static final String TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /** set by the caller before parsing, names the kind of request */
    public int requesttype;
    /** "ok" or "error" */
    public String status;
    public String message;

    /**
     * Starts non-null, but a <m_newDriver> element replaces it with a freshly built instance
     * through value, so the initial object only survives when the element is absent.
     */
    public Newdriver m_newDriver = new Newdriver();
    public String loginmessage;
    public String driverid;
    public String staffId;
    public String providerid;
    public String passwordStatus;
    public String licenseExpiration;
    public String pScheinExpiration;
    public String jsonconfigstring;
    public String contextweburl;
    public String forcedSignature;
    public String routejson;
    public String claimcode;
    public String qrcode;
    public String pincode;
    public String pincodeurl;
    public String emctoken;
    public String jobid;
    public String jobMessage;
    public String paymentStatus;
    public String tip;
    public String price;

    public JobInfo m_JobResponse;
    public Job acceptedJob;
    public JobData acceptedJobAdditionalData;
    public JobData2 acceptedJobAdditionalData2;
    public JobDestination acceptedJobDestination;
    public JobDestinationCoordinates acceptedJobDestinationCoordinates;
    public ArrayList<StopData> acceptedJobAdditionalStops;
    public ArrayList<AcceptJobHelper> arrAcceptedJobHelpers;

    public ArrayList<Job> m_JobOffers;
    public ArrayList<Job> arrForcedJobs;
    public ArrayList<JobData> arrForcedJobAdditionalDatas;
    public ArrayList<JobData2> arrForcedJobAdditional2Datas;
    public ArrayList<JobDestination> arrForcedJobDestinations;
    public ArrayList<ForcedJobHelper> arrForcedJobHelpers;
    public ArrayList<JobInfo> arrJobInfo;

    public ArrayList<LatePush> m_Pushes;
    public ArrayList<Ad> m_LocalAds;
    public ArrayList<Store.Message> m_Messages;
    /**
     * The value type is a list, so mapValue turns every <value> of an entry into one
     * ClientMessage, each built through its no-arg constructor and filled through its public
     * fields.
     */
    public HashMap<String, ArrayList<ClientMessage>> m_DicClientMessages;
    /**
     * Keys are the trimmed <key> text. Values come from the LatLng branch of value, so each
     * <value> needs both <latitude> and <longitude> children.
     */
    public HashMap<String, LatLng> userPositions;

    public ArrayList<Store.Sectors> sectorData;
    public String ownsector;
    public String ranking;
    public ArrayList<SectorPreorder> m_SectorPreorders;

    /**
     * These four list fields are routed through sourceClassOf, so their items are first filled as
     * storage objects and then wrapped.
     */
    public ArrayList<RouteDTO> m_AllRoutesForDriver;
    public ArrayList<RouteDTO> m_AllLinesForDriver;
    public ArrayList<RouteStopDTO> m_AST_RouteStops;
    public ArrayList<RouteStopDTO> m_LineStops;
    public ASTRouteStop m_Haltestelle;
    public LineStop m_LineHaltestelle;
    public Earning m_Earning;
    public Earning m_LineEarning;

    public boolean isCancelled() {
        // Is false when the reply had no m_JobResponse element; the status match is exact and
        // case-sensitive.
        return m_JobResponse != null && "cancelled".equals(m_JobResponse.status);
    }

    public void parseXML(String xml) {
        // A null reply leaves every field, status included, as it was.
        if (xml == null) {
            return;
        }
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Entity references are kept as reference nodes instead of being replaced by their
            // expansion.
            factory.setExpandEntityReferences(false);
            // The root element's name is not checked; the children of any root are read.
            Element root = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement();
            fill(this, root);
        } catch (Exception e) {
            Timber.e(e, "TaxiDriverResponse.parseXML failed for %s", xml);
            // Overrides any status already filled, while fields assigned before the exception keep
            // their values.
            status = "error";
        }
    }

    // ---------------------------------------------------------------- reflection over the DOM

    @SuppressWarnings("unchecked")
    private static void fill(Object target, Element parent) throws Exception {
        // Holds the names of list and map fields already met in this element. The first element of
        // such a field starts a new collection, replacing whatever the field held, and later
        // repeats append to it. Each nested fill call gets its own set.
        Set<String> started = new HashSet<>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // Text, whitespace and comment nodes between elements are skipped.
            if (!(n instanceof Element)) continue;
            Element e = (Element) n;
            Field f;
            try {
                // getField finds only public fields, inherited ones included, and the match
                // against the tag is case-sensitive.
                f = target.getClass().getField(e.getTagName());
            } catch (NoSuchFieldException unknown) {
                continue;
            }
            int mod = f.getModifiers();
            // Skips TIME_FORMAT and keeps the caller's requesttype even if the reply carries that
            // element.
            if (Modifier.isStatic(mod) || Modifier.isFinal(mod) || f.getName().equals("requesttype")) continue;
            boolean first = started.add(f.getName());
            if (List.class.isAssignableFrom(f.getType())) {
                // On a repeat, reads back the list created for the first element.
                List<Object> list = first ? new ArrayList<>() : (List<Object>) f.get(target);
                f.set(target, list);
                // Adds an item only when the element has a child element or non-blank text. So
                // <m_SectorPreorders/> leaves an empty list, while
                // <m_JobOffers><token>t1</token></m_JobOffers> adds one Job.
                if (firstChild(e, null) != null || !e.getTextContent().trim().isEmpty()) {
                    // The element type comes from the declared type argument, e.g. Job for
                    // m_JobOffers. The field name is passed so sourceClassOf can pick a storage
                    // class.
                    list.add(value(typeArg(f, 0), e, f.getName()));
                }
            } else if (Map.class.isAssignableFrom(f.getType())) {
                Map<Object, Object> map = first ? new HashMap<>() : (Map<Object, Object>) f.get(target);
                f.set(target, map);
                Element key = firstChild(e, "key");
                // An entry without <key> adds nothing, though the map is still created. A repeated
                // key overwrites the earlier entry.
                if (key != null) {
                    map.put(key.getTextContent().trim(), mapValue(typeArg(f, 1), e));
                }
            } else {
                // A repeated element for a plain field replaces the earlier value, so the last one
                // wins.
                f.set(target, value(f.getGenericType(), e, f.getName()));
            }
        }
    }

    private static Object mapValue(Type type, Element entry) throws Exception {
        // For a non-list value type, only the first <value> of the entry is read, and an entry
        // without one maps its key to null.
        if (!(type instanceof ParameterizedType && List.class.isAssignableFrom(raw(type)))) {
            Element v = firstChild(entry, "value");
            return v == null ? null : value(type, v, null);
        }
        // For a list value type, each <value> child becomes one item, in document order. An entry
        // with no <value> yields an empty list.
        Type itemType = ((ParameterizedType) type).getActualTypeArguments()[0];
        ArrayList<Object> list = new ArrayList<>();
        for (Node n = entry.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "value".equals(((Element) n).getTagName())) {
                // The field name is null here, so items of map values never go through
                // sourceClassOf.
                list.add(value(itemType, (Element) n, null));
            }
        }
        return list;
    }

    private static Object value(Type type, Element e, String fieldName) throws Exception {
        Class<?> c = raw(type);
        // Numbers, booleans and dates use the trimmed text, while strings keep their surrounding
        // whitespace.
        String text = e.getTextContent().trim();
        if (c == String.class) return e.getTextContent();
        // Empty text gives zero. Non-numeric text throws NumberFormatException, which ends the
        // whole parse in parseXML with status error.
        if (c == int.class || c == Integer.class) return text.isEmpty() ? 0 : Integer.parseInt(text);
        if (c == long.class || c == Long.class) return text.isEmpty() ? 0L : Long.parseLong(text);
        if (c == double.class || c == Double.class) return text.isEmpty() ? 0d : Double.parseDouble(text);
        if (c == float.class || c == Float.class) return text.isEmpty() ? 0f : Float.parseFloat(text);
        // Only "1" or a case-insensitive "true" gives true; empty or other text gives false.
        if (c == boolean.class || c == Boolean.class) return "1".equals(text) || Boolean.parseBoolean(text);
        // Empty text gives null. Text in any other layout throws ParseException and aborts the
        // parse.
        if (c == Date.class) return text.isEmpty() ? null : new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(text);
        if (c == LatLng.class) {
            // If either child is missing, firstChild returns null and the nested value call
            // throws, which ends the parse.
            return new LatLng((Double) value(double.class, firstChild(e, "latitude"), null),
                    (Double) value(double.class, firstChild(e, "longitude"), null));
        }
        Class<?> via = sourceClassOf(fieldName);
        if (via != null) {
            // The storage class, e.g. ASTRoute for m_AllRoutesForDriver, is built with its no-arg
            // constructor and filled from this element. It is then passed to the DTO constructor
            // that takes it, here RouteDTO(ASTRoute).
            Object source = via.getDeclaredConstructor().newInstance();
            fill(source, e);
            return c.getConstructor(via).newInstance(source);
        }
        // Every other class is created through its no-arg constructor and filled recursively;
        // child elements matching no public field are simply dropped.
        Object o = c.getDeclaredConstructor().newInstance();
        fill(o, e);
        return o;
    }

    /** RouteDTO / RouteStopDTO have no plain constructor: their items arrive as the storage class they are built from */
    private static Class<?> sourceClassOf(String fieldName) {
        if ("m_AllRoutesForDriver".equals(fieldName)) return ASTRoute.class;
        if ("m_AllLinesForDriver".equals(fieldName)) return Linienfahrt.class;
        if ("m_AST_RouteStops".equals(fieldName)) return ASTRouteStop.class;
        if ("m_LineStops".equals(fieldName)) return LineStop.class;
        return null;
    }

    private static Type typeArg(Field f, int index) {
        // The cast needs the field to be declared with type arguments, as every list and map field
        // in these classes is.
        return ((ParameterizedType) f.getGenericType()).getActualTypeArguments()[index];
    }

    private static Class<?> raw(Type type) {
        // Accepts only plain classes and parameterized types; any other Type fails the cast.
        return (Class<?>) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
    }

    private static Element firstChild(Element parent, String name) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            // A null name matches any element; fill uses that to test whether an element has
            // children at all.
            if (n instanceof Element && (name == null || name.equals(((Element) n).getTagName()))) return (Element) n;
        }
        return null;
    }

    // ---------------------------------------------------------------- nested types

    public static class Customer {
        public String name;
        public String phone;
    }

    /** Auftrag; sorts by its time (earliest first, jobs without a readable time last) */
    public static class Job implements Comparable<Job> {
        public String token;
        public String jobdone;
        public String time;
        public String street;
        public String plz;
        public String city;
        public String latitude;
        public String longitude;
        public String distance;
        public String taxisize;
        public String userinfo;
        public Customer customer;
        public String tapToPayment;

        @Override
        public int compareTo(Job other) {
            // Both times are parsed again on every comparison. A missing or unreadable time
            // becomes null.
            Date mine = parseTime(time);
            Date theirs = parseTime(other.time);
            if (mine == null || theirs == null) {
                // A job with a time sorts before one without (-1), the reverse gives 1, and two
                // jobs without a time are equal.
                return mine != null ? -1 : (theirs != null ? 1 : 0);
            }
            return mine.compareTo(theirs);
        }

        /**
         * Returns null instead of throwing, so a value such as "14:05" that misses the date and
         * offset counts as having no time.
         */
        private static Date parseTime(String value) {
            try {
                return value == null ? null : new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(value);
            } catch (Exception e) {
                return null;
            }
        }
    }

    /** ein Halt eines Auftrags mit mehreren Stopps */
    public static class StopData {
        public String token;
        public String stoptoken;
        public String jobdone;
        public String time;
        public String street;
        public String plz;
        public String city;
        public String latitude;
        public String longitude;
        public String distance;
        public String taxisize;
        public String userinfo;
        public Customer customer;
        public String free1;
        public String free2;
    }

    /** the part of a stop that is reported back when the job is finished (null fields are left out by Gson) */
    public static class RouteStopUtilization extends StopData {
        public RouteStopUtilization(StopData stop) {
            // Copies only token, stoptoken, jobdone and taxisize; the address, coordinates,
            // customer and free fields stay null.
            token = stop.token;
            stoptoken = stop.stoptoken;
            jobdone = stop.jobdone;
            taxisize = stop.taxisize;
        }
    }

    public static class JobData {
        public String token;
        public String price;
        public String invoice;
        public String free1;
        public String free2;
        public String free4;
    }

    public static class JobData2 {
        public String token;
        public String free5;
        public String free6;
        public String free7;
        public String free8;
        public String free9;
        public String free10;
        public String free11;
        public String free12;
        public String free13;
        public String free15;
    }

    public static class JobDestination {
        public String token;
        public String destStreet;
        public String destCity;
    }

    public static class JobDestinationCoordinates {
        public String token;
        public String destLatitude;
        public String destLongitude;
    }

    public static class JobInfo {
        public String token;
        public String status;
    }

    public static class AcceptJobHelper {
        public String astjobid;
        public String linejobid;
    }

    public static class ForcedJobHelper {
        public String astjobid;
        public String linejobid;
    }

    public static class LatePush {
        public String pid;
        public String jsonstring;
    }

    /**
     * Has no fields, so an m_LocalAds item with children still gives an Ad, and its children are
     * dropped.
     */
    public static class Ad {
    }

    public static class SectorPreorder {
        public String sectorid;
        /**
         * Filled from <sectorjobs> elements repeated inside each m_SectorPreorders item, with the
         * same list rules as the top level.
         */
        public ArrayList<SectorPreorderJob> sectorjobs;
    }

    /** time in seconds since 1970 */
    public static class SectorPreorderJob {
        /**
         * Kept as the raw text; nothing in this class converts it to a Date.
         */
        public String time;
        public String message;
    }

    /** Einnahme an einem AST- oder Linienhalt */
    public static class Earning {
        public String astjobstopid;
        public String linejobstopid;
        /**
         * The amount stays a string; no number parsing is applied to it here.
         */
        public String summe;
    }

    public static class Voice {
        public String file;
        public String driverid;
        public String source;
    }

    public static class AndroidPushRegistrationData {
        public String deviceid;
        public String xmppid;
        public String xmpport;
        public String xmpppass;
        public String xmppserver;
        public String xmppservice;
    }

    public static class Newdriver {
        public String username;
        public String password;
        public String salutation;
        public String forename;
        public String lastname;
        public String company;
        public String street;
        public String streetnumber;
        public String plz;
        public String city;
        public String phone;
        public String taxiid;
        public String taxisize;
        public String licenseplate;
        public String motto;
        public String foto;
        /**
         * Built as a nested object when its element appears inside m_newDriver, otherwise it stays
         * null.
         */
        public AndroidPushRegistrationData androidPushRegistrationData;
    }
}
