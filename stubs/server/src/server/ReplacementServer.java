package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * The replacement server: stands in for every remote host the app's code names (*.example).
 * stubs/hosts maps those hosts to 127.0.0.1 (-Djdk.net.hosts.file), and this server listens on the
 * ports their URLs use. Each request is routed by its Host header and path to a handler, which
 * answers from the files under {@link #dataDir()}.
 */
public class ReplacementServer {

	private static final int[] HTTP_PORTS = { 80, 8080, 8099 };
	private static final int HTTPS_PORT = 443;
	/** Set once a server runs in this JVM; a property, because each Robolectric sandbox loads its own copy of this class. */
	private static final String STARTED_PROPERTY = "server.started";

	/** Handlers by "host/path", "host/path?request_id=id" or a folder prefix "host/folder/". */
	private static final Map<String, HttpHandler> ROUTES = new HashMap<String, HttpHandler>();

	static {
		ROUTES.put("feedback-service.example/provider.php?request_id=feedbackupload_get_param", MessageHandler::feedback);
		ROUTES.put("recommend.example/provider.php?request_id=recommendupload_get_param", MessageHandler::recommend);
		ROUTES.put("guide-service.example/GuideService/service?request_id=newsletterupload_get_param", MessageHandler::newsletter);
		ROUTES.put("booking.example/php/belegungsplan2/checkbelegung.php", BookingHandler::check);
		ROUTES.put("app-provider.example/app_provider.php?request_id=contentUpdateCheck", UpdateHandler::check);
		ROUTES.put("app-provider.example/update/", UpdateHandler::zip);
		ROUTES.put("weather-service.example/GuideService/service?request_id=wetter", WeatherHandler::forecast);
		ROUTES.put("install.guide.example/content/", ImageHandler::image);
		ROUTES.put("content-host.example/content/", ImageHandler::image);
		ROUTES.put("install.guide-content.example/content/", ImageHandler::image);
		ROUTES.put("install.example/content/", ImageHandler::image);
		ROUTES.put("customermedia.guide-host.example/customer_content_v1.php?request_id=newcontent", CommentsHandler::newContent);
		ROUTES.put("customermedia-webapp.guide-host.example/cm.php", CommentsHandler::webApp);
		ROUTES.put("comments.example/images/", CommentsHandler::image);
		ROUTES.put("content-provider.example/app_provider.php?request_id=contentURL", GuideHandler::contentUrl);
		ROUTES.put("content-provider.example/guides/", GuideHandler::zip);
		ROUTES.put("install.guide-content.example/tmp/content-provider/provider.php?request_id=destinationFull", GuideHandler::list);
		ROUTES.put("guide-dev.example/GoogleMapsServer/service?request_id=destination", GuideHandler::list);
		ROUTES.put("tds-provider.guide-content.example/provider.php?request_id=get_content_per_code", HotelHandler::byCode);
		ROUTES.put("tds-provider.guide-content.example/provider.php?request_id=get_content_per_booking_data", HotelHandler::byBooking);
		ROUTES.put("push.registry.example/register_device.php", PushHandler::register);
		ROUTES.put("offmaps.example/", MapHandler::tiles);
		ROUTES.put("offmaps.travelguide.example/", MapHandler::mapsforge);
		ROUTES.put("offmaps.guide-vendor.example/", MapHandler::libosm);
	}

	/** Starts the server once per JVM; later calls return at once. */
	public static synchronized void ensureStarted() {
		synchronized (System.getProperties()) {
			if (System.getProperty(STARTED_PROPERTY) != null) {
				return;
			}
			try {
				InetAddress aLoopback = InetAddress.getByName(System.getProperty("server.address", "127.0.0.1"));
				ExecutorService aExecutor = Executors.newCachedThreadPool(pRunnable -> {
					Thread aThread = new Thread(pRunnable, "replacement-server");
					aThread.setDaemon(true);
					return aThread;
				});
				for (int aPort : HTTP_PORTS) {
					HttpServer aServer = HttpServer.create(new InetSocketAddress(aLoopback, aPort), 0);
					aServer.createContext("/", ReplacementServer::dispatch);
					aServer.setExecutor(aExecutor);
					aServer.start();
				}
				HttpsServer aHttpsServer = HttpsServer.create(new InetSocketAddress(aLoopback, HTTPS_PORT), 0);
				aHttpsServer.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
				aHttpsServer.createContext("/", ReplacementServer::dispatch);
				aHttpsServer.setExecutor(aExecutor);
				aHttpsServer.start();
			} catch (Exception e) {
				throw new IllegalStateException("Replacement server did not start", e);
			}
			System.setProperty(STARTED_PROPERTY, "true");
		}
	}

	/** The folder the server answers from: stubs/server/data under the project's base dir. */
	public static File dataDir() {
		String aBaseDir = System.getProperty("project.basedir", System.getProperty("user.dir"));
		return new File(aBaseDir, "stubs/server/data");
	}

	/** Runs the server alone until the process is ended. */
	public static void main(String[] pArgs) throws InterruptedException {
		ensureStarted();
		System.out.println("Replacement server runs on ports 80, 8080, 8099 and 443, data in " + dataDir());
		Thread.currentThread().join();
	}

	/**
	 * The key for https: the keystore the build makes (target/server.jks), which the app's JVM
	 * also trusts, so it is named by javax.net.ssl.trustStore and its password.
	 */
	private static SSLContext sslContext() throws Exception {
		String aPassword = System.getProperty("javax.net.ssl.trustStorePassword");
		String aPath = System.getProperty("javax.net.ssl.trustStore");
		if (aPath == null || aPassword == null) {
			throw new IllegalStateException("javax.net.ssl.trustStore and javax.net.ssl.trustStorePassword must name the server keystore");
		}
		KeyStore aKeyStore = KeyStore.getInstance(KeyStore.getDefaultType());
		try (InputStream aIn = new FileInputStream(aPath)) {
			aKeyStore.load(aIn, aPassword.toCharArray());
		}
		KeyManagerFactory aFactory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		aFactory.init(aKeyStore, aPassword.toCharArray());
		SSLContext aContext = SSLContext.getInstance("TLS");
		aContext.init(aFactory.getKeyManagers(), null, null);
		return aContext;
	}

	/**
	 * Finds the handler for a request: first host + path + request_id, then host + path, then the
	 * nearest enclosing folder "host/folder/". Unknown requests get 404.
	 */
	private static void dispatch(HttpExchange pExchange) throws IOException {
		try {
			String aHost = pExchange.getRequestHeaders().getFirst("Host");
			aHost = aHost == null ? "" : aHost.replaceFirst(":\\d+$", "").toLowerCase();
			String aPath = aHost + pExchange.getRequestURI().getPath();
			String aRequestId = query(pExchange).get("request_id");
			HttpHandler aHandler = aRequestId == null ? null : ROUTES.get(aPath + "?request_id=" + aRequestId);
			if (aHandler == null) {
				aHandler = ROUTES.get(aPath);
			}
			for (String aFolder = aPath; aHandler == null && aFolder.lastIndexOf('/') >= 0;) {
				aFolder = aFolder.substring(0, aFolder.lastIndexOf('/'));
				aHandler = ROUTES.get(aFolder + "/");
			}
			if (aHandler == null) {
				System.err.println("Replacement server: no handler for " + pExchange.getRequestMethod() + " " + aHost
						+ pExchange.getRequestURI());
				send(pExchange, 404, "text/plain", "not found");
				return;
			}
			aHandler.handle(pExchange);
		} catch (Exception e) {
			e.printStackTrace();
			send(pExchange, 500, "text/plain", "server error");
		} finally {
			pExchange.close();
		}
	}

	/** The request's query parameters, URL-decoded as UTF-8. */
	public static Map<String, String> query(HttpExchange pExchange) {
		Map<String, String> aParams = new LinkedHashMap<String, String>();
		String aQuery = pExchange.getRequestURI().getRawQuery();
		if (aQuery == null) {
			return aParams;
		}
		for (String aPair : aQuery.split("&")) {
			int aEquals = aPair.indexOf('=');
			String aKey = aEquals < 0 ? aPair : aPair.substring(0, aEquals);
			String aValue = aEquals < 0 ? "" : aPair.substring(aEquals + 1);
			aParams.put(URLDecoder.decode(aKey, StandardCharsets.UTF_8), URLDecoder.decode(aValue, StandardCharsets.UTF_8));
		}
		return aParams;
	}

	public static void send(HttpExchange pExchange, int pStatus, String pContentType, String pBody) throws IOException {
		send(pExchange, pStatus, pContentType + "; charset=UTF-8", pBody.getBytes(StandardCharsets.UTF_8));
	}

	public static void send(HttpExchange pExchange, int pStatus, String pContentType, byte[] pBody) throws IOException {
		pExchange.getResponseHeaders().set("Content-Type", pContentType);
		pExchange.sendResponseHeaders(pStatus, pBody.length);
		try (OutputStream aOut = pExchange.getResponseBody()) {
			aOut.write(pBody);
		}
	}

	/**
	 * Parses tlc text (key=value lines, each item closed by NEXT=NEXT; ';' starts a comment) into
	 * its items. Fields after the last NEXT=NEXT are dropped, as the app drops them.
	 */
	public static List<Map<String, String>> parseTlc(String pText) {
		List<Map<String, String>> aItems = new ArrayList<Map<String, String>>();
		Map<String, String> aItem = new LinkedHashMap<String, String>();
		for (String aLine : pText.split("\\r?\\n")) {
			aLine = aLine.trim();
			int aEquals = aLine.indexOf('=');
			if (aLine.startsWith(";") || aEquals < 0) {
				continue;
			}
			if (aLine.equals("NEXT=NEXT")) {
				if (!aItem.isEmpty()) {
					aItems.add(aItem);
				}
				aItem = new LinkedHashMap<String, String>();
			} else {
				aItem.put(aLine.substring(0, aEquals).trim(), aLine.substring(aEquals + 1).trim());
			}
		}
		return aItems;
	}

	/** The items of a tlc file, none if it does not exist. */
	public static List<Map<String, String>> readTlc(File pFile) throws IOException {
		if (!pFile.isFile()) {
			return new ArrayList<Map<String, String>>();
		}
		return parseTlc(new String(Files.readAllBytes(pFile.toPath()), StandardCharsets.UTF_8));
	}
}
