package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The guide images of the image hosts (helper.HeaderHelper, the menu adapters):
 * GET /content/C/all/NAME answers with the file NAME of the bundled guide folder
 * src/main/content/C/, the folder the app's guide zip is made from.
 */
public class ImageHandler {

	private static final String PREFIX = "/content/";

	static void image(HttpExchange pExchange) throws IOException {
		String[] aParts = pExchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
		File aFile = null;
		if (aParts.length == 3 && aParts[0].matches("[A-Za-z0-9_-]+") && aParts[1].equals("all")
				&& aParts[2].matches("[A-Za-z0-9_-]+\\.(jpg|png)")) {
			aFile = new File(guideDir(aParts[0]), aParts[2]);
		}
		if (aFile == null || !aFile.isFile()) {
			ReplacementServer.send(pExchange, 404, "text/plain", "no such image");
			return;
		}
		String aType = aFile.getName().endsWith(".png") ? "image/png" : "image/jpeg";
		ReplacementServer.send(pExchange, 200, aType, Files.readAllBytes(aFile.toPath()));
	}

	private static File guideDir(String pCode) {
		String aBaseDir = System.getProperty("project.basedir", System.getProperty("user.dir"));
		return new File(aBaseDir, "src/main/content/" + pCode);
	}
}
