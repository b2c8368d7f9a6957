/*
 * Stand-in for the beacon detector SDK's server (https://beacons.talnodor.example/api/v1/, called by
 * com.talnodor.android.beacon.detector.BeaconsRestClient), which can't be had. The JVM has one https
 * proxy, pointed at stubs.server.WeatherServer (whose certificate names this host too), so this is a handler
 * that WeatherServer hands every request whose Host is beacons.talnodor.example (install() registers it
 * there). Every request must carry "Authorization: Basic base64(appId:installationId)" with both parts
 * non-empty, else 401.
 * Every answer is {"code": int, "data": {...}} with the same HTTP status, computed from what it has
 * been told:
 *   initialization?platform=&osVersion=&model=[&device=]  data: the settings given to setSetting
 *                                                         (none unless given); the device JSON is kept
 *   events/enter?beaconKey=&...   the beacon is kept, with a new id the first time; data.beaconId
 *   events/exit?beaconKey=&...    the kept beacon's exit (with its location if sent); data.beaconId,
 *                                 or 404 for a beacon never entered
 */
package stubs.beacons;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collections;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import stubs.server.WeatherServer;

public class BeaconServer implements HttpHandler {

	public static final String HOST = "beacons.talnodor.example";

	/** One beacon the server has been told of. */
	public static class Beacon {
		public final String id;
		public final String key;
		/** The parameters of the last enter event. */
		public volatile Map<String, String> enter;
		/** The parameters of the last exit event; null while the beacon is in range. */
		public volatile Map<String, String> exit;

		Beacon(String id, String key) {
			this.id = id;
			this.key = key;
		}
	}

	private final Map<String, String> settings = new ConcurrentHashMap<String, String>();
	private final Map<String, Beacon> beacons = new ConcurrentHashMap<String, Beacon>();
	private final Map<String, String> devices = new ConcurrentHashMap<String, String>();

	/** The server reached through WeatherServer for HOST, made on first call. */
	public static BeaconServer install() {
		return (BeaconServer) WeatherServer.HOSTS.computeIfAbsent(HOST, h -> new BeaconServer());
	}

	/** A setting sent with every initialization answer. */
	public void setSetting(String key, String value) {
		settings.put(key, value);
	}

	/** The beacon entered with this key (BeaconScanner.getBeaconUniqueKey), or null. */
	public Beacon beacon(String key) {
		return beacons.get(key);
	}

	/** The device JSON last sent by this installation, or null. */
	public String device(String installationId) {
		return devices.get(installationId);
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> query = WeatherServer.parseQuery(exchange.getRequestURI().getRawQuery());
		String installation = installation(exchange.getRequestHeaders().getFirst("Authorization"));
		int code = 200;
		JsonObject data = new JsonObject();
		if (installation == null) {
			code = 401;
			data.addProperty("message", "Missing or bad Authorization");
		} else if (path.endsWith("/api/v1/initialization")) {
			if (query.get("device") != null) devices.put(installation, query.get("device"));
			for (Map.Entry<String, String> e : settings.entrySet()) {
				data.addProperty(e.getKey(), e.getValue());
			}
		} else if (path.endsWith("/api/v1/events/enter") && query.get("beaconKey") != null) {
			Beacon b = beacons.computeIfAbsent(query.get("beaconKey"), k -> new Beacon(UUID.randomUUID().toString(), k));
			b.enter = Collections.unmodifiableMap(query);
			b.exit = null;
			data.addProperty("beaconId", b.id);
		} else if (path.endsWith("/api/v1/events/exit") && query.get("beaconKey") != null) {
			Beacon b = beacons.get(query.get("beaconKey"));
			if (b == null) {
				code = 404;
				data.addProperty("message", "Unknown beacon " + query.get("beaconKey"));
			} else {
				b.exit = Collections.unmodifiableMap(query);
				data.addProperty("beaconId", b.id);
			}
		} else {
			code = 404;
			data.addProperty("message", "Not found: " + path);
		}
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.add("data", data);
		byte[] bytes = o.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** The installation id of "Basic base64(appId:installationId)", or null when either part is missing. */
	static String installation(String authorization) {
		if (authorization == null || !authorization.startsWith("Basic ")) return null;
		String credentials;
		try {
			credentials = new String(Base64.getDecoder().decode(authorization.substring(6).trim()), StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return null;
		}
		int colon = credentials.indexOf(':');
		if (colon <= 0 || colon == credentials.length() - 1) return null;
		return credentials.substring(colon + 1);
	}
}
