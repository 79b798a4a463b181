package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The offline map downloads of offmaps.example (tiles, OfflineTileSettingsActivity),
 * offmaps.travelguide.example (Mapsforge map, OfflineVectorMapsforgeSettingsActivity) and
 * offmaps.guide-vendor.example (libosmscout map, OfflineVectorScoutSettingsActivity). The server
 * holds map N of guide code C in the folder maps/K/C/N/, K being tiles, mapsforge or libosm, and
 * builds its zip when it is fetched.
 */
public class MapHandler {

	/** A guide code or map name names a folder, so only letters, digits, '_' and '-' pass. */
	private static final String NAME = "[A-Za-z0-9_-]+";

	/** /C/android_N.zip: osmdroid tiles, Mapnik/z/x/y.png. */
	static void tiles(HttpExchange pExchange) throws IOException {
		zip(pExchange, "tiles");
	}

	/** /C/android_map_C.zip: the Mapsforge map file android_map_C.map. */
	static void mapsforge(HttpExchange pExchange) throws IOException {
		zip(pExchange, "mapsforge");
	}

	/** /C/android_map_libosm_C.zip: the libosmscout map file android_map_libosm_C.map. */
	static void libosm(HttpExchange pExchange) throws IOException {
		zip(pExchange, "libosm");
	}

	/**
	 * GET (or POST, which Android makes of the app's request) /C/N.zip: the files of maps/pKind/C/N/
	 * with their folders. Each folder gets its own entry before the files in it, since the app makes
	 * a folder only from its entry, and each file is stored as it is (tiles and map files are
	 * compressed already). 404 when the server holds no such map.
	 */
	private static void zip(HttpExchange pExchange, String pKind) throws IOException {
		String[] aParts = pExchange.getRequestURI().getPath().split("/");
		File aDir = aParts.length == 3 && aParts[1].matches(NAME) && aParts[2].matches(NAME + "\\.zip")
				? new File(ReplacementServer.dataDir(), "maps/" + pKind + "/" + aParts[1] + "/"
						+ aParts[2].substring(0, aParts[2].length() - ".zip".length()))
				: null;
		if (aDir == null || !aDir.isDirectory()) {
			ReplacementServer.send(pExchange, 404, "text/plain", "no map");
			return;
		}
		ByteArrayOutputStream aBytes = new ByteArrayOutputStream();
		try (ZipOutputStream aZip = new ZipOutputStream(aBytes)) {
			aZip.setMethod(ZipOutputStream.STORED);
			addFolder(aZip, aDir, "");
		}
		ReplacementServer.send(pExchange, 200, "application/zip", aBytes.toByteArray());
	}

	/** Adds the content of pDir, in name order, each entry named pPrefix + its path in pDir. */
	private static void addFolder(ZipOutputStream pZip, File pDir, String pPrefix) throws IOException {
		File[] aFiles = pDir.listFiles();
		Arrays.sort(aFiles);
		for (File aFile : aFiles) {
			if (aFile.isDirectory()) {
				addEntry(pZip, pPrefix + aFile.getName() + "/", new byte[0]);
				addFolder(pZip, aFile, pPrefix + aFile.getName() + "/");
			} else {
				addEntry(pZip, pPrefix + aFile.getName(), Files.readAllBytes(aFile.toPath()));
			}
		}
	}

	private static void addEntry(ZipOutputStream pZip, String pName, byte[] pBytes) throws IOException {
		ZipEntry aEntry = new ZipEntry(pName);
		CRC32 aCrc = new CRC32();
		aCrc.update(pBytes);
		aEntry.setSize(pBytes.length);
		aEntry.setCrc(aCrc.getValue());
		pZip.putNextEntry(aEntry);
		pZip.write(pBytes);
		pZip.closeEntry();
	}
}
