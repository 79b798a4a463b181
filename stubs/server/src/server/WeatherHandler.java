package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The weather service of weather-service.example:8099 (tlc.ContentFromWetterInterface). The
 * forecast for a code C is the tlc file weather/C.tlc: one item per day, headline the day, cat the
 * temperature, beschreibung the weather. The app joins the lines without a separator and splits
 * them again before those keys, so the file is sent as it is.
 */
public class WeatherHandler {

	/**
	 * GET /GuideService/service?request_id=wetter&code=C&lang=L: the forecast file of C, the same for
	 * every language; 404 when the server holds none for C.
	 */
	static void forecast(HttpExchange pExchange) throws IOException {
		String aCode = ReplacementServer.query(pExchange).get("code");
		File aFile = aCode != null && aCode.matches("[A-Za-z0-9_-]+")
				? new File(ReplacementServer.dataDir(), "weather/" + aCode.toLowerCase() + ".tlc")
				: null;
		if (aFile == null || !aFile.isFile()) {
			ReplacementServer.send(pExchange, 404, "text/plain", "no forecast");
			return;
		}
		ReplacementServer.send(pExchange, 200, "text/plain; charset=UTF-8", Files.readAllBytes(aFile.toPath()));
	}
}
