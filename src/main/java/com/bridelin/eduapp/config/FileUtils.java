/*
 * Reads a text file into one string or JSON object, and writes a string to a file in chunks of at
 * most 1,048,576 characters, flushing after each chunk. readJsonFile builds on readFileToString,
 * while writeStringToFile reports failure through its return value instead of throwing.
 */
package com.bridelin.eduapp.config;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class FileUtils {
	private static final String TAG = FileUtils.class.getName();
	private static final int MAX_WRITE_LENGTH = 1024 * 1024;

	public static JSONObject readJsonFile(File file) throws IOException,
			JSONException {
		return new JSONObject(readFileToString(file));
	}

	/**
	 * Line breaks are dropped, because readLine strips them and nothing is appended between lines:
	 * "a\nb" comes back as "ab".
	 */
	public static String readFileToString(File file) throws IOException {

		StringBuilder text = new StringBuilder();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(file));
			String line;

			while ((line = br.readLine()) != null) {
				text.append(line);
			}
		} finally {
			// Close errors are swallowed so they cannot replace an exception thrown while reading.
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
				}
			}
		}
		return text.toString();
	}

	// writes the string in chunks of at most MAX_WRITE_LENGTH characters
	public static boolean writeStringToFile(File file, String str) {
		boolean success = false;
		int len = str.length();
		int end = len;
		int start = 0;
		int written = 0;
		// For strings up to the limit, the whole text is the first and only chunk.
		if (end > MAX_WRITE_LENGTH) {
			end = MAX_WRITE_LENGTH;
		}
		int remain = len - end;
		// A null file returns false without touching the disk or logging.
		if (file != null) {
			OutputStreamWriter osw = null;
			try {
				FileOutputStream fos = new FileOutputStream(file);
				osw = new OutputStreamWriter(fos);
				// Trace for 2,500,000 characters: chunks 0–1,048,576, 1,048,576–2,097,152 and
				// 2,097,152–2,500,000; after the last one remain is 0, so end is bumped past len,
				// which ends the loop.
				while (end <= len) {
					osw.write(str.substring(start, end));
					osw.flush();
					written += end - start;
					if (remain > 0) {
						if (remain > MAX_WRITE_LENGTH) {
							start = end;
							end = end + MAX_WRITE_LENGTH;
							remain = len - end;
						}
						else {
							start = end;
							end = end + remain;
							remain = len - end;
						}
					}
					else {
						start = end;
						end++;
						remain = len - end;
					}
				}
				success = true;
			}
			catch (IOException e) {
				// Any IOException, including failure to open the file, leaves success false.
				Timber.d(e, "Exception writing string to file.");
			}
			finally {
				if (osw != null) {
					try {
						osw.close();
					}
					catch (IOException e) {
					}
				}
			}
			Timber.d("Wrote %d characters of total %d", written, len);
		}

		return success;
	}
}
