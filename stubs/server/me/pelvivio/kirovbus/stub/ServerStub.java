// Stand-in for the servers that the app reaches: its own server (links, routelist, citylist), the
// city transport server (route paths, vehicles, predictions) and the mobile page. It serves on
// 127.0.0.1 from a JSON data file, read anew for each request (see sample-data.json beside it).
package me.pelvivio.kirovbus.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executors;

public class ServerStub {
    private static final String APP_SERVER = "/homesrv/newkirovbus/";

    private final HttpServer server;
    private final Path data;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    public ServerStub(Path data, int port) throws IOException {
        this.data = data;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();
    }

    public String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Points the app's server settings (JVM system properties) at this stand-in.
     */
    public void serveApp() {
        System.setProperty("kirovbus.appserver", base() + APP_SERVER);
        System.setProperty("kirovbus.transport", base());
        System.setProperty("kirovbus.mobile", base() + "/");
    }

    /**
     * The paths and queries asked so far, oldest first.
     */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        requests.add(exchange.getRequestURI().toString());
        JsonObject d = JsonParser.parseString(new String(Files.readAllBytes(data), StandardCharsets.UTF_8)).getAsJsonObject();
        String path = exchange.getRequestURI().getPath();
        String[] part = path.split("/");
        String type = "application/json; charset=utf-8";
        String body = null;
        if (path.equals(APP_SERVER + "links")) {
            body = d.get("links").toString().replace("{base}", base());
        } else if (path.equals(APP_SERVER + "routelist")) {
            body = wrap("routes", d.get("routes"));
        } else if (path.equals(APP_SERVER + "citylist")) {
            body = wrap("cities", d.get("cities"));
        } else if (path.matches("/api/[^/]+/map/route/[^/]+/(path|transport)")) {
            body = entry(d, part[6].equals("path") ? "paths" : "transport", part[2] + "/" + part[5]);
        } else if (path.matches("/api/[^/]+/prediction/[^/]+")) {
            body = entry(d, "predictions", part[2] + "/" + part[4]);
        } else if (path.equals("/")) {
            body = page(d.getAsJsonArray("routes"));
            type = "text/html; charset=utf-8";
        }
        byte[] bytes = (body == null ? "not found" : body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", body == null ? "text/plain" : type);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String wrap(String key, JsonElement value) {
        JsonObject reply = new JsonObject();
        reply.add(key, value);
        return reply.toString();
    }

    private static String entry(JsonObject d, String table, String key) {
        JsonElement value = d.has(table) ? d.getAsJsonObject(table).get(key) : null;
        return value == null ? null : value.toString();
    }

    /**
     * The mobile page: a script that fills marshdata with each route's code and number.
     */
    private static String page(JsonArray routes) {
        StringBuilder script = new StringBuilder("var marshdata = [];");
        for (int i = 0; i < routes.size(); i++) {
            JsonObject route = routes.get(i).getAsJsonObject();
            script.append("marshdata[").append(i + 1).append("] = [];")
                    .append("marshdata[").append(i + 1).append("][0] = '").append(route.get("code").getAsString()).append("';")
                    .append("marshdata[").append(i + 1).append("][1] = '").append(route.get("number").getAsString()).append("';");
        }
        return "<html><body><script>" + script + "</script></body></html>";
    }

    /**
     * Serves a data file: ServerStub <data.json> [port]
     */
    public static void main(String[] args) throws IOException {
        ServerStub stub = new ServerStub(Paths.get(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 0);
        System.out.println("serving " + args[0] + " at " + stub.base());
    }
}
