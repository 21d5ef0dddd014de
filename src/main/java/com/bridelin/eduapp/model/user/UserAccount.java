/*
 * Models a logged-in user and persists it as JSON in users/user.json under the app's files
 * directory. createUser updates a single static current-user object and rewrites the file, while
 * loadUser rebuilds a separate object from that file. Every user is written to the same file path,
 * so the latest createUser call decides what loadUser returns.
 */
package com.bridelin.eduapp.model.user;

import static com.bridelin.eduapp.config.Constants.USER_FILE;

import com.bridelin.eduapp.EduApplication;
import com.bridelin.eduapp.config.FileUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class UserAccount {

	public static final String USERS_DIR = "users";

	private static final String TAG = "User";

	private static final String DUMMY_USER = "self";

	/**
	 * Reused across createUser calls while the username stays the same, compared case-sensitively.
	 */
	private static UserAccount currentUser;

	private String username;

	private String password;

	private String serviceHost;

	private String subdomain;

	private UserAccount(String username) {
		this.username = username;
	}

	/**
	 * roleId reaches only the JSON written by createUser; the object has no field for it.
	 */
	public UserAccount(String userName, String pass, int roleId,
			String subDomain, String serviceHost) {
		this.username = userName;
		this.password = pass;
		this.subdomain = subDomain;
		this.serviceHost = serviceHost;
	}

	public static File getUsersDir() {
		File userDir = new File(EduApplication.getContext().getFilesDir().getAbsolutePath()
				+ File.separatorChar + USERS_DIR + File.separatorChar);
		// Null when the directory is missing and cannot be created.
		if (!userDir.exists() && !userDir.mkdirs()) {
			return null;
		}
		return userDir;
	}

	public static UserAccount createUser(String userName, String pass,
			int roleId, String subDomain, String serviceHost) {
		// A different username, for example "ann" then "bob", replaces the cached object; the same
		// name only refreshes password, subdomain and host.
		if (currentUser == null
				|| (currentUser != null && !currentUser.username
						.equals(userName))) {
			currentUser = new UserAccount(userName);
		}
		currentUser.password = pass;
		currentUser.subdomain = subDomain;
		currentUser.serviceHost = serviceHost;
		try {
			JSONObject userObj = new JSONObject();
			userObj.put("username", userName);
			userObj.put("password", pass);
			userObj.put("roleId", roleId);
			userObj.put("subdomain", subDomain);
			userObj.put("serviceHost", serviceHost);
			// A false return here is ignored and exceptions are only logged, so the in-memory user
			// is returned even when nothing reached the disk.
			writeUserFile(userName, userObj);
		} catch (Exception e) {
			Timber.e(e.getMessage());
		}
		return currentUser;
	}

	public static UserAccount loadUser() {
		UserAccount userAccount = null;
		final File usersDir = getUsersDir();
		File userFile = null;
		if (usersDir != null) {
			userFile = new File(usersDir, USER_FILE);
		}
		if (userFile != null && userFile.exists()) {
			try {
				JSONObject userObj = FileUtils.readJsonFile(userFile);
				// Missing fields become empty strings, or 0 for roleId, instead of failing the
				// load.
				userAccount = new UserAccount(userObj.optString("username", ""),
						userObj.optString("password"),
						userObj.optInt("roleId"), userObj.optString("subdomain"),
						userObj.optString("serviceHost"));
			} catch (JSONException e) {
				Timber.e("Failed to load user file for user");
			} catch (IOException e) {
				Timber.e("Failed to load user file for user");
			}
		}
		// Null when the directory or file is absent, or when the file cannot be read or parsed.
		return userAccount;
	}

	/**
	 * Synchronized on the class so two writes of the shared file cannot run at once.
	 */
	public static synchronized boolean writeUserFile(String userName,
			JSONObject userObj) {
		if (userObj == null) {
			return false;
		}
		final File usersDir = getUsersDir();
		return FileUtils.writeStringToFile(new File(usersDir, USER_FILE),
				userObj.toString());
	}

	public String getPassword() {
		return password;
	}

	public String getServiceHost() {
		return serviceHost;
	}

	public String getSubdomain() {
		return subdomain;
	}

	public String getUsername() {
		return username;
	}
}
