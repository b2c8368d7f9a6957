/*
 * Stand-in for the weather server's forecast source (the real server can't be had): weather computed
 * for WeatherServer from a city's latitude, longitude and elevation and the moment asked for. A
 * climate from latitude (a subtropical dry belt, seasons that grow with latitude, cooling with
 * height), the sun's elevation for day and night and the daily temperature curve, and slowly varying
 * weather systems from a smooth hash of city and hour. No randomness: the same city and time always
 * give the same weather.
 */
package stubs.server;

import java.time.Instant;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;

public class WeatherModel {

	/** Sun elevation (degrees) below which it is night: the upper limb at the horizon with refraction. */
	static final double HORIZON = -0.833;

	public static class Sample {
		public Instant time;
		/** Air and feels-like temperature and dew point, °F. */
		public double tempF, feelsF, dewF;
		/** Relative humidity %, cloud cover 0..1, liquid precipitation inches per hour. */
		public double humidity, cloud, rain;
		public double windMph, windDeg;
		/** Pressure reduced to sea level, and at the city's elevation, inches of mercury. */
		public double seaInHg, stationInHg;
		public double visibilityMi;
		public int precipProb, airQuality, kp;
		public boolean night, snow, thunder, fog;
		public int localHour;
	}

	final CityTable.City city;
	final long seed;
	final double absLat;
	/** 1 in the subtropical dry belt (about 25° from the equator), falling to 0 away from it. */
	final double desert;
	final double meanC;
	final double seasonC;

	public WeatherModel(CityTable.City city) {
		this.city = city;
		seed = city.id.hashCode();
		absLat = Math.abs(city.latitude);
		desert = Math.exp(-sq((absLat - 25) / 8));
		meanC = 27 - 0.45 * Math.max(0, absLat - 12) + 4 * desert - 0.0045 * city.elevation;
		seasonC = 0.22 * Math.max(0, absLat - 10) + 3 * desert;
	}

	public Sample at(Instant t) {
		Sample s = new Sample();
		s.time = t;
		s.localHour = t.atZone(city.zone).getHour();
		double hours = t.getEpochSecond() / 3600.0;

		ZonedDateTime u = t.atZone(ZoneOffset.UTC);
		double utcHours = u.getHour() + u.getMinute() / 60.0 + u.getSecond() / 3600.0;
		double dayOfYear = u.getDayOfYear() - 1 + utcHours / 24;
		double solarHour = mod(utcHours + city.longitude / 15, 24);

		// Sun elevation from declination and hour angle
		double decl = Math.toRadians(23.44) * Math.sin(2 * Math.PI * (284 + dayOfYear + 1) / 365.0);
		double phi = Math.toRadians(city.latitude);
		double sinElev = Math.sin(phi) * Math.sin(decl)
				+ Math.cos(phi) * Math.cos(decl) * Math.cos(Math.toRadians(15 * (solarHour - 12)));
		s.night = Math.toDegrees(Math.asin(sinElev)) < HORIZON;

		// Clouds: weather systems of about a day and a half, smaller features, afternoon convection
		double bias = -0.3 * desert + (absLat < 12 ? 0.08 : 0) + (absLat > 50 ? 0.08 : 0);
		double convection = (absLat < 28 ? 1 : 0.3) * (1 - desert) * Math.max(0, Math.sin(Math.PI * (solarHour - 11) / 10));
		s.cloud = clamp(0.48 + bias + 0.42 * noise(1, hours, 31) + 0.18 * noise(2, hours, 7.3) + 0.12 * convection, 0, 1);

		// Temperature: climate, season (warmest about 19 July in the north), day curve (coldest near
		// 05:30 and warmest near 14:30 solar time, flatter under clouds), passing air masses
		double season = Math.cos(2 * Math.PI * (dayOfYear - 200) / 365.25);
		if (city.latitude < 0) season = -season;
		double dayRange = (3.5 + 3 * desert) * (1 - 0.55 * s.cloud);
		double dayShape;
		if (solarHour >= 5.5 && solarHour <= 14.5) {
			dayShape = -Math.cos(Math.PI * (solarHour - 5.5) / 9);
		} else {
			dayShape = Math.cos(Math.PI * mod(solarHour - 14.5, 24) / 15);
		}
		double tempC = meanC + seasonC * season + dayRange * dayShape
				+ 4.5 * noise(3, hours, 70) + 2 * noise(4, hours, 19) - 1.5 * (s.cloud - 0.5);
		s.tempF = tempC * 9 / 5 + 32;

		// Precipitation from thick cloud, pulsing within a storm, snow at or below 33 °F, thunder in
		// warm heavy rain
		double wet = (s.cloud - 0.78) / 0.22;
		s.rain = wet > 0 ? 0.15 * wet * wet * wet * (0.7 + 0.3 * noise(15, hours, 5)) : 0;
		if (s.rain < 0.005) s.rain = 0;
		s.snow = s.rain > 0 && s.tempF <= 33;
		s.thunder = s.rain >= 0.04 && !s.snow && s.tempF >= 68;
		s.precipProb = (int) Math.round(clamp((s.cloud - 0.55) / 0.3, 0, 1) * 10) * 10;

		// Wind: stronger with clouds, higher latitudes, storms and passing gales
		double gale = noise(6, hours, 40);
		s.windMph = 4 + 7 * (0.5 + 0.5 * noise(5, hours, 22)) + 9 * Math.max(0, s.cloud - 0.55)
				+ 0.08 * Math.max(0, absLat - 30) + (gale > 0.7 ? (gale - 0.7) * 70 : 0) + (s.thunder ? 8 : 0);
		s.windDeg = mod((noise(7, hours, 55) + 1) * 540, 360);

		// Humidity: moister under clouds and in the cool of the night, dry in the desert belt, in the
		// afternoon and in heat
		s.humidity = 62 + 40 * (s.cloud - 0.5) + 12 * noise(8, hours, 26) - 30 * desert - 12 * dayShape
				- 0.8 * Math.max(0, tempC - 25);
		if (s.rain > 0) s.humidity = Math.max(s.humidity, 88);
		// Fog: calm, moist air between night and late morning, outside the dry belt
		s.fog = s.rain == 0 && s.cloud >= 0.5 && s.windMph < 6 && desert < 0.5 && s.tempF > 20
				&& (solarHour < 10 || solarHour > 22) && noise(14, hours, 12) > 0.45;
		if (s.fog) s.humidity = Math.max(s.humidity, 97);
		s.humidity = clamp(Math.round(s.humidity), 8, 100);
		s.dewF = dewPointC(tempC, s.humidity) * 9 / 5 + 32;
		s.feelsF = feelsLike(s.tempF, s.humidity, s.windMph);

		s.seaInHg = 29.92 + 0.28 * noise(9, hours, 80) - 0.35 * (s.cloud - 0.5) - 0.01 * Math.max(0, s.windMph - 20);
		s.stationInHg = s.seaInHg * Math.exp(-city.elevation / 8434.5);

		if (s.fog) s.visibilityMi = 0.4;
		else if (s.snow) s.visibilityMi = s.rain < 0.008 ? 3 : s.rain < 0.04 ? 1.2 : 0.5;
		else if (s.rain > 0) s.visibilityMi = s.rain < 0.015 ? 8 : s.rain < 0.04 ? 5 : s.rain < 0.09 ? 3 : 1.5;
		else if (s.humidity > 90) s.visibilityMi = 7;
		else s.visibilityMi = 10;

		// US air quality index: grows with city size and still air, washed out by rain
		double aqi = 12 * Math.log10(Math.max(city.population, 10000) / 10000.0) * (1 + 1.2 * Math.max(0, 12 - s.windMph) / 12)
				+ 10 * (0.5 + 0.5 * noise(10, hours, 30));
		if (s.rain > 0.02) aqi *= 0.6;
		s.airQuality = (int) Math.round(aqi);

		// Planetary K index: the same everywhere, in three-hour steps, with occasional storms
		double block = Math.floor(hours / 3) * 3;
		double storm = noise(0, 13, block, 60);
		s.kp = (int) Math.round(clamp(1.8 + 1.6 * noise(0, 11, block, 10) + 1.2 * noise(0, 12, block, 3.1)
				+ (storm > 0.75 ? (storm - 0.75) * 16 : 0), 0, 9));
		return s;
	}

	/** Icon name of a sample; dayIcon picks the daytime picture whatever the sun does (daily entries). */
	public static String icon(Sample s, boolean dayIcon) {
		boolean night = s.night && !dayIcon;
		if (s.rain > 0) {
			if (s.snow) return s.rain < 0.008 ? "light_snow" : s.rain < 0.04 ? "snow" : "heavy_snow";
			if (s.thunder) {
				if (night) return "night_thunderstorms";
				if (s.rain > 0.09 && s.windMph > 25) return "severe_tstorms";
				if (s.rain > 0.07 && s.tempF < 75) return "hail";
				return "tstorms";
			}
			if (s.rain < 0.015) return night ? "night_sprinkles" : "sprinkles";
			if (s.rain < 0.04) return "showers";
			if (s.rain < 0.09) return "rain";
			return "heavy_rain";
		}
		if (s.fog) return "fog";
		return cloudIcon(s.cloud, night);
	}

	public static String cloudIcon(double cloud, boolean night) {
		if (cloud < 0.2) return night ? "clear" : "sunny";
		if (cloud < 0.45) return night ? "night_partly_cloudy" : "partly_cloudy";
		if (cloud < 0.74) return night ? "night_mostly_cloudy" : "mostly_cloudy";
		return "cloudy";
	}

	public static String describe(String icon) {
		switch (icon) {
			case "sunny": return "Sunny";
			case "clear": return "Clear";
			case "partly_cloudy":
			case "night_partly_cloudy": return "Partly cloudy";
			case "mostly_cloudy":
			case "night_mostly_cloudy": return "Mostly cloudy";
			case "cloudy": return "Overcast";
			case "fog": return "Fog";
			case "sprinkles":
			case "night_sprinkles": return "Light rain";
			case "showers": return "Showers";
			case "rain": return "Rain";
			case "heavy_rain": return "Heavy rain";
			case "tstorms":
			case "night_thunderstorms": return "Thunderstorms";
			case "severe_tstorms": return "Severe thunderstorms";
			case "hail": return "Thunderstorms with hail";
			case "light_snow": return "Light snow";
			case "snow": return "Snow";
			case "heavy_snow": return "Heavy snow";
			default: return icon;
		}
	}

	public static String skyWord(Sample s) {
		if (s.fog) return "Fog";
		if (s.cloud < 0.2) return "Clear";
		if (s.cloud < 0.45) return "Partly cloudy";
		if (s.cloud < 0.74) return "Mostly cloudy";
		return "Overcast";
	}

	public static String precipWord(Sample s) {
		if (s.rain == 0) return "No precipitation";
		return describe(icon(s, true));
	}

	public static String temperatureWord(double f) {
		if (f < 20) return "Frigid";
		if (f < 32) return "Freezing";
		if (f < 45) return "Cold";
		if (f < 60) return "Cool";
		if (f < 75) return "Mild";
		if (f < 85) return "Warm";
		if (f < 95) return "Hot";
		return "Very hot";
	}

	public static String airWord(double dewF) {
		if (dewF < 50) return "Dry";
		if (dewF < 60) return "Comfortable";
		if (dewF < 65) return "Slightly humid";
		if (dewF < 70) return "Humid";
		return "Muggy";
	}

	/** Morning 05-11, afternoon 12-16, evening 17-20, night otherwise (local clock hours). */
	public static String segment(int hour) {
		if (hour >= 5 && hour < 12) return "morning";
		if (hour >= 12 && hour < 17) return "afternoon";
		if (hour >= 17 && hour < 21) return "evening";
		return "night";
	}

	/** Heat index (NWS, Rothfusz) in heat, wind chill (NWS) in cold wind, else the temperature; °F. */
	static double feelsLike(double t, double rh, double mph) {
		if (t >= 80 && rh >= 40) {
			return -42.379 + 2.04901523 * t + 10.14333127 * rh - 0.22475541 * t * rh - 0.00683783 * t * t
					- 0.05481717 * rh * rh + 0.00122874 * t * t * rh + 0.00085282 * t * rh * rh - 0.00000199 * t * t * rh * rh;
		}
		if (t <= 50 && mph > 3) {
			double v = Math.pow(mph, 0.16);
			return 35.74 + 0.6215 * t - 35.75 * v + 0.4275 * t * v;
		}
		return t;
	}

	/** Magnus formula, °C. */
	static double dewPointC(double tC, double rh) {
		double g = Math.log(rh / 100) + 17.62 * tC / (243.12 + tC);
		return 243.12 * g / (17.62 - g);
	}

	/** Smooth value noise in -1..1 of time in hours for this city, one series per quantity. */
	double noise(long series, double hours, double period) {
		return noise(seed, series, hours, period);
	}

	static double noise(long seed, long series, double hours, double period) {
		double x = hours / period + unit(seed, series, -1);
		long k = (long) Math.floor(x);
		double f = x - k;
		f = f * f * (3 - 2 * f);
		double a = 2 * unit(seed, series, k) - 1;
		double b = 2 * unit(seed, series, k + 1) - 1;
		return a + (b - a) * f;
	}

	/** A fixed number in 0..1 for (seed, series, k): the splitmix64 finaliser. */
	static double unit(long seed, long series, long k) {
		long z = seed * 0x9E3779B97F4A7C15L + series * 0xD1B54A32D192ED03L + k * 0x94D049BB133111EBL;
		z = (z ^ (z >>> 30)) * 0xBF58476D1CE4E5B9L;
		z = (z ^ (z >>> 27)) * 0x94D049BB133111EBL;
		z = z ^ (z >>> 31);
		return (z >>> 11) * 0x1.0p-53;
	}

	static double sq(double x) {
		return x * x;
	}

	static double clamp(double x, double lo, double hi) {
		return Math.max(lo, Math.min(hi, x));
	}

	static double mod(double x, double m) {
		double r = x % m;
		return r < 0 ? r + m : r;
	}
}
