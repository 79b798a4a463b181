/*
 * Stand-in for Mapsforge's map file reader (org.mapsforge.map.reader, a renderer library): the
 * outcome of opening a map file.
 */
package org.mapsforge.map.reader.header;

/**
 * Success, or the reason why a map file could not be opened.
 */
public class FileOpenResult {

	public static final FileOpenResult SUCCESS = new FileOpenResult(null);

	private final String mErrorMessage;

	public FileOpenResult(final String pErrorMessage) {
		mErrorMessage = pErrorMessage;
	}

	public boolean isSuccess() {
		return mErrorMessage == null;
	}

	public String getErrorMessage() {
		return mErrorMessage;
	}
}
