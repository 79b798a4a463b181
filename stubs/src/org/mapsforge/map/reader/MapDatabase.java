/*
 * Stand-in for Mapsforge's map file reader (org.mapsforge.map.reader, a renderer library): opens a
 * binary .map file after checking its magic bytes; the map data in it is not read.
 */
package org.mapsforge.map.reader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.mapsforge.map.reader.header.FileOpenResult;

/**
 * Reader of one Mapsforge binary map file.
 */
public class MapDatabase {

	private static final String MAGIC = "mapsforge binary OSM";

	private File mMapFile;

	/**
	 * Opens pMapFile if it is a file that starts with the Mapsforge magic bytes.
	 */
	public FileOpenResult openFile(final File pMapFile) {
		if (pMapFile == null || !pMapFile.isFile()) {
			return new FileOpenResult("file does not exist: " + pMapFile);
		}
		final byte[] aMagic = new byte[MAGIC.length()];
		InputStream aInputStream = null;
		try {
			aInputStream = new FileInputStream(pMapFile);
			if (aInputStream.read(aMagic) != aMagic.length || !MAGIC.equals(new String(aMagic, "US-ASCII"))) {
				return new FileOpenResult("invalid magic byte: " + pMapFile);
			}
		} catch (IOException e) {
			return new FileOpenResult(e.getMessage());
		} finally {
			if (aInputStream != null) {
				try {
					aInputStream.close();
				} catch (IOException e) {
					// already read
				}
			}
		}
		mMapFile = pMapFile;
		return FileOpenResult.SUCCESS;
	}

	public boolean hasOpenFile() {
		return mMapFile != null;
	}

	public void closeFile() {
		mMapFile = null;
	}
}
