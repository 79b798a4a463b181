package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The guide list of install.guide-content.example and guide-dev.example (gttg. and
 * tlc.ContentFromDestinationInterface) and the
 * guide download of content-provider.example (gttg.DestinationDetailActivity). The server holds a
 * guide with content code C in the folder guides/C/; it lists those guides, names the zip of a
 * folder on request and builds the zip when it is fetched.
 */
public class GuideHandler {

	/**
	 * GET /tmp/content-provider/provider.php?request_id=destinationFull&lang=L&pid=P, and
	 * GET /GoogleMapsServer/service?request_id=destination&platform=android&lang=L: one tlc item
	 * per guide, its headline, cat, code and contentcode from item 0 of its main.tlc, and as website
	 * the guide's page, which tells the app to download the guide.
	 */
	static void list(HttpExchange pExchange) throws IOException {
		StringBuilder aList = new StringBuilder();
		File[] aDirs = new File(ReplacementServer.dataDir(), "guides").listFiles();
		Arrays.sort(aDirs);
		for (File aDir : aDirs) {
			List<Map<String, String>> aMain = ReplacementServer.readTlc(new File(aDir, "main.tlc"));
			if (!aMain.isEmpty()) {
				for (String aKey : new String[] { "headline", "cat", "code", "contentcode" }) {
					aList.append(aKey).append('=').append(aMain.get(0).getOrDefault(aKey, "")).append('\n');
				}
				aList.append("website=http://guide.example/").append(aDir.getName()).append("\nNEXT=NEXT\n");
			}
		}
		ReplacementServer.send(pExchange, 200, "text/plain", aList.toString());
	}

	/**
	 * GET /app_provider.php?request_id=contentURL&code=C&app_version=V: the URL of C's zip as plain
	 * text; 404 when the server holds no guide C.
	 */
	static void contentUrl(HttpExchange pExchange) throws IOException {
		String aCode = ReplacementServer.query(pExchange).get("code");
		if (guideDir(aCode) == null) {
			ReplacementServer.send(pExchange, 404, "text/plain", "no guide");
			return;
		}
		ReplacementServer.send(pExchange, 200, "text/plain", "http://content-provider.example/guides/" + aCode + ".zip");
	}

	/** GET /guides/C.zip: the files of guides/C/, all at the top of the zip, since the app unpacks it flat. */
	static void zip(HttpExchange pExchange) throws IOException {
		String aName = pExchange.getRequestURI().getPath().substring("/guides/".length());
		File aDir = aName.endsWith(".zip") ? guideDir(aName.substring(0, aName.length() - ".zip".length())) : null;
		if (aDir == null) {
			ReplacementServer.send(pExchange, 404, "text/plain", "no guide");
			return;
		}
		ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
		try (ZipOutputStream aZip = new ZipOutputStream(aBytes)) {
			for (File aFile : aDir.listFiles()) {
				if (aFile.isFile()) {
					aZip.putNextEntry(new ZipEntry(aFile.getName()));
					aZip.write(Files.readAllBytes(aFile.toPath()));
					aZip.closeEntry();
				}
			}
		}
		ReplacementServer.send(pExchange, 200, "application/zip", aBytes.toByteArray());
	}

	/** The folder of guide pCode, null when the code is malformed or the server holds no such guide. */
	private static File guideDir(String pCode) {
		if (pCode == null || !pCode.matches("[A-Za-z0-9_-]+")) {
			return null;
		}
		File aDir = new File(ReplacementServer.dataDir(), "guides/" + pCode);
		return aDir.isDirectory() ? aDir : null;
	}
}
