package com.philips.lighting.hue.sdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

/**
 * The stand-in bridge: a plain bridge held in memory in the app's own process, which the stand-in
 * SDK (PHHueSDK, PHBridge and the rest) talks to in place of the device. It is no part of the SDK.
 * <p>
 * Its store is seeded from the data file bridge-standin.json at the root of the class path: the
 * sections "config" (address, software version, whitelist of usernames), "lights", "groups",
 * "scenes", "sensors", "rules" and "schedules", each resource under its id. New resources get the
 * next free number of their section as id. It comes up with the SDK, the first time either asks
 * for it. Rules are stored, not run.
 * <p>
 * It answers the bridge's REST requests POST /api/&lt;username&gt;/rules and
 * /api/&lt;username&gt;/schedules on its address, a port on 127.0.0.1 ("127.0.0.1:0" in the data
 * file takes a free port), storing the body as the new resource; anything else is refused with the
 * bridge's error answer. Its one thread (daemon) answers the SDK's requests and calls the SDK's
 * listeners.
 * <p>
 * Controls for whoever operates it (the launcher, a test): {@link #pressLinkButton()},
 * {@link #setReachable(boolean)}, {@link #setSoftwareVersion(String)}, {@link #reset()} and
 * {@link #read(String)}.
 */
public final class BridgeStandIn {

    private static BridgeStandIn instance;

    private ScheduledExecutorService executor = newExecutor();
    private final String address;
    private final Map<String, Integer> lastIds = new HashMap<>();
    private JSONObject store;
    private boolean linkButtonPressed;
    private boolean reachable;

    public static synchronized BridgeStandIn get() {
        if (instance == null) {
            instance = new BridgeStandIn();
        }
        return instance;
    }

    private BridgeStandIn() {
        String seedAddress = seed().optJSONObject("config").optString("ipaddress");
        if (seedAddress.isEmpty()) {
            address = "";
        } else {
            int port = Integer.parseInt(seedAddress.substring(seedAddress.lastIndexOf(':') + 1));
            try {
                // Started from the stand-in's daemon thread, so the server's threads are daemons too.
                address = executor.submit(() -> startServer(port)).get();
            } catch (Exception e) {
                throw new IllegalStateException("The stand-in bridge cannot start", e);
            }
        }
        restoreSeed();
    }

    private static ScheduledExecutorService newExecutor() {
        return Executors.newSingleThreadScheduledExecutor(task -> {
            Thread thread = new Thread(task, "bridge-standin");
            thread.setDaemon(true);
            return thread;
        });
    }

    private String startServer(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/api/", this::answer);
        server.start();
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Operator: puts the store back as the data file seeds it, link button up, bridge reachable,
     * and drops what the SDK had left on the bridge's thread (pushlink polls, heartbeats, answers).
     */
    public synchronized void reset() {
        executor.shutdownNow();
        executor = newExecutor();
        restoreSeed();
    }

    private synchronized void restoreSeed() {
        store = seed();
        try {
            store.getJSONObject("config").put("ipaddress", address);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        lastIds.clear();
        linkButtonPressed = false;
        reachable = true;
    }

    private static JSONObject seed() {
        try (InputStream in = BridgeStandIn.class.getResourceAsStream("/bridge-standin.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Cannot read bridge-standin.json", e);
        }
    }

    /** Operator: presses the link button; the next pushlink poll whitelists its username. */
    public synchronized void pressLinkButton() {
        linkButtonPressed = true;
    }

    /** Operator: makes the bridge reachable or not, as the SDK's heartbeat, search and connect see it. */
    public synchronized void setReachable(boolean reachable) {
        this.reachable = reachable;
    }

    /** Operator: sets the software version the bridge reports, a plain integer string. */
    public synchronized void setSoftwareVersion(String softwareVersion) {
        try {
            store.getJSONObject("config").put("swversion", softwareVersion);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Operator and SDK: a copy of one section of the store, such as "rules" (each rule under its
     * id) or "config".
     */
    public synchronized JSONObject read(String section) {
        JSONObject part = store.optJSONObject(section);
        try {
            return part == null ? new JSONObject() : new JSONObject(part.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** SDK: stores a new resource in a section under a fresh id, and gives the id. */
    public synchronized String add(String section, JSONObject resource) throws JSONException {
        JSONObject part = store.getJSONObject(section);
        int last = lastIds.containsKey(section) ? lastIds.get(section) : 0;
        for (Iterator<String> ids = part.keys(); ids.hasNext(); ) {
            String id = ids.next();
            if (id.matches("\\d+")) {
                last = Math.max(last, Integer.parseInt(id));
            }
        }
        lastIds.put(section, last + 1);
        String id = Integer.toString(last + 1);
        part.put(id, resource);
        return id;
    }

    /** SDK: stores a resource in a section under the given id, replacing any there. */
    public synchronized void put(String section, String id, JSONObject resource) throws JSONException {
        store.getJSONObject(section).put(id, resource);
    }

    /** SDK: removes a resource; false when the section holds no such id. */
    public synchronized boolean remove(String section, String id) {
        return store.optJSONObject(section).remove(id) != null;
    }

    /** SDK: "" when the data file names no bridge, else "127.0.0.1:&lt;port&gt;". */
    public String getAddress() {
        return address;
    }

    /** SDK: the thread that answers requests and calls listeners. */
    public synchronized ScheduledExecutorService executor() {
        return executor;
    }

    public synchronized boolean isReachable() {
        return reachable;
    }

    public synchronized boolean isWhitelisted(String username) {
        return username != null && store.optJSONObject("config").optJSONObject("whitelist").has(username);
    }

    /**
     * SDK: a pushlink poll. While the link button is pressed, whitelists the username, lets go of
     * the button and gives true; otherwise false.
     */
    public synchronized boolean createUser(String username, String deviceType) {
        if (!linkButtonPressed) {
            return false;
        }
        linkButtonPressed = false;
        try {
            store.getJSONObject("config").getJSONObject("whitelist").put(username, new JSONObject().put("name", deviceType));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return true;
    }

    private void answer(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        String section = path.length == 4 ? path[3] : "";
        String answer;
        if (path.length < 3 || !isWhitelisted(path[2])) {
            answer = error(1, "/" + section, "unauthorized user");
        } else if (!"POST".equals(exchange.getRequestMethod())
                || !(section.equals("rules") || section.equals("schedules"))) {
            answer = error(3, "/" + section, "resource, /" + section + ", not available");
        } else {
            try {
                answer = answer("success", new JSONObject().put("id", add(section, new JSONObject(body))));
            } catch (JSONException e) {
                answer = error(2, "/" + section, "body contains invalid json");
            }
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String error(int type, String address, String description) {
        try {
            return answer("error", new JSONObject().put("type", type).put("address", address)
                    .put("description", description));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The bridge's answer: a list of one item, such as [{"success":{"id":"3"}}]. */
    private static String answer(String kind, JSONObject item) throws JSONException {
        return new JSONArray().put(new JSONObject().put(kind, item)).toString();
    }
}
