package com.philips.lighting.hue.sdk;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.net.ssl.SSLContext;

/**
 * The stand-in portal: the sign-in service whose authorize page AuthDialog loads and whose token
 * path TokenTask posts to, held in memory in the app's own process. It is no part of the SDK and
 * no copy of the portal.
 * <p>
 * Sign-in: the WebView loads nothing under Robolectric, so whoever plays the user (a test, a run)
 * hands {@link #signIn(String)} the authorize URL that the dialog loaded, and gets the redirect
 * that the portal gives once the user has signed in, with a fresh code. Token: a POST to
 * /oauth2/token?code=...&amp;grant_type=authorization_code with a Basic Authorization header and
 * a code that it issued, not used before, gets 200 and fresh access and refresh tokens; anything
 * else gets a 4xx status and a JSON body with "error".
 * <p>
 * It is reached through the JVM's standard settings, and nothing leaves this machine: when it
 * comes up (the first time it is used) it points the https proxy properties at its proxy on a free
 * loopback port, which answers every CONNECT by tunnelling to its own TLS server on another
 * loopback port. That server takes its key from the JVM's key store, and clients trust it through
 * the JVM's trust store: the build makes both (one file with a certificate for the portal's host
 * name, made with keytool) and sets them for the JVM that runs the tests and the start command.
 */
public final class PortalStandIn {

    private static final SecureRandom RANDOM = new SecureRandom();

    private static PortalStandIn instance;

    private final Set<String> codes = Collections.synchronizedSet(new HashSet<>());
    private final HttpsServer server;

    public static synchronized PortalStandIn get() {
        if (instance == null) {
            try {
                instance = new PortalStandIn();
            } catch (IOException | NoSuchAlgorithmException e) {
                throw new IllegalStateException("The stand-in portal cannot start", e);
            }
        }
        return instance;
    }

    private PortalStandIn() throws IOException, NoSuchAlgorithmException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        server.createContext("/oauth2/token", this::token);
        ServerSocket proxy = new ServerSocket(0, 50, loopback);
        // Started from a daemon thread, so the server's threads are daemons too.
        daemon(() -> {
            server.start();
            while (true) {
                try {
                    Socket client = proxy.accept();
                    daemon(() -> tunnel(client));
                } catch (IOException e) {
                    return;
                }
            }
        });
        System.setProperty("https.proxyHost", loopback.getHostAddress());
        System.setProperty("https.proxyPort", Integer.toString(proxy.getLocalPort()));
    }

    private static void daemon(Runnable task) {
        Thread thread = new Thread(task, "portal-standin");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * The user signs in on the authorize page: gives the redirect to its redirect_uri with a fresh
     * code and the page's state.
     */
    public String signIn(String authorizeUrl) {
        Map<String, String> query = query(authorizeUrl.substring(authorizeUrl.indexOf('?') + 1));
        String code = fresh();
        codes.add(code);
        return query.get("redirect_uri") + "?code=" + code + "&state="
                + URLEncoder.encode(query.get("state"), StandardCharsets.UTF_8);
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        int status = 400;
        JSONObject answer = new JSONObject();
        try {
            if (authorization == null || !authorization.startsWith("Basic ") || authorization.length() == 6) {
                status = 401;
                answer.put("error", "invalid_client");
            } else if (!"POST".equals(exchange.getRequestMethod())
                    || !"authorization_code".equals(query.get("grant_type"))) {
                answer.put("error", "unsupported_grant_type");
            } else if (!codes.remove(query.get("code"))) {
                answer.put("error", "invalid_grant");
            } else {
                status = 200;
                answer.put("access_token", fresh()).put("refresh_token", fresh());
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Answers the proxy's CONNECT, then carries bytes both ways between the client and the TLS server. */
    private void tunnel(Socket client) {
        try (client; Socket target = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort())) {
            InputStream in = client.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            while (!head.toString(StandardCharsets.ISO_8859_1).endsWith("\r\n\r\n")) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.write(b);
            }
            OutputStream out = client.getOutputStream();
            if (!head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
            daemon(() -> copy(in, target));
            copy(target.getInputStream(), client);
        } catch (IOException e) {
            // the tunnel is closed
        }
    }

    private static void copy(InputStream from, Socket to) {
        try {
            from.transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException e) {
            // either side closed
        }
    }

    private static Map<String, String> query(String query) {
        Map<String, String> values = new HashMap<>();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                values.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    private static String fresh() {
        return new BigInteger(160, RANDOM).toString(32);
    }
}
