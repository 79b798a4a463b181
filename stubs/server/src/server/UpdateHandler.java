package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The content update of app-provider.example (helper.UpdateChecker). The server's data for a guide
 * code C lies in updates/C/: content_version.tlc, the version it holds, and files/, the files of
 * that version, which it sends as the zip updates/C.zip.
 */
public class UpdateHandler {

	private static final String VERSION_FILE = "content_version.tlc";

	/**
	 * GET /app_provider.php?request_id=contentUpdateCheck&code=C&content_version=<tlc>. The version
	 * is the number in the headline of item 0 of content_version.tlc (the app sends its item 0).
	 * When the server's number is higher the answer is the status of that item (field status, 300
	 * when it has none) with the zip's URL, otherwise 200.
	 */
	static void check(HttpExchange pExchange) throws IOException {
		Map<String, String> aParams = ReplacementServer.query(pExchange);
		String aCode = aParams.get("code");
		if (!validCode(aCode)) {
			ReplacementServer.send(pExchange, 400, "text/plain", "bad code");
			return;
		}
		long aAppVersion = version(ReplacementServer.parseTlc(aParams.getOrDefault("content_version", "")));
		List<Map<String, String>> aServerItems = ReplacementServer.readTlc(new File(updateDir(aCode), VERSION_FILE));
		long aServerVersion = version(aServerItems);
		if (aServerVersion <= aAppVersion) {
			ReplacementServer.send(pExchange, 200, "text/xml", "<r><status>200</status></r>");
			return;
		}
		ReplacementServer.send(pExchange, 200, "text/xml", "<r><status>" + aServerItems.get(0).getOrDefault("status", "300") + "</status>"
				+ "<message>Content version " + aServerVersion + " is available.</message>"
				+ "<url>https://app-provider.example/update/" + aCode + ".zip</url>"
				+ "<post_message>Content version " + aServerVersion + " is installed.</post_message></r>");
	}

	/**
	 * GET /update/C.zip: the files of updates/C/files/ and the server's content_version.tlc, all at
	 * the top of the zip, since the app unpacks it flat. 404 when the server holds no files for C.
	 */
	static void zip(HttpExchange pExchange) throws IOException {
		String aName = pExchange.getRequestURI().getPath().substring("/update/".length());
		String aCode = aName.endsWith(".zip") ? aName.substring(0, aName.length() - ".zip".length()) : null;
		File aFilesDir = validCode(aCode) ? new File(updateDir(aCode), "files") : null;
		if (aFilesDir == null || !aFilesDir.isDirectory()) {
			ReplacementServer.send(pExchange, 404, "text/plain", "no update");
			return;
		}
		ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
		try (ZipOutputStream aZip = new ZipOutputStream(aBytes)) {
			File aVersionFile = new File(updateDir(aCode), VERSION_FILE);
			if (aVersionFile.isFile() && !new File(aFilesDir, VERSION_FILE).exists()) {
				addEntry(aZip, aVersionFile);
			}
			for (File aFile : aFilesDir.listFiles()) {
				if (aFile.isFile()) {
					addEntry(aZip, aFile);
				}
			}
		}
		ReplacementServer.send(pExchange, 200, "application/zip", aBytes.toByteArray());
	}

	private static void addEntry(ZipOutputStream pZip, File pFile) throws IOException {
		pZip.putNextEntry(new ZipEntry(pFile.getName()));
		pZip.write(Files.readAllBytes(pFile.toPath()));
		pZip.closeEntry();
	}

	/** The headline of item 0 as a number; 0 when there is none. */
	private static long version(List<Map<String, String>> pItems) {
		try {
			return pItems.isEmpty() ? 0 : Long.parseLong(pItems.get(0).getOrDefault("headline", "0"));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** A guide code names a folder, so only letters, digits, '_' and '-' pass. */
	private static boolean validCode(String pCode) {
		return pCode != null && pCode.matches("[A-Za-z0-9_-]+");
	}

	private static File updateDir(String pCode) {
		return new File(ReplacementServer.dataDir(), "updates/" + pCode);
	}
}
