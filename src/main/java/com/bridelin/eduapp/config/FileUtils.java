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
		String str = readFileToString(file);
		JSONObject model = new JSONObject(str);
		return model;

	}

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
		int length = len;
		int start = 0;
		int iterations = 0;
		if (length > MAX_WRITE_LENGTH) {
			length = MAX_WRITE_LENGTH;
		}
		int remain = len - length;
		if (file != null) {
			OutputStreamWriter osw = null;
			try {
				FileOutputStream fos = new FileOutputStream(file);
				osw = new OutputStreamWriter(fos);
				iterations = 0;
				while (length <= len) {
					osw.write(str.substring(start, length));
					osw.flush();
					iterations += length - start;
					if (remain > 0) {
						if (remain > MAX_WRITE_LENGTH) {
							start = length;
							length = length + MAX_WRITE_LENGTH;
							remain = len - length;
						}
						else {
							start = length;
							length = length + remain;
							remain = len - length;
						}
					}
					else {
						start = length;
						length++;
						remain = len - length;
					}
				}
				success = true;
			}
			catch (IOException e) {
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
			Timber.d("Wrote %d characters of total %d", iterations, len);
		}

		return success;
	}
}
