package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;

/**
 * The push registry (push.registry.example, gcm.ServerUtilities): register_device.php?devicetoken=id
 * adds the device's push registration id to the registry, the file {@link #REGISTRY_FILE} in
 * {@link #registryDir()} with one id a line, each id once. The answer is HTTP 200 with the body
 * status=200; 400 when devicetoken is missing or empty.
 */
public class PushHandler {

	/** System property naming the folder the registry is kept in; tests point it at a temp folder. */
	public static final String REGISTRY_PROPERTY = "server.push";
	public static final String REGISTRY_FILE = "devices.txt";

	static synchronized void register(HttpExchange pExchange) throws IOException {
		String aToken = ReplacementServer.query(pExchange).get("devicetoken");
		if (aToken == null || aToken.isEmpty()) {
			ReplacementServer.send(pExchange, 400, "text/plain", "status=400");
			return;
		}
		if (!devices().contains(aToken)) {
			Files.createDirectories(registryDir().toPath());
			Files.write(new File(registryDir(), REGISTRY_FILE).toPath(), (aToken + "\n").getBytes(StandardCharsets.UTF_8),
					StandardOpenOption.CREATE, StandardOpenOption.APPEND);
		}
		ReplacementServer.send(pExchange, 200, "text/plain", "status=200");
	}

	/** The folder of the registry: the property server.push, else replacement-server-push in the temp dir. */
	public static File registryDir() {
		File aDefault = new File(System.getProperty("java.io.tmpdir"), "replacement-server-push");
		return new File(System.getProperty(REGISTRY_PROPERTY, aDefault.getPath()));
	}

	/** The registered ids, oldest first. */
	public static List<String> devices() throws IOException {
		File aFile = new File(registryDir(), REGISTRY_FILE);
		return aFile.isFile() ? Files.readAllLines(aFile.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>();
	}
}
