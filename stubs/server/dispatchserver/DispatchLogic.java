// Stands in for the app's dispatch server (which isn't available): its state and the answer to every path the app calls.
package dispatchserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class DispatchLogic {

    record Out(int code, String type, byte[] body) {
        static Out text(int code, String type, String s) {
            return new Out(code, type + "; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** a refusal: answered as <response><status>error</status><message>...</message></response> */
    static final class Fail extends RuntimeException {
        Fail(String message) {
            super(message);
        }
    }

    private static final String[] JOB = {"token", "time", "street", "plz", "city", "latitude", "longitude", "taxisize", "userinfo",
            "customer", "tapToPayment"};
    private static final String[] PROFILE = {"username", "password", "salutation", "forename", "lastname", "company", "street",
            "streetnumber", "plz", "city", "phone", "taxiid", "taxisize", "licenseplate", "motto"};
    private static final String[] EDITABLE = {"salutation", "forename", "lastname", "company", "street", "streetnumber", "plz", "city",
            "phone", "taxiid", "taxisize", "licenseplate", "carmanufacturer", "carmodel", "carcolor", "maptalkvisible", "fcmtoken", "deviceid"};
    private static final Set<String> TECH = Set.of("username", "password", "version", "androidos", "bundleid", "cpuspeed");
    private static final Set<String> ACTIVE = Set.of("accepted", "approach", "arrived", "starting");

    final JsonObject state;
    private final String address;
    /** bytes served back by GET: driver photos, voice files */
    private final Map<String, byte[]> files = new HashMap<>();
    private int seq = 1;

    DispatchLogic(JsonObject seed, String address) {
        this.state = seed;
        this.address = address;
        for (String k : new String[]{"messages", "pushes", "payments", "events"}) {
            if (!state.has(k)) state.add(k, new JsonArray());
        }
        resolveTimes(state, System.currentTimeMillis());
    }

    /** "+N" / "-N" in time fields: minutes from now */
    private static void resolveTimes(JsonElement e, long now) {
        if (e.isJsonArray()) e.getAsJsonArray().forEach(x -> resolveTimes(x, now));
        if (!e.isJsonObject()) return;
        for (Map.Entry<String, JsonElement> x : e.getAsJsonObject().entrySet()) {
            String v = x.getValue().isJsonPrimitive() ? x.getValue().getAsString() : "";
            if (Set.of("time", "startDate", "pickuptime").contains(x.getKey()) && v.matches("[+-]\\d+")) {
                x.setValue(new JsonPrimitive(Wire.time(now + Long.parseLong(v.replace("+", "")) * 60000)));
            } else {
                resolveTimes(x.getValue(), now);
            }
        }
    }

    Out handle(Received rq) {
        byte[] file = files.get(rq.path);
        if (file != null) return new Out(200, rq.path.endsWith(".jpg") ? "image/jpeg" : "application/octet-stream", file);
        String[] s = rq.path.split("/", -1);
        try {
            switch (s[0]) {
                case "config": return xml(config(rq));
                case "newdriver": return xml(newdriver(rq));
                case "polling": return xml(polling(rq, s.length > 1 ? s[1] : "1"));
                case "friends": return xml(friends(rq));
                case "job": return job(rq, s);
                case "offlinejobs": return xml(offlineJobs(rq));
                case "alljobs": return xml(allJobs(rq));
                case "ast", "lines": return s.length > 2 && s[2].equals("signature")
                        ? upload(rq, route(s[0], s[1]) != null || stopOf(s[0], s[1]) != null) : xml(route(rq, s));
                case "driver": return driver(rq, s);
                case "stripe": return stripe(rq, s);
                case "standby", "complain", "report", "gasstation", "qr": return xml(record(rq, s[0]));
                case "sound": return sound(rq);
                case "radar": return Out.text(200, "application/json", radar(rq).toString());
                case "transportschein": return transportschein(rq, s);
                case "about", "help", "ads", "mapfile", "privacy": return page(s[0], company() + ": " + s[0]);
                default:
                    if (s[0].startsWith("news")) return page("News", news(s[0].substring(4)));
                    return Out.text(404, "text/plain", "unknown path " + rq.path);
            }
        } catch (Fail f) {
            return xml(obj("status", "error", "message", f.getMessage()));
        }
    }

    // ------------------------------------------------------------------ login, profile, config

    private JsonObject login(Received rq) {
        return login(rq.field("username"), rq.field("password"));
    }

    private JsonObject login(String username, String password) {
        JsonObject d = find("drivers", "username", username);
        if (d == null) throw new Fail("Der Benutzer " + (username == null ? "" : username) + " ist unbekannt");
        if (!s(d, "password").equals(password)) throw new Fail("Das Passwort ist falsch");
        return d;
    }

    private JsonObject newdriver(Received rq) {
        String update = nz(rq.field("update"), "0");
        JsonObject me;
        if (update.equals("0") && !"1".equals(rq.field("reactivate"))) {
            String username = nz(rq.field("username"), "").trim();
            String password = nz(rq.field("password"), nz(rq.field("advertiserid"), ""));
            if (username.isEmpty()) throw new Fail("Bitte einen Benutzernamen angeben");
            if (find("drivers", "username", username) != null) throw new Fail("Der Benutzername " + username + " ist bereits vergeben");
            if (password.length() < 5) throw new Fail("Das Passwort muss mindestens 5 Zeichen haben");
            int id = arr("drivers").asList().stream().mapToInt(d -> Integer.parseInt(s(d.getAsJsonObject(), "id"))).max().orElse(0) + 1;
            me = obj("id", String.valueOf(id), "username", username, "password", password, "status", "idle");
            arr("drivers").add(me);
        } else {
            me = login(rq);
        }
        copy(rq, me, EDITABLE);
        if (update.equals("2")) {
            if (rq.field("motto") != null) me.addProperty("motto", rq.field("motto"));
            String image = rq.field("imagedata");
            if (image != null && !image.isBlank()) {
                files.put("driver/photo/" + s(me, "id") + ".jpg", Base64.getMimeDecoder().decode(image.trim()));
                me.addProperty("photo", "driver/photo/" + s(me, "id") + ".jpg");
            }
        }
        JsonObject profile = put(pick(me, PROFILE), "foto", me.has("photo") ? base(rq) + s(me, "photo") : null);
        return ok("m_newDriver", profile, "driverid", s(me, "id"), "providerid", providerId());
    }

    private JsonObject config(Received rq) {
        JsonObject c = provider().getAsJsonObject("config").deepCopy();
        JsonObject core = c.getAsJsonObject("core");
        JsonObject me = null;
        if (rq.field("username") != null && !rq.field("username").isEmpty()) {
            try {
                me = login(rq);
                copy(rq, me, new String[]{"fcmtoken", "deviceid", "devicename"});
                core.addProperty("driver_id", s(me, "id"));
            } catch (Fail f) {
                put(core, "status", "inactive", "message", f.getMessage(), "deletecredentials", "1");
            }
        }
        core.addProperty("provider_id", providerId());
        JsonObject company = c.getAsJsonObject("company");
        company.add("provider", obj("company", company(), "phone", s(provider(), "phone"), "regions", new JsonArray()));
        company.add("sectors", list(arr("sectors"), x -> pick(x, "id", "name", "parent")));
        if (me != null && me.has("fleet")) {
            company.add("cars", list(arr("cars"), x -> pick(x, "id", "name")));
            company.add("drivers", list(arr("shiftdrivers"), x -> pick(x, "id", "name")));
        }
        c.getAsJsonObject("maptalk").add("friends", friends(me));
        return ok("jsonconfigstring", c.toString().replace("@BASE@", base(rq)));
    }

    // ------------------------------------------------------------------ polling, friends, radar

    private JsonObject polling(Received rq, String cycle) {
        JsonObject me = login(rq);
        double lat = Wire.number(nz(rq.field("latitude"), ""), 500), lon = Wire.number(nz(rq.field("longitude"), ""), 500);
        if (!"1".equals(rq.field("invalidposition")) && Math.abs(lat) <= 90 && Math.abs(lon) <= 180) put(me, "lat", lat, "lon", lon);
        copy(rq, me, new String[]{"status", "standby", "automodus", "destsector", "activejob", "fcmtoken"});
        me.addProperty("lastpoll", System.currentTimeMillis());
        acknowledge(rq.field("readpush"));
        String sector = sectorAt(me);
        if (!sector.equals(nz(s(me, "sector"), "-"))) put(me, "sector", sector, "sectorSince", System.currentTimeMillis());
        JsonObject r = ok("m_Pushes", pushesFor(me), "sectorData", list(arr("sectors"), x -> put(pick(x, "id", "name", "parent"),
                "drivers", String.valueOf(arr("drivers").asList().stream()
                        .filter(d -> s(x, "id").equals(sectorAt(d.getAsJsonObject())) && "idle".equals(s(d.getAsJsonObject(), "status"))).count()))),
                "ownsector", sector, "ranking", ranking(me));
        if (cycle.equals("2")) {
            r.add("m_JobOffers", list(arr("jobs"), j -> offeredTo(j, me) ? jobView(j, me) : null));
            forcedJobs(r, me);
            // the customers' positions by job token (GoogleMapsController keeps them for jobs the driver has reached)
            r.add("userPositions", list(arr("jobs"), j -> mine(j, me) && Set.of("arrived", "starting").contains(s(j, "status"))
                    ? obj("key", s(j, "token"), "value", obj("latitude", s(j, "latitude"), "longitude", s(j, "longitude"))) : null));
            r.add("m_DicClientMessages", list(arr("jobs"), j -> mine(j, me) && ACTIVE.contains(s(j, "status")) && j.has("chat")
                    ? obj("key", s(j, "token"), "value", j.getAsJsonArray("chat")) : null));
            r.add("m_Messages", messagesFor(me));
        }
        return r;
    }

    private String sectorAt(JsonObject d) {
        String best = "";
        double bestKm = Double.MAX_VALUE;
        if (!d.has("lat")) return best;
        for (JsonElement e : arr("sectors")) {
            JsonObject x = e.getAsJsonObject();
            double km = Wire.km(d.get("lat").getAsDouble(), d.get("lon").getAsDouble(), x.get("lat").getAsDouble(), x.get("lon").getAsDouble());
            if (km * 1000 <= x.get("radius").getAsDouble() && km < bestKm) {
                best = s(x, "id");
                bestKm = km;
            }
        }
        return best;
    }

    /** place in the queue of free cars of the own sector, by arrival */
    private String ranking(JsonObject me) {
        String sector = sectorAt(me);
        if (sector.isEmpty() || !"idle".equals(s(me, "status"))) return "";
        long before = arr("drivers").asList().stream().map(JsonElement::getAsJsonObject)
                .filter(d -> d != me && sector.equals(sectorAt(d)) && "idle".equals(s(d, "status"))
                        && (d.has("sectorSince") ? d.get("sectorSince").getAsLong() : 0) < me.get("sectorSince").getAsLong()).count();
        return String.valueOf(before + 1);
    }

    private void forcedJobs(JsonObject r, JsonObject me) {
        JsonArray jobs = new JsonArray(), data = new JsonArray(), data2 = new JsonArray(), dest = new JsonArray(), helpers = new JsonArray(),
                stops = new JsonArray();
        for (JsonElement e : arr("jobs")) {
            JsonObject j = e.getAsJsonObject();
            if (!"assigned".equals(s(j, "status")) || !mine(j, me)) continue;
            jobs.add(jobView(j, me));
            data.add(jobData(j, "data"));
            data2.add(jobData(j, "data2"));
            dest.add(destination(j));
            helpers.add(obj("astjobid", ""));
            stopsOf(j).forEach(stops::add);
        }
        if (jobs.isEmpty()) return;
        put(r, "arrForcedJobs", jobs, "arrForcedJobAdditionalDatas", data, "arrForcedJobAdditional2Datas", data2, "arrForcedJobDestinations", dest,
                "arrForcedJobHelpers", helpers, "acceptedJobAdditionalStops", stops.isEmpty() ? null : stops);
    }

    private JsonArray pushesFor(JsonObject me) {
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("pushes")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject j = p.has("token") ? find("jobs", "token", s(p, "token")) : null;
            if (s(me, "id").equals(s(p, "to")) && (j == null || offeredTo(j, me))) out.add(pick(p, "pid", "jsonstring"));
        }
        return out;
    }

    private void acknowledge(String pids) {
        if (pids == null || pids.isEmpty()) return;
        List<String> read = List.of(pids.split(","));
        arr("pushes").asList().removeIf(p -> read.contains(s(p.getAsJsonObject(), "pid")));
    }

    private JsonArray messagesFor(JsonObject me) {
        JsonArray out = new JsonArray();
        String id = s(me, "id");
        for (JsonElement e : arr("messages")) {
            JsonObject m = e.getAsJsonObject();
            boolean forMe = id.equals(s(m, "to")) || ("-3".equals(s(m, "to")) && !id.equals(s(m, "from")));
            if (forMe && !m.getAsJsonArray("delivered").contains(new JsonPrimitive(id))) {
                out.add(pick(m, "time", "text", "id", "from"));
                m.getAsJsonArray("delivered").add(id);
            }
        }
        return out;
    }

    private JsonObject friends(Received rq) {
        JsonObject me = login(rq);
        acknowledge(rq.field("readpush"));
        return ok("jsonconfigstring", obj("friends", friends(me), "taxis", friends(me)).toString().replace("@BASE@", base(rq)));
    }

    /** the colleagues (all drivers but me) as Maptalk and the radar read them */
    private JsonArray friends(JsonObject me) {
        return list(arr("drivers"), d -> d == me ? null : colleague(d));
    }

    private JsonObject colleague(JsonObject d) {
        return obj("id", s(d, "id"), "name", (nz(s(d, "forename"), "") + " " + nz(s(d, "lastname"), "")).trim(), "cab", s(d, "taxiid"),
                "plate", s(d, "licenseplate"), "phone", s(d, "phone"), "owngroup", "1", "busy", "busy".equals(s(d, "status")) ? "1" : "0",
                "online", d.has("lastpoll") && System.currentTimeMillis() - d.get("lastpoll").getAsLong() < 300000 ? "1" : "0",
                "fotourl", d.has("photo") ? "@BASE@" + s(d, "photo") : null, "lat", s(d, "lat"), "lon", s(d, "lon"));
    }

    private JsonObject radar(Received rq) {
        double lat = Wire.number(nz(rq.query.get("lat"), ""), 500), lon = Wire.number(nz(rq.query.get("long"), ""), 500);
        double range = Wire.number(nz(rq.query.get("distance"), ""), 30);
        JsonArray taxis = list(arr("drivers"), d -> !d.has("lat") || s(d, "id").equals(rq.query.get("own"))
                || (Math.abs(lat) <= 90 && Wire.km(lat, lon, d.get("lat").getAsDouble(), d.get("lon").getAsDouble()) > range) ? null : colleague(d));
        return obj("taxis", JsonParser.parseString(taxis.toString().replace("@BASE@", base(rq))));
    }

    // ------------------------------------------------------------------ jobs

    private Out job(Received rq, String[] s) {
        String token = s.length > 1 ? s[1] : "", sub = s.length > 2 ? s[2] : "";
        if (sub.equals("signature")) return upload(rq, find("jobs", "token", token) != null);
        JsonObject me = login(rq);
        JsonObject j = jobOf(token);
        String action = nz(rq.field("action"), sub);
        JsonObject r = ok();
        if ("cancelled".equals(s(j, "status")) && !action.equals("receipt")) {
            r.add("m_JobResponse", jobResponse(j));
            return xml(r);
        }
        switch (action) {
            case "accept" -> {
                if ("open".equals(s(j, "status"))) {
                    if (!offeredTo(j, me)) throw new Fail("Der Auftrag " + token + " wurde Ihnen nicht angeboten");
                    j.addProperty("status", "accepted");
                    j.addProperty("driver", s(me, "id"));
                } else if (!mine(j, me)) {
                    throw new Fail("Der Auftrag " + token + " ist bereits vergeben");
                }
                if (rq.field("minutes") != null && !rq.field("minutes").isEmpty()) j.addProperty("minutes", rq.field("minutes"));
                accepted(r, j, me);
            }
            case "reject", "ignore" -> {
                add(j, action.equals("reject") ? "rejectedBy" : "ignoredBy", s(me, "id"));
                if (mine(j, me)) {
                    j.addProperty("status", "open");
                    j.remove("driver");
                }
            }
            case "approach", "arrived", "starting", "finished", "empty" -> {
                if (!mine(j, me) || !(ACTIVE.contains(s(j, "status")) || "assigned".equals(s(j, "status")))) {
                    throw new Fail("Der Auftrag " + token + " ist Ihnen nicht (mehr) zugeteilt");
                }
                String stop = rq.field("stoptoken");
                // "-1": the job itself (AutoMultistopPresenter's stop for a job without stops)
                if (stop != null && !stop.isEmpty() && !stop.equals("-1")) {
                    JsonObject st = find(j.getAsJsonArray("stops"), "stoptoken", stop);
                    if (st == null) throw new Fail("Der Halt " + stop + " ist unbekannt");
                    st.addProperty("jobdone", nz(rq.field("stopstatus"), jobdone(action)));
                }
                j.addProperty("status", action);
                if (action.equals("finished") || action.equals("empty")) finish(j, rq);
                if (j.has("contextweburl")) r.addProperty("contextweburl", s(j, "contextweburl"));
                r.add("m_JobResponse", jobResponse(j));
            }
            case "setprice" -> {
                double price = Wire.number(nz(rq.field("userdata"), ""), -1);
                if (price < 0) throw new Fail("Ungültiger Preis");
                j.addProperty("price", String.format(Locale.US, "%.2f", price));
                r.add("acceptedJobAdditionalData", jobData(j, "data"));
            }
            case "emc" -> {
                j.addProperty("emctoken", "emc" + s(j, "id"));
                put(r, "emctoken", s(j, "emctoken"), "jobid", s(j, "id"), "providerid", providerId());
            }
            case "print" -> {
                if (!j.has("price")) throw new Fail("Für den Auftrag " + token + " ist kein Preis bekannt");
                double price = Wire.number(s(j, "price"), 0), rate = Wire.number(nz(s(provider().getAsJsonObject("config")
                        .getAsJsonObject("company"), "printertax"), "7").replace("%", ""), 7);
                JsonObject d = j.has("dest") ? j.getAsJsonObject("dest") : new JsonObject();
                put(r, "deststreet", nz(s(d, "street"), ""), "destcity", nz(s(d, "city"), ""),
                        "trip", String.format(Locale.US, "%.1f km", Wire.km(Wire.number(s(j, "latitude"), 0), Wire.number(s(j, "longitude"), 0),
                                Wire.number(nz(s(d, "latitude"), s(j, "latitude")), 0), Wire.number(nz(s(d, "longitude"), s(j, "longitude")), 0))),
                        "price", String.format(Locale.US, "%.2f", price), "tax", String.format(Locale.US, "%.0f%%", rate),
                        "tax-amount", String.format(Locale.US, "%.2f", price - price / (1 + rate / 100)),
                        "info", "Auftrag " + s(j, "id") + ", Taxi " + nz(s(me, "taxiid"), ""));
            }
            case "receipt" -> {
                String email = nz(rq.field("email"), "");
                if (!email.contains("@")) throw new Fail("Ungültige E-Mail-Adresse");
                j.addProperty("receiptEmail", email);
                put(r, "email", email, "message", "Beleg an " + email + " gesendet");
            }
            case "clientmessage" -> chat(j, 0, nz(rq.field("userdata"), ""));
            case "comment", "message" -> add(j, action.equals("comment") ? "comments" : "customerMessages", nz(rq.field("userdata"), ""));
            case "return" -> {
                j.addProperty("returnTrip", true);
                put(r, "message", "Rückfahrt für " + token + " vorgemerkt");
            }
            case "properties" -> j.addProperty("properties", rq.field("userdata"));
            default -> add(j, "actions", action);
        }
        return xml(r);
    }

    private void accepted(JsonObject r, JsonObject j, JsonObject me) {
        JsonObject d = j.getAsJsonObject("dest");
        put(r, "acceptedJob", jobView(j, me), "acceptedJobAdditionalData", jobData(j, "data"), "acceptedJobAdditionalData2", jobData(j, "data2"),
                "acceptedJobDestination", d == null ? null : destination(j),
                "acceptedJobDestinationCoordinates", d == null ? null
                        : obj("token", s(j, "token"), "destLatitude", s(d, "latitude"), "destLongitude", s(d, "longitude")),
                "acceptedJobAdditionalStops", j.has("stops") ? stopsOf(j) : null, "m_JobResponse", jobResponse(j), "jobMessage", s(j, "message"));
    }

    private void finish(JsonObject j, Received rq) {
        double price = Wire.number(nz(rq.field("userdata"), ""), 0);
        if (price > 0) j.addProperty("price", String.format(Locale.US, "%.2f", price));
        j.addProperty("finishedAt", System.currentTimeMillis());
        String used = rq.field("stopstatus");
        if (used != null && used.startsWith("[")) {
            for (JsonElement e : JsonParser.parseString(used).getAsJsonArray()) {
                JsonObject st = find(j.getAsJsonArray("stops"), "stoptoken", s(e.getAsJsonObject(), "stoptoken"));
                if (st != null) e.getAsJsonObject().entrySet().forEach(x -> st.add(x.getKey(), x.getValue()));
            }
        }
    }

    private JsonObject offlineJobs(Received rq) {
        JsonObject me = login(rq);
        for (String t : nz(rq.field("jsontokens"), "").split(",")) {
            JsonObject j = find("jobs", "token", t.trim());
            if (j != null && "assigned".equals(s(j, "status")) && mine(j, me)) j.addProperty("status", "accepted");
        }
        return ok();
    }

    private JsonObject allJobs(Received rq) {
        JsonObject me = login(rq);
        return ok("arrJobInfo", list(arr("jobs"), j -> mine(j, me) && ACTIVE.contains(s(j, "status")) ? jobResponse(j) : null));
    }

    private JsonObject jobOf(String token) {
        JsonObject j = find("jobs", "token", token);
        if (j == null) throw new Fail("Der Auftrag " + token + " ist unbekannt");
        return j;
    }

    private static boolean mine(JsonObject j, JsonObject me) {
        return s(me, "id").equals(s(j, "driver"));
    }

    /** open, not turned down by me, and offered to me or public (open to every driver) */
    private static boolean offeredTo(JsonObject j, JsonObject me) {
        JsonPrimitive id = new JsonPrimitive(s(me, "id"));
        return "open".equals(s(j, "status")) && !has(j, "rejectedBy", id) && !has(j, "ignoredBy", id)
                && (j.has("public") && j.get("public").getAsBoolean() || has(j, "offered", id));
    }

    private static boolean has(JsonObject o, String list, JsonPrimitive value) {
        return o.has(list) && o.getAsJsonArray(list).contains(value);
    }

    private static String jobdone(String status) {
        return switch (nz(status, "")) {
            case "approach" -> "3";
            case "arrived" -> "4";
            case "starting" -> "5";
            case "finished", "empty" -> "1";
            default -> "0";
        };
    }

    private static JsonObject jobView(JsonObject j, JsonObject me) {
        JsonObject v = pick(j, JOB);
        v.addProperty("jobdone", jobdone(s(j, "status")));
        if (me.has("lat") && j.has("latitude")) {
            v.addProperty("distance", String.format(Locale.US, "%.1f", Wire.km(me.get("lat").getAsDouble(), me.get("lon").getAsDouble(),
                    Wire.number(s(j, "latitude"), 0), Wire.number(s(j, "longitude"), 0))));
        }
        return v;
    }

    private static JsonObject jobData(JsonObject j, String key) {
        JsonObject d = j.has(key) ? j.getAsJsonObject(key).deepCopy() : new JsonObject();
        d.addProperty("token", s(j, "token"));
        if (key.equals("data") && j.has("price")) d.addProperty("price", s(j, "price"));
        if (key.equals("data2") && !d.has("free6")) d.addProperty("free6", ""); // the job's colour mark: always sent, empty for none
        return d;
    }

    private static JsonObject destination(JsonObject j) {
        JsonObject d = j.getAsJsonObject("dest");
        return obj("token", s(j, "token"), "destStreet", s(d, "street"), "destCity", s(d, "city"));
    }

    private static JsonArray stopsOf(JsonObject j) {
        return list(j.getAsJsonArray("stops"), st -> {
            JsonObject v = st.deepCopy();
            v.addProperty("token", s(j, "token"));
            if (!v.has("jobdone")) v.addProperty("jobdone", "0");
            return v;
        });
    }

    private static JsonObject jobResponse(JsonObject j) {
        return pick(j, "token", "status");
    }

    /** the job offer as the app's push carries it (data keys pid, job, payload; job is a JSON string) */
    JsonObject offer(String token, String driverId) {
        JsonObject j = jobOf(token), d = find("drivers", "id", driverId);
        if (d == null) throw new Fail("Der Fahrer " + driverId + " ist unbekannt");
        if (!"open".equals(s(j, "status"))) {
            j.addProperty("status", "open");
            j.remove("driver");
        }
        for (String list : new String[]{"rejectedBy", "ignoredBy"}) {
            if (j.has(list)) j.getAsJsonArray(list).remove(new JsonPrimitive(driverId));
        }
        if (!j.has("offered")) j.add("offered", new JsonArray());
        if (!j.getAsJsonArray("offered").contains(new JsonPrimitive(driverId))) j.getAsJsonArray("offered").add(driverId);
        JsonObject o = obj("t", token, "s", s(j, "street") + ", " + nz(s(j, "plz"), "") + " " + nz(s(j, "city"), ""), "pt", s(j, "time"),
                "i", s(j, "userinfo"), "p", s(j, "taxisize"), "a", "0", "lt", s(j, "latitude"), "ln", s(j, "longitude"), "d", s(jobView(j, d), "distance"));
        String pid = "P" + seq++, payload = "Neuer Auftrag: " + s(j, "street");
        arr("pushes").add(obj("pid", pid, "to", driverId, "token", token, "jsonstring", obj("job", o, "payload", payload).toString()));
        return obj("pid", pid, "job", o.toString(), "payload", payload);
    }

    void cancel(String token) {
        jobOf(token).addProperty("status", "cancelled");
        mod(token, "cancel");
    }

    /** the dispatcher changes a job (or gives it to a driver: key "driver"); its driver hears of it by a push mod update */
    void update(String token, String key, String value) {
        JsonObject j = jobOf(token);
        j.addProperty(key, value);
        if (key.equals("driver")) j.addProperty("status", "accepted");
        mod(token, "update");
    }

    /** the raw push "mod" to the job's driver, delivered by the next poll as a late push */
    private void mod(String token, String action) {
        String driver = s(jobOf(token), "driver");
        if (driver == null) return;
        JsonObject raw = obj("raw", obj("mod", obj("token", token, "action", action)));
        arr("pushes").add(obj("pid", "M" + seq++, "to", driver, "jsonstring", obj("raw", raw).toString()));
    }

    /** dir 0: from the driver (ClientMessengerActivity shows it as the own message), 1: from the customer */
    void chat(JsonObject j, int dir, String text) {
        if (!j.has("chat")) j.add("chat", new JsonArray());
        j.getAsJsonArray("chat").add(obj("dir", dir, "time", System.currentTimeMillis() / 1000, "text", text));
    }

    void clientMessage(String token, String text) {
        chat(jobOf(token), 1, text);
    }

    void message(String from, String to, String text) {
        arr("messages").add(obj("id", String.valueOf(arr("messages").size() + 1), "from", from, "to", to, "text", text,
                "time", Wire.time(System.currentTimeMillis()), "delivered", new JsonArray()));
    }

    // ------------------------------------------------------------------ AST routes and bus lines

    private JsonObject route(String list, String jobId) {
        return find(list, list.equals("ast") ? "astjobid" : "linejobid", jobId);
    }

    private JsonObject stopOf(String list, String stopId) {
        for (JsonElement e : arr(list)) {
            JsonObject st = find(e.getAsJsonObject().getAsJsonArray("stops"), list.equals("ast") ? "astjobstopid" : "linejobstopid", stopId);
            if (st != null) return st;
        }
        return null;
    }

    private JsonObject route(Received rq, String[] s) {
        JsonObject me = login(rq);
        boolean ast = s[0].equals("ast");
        String op = s.length > 1 ? s[1] : "", arg = s.length > 2 ? s[2] : "";
        JsonObject r = ok();
        switch (op) {
            case "list" -> r.add(ast ? "m_AllRoutesForDriver" : "m_AllLinesForDriver",
                    list(arr(s[0]), x -> mine(x, me) ? without(x, "stops", "driver") : null));
            case "accept", "starting", "taxameter" -> {
                JsonObject x = route(s[0], arg);
                if (x == null) throw new Fail("Die Fahrt " + arg + " ist unbekannt");
                if (!nz(s(x, "driver"), "").isEmpty() && !mine(x, me)) throw new Fail("Die Fahrt " + arg + " ist bereits vergeben");
                x.addProperty("driver", s(me, "id"));
                if (op.equals("starting")) x.addProperty("linestatus", 2);
                if (op.equals("taxameter")) x.addProperty("taxameter", nz(rq.field("userdata"), "0"));
            }
            case "earning", "passed" -> {
                String stopKey = ast ? "astjobstopid" : "linejobstopid";
                JsonObject st = stopOf(s[0], arg);
                if (st == null) throw new Fail("Der Halt " + arg + " ist unbekannt");
                double sum = Wire.number(nz(rq.field("userdata"), ""), 0);
                if (op.equals("earning") || sum > 0) st.addProperty("earning", String.format(Locale.US, "%.2f", sum));
                st.addProperty("passed", true);  // a stop served with its fare is passed too (the app sends nothing more)
                put(r, ast ? "m_Earning" : "m_LineEarning", obj(stopKey, arg, "summe", s(st, "earning")),
                        ast ? "m_Haltestelle" : "m_LineHaltestelle", st.deepCopy());
            }
            default -> {
                JsonObject x = route(s[0], op);
                if (x == null) throw new Fail("Die Fahrt " + op + " ist unbekannt");
                // a line's stops carry its status (LineStop.linestatus: 1 requested, 2 started)
                r.add(ast ? "m_AST_RouteStops" : "m_LineStops", list(x.getAsJsonArray("stops"), st -> put(st.deepCopy(), "linestatus", s(x, "linestatus"))));
            }
        }
        return r;
    }

    // ------------------------------------------------------------------ driver/...

    private Out driver(Received rq, String[] s) {
        String what = s.length > 1 ? s[1] : "";
        switch (what) {
            case "license", "pschein", "picture": return upload(rq, true);
            case "info", "protocol", "testorder": return driverPage(rq, what);
            case "photo": return Out.text(404, "text/plain", "no photo " + rq.path);
            case "applyvoice": {
                JsonObject d = find("drivers", "id", s.length > 2 ? s[2] : "");
                if (d == null) return Out.text(404, "text/plain", "unknown driver " + rq.path);
                event("applyvoice", d, rq);
                return xml(ok());
            }
            case "password": {
                String email = nz(rq.field("email"), "").trim();
                JsonObject d = find("drivers", "email", email);
                if (d == null) d = find("drivers", "username", email);
                if (d != null) event("passwordmail", d, rq);
                return xml(ok("passwordStatus", d == null ? "error" : "ok"));
            }
            default:
        }
        JsonObject me = login(rq);
        JsonObject r = ok();
        switch (what) {
            case "shift" -> shift(rq, me, r);
            case "mileage" -> {
                if (Wire.number(nz(rq.field("userdata"), ""), -1) < 0) throw new Fail("Ungültiger Kilometerstand");
                JsonObject shift = me.has("shift") ? me.getAsJsonObject("shift") : new JsonObject();
                me.add("shift", shift);
                rq.fields.forEach((k, v) -> {
                    if (!TECH.contains(k) && !k.equals("action") && !k.equals("userdata")) shift.addProperty(k, v);
                });
                shift.addProperty(nz(rq.field("action"), "mileage"), rq.field("userdata"));
            }
            case "sectors" -> {
                long now = System.currentTimeMillis(), until = now + (long) Wire.number(nz(rq.field("minutes"), ""), 60) * 60000;
                r.add("m_SectorPreorders", list(arr("sectors"), x -> obj("sectorid", s(x, "id"), "sectorjobs", list(arr("jobs"), j -> {
                    long t = Wire.millis(s(j, "time"));
                    return !"open".equals(s(j, "status")) || !s(x, "id").equals(s(j, "sector")) || t < now || t > until ? null
                            : obj("time", String.valueOf(t / 1000), "message", s(j, "street") + ", " + s(j, "city") + " (" + s(j, "taxisize") + " Pers.)");
                }))));
            }
            case "message" -> {
                if (nz(rq.field("userdata"), "").isBlank()) throw new Fail("Die Nachricht ist leer");
                message(s(me, "id"), s.length > 2 ? s[2] : "-1", rq.field("userdata"));
            }
            case "alarm" -> {
                me.addProperty("alarm", nz(rq.field("userdata"), "inactive"));
                event("alarm", me, rq);
            }
            case "egk" -> {
                if (nz(rq.field("userdata"), "").isBlank()) throw new Fail("Keine Kartendaten empfangen");
                event("egk", me, rq);
            }
            case "hale" -> event(what, me, rq);
            case "route.json" -> r.addProperty("routejson", routeJson(me, jobOf(rq.field("jobtoken"))).toString());
            default -> {
                return Out.text(404, "text/plain", "unknown path " + rq.path);
            }
        }
        return xml(r);
    }

    private void shift(Received rq, JsonObject me, JsonObject r) {
        JsonObject shift = me.has("shift") ? me.getAsJsonObject("shift") : new JsonObject();
        me.add("shift", shift);
        String action = nz(rq.field("action"), "");
        if (rq.field("car") != null) {
            JsonObject car = me.has("fleet") ? find("cars", "id", rq.field("car")) : null;
            if (car == null) throw new Fail("Das Fahrzeug " + rq.field("car") + " ist unbekannt");
            shift.addProperty("car", s(car, "id"));
            return;
        }
        switch (action) {
            case "loginpin", "login", "loginpin2", "login2", "newpassengerpin", "newpassengerlogin" -> {
                String id = rq.field("driverid");
                JsonObject sd = null;
                for (JsonElement e : arr("shiftdrivers")) {
                    JsonObject x = e.getAsJsonObject();
                    if (me.has("fleet") && s(x, "pin").equals(rq.field("pin")) && (id == null || id.equals(s(x, "id")))) sd = x;
                }
                if (sd == null) throw new Fail(id == null ? "Die PIN ist ungültig" : "Die PIN passt nicht zum Fahrer " + id);
                boolean passenger = action.endsWith("2") || action.startsWith("newpassenger");
                shift.addProperty(passenger ? "passenger" : "driver", s(sd, "id"));
                if (!passenger) shift.addProperty("start", System.currentTimeMillis());
                put(r, "driverid", s(sd, "id"), "staffId", s(sd, "staffid"), "loginmessage", "Willkommen, " + s(sd, "name"),
                        "licenseExpiration", s(sd, "license"), "pScheinExpiration", s(sd, "pschein"));
            }
            case "preview", "logout" -> {
                long since = shift.has("start") ? shift.get("start").getAsLong() : 0;
                List<JsonObject> done = new ArrayList<>();
                for (JsonElement e : arr("jobs")) {
                    JsonObject j = e.getAsJsonObject();
                    if (mine(j, me) && j.has("finishedAt") && j.get("finishedAt").getAsLong() >= since) done.add(j);
                }
                double sum = done.stream().mapToDouble(j -> Wire.number(nz(s(j, "price"), ""), 0)).sum();
                r.addProperty("message", String.format(Locale.GERMANY, "%d Fahrten, Umsatz %.2f EUR", done.size(), sum));
                if (action.equals("logout")) {
                    event("shiftend", me, rq);
                    me.remove("shift");
                }
            }
            case "logoutpassenger" -> shift.remove("passenger");
            case "confirm", "reject" -> event("shift" + action, me, rq);
            default -> throw new Fail("Unbekannte Schicht-Aktion " + action);
        }
    }

    /** straight legs from the car over the pickup and the stops to the destination, points as [lon, lat] */
    private JsonObject routeJson(JsonObject me, JsonObject j) {
        List<double[]> legs = new ArrayList<>();
        if (me.has("lat")) legs.add(new double[]{me.get("lon").getAsDouble(), me.get("lat").getAsDouble()});
        legs.add(new double[]{Wire.number(s(j, "longitude"), 0), Wire.number(s(j, "latitude"), 0)});
        List<JsonObject> via = new ArrayList<>();
        if (j.has("stops")) j.getAsJsonArray("stops").forEach(e -> via.add(e.getAsJsonObject()));
        if (j.has("dest")) via.add(j.getAsJsonObject("dest"));
        via.forEach(p -> legs.add(new double[]{Wire.number(s(p, "longitude"), 0), Wire.number(s(p, "latitude"), 0)}));
        JsonArray points = new JsonArray();
        double km = 0;
        for (int i = 0; i < legs.size(); i++) {
            JsonArray p = new JsonArray();
            p.add(legs.get(i)[0]);
            p.add(legs.get(i)[1]);
            points.add(p);
            if (i > 0) km += Wire.km(legs.get(i - 1)[1], legs.get(i - 1)[0], legs.get(i)[1], legs.get(i)[0]);
        }
        return obj("status", "ok", "token", s(j, "token"), "distance", Math.round(km * 10) / 10.0, "points", points);
    }

    private Out driverPage(Received rq, String what) {
        JsonObject me;
        try {
            me = login(rq.query.get("p"), rq.query.get("u"));
        } catch (Fail f) {
            return Out.text(403, "text/html", "<html><body><p>" + Wire.esc(f.getMessage()) + "</p></body></html>");
        }
        StringBuilder b = new StringBuilder();
        if (what.equals("info")) {
            b.append(s(me, "forename")).append(' ').append(s(me, "lastname")).append(", Taxi ").append(s(me, "taxiid"))
                    .append(" (").append(s(me, "licenseplate")).append("), Status ").append(s(me, "status"));
        } else if (what.equals("protocol")) {
            b.append("<table>");
            for (JsonElement e : arr("jobs")) {
                JsonObject j = e.getAsJsonObject();
                if (mine(j, me) && j.has("finishedAt")) {
                    b.append("<tr><td>").append(s(j, "token")).append("</td><td>").append(Wire.esc(s(j, "street")))
                            .append("</td><td>").append(nz(s(j, "price"), "")).append("</td></tr>");
                }
            }
            b.append("</table>");
        } else {
            int n = seq++;
            JsonObject j = obj("token", "T" + n, "id", String.valueOf(n), "status", "open", "time", Wire.time(System.currentTimeMillis() + 300000),
                    "street", "Testauftrag, " + nz(s(me, "street"), "") + " " + nz(s(me, "streetnumber"), ""), "plz", s(me, "plz"),
                    "city", s(me, "city"), "latitude", nz(s(me, "lat"), "53.5511"), "longitude", nz(s(me, "lon"), "9.9937"),
                    "taxisize", "1", "userinfo", "Testauftrag");
            arr("jobs").add(j);
            offer(s(j, "token"), s(me, "id"));
            b.append("Testauftrag ").append(s(j, "token")).append(" wurde an Taxi ").append(s(me, "taxiid")).append(" vermittelt");
        }
        return page(what, b.toString());
    }

    // ------------------------------------------------------------------ payments

    private Out stripe(Received rq, String[] s) {
        String what = s.length > 1 ? s[1] : "", token = what.matches("pay|qr") && s.length > 2 ? s[2] : rq.field("token");
        if (what.equals("qr")) return new Out(200, "image/png", Wire.qrPng(base(rq) + "stripe/pay/" + token));
        if (what.equals("pay")) {
            JsonObject p = find("payments", "token", token);
            if (p == null || !"pending".equals(s(p, "status"))) return Out.text(404, "text/html", "<html><body>Keine offene Zahlung</body></html>");
            p.addProperty("status", "succeeded");
            p.addProperty("tip", String.format(Locale.US, "%.2f", Wire.number(nz(rq.query.get("tip"), ""), 0)));
            return page("Zahlung", "Bezahlt: " + s(p, "price") + " EUR, Trinkgeld " + s(p, "tip") + " EUR");
        }
        login(rq);
        JsonObject r = ok();
        JsonObject p = find("payments", "token", token);
        String op = what.equals("terminal") && s.length > 2 ? s[2] : what;
        if (!op.equals("token") && nz(token, "").isEmpty()) throw new Fail("Kein Auftrag angegeben");
        switch (op) {
            case "mobilepayment" -> {
                double price = Wire.number(nz(rq.field("price"), ""), 0);
                if (price <= 0) throw new Fail("Ungültiger Betrag");
                // the customer has paid already: the driver hands over the payment's code
                if (p != null && "succeeded".equals(s(p, "status"))) return xml(obj("status", "error", "message", "Die Zahlung ist bereits abgeschlossen", "claimcode", s(p, "pin")));
                p = payment(token, price);
                put(p, "tip", String.format(Locale.US, "%.2f", Wire.number(nz(rq.field("tax"), ""), 0)), "description", rq.field("description"));
                put(r, "qrcode", base(rq) + "stripe/qr/" + token, "pincode", s(p, "pin"), "pincodeurl", base(rq) + "stripe/pay/" + token);
            }
            case "mobilepaymentstatus" -> {
                if (p == null) throw new Fail("Die Zahlung " + token + " ist unbekannt");
                put(r, "paymentStatus", s(p, "status"), "tip", s(p, "tip"), "price", s(p, "price"));
            }
            case "mobilepaymentcancel" -> {
                if (p == null) throw new Fail("Die Zahlung " + token + " ist unbekannt");
                if ("succeeded".equals(s(p, "status"))) throw new Fail("Die Zahlung ist bereits abgeschlossen");
                p.addProperty("status", "aborted");
                r.addProperty("message", "Die Zahlung wurde abgebrochen");
            }
            case "mobilepaymentemail" -> {
                if (p == null) throw new Fail("Die Zahlung " + token + " ist unbekannt");
                p.addProperty("email", rq.field("email"));
            }
            case "token" -> {
                put(r, "stripe-connection-token", "pst_test_" + seq++, "stripe-location-id", "tml_" + providerId());
            }
            case "start" -> {
                JsonObject j = jobOf(token);
                if (Wire.number(nz(s(j, "price"), ""), 0) <= 0) throw new Fail("Für den Auftrag " + token + " ist kein Preis bekannt");
                p = payment(token, Wire.number(s(j, "price"), 0));
                put(p, "intent", "pi_" + seq++, "tax", rq.field("tax"), "terminaltype", rq.field("terminaltype"));
                put(r, "payment-intent", s(p, "intent"), "client-secret", s(p, "intent") + "_secret_" + token, "email", nz(s(j, "receiptEmail"), ""));
            }
            case "capture" -> {
                if (p == null || !p.has("intent")) throw new Fail("Keine Kartenzahlung für " + token);
                p.addProperty("status", "succeeded");
                r.addProperty("payment-intent", s(p, "intent"));
            }
            default -> {
                return Out.text(404, "text/plain", "unknown path " + rq.path);
            }
        }
        return xml(r);
    }

    private JsonObject payment(String token, double price) {
        JsonObject p = find("payments", "token", token);
        if (p == null) arr("payments").add(p = obj("token", token));
        return put(p, "status", "pending", "price", String.format(Locale.US, "%.2f", price), "tip", "0.00",
                "pin", String.format("%04d", Math.abs(token.hashCode()) % 10000));
    }

    // ------------------------------------------------------------------ uploads, voice, small records, pages

    private Out upload(Received rq, boolean known) {
        if (!known || rq.upload == null) return Out.text(404, "text/plain", "no such target or no file: " + rq.path);
        return xml(ok("size", rq.upload.length));
    }

    private Out transportschein(Received rq, String[] s) {
        JsonObject j = s.length > 2 ? find("jobs", "id", s[2]) : null;
        return upload(rq, j != null && s[1].equals(s(j, "emctoken")));
    }

    /** a push-to-talk upload: stored, then handed to the receivers' next poll as a late voice push */
    private Out sound(Received rq) {
        if (rq.upload == null) return upload(rq, false);
        voice(nz(rq.header("Driverid"), "0"), nz(rq.header("Receiverid"), nz(rq.header("Receiver"), "-1")), rq.upload, base(rq));
        return upload(rq, true);
    }

    /** stores a recording of {@code from} for {@code to} (a driver id or "-3", everybody) and queues its voice push; returns the last push as Firebase data (pid, raw) */
    JsonObject voice(String from, String to, byte[] pcm, String base) {
        String name = "sound/I1_" + seq++ + "_" + from + ".pcm";
        files.put(name, pcm);
        JsonObject d = find("drivers", "id", from), last = null;
        // source: the speaker's name as the app shows it in its voice history
        JsonObject sound = obj("source", d == null ? "Zentrale" : s(colleague(d), "name"), "file", base + name, "sender", from);
        for (JsonElement e : arr("drivers")) {
            String id = s(e.getAsJsonObject(), "id");
            if (id.equals(from) || !(to.equals("-3") || to.equals(id))) continue;
            JsonObject raw = obj("raw", obj("sound", sound));
            last = obj("pid", "V" + seq++, "raw", raw.toString());
            arr("pushes").add(obj("pid", s(last, "pid"), "to", id, "jsonstring", obj("raw", raw).toString()));
        }
        return last;
    }

    private JsonObject record(Received rq, String type) {
        JsonObject me = login(rq);
        if (type.equals("qr") && nz(rq.field("raw"), "").isEmpty() && nz(rq.field("token"), "").isEmpty()) throw new Fail("Kein lesbarer Code");
        if (type.equals("standby")) {
            me.addProperty("standby", !"1".equals(rq.field("finished")));
            if (rq.field("latitude") != null) put(me, "lat", Wire.number(rq.field("latitude"), 0), "lon", Wire.number(rq.field("longitude"), 0));
        }
        event(type, me, rq);
        return ok();
    }

    private void event(String type, JsonObject me, Received rq) {
        JsonObject e = obj("type", type, "driver", s(me, "id"), "time", Wire.time(System.currentTimeMillis()));
        rq.fields.forEach((k, v) -> {
            if (!TECH.contains(k)) e.addProperty(k, v);
        });
        arr("events").add(e);
    }

    private String news(String driverId) {
        StringBuilder b = new StringBuilder(company()).append(" - Neuigkeiten");
        for (JsonElement e : arr("messages")) {
            JsonObject m = e.getAsJsonObject();
            if ("-3".equals(s(m, "to")) || driverId.equals(s(m, "to"))) b.append("<p>").append(Wire.esc(s(m, "text"))).append("</p>");
        }
        return b.toString();
    }

    private static Out page(String title, String body) {
        return Out.text(200, "text/html", "<html><head><title>" + title + "</title></head><body>" + body + "</body></html>");
    }

    private static Out xml(JsonObject r) {
        return Out.text(200, "text/xml", Wire.xml(r));
    }

    // ------------------------------------------------------------------ JSON helpers

    private String base(Received rq) {
        return "http://" + address + "/" + rq.prefix;
    }

    private JsonObject provider() {
        return state.getAsJsonObject("provider");
    }

    private String providerId() {
        return s(provider(), "id");
    }

    private String company() {
        return s(provider(), "company");
    }

    JsonArray arr(String key) {
        return state.getAsJsonArray(key);
    }

    JsonObject find(String list, String key, String value) {
        return find(arr(list), key, value);
    }

    private static JsonObject find(JsonArray a, String key, String value) {
        if (a == null || value == null) return null;
        for (JsonElement e : a) {
            if (value.equals(s(e.getAsJsonObject(), key))) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonArray list(JsonArray a, java.util.function.Function<JsonObject, JsonElement> map) {
        JsonArray out = new JsonArray();
        if (a != null) {
            for (JsonElement e : a) {
                JsonElement v = map.apply(e.getAsJsonObject());
                if (v != null) out.add(v);
            }
        }
        return out;
    }


    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String nz(String s, String fallback) {
        return s == null ? fallback : s;
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject v = new JsonObject();
        for (String k : keys) {
            if (o.has(k)) v.add(k, o.get(k).deepCopy());
        }
        return v;
    }

    private static JsonObject without(JsonObject o, String... keys) {
        JsonObject v = o.deepCopy();
        for (String k : keys) v.remove(k);
        return v;
    }

    private static void copy(Received rq, JsonObject to, String[] keys) {
        for (String k : keys) {
            if (rq.field(k) != null) to.addProperty(k, rq.field(k));
        }
    }

    private static void add(JsonObject o, String key, String value) {
        if (!o.has(key)) o.add(key, new JsonArray());
        o.getAsJsonArray(key).add(value);
    }

    /** adds key, value pairs (strings, numbers, booleans or JSON; null values are left out) */
    private static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement e) o.add((String) kv[i], e);
            else if (v instanceof Number n) o.addProperty((String) kv[i], n);
            else if (v instanceof Boolean b) o.addProperty((String) kv[i], b);
            else if (v != null) o.addProperty((String) kv[i], v.toString());
        }
        return o;
    }

    private static JsonObject obj(Object... kv) {
        return put(new JsonObject(), kv);
    }

    private static JsonObject ok(Object... kv) {
        return put(obj("status", "ok", "message", ""), kv);
    }
}
