package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The messages the app sends: feedback (feedback-service.example, FeedbackActivity), recommend
 * (recommend.example, RecommendActivity) and the newsletter sign-up (guide-service.example:8099,
 * NewsletterActivity). Each is a POST whose fields travel in the query, URL-encoded as Latin-1;
 * feedback and recommend may carry a picture as the multipart part "uploadedfile". Each message
 * gets its own folder {@link #messagesDir()}/kind/n (n = 1, 2, ...): message.properties with the
 * query parameters, and the picture under its uploaded file name. The answer is HTTP 200 with the
 * body status=200; 400 when a field the message needs is missing or a multipart body holds no
 * picture.
 */
public class MessageHandler {

	/** System property naming the folder the messages are kept in; tests point it at a temp folder. */
	public static final String MESSAGES_PROPERTY = "server.messages";
	public static final String MESSAGE_FILE = "message.properties";

	static final Pattern BOUNDARY = Pattern.compile("multipart/form-data;\\s*boundary=(\\S+)");
	private static final Pattern PICTURE_PART = Pattern.compile(
			"Content-Disposition: form-data; name=\"uploadedfile\";\\s*filename=\"([A-Za-z0-9_.-]+)\"\r\n");

	static void feedback(HttpExchange pExchange) throws IOException {
		store(pExchange, "feedback", "mailfrom", "msg");
	}

	static void recommend(HttpExchange pExchange) throws IOException {
		store(pExchange, "recommend", "mailto", "mailfrom", "msg");
	}

	static void newsletter(HttpExchange pExchange) throws IOException {
		store(pExchange, "newsletter", "absender", "empfaenger");
	}

	/** The folder of the messages: the property server.messages, else replacement-server-messages in the temp dir. */
	public static File messagesDir() {
		File aDefault = new File(System.getProperty("java.io.tmpdir"), "replacement-server-messages");
		return new File(System.getProperty(MESSAGES_PROPERTY, aDefault.getPath()));
	}

	/** Stores the request as the next message of pKind when it has every field of pRequired. */
	private static synchronized void store(HttpExchange pExchange, String pKind, String... pRequired) throws IOException {
		Properties aParams = latin1Query(pExchange.getRequestURI().getRawQuery());
		for (String aKey : pRequired) {
			if (aParams.getProperty(aKey, "").isEmpty()) {
				ReplacementServer.send(pExchange, 400, "text/plain", "status=400");
				return;
			}
		}
		String aPictureName = null;
		byte[] aPicture = null;
		String aType = pExchange.getRequestHeaders().getFirst("Content-Type");
		Matcher aBoundary = BOUNDARY.matcher(aType == null ? "" : aType);
		if (aBoundary.lookingAt()) {
			// Latin-1 maps each byte to one char, so the picture's bytes survive the text search.
			String aBody = new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
			String aDelimiter = "--" + aBoundary.group(1);
			Matcher aPart = PICTURE_PART.matcher(aBody);
			int aEnd = -1;
			if (aBody.startsWith(aDelimiter + "\r\n") && aPart.find() && aBody.startsWith("\r\n", aPart.end())) {
				aEnd = aBody.indexOf("\r\n" + aDelimiter, aPart.end() + 2);
			}
			if (aEnd < 0) {
				ReplacementServer.send(pExchange, 400, "text/plain", "status=400");
				return;
			}
			aPictureName = aPart.group(1);
			aPicture = aBody.substring(aPart.end() + 2, aEnd).getBytes(StandardCharsets.ISO_8859_1);
		}

		File aKindDir = new File(messagesDir(), pKind);
		File aMessageDir = new File(aKindDir, "1");
		for (int i = 2; aMessageDir.exists(); i++) {
			aMessageDir = new File(aKindDir, String.valueOf(i));
		}
		Files.createDirectories(aMessageDir.toPath());
		try (OutputStream aOut = new FileOutputStream(new File(aMessageDir, MESSAGE_FILE))) {
			aParams.store(aOut, pKind);
		}
		if (aPicture != null) {
			Files.write(new File(aMessageDir, aPictureName).toPath(), aPicture);
		}
		ReplacementServer.send(pExchange, 200, "text/plain", "status=200");
	}

	/**
	 * The query parameters, URL-decoded as Latin-1, the charset the app encodes them in; a parameter
	 * without a name is left out.
	 */
	static Properties latin1Query(String pQuery) {
		Properties aParams = new Properties();
		if (pQuery != null) {
			for (String aPair : pQuery.split("&")) {
				int aEquals = aPair.indexOf('=');
				String aKey = aEquals < 0 ? aPair : aPair.substring(0, aEquals);
				String aValue = aEquals < 0 ? "" : aPair.substring(aEquals + 1);
				if (!aKey.isEmpty()) {
					aParams.setProperty(URLDecoder.decode(aKey, StandardCharsets.ISO_8859_1),
							URLDecoder.decode(aValue, StandardCharsets.ISO_8859_1));
				}
			}
		}
		return aParams;
	}
}
