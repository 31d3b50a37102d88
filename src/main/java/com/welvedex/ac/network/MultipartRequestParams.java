/*
 * Collects text and file form fields in two insertion-ordered maps that MultipartRequest reads
 * when it writes the body, with text parts always written before file parts.
 */
package com.welvedex.ac.network;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The text and file parts of a multipart/form-data request, in the order they were put.
 */
public class MultipartRequestParams {
	private final Map<String, String> mStrings = new LinkedHashMap<String, String>();
	private final Map<String, File> mFiles = new LinkedHashMap<String, File>();

	public void put(String key, String value) {
		// Null values are dropped, and a repeated key replaces the value but keeps its first
		// position.
		if (value != null) {
			mStrings.put(key, value);
		}
	}

	public void put(String key, File file) {
		if (file != null) {
			mFiles.put(key, file);
		}
	}

	public Map<String, String> getStringParams() {
		return mStrings;
	}

	public Map<String, File> getFileParams() {
		return mFiles;
	}
}
