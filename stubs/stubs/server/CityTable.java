/*
 * Stand-in for the weather server's city database (the real server can't be had): a table of real
 * cities read from cities.tsv, searched by name and by distance for WeatherServer.
 */
package stubs.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.Normalizer;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class CityTable {

	/** Where the table sits in the source tree, and its name beside this class on the classpath. */
	static final String SOURCE_PATH = "stubs/stubs/server/cities.tsv";
	static final String RESOURCE_NAME = "cities.tsv";
	/** Mean Earth radius in km. */
	static final double EARTH_RADIUS_KM = 6371.0088;

	public static class City {
		public final String id;
		public final String name;
		public final String countryCode;
		public final String country;
		public final String region;
		public final long population;
		public final double latitude;
		public final double longitude;
		public final ZoneId zone;
		public final int elevation;
		final String key;

		City(String[] f) {
			id = f[0];
			name = f[1];
			countryCode = f[2];
			country = f[3];
			region = f[4];
			population = Long.parseLong(f[5]);
			latitude = Double.parseDouble(f[6]);
			longitude = Double.parseDouble(f[7]);
			zone = ZoneId.of(f[8]);
			elevation = Integer.parseInt(f[9]);
			key = fold(name);
		}

		/** Country name in the asked language, from the JDK's locale data; the table's English name otherwise. */
		public String localizedCountry(String lang) {
			String s = new Locale("", countryCode).getDisplayCountry(Locale.forLanguageTag(lang));
			if (s == null || s.isEmpty() || s.equalsIgnoreCase(countryCode)) return country;
			return s;
		}
	}

	private final Map<String, City> cities = new LinkedHashMap<String, City>();

	CityTable(BufferedReader in) throws IOException {
		String line;
		while ((line = in.readLine()) != null) {
			if (line.isEmpty() || line.startsWith("#")) continue;
			City c = new City(line.split("\t"));
			cities.put(c.id, c);
		}
	}

	/**
	 * Reads the table: the system property weather.cities (a file) when set, else cities.tsv beside
	 * this class on the classpath, else stubs/stubs/server/cities.tsv found from the working folder
	 * or from where this class was loaded, going up the folders.
	 */
	public static CityTable load() throws IOException {
		String override = System.getProperty("weather.cities");
		if (override != null) return fromFile(Paths.get(override));

		InputStream res = CityTable.class.getResourceAsStream(RESOURCE_NAME);
		if (res != null) {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(res, StandardCharsets.UTF_8))) {
				return new CityTable(in);
			}
		}

		List<Path> starts = new ArrayList<Path>();
		starts.add(Paths.get(System.getProperty("user.dir")).toAbsolutePath());
		try {
			URL where = CityTable.class.getProtectionDomain().getCodeSource().getLocation();
			starts.add(Paths.get(where.toURI()).toAbsolutePath());
		} catch (Exception e) {
		}
		for (Path start : starts) {
			for (Path p = start; p != null; p = p.getParent()) {
				Path candidate = p.resolve(SOURCE_PATH);
				if (Files.isRegularFile(candidate)) return fromFile(candidate);
			}
		}
		throw new IOException("city table not found: " + SOURCE_PATH);
	}

	static CityTable fromFile(Path file) throws IOException {
		try (BufferedReader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
			return new CityTable(in);
		}
	}

	public City byId(String id) {
		return id == null ? null : cities.get(id.trim());
	}

	/**
	 * Cities whose name starts with the text, then those whose name contains it, each group by
	 * population, largest first. Case and accents are ignored ("sao" finds São Paulo).
	 */
	public List<City> search(String text, int limit) {
		String q = fold(text == null ? "" : text.trim());
		List<City> prefix = new ArrayList<City>();
		List<City> inside = new ArrayList<City>();
		if (!q.isEmpty()) {
			for (City c : cities.values()) {
				if (c.key.startsWith(q)) prefix.add(c);
				else if (c.key.contains(q)) inside.add(c);
			}
		}
		Comparator<City> byPopulation = Comparator.comparingLong((City c) -> c.population).reversed();
		prefix.sort(byPopulation);
		inside.sort(byPopulation);
		prefix.addAll(inside);
		return prefix.size() > limit ? new ArrayList<City>(prefix.subList(0, limit)) : prefix;
	}

	/** The cities nearest to a point, nearest first, each with its great-circle distance in km. */
	public List<Map.Entry<City, Double>> nearest(double latitude, double longitude, int limit) {
		List<Map.Entry<City, Double>> all = new ArrayList<Map.Entry<City, Double>>();
		for (City c : cities.values()) {
			all.add(Map.entry(c, distanceKm(latitude, longitude, c.latitude, c.longitude)));
		}
		all.sort(Map.Entry.comparingByValue());
		return all.size() > limit ? new ArrayList<Map.Entry<City, Double>>(all.subList(0, limit)) : all;
	}

	/** Haversine distance in km. */
	public static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
		double p1 = Math.toRadians(lat1);
		double p2 = Math.toRadians(lat2);
		double dp = p2 - p1;
		double dl = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
		return 2 * EARTH_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	/** Lower case without accents, for matching. */
	static String fold(String s) {
		String d = Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}+", "");
		return d.toLowerCase(Locale.ROOT);
	}
}
