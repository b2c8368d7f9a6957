/*
 * Stand-in for the weather map's tile server (http://maptiles.example/tiles/android/..., called by
 * app.Screens.GoogleTileProvider for both maps), which can't be had. The JVM has one http proxy,
 * pointed at WeatherServer, so this is a handler that WeatherServer hands every request whose Host
 * is maptiles.example (install() registers it there). It answers
 *   /tiles/android/{clouds|precipitation|pressure|wind|temp}/{z}/{x}/{y}.png
 * with a 256x256 PNG computed for that Web Mercator tile: each pixel's latitude and longitude, the
 * layer's value there from WeatherModel at the current hour (cloud cover, chance of precipitation,
 * sea-level pressure, wind speed, temperature), coloured along the layer's scale. The weather
 * systems are one series for the whole map (WeatherModel's seed of one place), so the field is
 * smooth. An unknown layer, a tile outside its zoom's range or any other path: 404.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class TileServer implements HttpHandler {

	public static final String HOST = "maptiles.example";
	static final List<String> LAYERS = List.of("clouds", "precipitation", "pressure", "wind", "temp");
	static final Pattern PATH = Pattern.compile("/tiles/android/(\\w+)/(\\d{1,2})/(\\d{1,9})/(\\d{1,9})\\.png");
	static final int SIZE = 256;
	/** The map's highest zoom level. */
	static final int MAX_ZOOM = 21;

	/** The server reached through WeatherServer for HOST, made on first call. */
	public static TileServer install() {
		return (TileServer) WeatherServer.HOSTS.computeIfAbsent(HOST, h -> new TileServer());
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Matcher m = PATH.matcher(path);
		byte[] png = m.matches() ? tile(m.group(1), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)),
				Integer.parseInt(m.group(4)), Instant.now().truncatedTo(ChronoUnit.HOURS)) : null;
		byte[] body = png != null ? png : ("Not found: " + path).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", png != null ? "image/png" : "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(png != null ? 200 : 404, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	/** The tile as PNG, or null for an unknown layer or a tile outside its zoom's range. */
	static byte[] tile(String layer, int z, int x, int y, Instant hour) throws IOException {
		if (!LAYERS.contains(layer) || z > MAX_ZOOM || x >= 1 << z || y >= 1 << z) return null;
		double world = SIZE * (double) (1 << z);
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
		for (int py = 0; py < SIZE; py++) {
			double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * (y * SIZE + py + 0.5) / world))));
			for (int px = 0; px < SIZE; px++) {
				double lon = (x * SIZE + px + 0.5) / world * 360 - 180;
				CityTable.City place = new CityTable.City(new String[]{"map", "", "", "", "", "0",
						String.valueOf(lat), String.valueOf(lon), "UTC", "0"});
				image.setRGB(px, py, colour(layer, new WeatherModel(place).at(hour)));
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The layer's value in the sample on its scale: the value at each end and its colour there. */
	static int colour(String layer, WeatherModel.Sample s) {
		switch (layer) {
			case "clouds": return scale(s.cloud, 0, 1, 0x303848, 0xf4f4f4);
			case "precipitation": return scale(s.precipProb, 0, 100, 0xe8f4e8, 0x1030c0);
			case "pressure": return scale(s.seaInHg, 28.9, 30.9, 0x6040c0, 0xe06020);
			case "wind": return scale(s.windMph, 0, 50, 0xe0f0e0, 0x800080);
			default: return scale(s.tempF, -20, 110, 0x2040ff, 0xff3010);
		}
	}

	/** Opaque colour between from and to (RGB) as v goes from low to high. */
	static int scale(double v, double low, double high, int from, int to) {
		double f = WeatherModel.clamp((v - low) / (high - low), 0, 1);
		int argb = 0xff000000;
		for (int shift = 0; shift < 24; shift += 8) {
			int a = from >> shift & 0xff, b = to >> shift & 0xff;
			argb |= (int) Math.round(a + (b - a) * f) << shift;
		}
		return argb;
	}
}
