package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Map;

/**
 * The hotel data of tds-provider.guide-content.example (gttg.ContentFromHotelInterface). The data
 * of hotel code C is the tlc file hotels/C.tlc, which names the guide in its contentcode line;
 * hotels/bookings.tlc names the code of each booking (fields bookingnumber, zip, code). Unknown
 * codes and bookings are answered "status=404", which the app takes as an error.
 */
public class HotelHandler {

	/** GET /provider.php?request_id=get_content_per_code&mode=tlc&code=C&pid=P: the data of C. */
	static void byCode(HttpExchange pExchange) throws IOException {
		send(pExchange, ReplacementServer.query(pExchange).get("code"));
	}

	/**
	 * GET /provider.php?request_id=get_content_per_booking_data&mode=tlc&bookingnumber=N&zip=Z&pid=P:
	 * the data of the code of booking N with zip code Z.
	 */
	static void byBooking(HttpExchange pExchange) throws IOException {
		Map<String, String> aParams = ReplacementServer.query(pExchange);
		String aCode = null;
		for (Map<String, String> aBooking : ReplacementServer.readTlc(new File(ReplacementServer.dataDir(), "hotels/bookings.tlc"))) {
			if (aBooking.get("bookingnumber").equals(aParams.get("bookingnumber")) && aBooking.get("zip").equals(aParams.get("zip"))) {
				aCode = aBooking.get("code");
			}
		}
		send(pExchange, aCode);
	}

	private static void send(HttpExchange pExchange, String pCode) throws IOException {
		File aFile = pCode != null && pCode.matches("[A-Za-z0-9_-]+") ? new File(ReplacementServer.dataDir(), "hotels/" + pCode + ".tlc") : null;
		if (aFile == null || !aFile.isFile()) {
			ReplacementServer.send(pExchange, 200, "text/plain", "status=404");
			return;
		}
		ReplacementServer.send(pExchange, 200, "text/plain; charset=UTF-8", Files.readAllBytes(aFile.toPath()));
	}
}
