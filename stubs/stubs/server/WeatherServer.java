/*
 * Stand-in for the app's weather server (http://www.forecast-service.example/api/18.0/...), which
 * can't be had: a small HTTP server on the loopback interface (JDK com.sun.net.httpserver) that the
 * app reaches through the JVM proxy settings http.proxyHost/http.proxyPort, so any Host not in HOSTS is accepted
 * and only the file name of the path counts. Its https:// URLs reach the same answers through
 * https.proxyHost/https.proxyPort: a socket entry (connectPort()) answers CONNECT and tunnels the bytes to an
 * HttpsServer whose certificate for HTTPS_HOST and stubs.beacons.BeaconServer.HOST (certificate(), the client's
 * to trust) keytool makes at start,
 * once per class loader, in a folder under target/ that is deleted once read. Every answer is computed from the request:
 *   local_search.php?city=<text>&lang=<lang>            cities whose name starts with / contains text
 *   local_geo.php?latitude=<lat>&longitude=<lon>&lang=<lang>[&single=true]
 *                                                       nearest cities with distance in km
 *   weather.php?city_id=<id>&lang=<lang>&alerts=<0|1>   current, 48 hours, 15 days (+ yesterday), alerts
 * in the JSON shapes app.cities.CitySearch, app.cities.WeatherParser and ada.Info.InfoLib (which
 * builds the weather URL and reads daily_15) read (°F, mph, inHg, miles, inches). Cities come from cities.tsv (CityTable), weather from WeatherModel.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.time.Clock;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class WeatherServer {

	/** Cities in a search answer, and in a nearby answer without single=true. */
	static final int SEARCH_LIMIT = 20;
	static final int NEARBY_LIMIT = 10;
	static final int HOURS = 48;
	/** Daily entries: yesterday, today and 14 more days. */
	static final int FIRST_DAY = -1;
	static final int LAST_DAY = 14;

	static final DateTimeFormatter ISO_OFFSET = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssxxx", Locale.ROOT);
	static final DateTimeFormatter SERVER_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss", Locale.ROOT);
	static final DateTimeFormatter ALERT_TIME = DateTimeFormatter.ofPattern("EEE HH:mm", Locale.US);
	static final String[] COMPASS_SHORT = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
			"S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};
	static final String[] COMPASS_LONG = {"North", "North-northeast", "Northeast", "East-northeast",
			"East", "East-southeast", "Southeast", "South-southeast", "South", "South-southwest",
			"Southwest", "West-southwest", "West", "West-northwest", "Northwest", "North-northwest"};

	/** Other servers' stand-ins behind the same proxy, by Host header (e.g. stubs.beacons.BeaconServer). */
	public static final Map<String, HttpHandler> HOSTS = new ConcurrentHashMap<String, HttpHandler>();

	/** The host name in the TLS side's certificate, with the beacon server stand-in's. */
	public static final String HTTPS_HOST = "www.forecast-service.example";
	private static final char[] KEY_PASSWORD = UUID.randomUUID().toString().toCharArray();
	private static KeyStore keys;

	private final HttpServer server;
	private final HttpsServer tls;
	private final ServerSocket entry;
	private final ExecutorService executor;
	private final CityTable cities;
	private final Clock clock;

	private WeatherServer(int port, Clock clock) throws IOException {
		this.clock = clock;
		cities = CityTable.load();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "weather-server");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
		tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		try {
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys(), KEY_PASSWORD);
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			tls.setHttpsConfigurator(new HttpsConfigurator(context));
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		tls.setExecutor(executor);
		tls.createContext("/", this::handle);
		tls.start();
		entry = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		daemon(() -> {
			while (!entry.isClosed()) {
				try {
					Socket client = entry.accept();
					daemon(() -> tunnel(client));
				} catch (IOException e) {
					// closed by stop()
				}
			}
		});
	}

	/** The key pair and self-signed certificate for HTTPS_HOST and BeaconServer.HOST, made by keytool on first call. */
	private static synchronized KeyStore keys() throws IOException, GeneralSecurityException {
		if (keys == null) {
			File dir = Files.createTempDirectory(new File("target").getAbsoluteFile().toPath(), "weather-server").toFile();
			File file = new File(dir, "keys.p12");
			String password = new String(KEY_PASSWORD);
			Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
					"-genkeypair", "-alias", "weather-server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30",
					"-dname", "CN=" + HTTPS_HOST, "-ext", "SAN=dns:" + HTTPS_HOST + ",dns:" + stubs.beacons.BeaconServer.HOST, "-storetype", "PKCS12",
					"-keystore", file.getPath(), "-storepass", password, "-keypass", password)
					.redirectErrorStream(true).start();
			String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
			try {
				if (p.waitFor() != 0) throw new IOException("keytool: " + output);
				KeyStore ks = KeyStore.getInstance("PKCS12");
				try (InputStream in = new FileInputStream(file)) {
					ks.load(in, KEY_PASSWORD);
				}
				keys = ks;
			} catch (InterruptedException e) {
				throw new IOException(e);
			} finally {
				file.delete();
				dir.delete();
			}
		}
		return keys;
	}

	/** The TLS side's certificate, which a client trusts to reach its hosts here. */
	public static X509Certificate certificate() throws IOException, GeneralSecurityException {
		return (X509Certificate) keys().getCertificate("weather-server");
	}

	/** One client of the CONNECT entry: its request head read, then its bytes carried to and from the TLS side. */
	private void tunnel(Socket client) {
		try (Socket c = client) {
			InputStream in = c.getInputStream();
			OutputStream out = c.getOutputStream();
			StringBuilder head = new StringBuilder();
			while (!head.toString().endsWith("\r\n\r\n")) {
				int b = in.read();
				if (b < 0) return;
				head.append((char) b);
			}
			if (!head.toString().startsWith("CONNECT ")) {
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			try (Socket side = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort())) {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				daemon(() -> {
					try {
						in.transferTo(side.getOutputStream());
						side.shutdownOutput();
					} catch (IOException e) {
						// either end closed
					}
				});
				side.getInputStream().transferTo(out);
			}
		} catch (IOException e) {
			// either end closed
		}
	}

	private static void daemon(Runnable r) {
		Thread t = new Thread(r, "weather-server");
		t.setDaemon(true);
		t.start();
	}

	/** Starts on the loopback interface; port 0 takes a free port (see port()). */
	public static WeatherServer start(int port) throws IOException {
		return start(port, Clock.systemUTC());
	}

	/** As start(int), with the clock that says what "now" is for the weather. */
	public static WeatherServer start(int port, Clock clock) throws IOException {
		return new WeatherServer(port, clock);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	/** The CONNECT entry's port, for https.proxyHost/https.proxyPort. */
	public int connectPort() {
		return entry.getLocalPort();
	}

	public void stop() {
		server.stop(0);
		tls.stop(0);
		try {
			entry.close();
		} catch (IOException e) {
		}
		executor.shutdownNow();
	}

	/** Starts on the port given (default 0, a free one), prints the port, then the CONNECT entry's, and serves until killed. */
	public static void main(String[] args) throws IOException {
		WeatherServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
		System.out.println(s.port());
		System.out.println(s.connectPort());
		System.out.flush();
	}

	private void handle(HttpExchange exchange) throws IOException {
		HttpHandler host = HOSTS.get(String.valueOf(exchange.getRequestHeaders().getFirst("Host")));
		if (host != null) {
			host.handle(exchange);
			return;
		}
		int code = 200;
		String body;
		try {
			String path = exchange.getRequestURI().getPath();
			String file = path == null ? "" : path.substring(path.lastIndexOf('/') + 1);
			Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
			switch (file) {
				case "local_search.php":
					body = search(query).toString();
					break;
				case "local_geo.php":
					body = nearby(query).toString();
					break;
				case "weather.php":
					body = weather(query).toString();
					break;
				default:
					code = 404;
					body = error("Not found: " + path).toString();
					break;
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			body = error(String.valueOf(e)).toString();
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(code, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static Map<String, String> parseQuery(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) continue;
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	static String lang(Map<String, String> q) {
		String lang = q.get("lang");
		return lang == null || lang.isEmpty() ? "en" : lang;
	}

	static JsonObject error(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("error", message);
		return o;
	}

	// ---------------------------------------------------------------------------------------------
	// Cities
	// ---------------------------------------------------------------------------------------------

	JsonObject search(Map<String, String> q) {
		String text = q.get("city");
		if (text == null) return error("Missing parameter: city");
		String lang = lang(q);
		JsonArray data = new JsonArray();
		for (CityTable.City c : cities.search(text, SEARCH_LIMIT)) {
			data.add(cityRecord(c, lang));
		}
		JsonObject o = new JsonObject();
		o.add("data", data);
		return o;
	}

	JsonObject nearby(Map<String, String> q) {
		double lat, lon;
		try {
			lat = Double.parseDouble(q.get("latitude"));
			lon = Double.parseDouble(q.get("longitude"));
		} catch (NullPointerException | NumberFormatException e) {
			return error("Missing or bad parameter: latitude, longitude");
		}
		if (Math.abs(lat) > 90 || Math.abs(lon) > 180) return error("Coordinates out of range");
		String lang = lang(q);
		boolean single = "true".equalsIgnoreCase(q.get("single"));
		JsonArray data = new JsonArray();
		for (Map.Entry<CityTable.City, Double> e : cities.nearest(lat, lon, single ? 1 : NEARBY_LIMIT)) {
			JsonObject r = cityRecord(e.getKey(), lang);
			r.addProperty("distance", String.format(Locale.ROOT, "%.1f", e.getValue()));
			data.add(r);
		}
		JsonObject o = new JsonObject();
		o.add("data", data);
		return o;
	}

	/** Every value a string: CitySearch casts each one to String. */
	static JsonObject cityRecord(CityTable.City c, String lang) {
		JsonObject r = new JsonObject();
		r.addProperty("city_id", c.id);
		r.addProperty("localized_name", c.name);
		r.addProperty("country_code", c.countryCode);
		r.addProperty("localized_country", c.localizedCountry(lang));
		r.addProperty("localized_region", c.region);
		r.addProperty("population", String.valueOf(c.population));
		r.addProperty("latitude", String.valueOf(c.latitude));
		r.addProperty("longitude", String.valueOf(c.longitude));
		return r;
	}

	// ---------------------------------------------------------------------------------------------
	// Weather
	// ---------------------------------------------------------------------------------------------

	JsonObject weather(Map<String, String> q) {
		CityTable.City city = cities.byId(q.get("city_id"));
		if (city == null) return error("Unknown city: " + q.get("city_id"));
		Locale locale = Locale.forLanguageTag(lang(q));
		String alerts = q.get("alerts");
		boolean withAlerts = "1".equals(alerts) || "true".equalsIgnoreCase(alerts);

		WeatherModel model = new WeatherModel(city);
		Instant now = clock.instant().truncatedTo(ChronoUnit.SECONDS);
		ZonedDateTime local = now.atZone(city.zone);

		JsonObject o = new JsonObject();
		o.addProperty("reporting_city", city.name);
		o.addProperty("reporting_state", city.region);
		o.addProperty("reporting_country", city.countryCode);
		o.addProperty("local_time_offset", offsetHhmm(local.getOffset()));
		// The app compares this with its own GMT clock to correct the offset, so it is in UTC.
		o.addProperty("server_time", now.atZone(ZoneOffset.UTC).format(SERVER_TIME));
		o.add("current", current(model.at(now), city));

		List<WeatherModel.Sample> hours = new ArrayList<WeatherModel.Sample>();
		// Whole local hours, so zones such as +0545 get :00 too
		Instant hour = local.truncatedTo(ChronoUnit.HOURS).toInstant();
		JsonArray hourly = new JsonArray();
		for (int i = 0; i < HOURS; i++) {
			WeatherModel.Sample s = model.at(hour.plus(i, ChronoUnit.HOURS));
			hours.add(s);
			hourly.add(hourly(s, city, locale));
		}
		o.add("hourly_48", hourly);

		JsonArray daily = new JsonArray();
		LocalDate today = local.toLocalDate();
		for (int d = FIRST_DAY; d <= LAST_DAY; d++) {
			daily.add(daily(model, today.plusDays(d), city));
		}
		o.add("daily_15", daily);

		// Without the key the app clears its stored alerts, which is right when they are off.
		if (withAlerts) o.add("alerts", alerts(hours, city, now));
		return o;
	}

	static JsonObject current(WeatherModel.Sample s, CityTable.City city) {
		String icon = WeatherModel.icon(s, false);
		JsonObject c = new JsonObject();
		c.addProperty("air_quality", String.valueOf(s.airQuality));
		c.addProperty("elevation", String.valueOf(city.elevation));
		c.addProperty("icon_name", icon);
		c.addProperty("temperature", whole(s.tempF));
		c.addProperty("comfort", whole(s.feelsF));
		c.addProperty("description", WeatherModel.describe(icon));
		c.addProperty("sky", WeatherModel.skyWord(s));
		c.addProperty("precip", WeatherModel.precipWord(s));
		c.addProperty("temp", WeatherModel.temperatureWord(s.tempF));
		c.addProperty("air", WeatherModel.airWord(s.dewF));
		addWind(c, s);
		c.addProperty("humidity", whole(s.humidity));
		c.addProperty("dew_point", whole(s.dewF));
		c.addProperty("elevation_pressure", String.format(Locale.ROOT, "%.2f", s.stationInHg));
		c.addProperty("baro_pressure", String.format(Locale.ROOT, "%.2f", s.seaInHg));
		c.addProperty("visibility", String.format(Locale.ROOT, "%.1f", s.visibilityMi));
		return c;
	}

	static JsonObject hourly(WeatherModel.Sample s, CityTable.City city, Locale locale) {
		ZonedDateTime t = s.time.atZone(city.zone);
		String icon = WeatherModel.icon(s, false);
		JsonObject h = new JsonObject();
		h.addProperty("iso8601", t.format(ISO_OFFSET));
		h.addProperty("day_of_week", t.getDayOfWeek().getDisplayName(TextStyle.FULL, locale));
		h.addProperty("segment", WeatherModel.segment(t.getHour()));
		h.addProperty("icon_name", icon);
		h.addProperty("description", WeatherModel.describe(icon));
		h.addProperty("temperature", whole(s.tempF));
		h.addProperty("precip_prob", String.valueOf(s.precipProb));
		h.addProperty("visibility", String.format(Locale.ROOT, "%.1f", s.visibilityMi));
		addWind(h, s);
		h.addProperty("comfort", whole(s.feelsF));
		h.addProperty("humidity", whole(s.humidity));
		h.addProperty("dew_point", whole(s.dewF));
		h.addProperty("geomag", String.valueOf(s.kp));
		return h;
	}

	/**
	 * One local calendar day from its hours: high and low, feels-like at the warmest hour, the
	 * highest chance of precipitation, rain (inches) and snow (inches, ten times the water) totals,
	 * "-" when there is none, the strongest wind, mean sea-level pressure, and the daytime icon of
	 * the wettest hour or of the mean daylight cloud.
	 */
	static JsonObject daily(WeatherModel model, LocalDate day, CityTable.City city) {
		ZonedDateTime start = day.atStartOfDay(city.zone);
		ZonedDateTime end = day.plusDays(1).atStartOfDay(city.zone);
		double high = -Double.MAX_VALUE, low = Double.MAX_VALUE, comfort = 0, rain = 0, snow = 0;
		double pressure = 0, dayCloud = 0, allCloud = 0;
		int prob = 0, n = 0, daylight = 0;
		WeatherModel.Sample wettest = null, windiest = null;
		for (ZonedDateTime t = start; t.isBefore(end); t = t.plusHours(1)) {
			WeatherModel.Sample s = model.at(t.toInstant());
			n++;
			if (s.tempF > high) {
				high = s.tempF;
				comfort = s.feelsF;
			}
			low = Math.min(low, s.tempF);
			prob = Math.max(prob, s.precipProb);
			if (s.snow) snow += s.rain * 10;
			else rain += s.rain;
			if (s.rain > 0 && (wettest == null || s.rain > wettest.rain)) wettest = s;
			if (windiest == null || s.windMph > windiest.windMph) windiest = s;
			pressure += s.seaInHg;
			allCloud += s.cloud;
			if (!s.night) {
				dayCloud += s.cloud;
				daylight++;
			}
		}
		String icon;
		if (wettest != null && rain + snow / 10 >= 0.01) {
			icon = WeatherModel.icon(wettest, true);
		} else {
			icon = WeatherModel.cloudIcon(daylight > 0 ? dayCloud / daylight : allCloud / n, false);
		}
		JsonObject o = new JsonObject();
		o.addProperty("iso8601", start.format(ISO_OFFSET));
		o.addProperty("high_temp", whole(high));
		o.addProperty("low_temp", whole(low));
		o.addProperty("comfort", whole(comfort));
		o.addProperty("precip_prob", String.valueOf(prob));
		o.addProperty("icon_name", icon);
		o.addProperty("description", WeatherModel.describe(icon));
		o.addProperty("rainfall", rain >= 0.01 ? String.format(Locale.ROOT, "%.2f", rain) : "-");
		o.addProperty("snowfall", snow >= 0.1 ? String.format(Locale.ROOT, "%.1f", snow) : "-");
		addWind(o, windiest);
		o.addProperty("baro_pressure", String.format(Locale.ROOT, "%.2f", pressure / n));
		return o;
	}

	/**
	 * Alerts for the next 48 hours, one per hazard, over its first spell: excessive heat (feels-like
	 * 110 °F or more) or heat advisory (100 °F), extreme cold (feels-like -20 °F or less) or cold
	 * advisory (0 °F), high wind (40 mph) or wind advisory (30 mph), severe thunderstorms, heavy snow.
	 */
	static JsonArray alerts(List<WeatherModel.Sample> hours, CityTable.City city, Instant now) {
		JsonArray list = new JsonArray();
		String issued = now.atZone(city.zone).truncatedTo(ChronoUnit.HOURS).format(ISO_OFFSET);
		String broadcast = now.atZone(city.zone).format(ISO_OFFSET);
		String issuer = "Forecast service, " + city.country;

		addAlert(list, hours, city, issuer, issued, broadcast, "Excessive Heat Warning",
				s -> s.feelsF >= 110, s -> s.feelsF, true, "Feels-like temperatures up to %.0f°F");
		addAlert(list, hours, city, issuer, issued, broadcast, "Heat Advisory",
				s -> s.feelsF >= 100 && s.feelsF < 110, s -> s.feelsF, true, "Feels-like temperatures up to %.0f°F");
		addAlert(list, hours, city, issuer, issued, broadcast, "Extreme Cold Warning",
				s -> s.feelsF <= -20, s -> s.feelsF, false, "Feels-like temperatures down to %.0f°F");
		addAlert(list, hours, city, issuer, issued, broadcast, "Cold Weather Advisory",
				s -> s.feelsF <= 0 && s.feelsF > -20, s -> s.feelsF, false, "Feels-like temperatures down to %.0f°F");
		addAlert(list, hours, city, issuer, issued, broadcast, "High Wind Warning",
				s -> s.windMph >= 40, s -> s.windMph, true, "Winds up to %.0f mph");
		addAlert(list, hours, city, issuer, issued, broadcast, "Wind Advisory",
				s -> s.windMph >= 30 && s.windMph < 40, s -> s.windMph, true, "Winds up to %.0f mph");
		addAlert(list, hours, city, issuer, issued, broadcast, "Severe Thunderstorm Warning",
				s -> s.thunder && s.rain > 0.09, s -> s.windMph, true, "Severe thunderstorms with winds up to %.0f mph");
		addAlert(list, hours, city, issuer, issued, broadcast, "Winter Storm Warning",
				s -> s.snow && s.rain >= 0.06, s -> s.rain * 10, true, "Heavy snow, up to %.1f inches an hour");
		return list;
	}

	interface Test {
		boolean holds(WeatherModel.Sample s);
	}

	interface Measure {
		double of(WeatherModel.Sample s);
	}

	static void addAlert(JsonArray list, List<WeatherModel.Sample> hours, CityTable.City city, String issuer,
			String issued, String broadcast, String title, Test test, Measure measure, boolean highest, String what) {
		int first = -1, last = -1;
		double worst = highest ? -Double.MAX_VALUE : Double.MAX_VALUE;
		for (int i = 0; i < hours.size(); i++) {
			WeatherModel.Sample s = hours.get(i);
			if (test.holds(s)) {
				if (first < 0) first = i;
				last = i;
				worst = highest ? Math.max(worst, measure.of(s)) : Math.min(worst, measure.of(s));
			} else if (first >= 0) {
				break;
			}
		}
		if (first < 0) return;
		ZonedDateTime from = hours.get(first).time.atZone(city.zone);
		ZonedDateTime until = hours.get(last).time.plus(1, ChronoUnit.HOURS).atZone(city.zone);
		JsonObject a = new JsonObject();
		a.addProperty("issued_by", issuer);
		a.addProperty("issuing_time", issued);
		a.addProperty("broadcast_time", broadcast);
		a.addProperty("valid_until", until.format(ISO_OFFSET));
		a.addProperty("description", title);
		a.addProperty("message", String.format(Locale.US, what, worst) + " in " + city.name
				+ " from " + from.format(ALERT_TIME) + " until " + until.format(ALERT_TIME) + ".");
		list.add(a);
	}

	static void addWind(JsonObject o, WeatherModel.Sample s) {
		int point = (int) Math.round(s.windDeg / 22.5) % 16;
		o.addProperty("wind_speed", whole(s.windMph));
		o.addProperty("wind_short", COMPASS_SHORT[point]);
		o.addProperty("wind_long", COMPASS_LONG[point]);
	}

	static String whole(double v) {
		return String.valueOf(Math.round(v));
	}

	/** "+0100", "-0330": the form WeatherParser reads for local_time_offset. */
	static String offsetHhmm(ZoneOffset offset) {
		int seconds = offset.getTotalSeconds();
		int minutes = Math.abs(seconds) / 60;
		return String.format(Locale.ROOT, "%s%02d%02d", seconds < 0 ? "-" : "+", minutes / 60, minutes % 60);
	}
}
