package com.bridelin.eduapp.service;

import com.bridelin.eduapp.config.Constants;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class UserService {

	private static final String TAG = "UserService";

	// posts the credentials to the validate-user service and returns its answer
	public static JSONObject validateUser(String username, String password,
			boolean stayLoggedIn) {
		HttpURLConnection connection = null;
		try {
			JSONObject body = new JSONObject();
			body.put("username", username);
			body.put("password", password);
			body.put("stayLoggedIn", stayLoggedIn);

			connection = (HttpURLConnection) new URL(Constants.serviceValidateUrl).openConnection();
			connection.setConnectTimeout(Constants.CONNECTION_TIMEOUT);
			connection.setReadTimeout(Constants.SOCKET_TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", Constants.APPLICATION_JSON);
			connection.setDoOutput(true);
			OutputStream out = connection.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			InputStream in = connection.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream()
					: connection.getErrorStream();
			Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
			return new JSONObject(scanner.hasNext() ? scanner.next() : "");
		} catch (Exception e) {
			Timber.e(e, "Failed to validate user");
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		try {
			return new JSONObject(Constants.JSON_RESULT_FALSE);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
