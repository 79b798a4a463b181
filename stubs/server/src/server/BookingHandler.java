package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * The availability check of booking.example (SearchPropertiesActivity.checkFreeOnServer). The
 * server's data is booking/occupied.tlc: one item per property it books, its id in code and the
 * nights already booked in occupied (dates yyyy-MM-dd joined by '#', each night named by the date
 * it begins).
 */
public class BookingHandler {

	private static final String OCCUPIED_FILE = "booking/occupied.tlc";

	/**
	 * GET /php/belegungsplan2/checkbelegung.php?von=yyyy-MM-dd&bis=yyyy-MM-dd&LOID=id1,id2,...
	 * Answers the ids of LOID that the server books and that are free for every night from von to
	 * the night before bis, each as {@code <loid>id</loid>}; unknown ids are not free. 400 when a
	 * date is missing or bad, or von is not before bis.
	 */
	static void check(HttpExchange pExchange) throws IOException {
		Map<String, String> aParams = ReplacementServer.query(pExchange);
		LocalDate aArrival;
		LocalDate aDeparture;
		try {
			aArrival = LocalDate.parse(aParams.getOrDefault("von", ""));
			aDeparture = LocalDate.parse(aParams.getOrDefault("bis", ""));
		} catch (DateTimeParseException e) {
			ReplacementServer.send(pExchange, 400, "text/plain", "bad dates");
			return;
		}
		if (!aArrival.isBefore(aDeparture)) {
			ReplacementServer.send(pExchange, 400, "text/plain", "bad dates");
			return;
		}

		Map<String, Set<String>> aOccupied = new HashMap<String, Set<String>>();
		for (Map<String, String> aItem : ReplacementServer.readTlc(new File(ReplacementServer.dataDir(), OCCUPIED_FILE))) {
			aOccupied.put(aItem.get("code"), new HashSet<String>(Arrays.asList(aItem.getOrDefault("occupied", "").split("#"))));
		}

		StringBuilder aBody = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<available>\n");
		for (String aId : aParams.getOrDefault("LOID", "").split(",")) {
			Set<String> aNights = aOccupied.get(aId.trim());
			if (aNights != null && isFree(aNights, aArrival, aDeparture)) {
				aBody.append("<loid>").append(aId.trim()).append("</loid>\n");
			}
		}
		aBody.append("</available>\n");
		ReplacementServer.send(pExchange, 200, "text/xml", aBody.toString());
	}

	/** True when none of the nights from pArrival to the night before pDeparture is booked. */
	private static boolean isFree(Set<String> pOccupied, LocalDate pArrival, LocalDate pDeparture) {
		for (LocalDate aNight = pArrival; aNight.isBefore(pDeparture); aNight = aNight.plusDays(1)) {
			if (pOccupied.contains(aNight.toString())) {
				return false;
			}
		}
		return true;
	}
}
