/*
 * Each request body is parsed by answer as a URL-encoded form and handed to a handler whose
 * returned map is written as JSON, always with HTTP status 200 whatever its code field says. The
 * webinar handlers first pass through signed, which sorts the fields other than sign by name and
 * MD5s each name followed by its value, so {id=a, token=t} must carry the MD5 of "idatokent". The
 * live set and the recordings map link the calls: start adds a room, stop moves it to a recording,
 * watch and watch-server need it live, and hlsvod needs the recording.
 */
package com.pelvador.netbase.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the media service's HTTP API, which can't be reached here: webinar start, stop and
 * watch, the live url (watch-server) and the playback url (hlsvod). It listens on 127.0.0.1, where
 * stubs/hosts sends the service's hosts: the webinar calls, which carry secrets, over HTTPS on 443 only,
 * with the key pair that the JVM trusts (javax.net.ssl.trustStore); the stream urls over HTTP on 80. It
 * keeps which rooms are live and the recordings of those that stopped, and answers in the JSON shapes
 * that netbase reads.
 */
public class MediaService implements Closeable {
    private final HttpsServer secureServer;
    private final HttpServer server;
    private final Set<String> live = ConcurrentHashMap.newKeySet();
    private final Map<String, String> recordings = new ConcurrentHashMap<>();

    public MediaService() throws IOException, GeneralSecurityException {
        secureServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(trustedKey()));
        secureServer.createContext("/sdk/v1/webinar/start", exchange -> answer(exchange, signed(this::start)));
        secureServer.createContext("/sdk/v1/webinar/stop", exchange -> answer(exchange, signed(this::stop)));
        secureServer.createContext("/sdk/v1/webinar/watch", exchange -> answer(exchange, signed(this::watch)));
        secureServer.start();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        server.createContext("/config/watch-server", exchange -> answer(exchange, this::watchServer));
        server.createContext("/api/hlsvod", exchange -> answer(exchange, this::hlsvod));
        server.start();
    }

    @Override
    public void close() {
        secureServer.stop(0);
        server.stop(0);
    }

    /** The key pair in the store that the JVM trusts, made by the stubs build (stubs/pom.xml). */
    private static SSLContext trustedKey() throws IOException, GeneralSecurityException {
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(KeyStore.getInstance(new File(System.getProperty("javax.net.ssl.trustStore")), password), password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private Map<String, Object> start(Map<String, String> form) {
        String id = form.getOrDefault("id", "");
        live.add(id);
        return reply("200", "webinar " + id + " started",
                Map.of("id", id, "publish_url", "rtmp://rtmp.media-host.example/live/" + id));
    }

    private Map<String, Object> stop(Map<String, String> form) {
        String id = form.getOrDefault("id", "");
        if (!live.remove(id)) {
            return notFound("webinar " + id + " is not live");
        }
        recordings.put(id, "http://hls.vod-host.example/vod/" + id + ".m3u8");
        return reply("200", "webinar " + id + " stopped");
    }

    private Map<String, Object> watch(Map<String, String> form) {
        String id = form.getOrDefault("id", "");
        if (!live.contains(id)) {
            return notFound("webinar " + id + " is not live");
        }
        return reply("200", "welcome", Map.of("id", id, "name", form.get("name"), "email", form.get("email")));
    }

    private Map<String, Object> watchServer(Map<String, String> form) {
        String id = form.getOrDefault("id", "");
        if (!live.contains(id)) {
            return notFound("room " + id + " is not live");
        }
        return reply("200", "ok",
                Map.of("videourl", Map.of("hls", "http://hls.media-host.example/live/" + id + ".m3u8")));
    }

    private Map<String, Object> hlsvod(Map<String, String> form) {
        String url = recordings.get(form.getOrDefault("roomid", ""));
        if (!"appvod".equals(form.get("method")) || url == null) {
            return notFound("no recording of room " + form.get("roomid"));
        }
        return reply("0", "ok", List.of(Map.of("url", url)));
    }

    /** The webinar calls are refused unless the form carries its sign, as ZReqEngine makes it. */
    private static Function<Map<String, String>, Map<String, Object>> signed(
            Function<Map<String, String>, Map<String, Object>> call) {
        return form -> {
            StringBuilder fields = new StringBuilder();
            for (Map.Entry<String, String> field : new TreeMap<>(form).entrySet()) {
                if (!field.getKey().equals("sign")) {
                    fields.append(field.getKey()).append(field.getValue());
                }
            }
            if (!md5(fields.toString()).equals(form.get("sign"))) {
                return reply("403", "sign does not match the fields");
            }
            return call.apply(form);
        };
    }

    private static void answer(HttpExchange exchange,
                               Function<Map<String, String>, Map<String, Object>> call) throws IOException {
        Map<String, String> form = new HashMap<>();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        for (String pair : body.split("&")) {
            String[] nameValue = pair.split("=", 2);
            form.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        byte[] json = new JSONObject(call.apply(form)).toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, json.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(json);
        }
    }

    private static Map<String, Object> reply(String code, String msg, Object data) {
        return Map.of("code", code, "msg", msg, "data", data);
    }

    private static Map<String, Object> notFound(String msg) {
        return reply("404", msg);
    }

    private static Map<String, Object> reply(String code, String msg) {
        return Map.of("code", code, "msg", msg);
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
