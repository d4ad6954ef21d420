// Stands in for the app's dispatch server (which isn't available): an HTTP server on the system property dispatch.address.
package dispatchserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Serves every path of res/raw/appdata*.json (also under the prefixes loktunnel/ and loktunnelyves/) from a state
 * seeded from stubs/server/dispatch-data.json (system property dispatch.data overrides the file). Sends no pushes:
 * tests hand an offer to the app themselves ({@link #offer}); polling also returns it as a late push.
 */
public final class DispatchServer {

    private static DispatchServer running;

    private final HttpServer http;
    private final String address;
    private final List<Received> received = new ArrayList<>();
    private DispatchLogic logic;

    /** starts the server once (later calls return the running one) */
    public static synchronized DispatchServer start() {
        if (running == null) running = new DispatchServer(System.getProperty("dispatch.address", "127.0.0.1:18089"));
        return running;
    }

    public static synchronized void stop() {
        if (running != null) running.http.stop(0);
        running = null;
    }

    private DispatchServer(String address) {
        this.address = address;
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(address.substring(address.lastIndexOf(':') + 1))), 50);
        } catch (IOException e) {
            throw new UncheckedIOException("dispatch server cannot bind " + address, e);
        }
        http.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "dispatchserver");
            t.setDaemon(true);
            return t;
        }));
        http.createContext("/", this::exchange);
        reset();
        http.start();
    }

    /** reseeds the state from the data file and forgets the requests received */
    public synchronized void reset() {
        Path data = Path.of(System.getProperty("dispatch.data", "stubs/server/dispatch-data.json"));
        try (Reader r = Files.newBufferedReader(data, StandardCharsets.UTF_8)) {
            logic = new DispatchLogic(JsonParser.parseReader(r).getAsJsonObject(), address);
        } catch (IOException e) {
            throw new UncheckedIOException("dispatch data " + data.toAbsolutePath(), e);
        }
        received.clear();
    }

    private void exchange(HttpExchange ex) throws IOException {
        DispatchLogic.Out out;
        try {
            Received rq = new Received(ex.getRequestMethod(), ex.getRequestURI(), ex.getRequestHeaders(), ex.getRequestBody().readAllBytes());
            synchronized (this) {
                received.add(rq);
                out = logic.handle(rq);
            }
        } catch (RuntimeException e) {
            out = DispatchLogic.Out.text(500, "text/plain", String.valueOf(e));
        }
        ex.getResponseHeaders().set("Content-Type", out.type());
        ex.sendResponseHeaders(out.code(), out.body().length == 0 ? -1 : out.body().length);
        ex.getResponseBody().write(out.body());
        ex.close();
    }

    public String baseUrl() {
        return "http://" + address + "/";
    }

    /** every request received since the last reset, oldest first */
    public synchronized List<Received> requests() {
        return new ArrayList<>(received);
    }

    /** the last request whose path is {@code path} or starts with {@code path + "/"} (e.g. "polling/2", "job/J1001"), or null */
    public synchronized Received last(String path) {
        for (int i = received.size() - 1; i >= 0; i--) {
            String p = received.get(i).path;
            if (p.equals(path) || p.startsWith(path + "/")) return received.get(i);
        }
        return null;
    }

    /** the requests that carried a file (multipart uploadedfile or a raw image body) */
    public synchronized List<Received> uploads() {
        return received.stream().filter(r -> r.upload != null).toList();
    }

    /** the live state: provider, sectors, cars, shiftdrivers, drivers, jobs, ast, lines, messages, pushes, payments, events */
    public synchronized JsonObject state() {
        return logic.state;
    }

    public synchronized JsonObject job(String token) {
        return logic.find("jobs", "token", token);
    }

    public synchronized JsonObject driver(String username) {
        return logic.find("drivers", "username", username);
    }

    /**
     * Offers the job to the driver (by id): the next polls return it as a late push and in m_JobOffers. Returns the push's
     * data as Firebase would deliver it: pid, job (the offer as a JSON string), payload.
     */
    public synchronized JsonObject offer(String token, String driverId) {
        return logic.offer(token, driverId);
    }

    /**
     * the dispatcher withdraws the job: the driver's next action on it answers m_JobResponse status "cancelled"; a driver
     * who holds it gets the push mod cancel by the next poll
     */
    public synchronized void cancel(String token) {
        logic.cancel(token);
    }

    /** the dispatcher changes a field of the job ("driver": gives it to that driver id); its driver gets the push mod update */
    public synchronized void update(String token, String key, String value) {
        logic.update(token, key, value);
    }

    /** a chat message (from "-1" = the dispatcher, or a driver id) to a driver id or "-3" (everybody); delivered by polling/2 */
    public synchronized void message(String from, String to, String text) {
        logic.message(from, to, text);
    }

    /** the customer of a job writes to the driver (shows in m_DicClientMessages while the job is active) */
    public synchronized void clientMessage(String token, String text) {
        logic.clientMessage(token, text);
    }

    /** a push-to-talk recording of driver {@code from} for {@code to}: kept for download, queued for polling; returns its push as Firebase delivers it (pid, raw) */
    public synchronized JsonObject voice(String from, String to, byte[] pcm) {
        return logic.voice(from, to, pcm, baseUrl());
    }

    public static void main(String[] args) throws InterruptedException {
        DispatchServer server = start();
        System.out.println("dispatch server listening on " + server.baseUrl());
        Thread.currentThread().join();
    }
}
