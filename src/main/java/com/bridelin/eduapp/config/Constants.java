/*
 * Holds app-wide configuration: the mutable service base URL and the validation URL derived from
 * it, timeouts, role ids, preference key names, login error codes and the default missing-content
 * policy that EduApplication falls back to. A static initializer builds and finishes a c.a.a.a_2
 * builder when the class loads. Code that changes the host should go through setBaseUrl so both
 * URLs stay in step, and getBrand derives its label from whatever baseUrl currently holds.
 */
package com.bridelin.eduapp.config;

import com.bridelin.eduapp.policy.MissingContentPolicy;

import timber.log.Timber;

public class Constants {

	private static final String TAG = "Constant";

	/**
	 * Public and mutable; assigning it directly leaves serviceValidateUrl pointing at the old
	 * host, while setBaseUrl rewrites both.
	 */
	public static String baseUrl = "https://api-p.learnhub.example";

	// url to validate user
	public static String serviceValidateUrl = baseUrl
			+ Constants.SERVICE_VALIDATE_USER_PATH;

	static {
		// Runs once, the first time Constants is initialized.
		final c.a.a.a_2.b_2 builder = c.a.a.a_2.b();
		builder.b(new c.a.a.d.a.b_2());
		builder.c(new c.a.a.d.b.a_2());
		builder.a();
	}

	public static void setBaseUrl(String base) {
		baseUrl = base;
		serviceValidateUrl = baseUrl + SERVICE_VALIDATE_USER_PATH;
		Timber.d("Service host set to %s", serviceValidateUrl);
	}

	public static final String AUTHORITY = "com.bridelin.eduapp.provider";

	public static final String ACCOUNT_TYPE = "com.bridelin.eduapp";

	public static final int CONNECTION_TIMEOUT_PING = 10000;
	public static final int SOCKET_TIMEOUT_PING = 3000;

	public static final int CONNECTION_TIMEOUT = 20 * 1000;

	public static final int SOCKET_TIMEOUT = 60 * 1000;

	// validate login user json key values
	public static final String PREF_SUBDOMAIN = "sudomain";

	public static final String BRAND_BRIDELIN = "bridelin";

	public static final String BRAND_ANDHRA = "andhra";

	/**
	 * Checks "api-q" before "api-d"; the default base contains neither, so it yields "app".
	 */
	public static String getBrand() {
		return baseUrl.contains("api-q") ? "qa" : baseUrl.contains("api-d") ? "demo"
				: "app";
	}

	// json file extension
	public static final String JSON_EXT = "json";
	public static final String JSON_RESULT_TRUE = "{\"result\":true}";
	public static final String JSON_RESULT_FALSE = "{\"result\":false}";
	public static final String APPLICATION_JSON = "application/json";

	/**
	 * Returned by NetworkUtil.getActiveNetworkType when there is no active network.
	 */
	public static final int TYPE_NOT_CONNECTED = -1325;

	public static final String UUID_NIL = "00000000-0000-0000-0000-000000000000";

	// roles

	public static final int PARENT_ROLE_ID = 5;
	/**
	 * LoginTask falls back to roleId 0 when the response has none, which matches none of these
	 * ids.
	 */
	public static final int STUDENT_ROLE_ID = 4;
	public static final int TEACHER_ROLE_ID = 3;

	public static final String SESSION_ERROR = "sessionError";

	// Download Policy
	public static final MissingContentPolicy missingContentPolicy = MissingContentPolicy.DO_NOTHING;

	public static final String LOGO_IMG_FILE_NAME = "logo.png";
	public static final String LOGO_IMG_INVERT_FILE_NAME = "logo_invert.png";

	// File Names

	public static final String USER_FILE = "user.json";

	 /**
	  * A compile-time constant, so serviceValidateUrl can use it above this declaration and still
	  * get the full path.
	  */
	 public static final String SERVICE_VALIDATE_USER_PATH =
	 "/user/validateUser";

	// shared preferences constants
	public static final String PREFS_NAME = "bridelinPreferences";

	/**
	 * Old shared-preference key names; PreferencesStore imports each of these, and each equals the
	 * matching KEY_ constant there.
	 */
	public static final String PREFS_CURRENT_USER = "currentUser";
	public static final String PREFS_LAST_USER = "lastUser";
	public static final String PREFS_MISSING_LOCAL_CONTENT_POLICY = "missingLocalContentPolicy";
	public static final String PREFS_SERVER_HOST = "serverHost";
	public static final String PREFS_SERVER_PORT = "serverPort";
	public static final String PREFS_SERVER_ROOT_PATH = "serverRootPath";

	// shared preferences password
	public static final String PREF_PASSWORD = "password";
	public static final String PREF_UNAME = "username";

	// Validation error codes
	public static final String VALIDATE_ERROR_USERPASS = "invalidUsernamePassword";
	/**
	 * LoginTask compares the response's "error" field with each of these codes and maps any other
	 * value to the generic unknown-login message.
	 */
	public static final String VALIDATE_ERROR_ACTIVE_SESSION_EXISTS = "activeUserSessionExists";
	public static final String VALIDATE_ERROR_NO_ACTIVE_GRADES = "noActiveGrades";
	public static final String VALIDATE_ERROR_ORG_INACTIVE = "orgOrInstNotActive";
	public static final String VALIDATE_ERROR_NO_ACTIVE_SUBJECTS = "noActiveSubjects";
	public static final String VALIDATE_ERROR_USER_NOT_ACTIVE = "userNotActive";
	public static final String VALIDATE_ERROR_USER_NOT_FOUND = "userNotFound";
	public static final String VALIDATE_ERROR_USER_NOT_REGISTERED = "userNotRegistered";
	public static final String VALIDATE_ERROR_TGSB_PAYMNET_NOT_RECEIVED = "tgsbUnpaid";

}
