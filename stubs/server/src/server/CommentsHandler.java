package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The comments server of PublishCommentActivity and its web forms, and the comment pictures:
 * <ul>
 * <li>customermedia-webapp.guide-host.example/cm.php?p=...: the sign-in service, as a plain
 * stand-in. Its login form signs in any name: it gives the user a number and a key, keeps them
 * with the name in {@link #commentsDir()}/users.properties and sends the browser on to
 * cm.php?p=loggedin&amp;cmuser=&lt;number&gt;&amp;cmkey=&lt;key&gt;, which is how the page reports a
 * login to WebActivityLight.
 * Registering sends the browser on to the login page (p=login), the profile page links to
 * p=logout.</li>
 * <li>customermedia.guide-host.example/customer_content_v1.php?request_id=newcontent: the upload
 * of one picture (POST, its fields in the query as Latin-1, the picture as the multipart part
 * "uploadedfile"). A signed-in user's picture is kept in its own folder
 * {@link #commentsDir()}/uploads/n (n = 1, 2, ...): upload.properties with the query parameters
 * and the part's file name, and the picture under its base name. The answer is a &lt;tm_response&gt;
 * with status 200 and the picture's customermedia_code cm&lt;n&gt;, or status 403 when the user is
 * not signed in and 400 when there is no picture, each with a message.</li>
 * <li>comments.example/images/NAME: the pictures of the published comments, from
 * data/comments/images/.</li>
 * </ul>
 */
public class CommentsHandler {

	/** System property naming the folder of users and uploads; tests point it at a temp folder. */
	public static final String COMMENTS_PROPERTY = "server.comments";
	public static final String UPLOAD_FILE = "upload.properties";
	private static final String USERS_FILE = "users.properties";

	private static final Pattern PICTURE_PART = Pattern.compile(
			"Content-Disposition: form-data; name=\"uploadedfile\";\\s*filename=\"([A-Za-z0-9_./-]+)\"\r\n");
	private static final SecureRandom RANDOM = new SecureRandom();

	/** The folder of users and uploads: the property server.comments, else replacement-server-comments in the temp dir. */
	public static File commentsDir() {
		File aDefault = new File(System.getProperty("java.io.tmpdir"), "replacement-server-comments");
		return new File(System.getProperty(COMMENTS_PROPERTY, aDefault.getPath()));
	}

	/** GET /cm.php?p=PAGE: the pages of the sign-in service. */
	static void webApp(HttpExchange pExchange) throws IOException {
		Map<String, String> aParams = ReplacementServer.query(pExchange);
		String aPage = aParams.getOrDefault("p", "");
		switch (aPage) {
		case "lizenz":
			page(pExchange, "Terms of use", "<p>Pictures and texts you publish may be shown in the guide with your name.</p>");
			break;
		case "login":
			page(pExchange, "Log in", form("signin", aParams));
			break;
		case "registration":
			page(pExchange, "Register", form("register", aParams));
			break;
		case "signin":
			signIn(pExchange, aParams);
			break;
		case "register":
			// any name may register; the new user then logs in
			redirect(pExchange, "cm.php?p=login&lang=" + encode(aParams.get("lang")));
			break;
		case "loggedin":
			page(pExchange, "Logged in", "<p>You are logged in.</p>");
			break;
		case "profile":
			if (signedIn(aParams)) {
				page(pExchange, "My profile", "<p>Logged in as " + html(users().getProperty(aParams.get("cmuser") + ".name"))
						+ ".</p><p><a href=\"cm.php?p=logout\">Log out</a></p>");
			} else {
				page(pExchange, "My profile", "<p><a href=\"cm.php?p=login\">Log in</a></p>");
			}
			break;
		case "logout":
			page(pExchange, "Logged out", "<p>You are logged out.</p>");
			break;
		default:
			ReplacementServer.send(pExchange, 404, "text/plain", "no such page");
		}
	}

	/** The login form: any non-empty name signs in with a new key. */
	private static synchronized void signIn(HttpExchange pExchange, Map<String, String> pParams) throws IOException {
		String aUser = pParams.getOrDefault("user", "").trim();
		if (aUser.isEmpty()) {
			page(pExchange, "Log in", "<p>Please enter your name.</p>" + form("signin", pParams));
			return;
		}
		String aKey = Long.toHexString(RANDOM.nextLong() & Long.MAX_VALUE);
		Properties aUsers = users();
		String aNumber = String.valueOf(aUsers.size() / 2 + 1);
		aUsers.setProperty(aNumber, aKey);
		aUsers.setProperty(aNumber + ".name", aUser);
		commentsDir().mkdirs();
		try (OutputStream aOut = new FileOutputStream(new File(commentsDir(), USERS_FILE))) {
			aUsers.store(aOut, "signed-in users: number=key and number.name=name");
		}
		redirect(pExchange, "cm.php?p=loggedin&cmuser=" + aNumber + "&cmkey=" + aKey);
	}

	/** POST /customer_content_v1.php?request_id=newcontent: stores one picture of a signed-in user. */
	static synchronized void newContent(HttpExchange pExchange) throws IOException {
		if (!"POST".equals(pExchange.getRequestMethod())) {
			ReplacementServer.send(pExchange, 405, "text/plain", "POST only");
			return;
		}
		Properties aParams = MessageHandler.latin1Query(pExchange.getRequestURI().getRawQuery());
		if (!signedIn(aParams.getProperty("cmuser"), aParams.getProperty("cmkey"))) {
			answer(pExchange, 403, null, "Please log in to publish pictures.");
			return;
		}
		String aType = pExchange.getRequestHeaders().getFirst("Content-Type");
		Matcher aBoundary = MessageHandler.BOUNDARY.matcher(aType == null ? "" : aType);
		// Latin-1 maps each byte to one char, so the picture's bytes survive the text search.
		String aBody = new String(pExchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Matcher aPart = PICTURE_PART.matcher(aBody);
		int aEnd = -1;
		if (aBoundary.lookingAt() && aBody.startsWith("--" + aBoundary.group(1) + "\r\n") && aPart.find()
				&& aBody.startsWith("\r\n", aPart.end())) {
			aEnd = aBody.indexOf("\r\n--" + aBoundary.group(1), aPart.end() + 2);
		}
		if (aEnd <= 0 || aEnd == aPart.end() + 2) {
			answer(pExchange, 400, null, "No picture was sent.");
			return;
		}
		String aFileName = aPart.group(1);
		aParams.setProperty("uploadedfile", aFileName);

		File aUploads = new File(commentsDir(), "uploads");
		File aUploadDir;
		int aNumber = 1;
		while (!(aUploadDir = new File(aUploads, String.valueOf(aNumber))).mkdirs()) {
			if (!aUploadDir.exists()) {
				throw new IOException("cannot create " + aUploadDir);
			}
			aNumber++;
		}
		try (OutputStream aOut = new FileOutputStream(new File(aUploadDir, UPLOAD_FILE))) {
			aParams.store(aOut, "newcontent");
		}
		Files.write(new File(aUploadDir, new File(aFileName).getName()).toPath(),
				aBody.substring(aPart.end() + 2, aEnd).getBytes(StandardCharsets.ISO_8859_1));
		answer(pExchange, 200, "cm" + aNumber, "Thank you, your picture has been published.");
	}

	/** GET /images/NAME: a picture of a published comment. */
	static void image(HttpExchange pExchange) throws IOException {
		String aName = pExchange.getRequestURI().getPath().substring("/images/".length());
		File aFile = new File(ReplacementServer.dataDir(), "comments/images/" + aName);
		if (!aName.matches("[A-Za-z0-9_-]+\\.jpg") || !aFile.isFile()) {
			ReplacementServer.send(pExchange, 404, "text/plain", "no such image");
			return;
		}
		ReplacementServer.send(pExchange, 200, "image/jpeg", Files.readAllBytes(aFile.toPath()));
	}

	private static void answer(HttpExchange pExchange, int pStatus, String pCode, String pMessage) throws IOException {
		ReplacementServer.send(pExchange, 200, "text/xml", "<tm_response><status>" + pStatus + "</status>"
				+ (pCode != null ? "<customermedia_code>" + pCode + "</customermedia_code>" : "")
				+ "<message>" + pMessage + "</message></tm_response>");
	}

	private static boolean signedIn(Map<String, String> pParams) throws IOException {
		return signedIn(pParams.get("cmuser"), pParams.get("cmkey"));
	}

	private static boolean signedIn(String pUser, String pKey) throws IOException {
		return pUser != null && pKey != null && pKey.equals(users().getProperty(pUser));
	}

	private static Properties users() throws IOException {
		Properties aUsers = new Properties();
		File aFile = new File(commentsDir(), USERS_FILE);
		if (aFile.isFile()) {
			try (InputStream aIn = new FileInputStream(aFile)) {
				aUsers.load(aIn);
			}
		}
		return aUsers;
	}

	/** A form of the sign-in service that sends name and password to cm.php?p=pAction. */
	private static String form(String pAction, Map<String, String> pParams) {
		return "<form action=\"cm.php\" method=\"get\"><input type=\"hidden\" name=\"p\" value=\"" + pAction + "\">"
				+ "<input type=\"hidden\" name=\"lang\" value=\"" + html(pParams.get("lang")) + "\">"
				+ "<p>Name <input name=\"user\"></p><p>Password <input type=\"password\" name=\"password\"></p>"
				+ "<p><input type=\"submit\" value=\"OK\"></p></form>";
	}

	private static void page(HttpExchange pExchange, String pTitle, String pBody) throws IOException {
		ReplacementServer.send(pExchange, 200, "text/html", "<html><head><title>" + pTitle + "</title></head><body><h1>"
				+ pTitle + "</h1>" + pBody + "</body></html>");
	}

	private static void redirect(HttpExchange pExchange, String pLocation) throws IOException {
		pExchange.getResponseHeaders().set("Location", pLocation);
		pExchange.sendResponseHeaders(302, -1);
	}

	private static String encode(String pValue) {
		return URLEncoder.encode(pValue == null ? "" : pValue, StandardCharsets.UTF_8);
	}

	private static String html(String pValue) {
		return pValue == null ? "" : pValue.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}
}
