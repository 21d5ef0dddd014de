package com.bridelin.eduapp.js;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bridelin.eduapp.Launcher;
import com.bridelin.eduapp.R;
import com.bridelin.eduapp.config.Constants;
import com.bridelin.eduapp.config.FileUtils;
import com.bridelin.eduapp.model.user.UserAccount;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

// logs in through the page's bridge, over HTTP to a validate-user server that the test starts on 127.0.0.1
@RunWith(RobolectricTestRunner.class)
public class LoginInterfaceTest {

	private final String originalBaseUrl = Constants.baseUrl;
	private HttpServer server;
	private volatile String answer;
	private volatile String request;

	private void startServer() throws Exception {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(Constants.SERVICE_VALIDATE_USER_PATH, exchange -> {
			request = exchange.getRequestHeaders().getFirst("Content-Type") + " "
					+ new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		Constants.setBaseUrl("http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
		Constants.setBaseUrl(originalBaseUrl);
	}

	private static LoginInterface bridge(ShadowWebView page) {
		return (LoginInterface) page.getJavascriptInterface("androidLoginJS");
	}

	// logs in as the page does and returns the JavaScript that reached the page
	private String login(String answer) throws Exception {
		this.answer = answer;
		ShadowWebView page = Launcher.startPage();
		bridge(page).login("ann", "secret", true);
		return Launcher.awaitPage(page);
	}

	private static JSONObject userFile() throws Exception {
		return FileUtils.readJsonFile(new File(UserAccount.getUsersDir(), Constants.USER_FILE));
	}

	@Test
	public void successInUserInfoFormSavesUserAndPassesToken() throws Exception {
		startServer();
		assertEquals("onLoginResult(true, \"tok-1\", \"\", \"\", \"\")",
				login("{\"result\":true,\"userInfo\":{\"token\":\"tok-1\",\"roles\":[{\"id\":4}],\"subdomain\":\"green\"}}"));
		assertEquals(Constants.APPLICATION_JSON + " {\"username\":\"ann\",\"password\":\"secret\",\"stayLoggedIn\":true}", request);
		assertEquals("{\"username\":\"ann\",\"password\":\"secret\",\"roleId\":4,\"subdomain\":\"green\",\"serviceHost\":\""
				+ Constants.baseUrl + "\"}", userFile().toString().replace("\\/", "/"));
		assertEquals("green", bridge(Launcher.startPage()).getSubdomain());
		UserAccount again = UserAccount.createUser("ann", "secret2", 4, "blue", Constants.baseUrl);
		assertEquals("secret2 blue " + Constants.baseUrl, again.getPassword() + " " + again.getSubdomain() + " " + again.getServiceHost());
	}

	@Test
	public void successInValueFormDefaultsSubdomain() throws Exception {
		startServer();
		assertTrue(login("{\"result\":true,\"value\":{\"token\":\"tok-2\",\"roleId\":3}}").startsWith("onLoginResult(true, \"tok-2\""));
		assertEquals(3, userFile().getInt("roleId"));
		assertEquals("branding", userFile().getString("subdomain"));
	}

	@Test
	public void eachErrorCodeGivesItsMessage() throws Exception {
		startServer();
		Object[][] errors = {{Constants.VALIDATE_ERROR_USERPASS, R.string.error_invalid_credentials},
				{Constants.VALIDATE_ERROR_ACTIVE_SESSION_EXISTS, R.string.error_active_session_exists},
				{Constants.VALIDATE_ERROR_NO_ACTIVE_GRADES, R.string.error_no_active_grades},
				{Constants.VALIDATE_ERROR_ORG_INACTIVE, R.string.error_org_inactive},
				{Constants.VALIDATE_ERROR_NO_ACTIVE_SUBJECTS, R.string.error_no_active_subjects},
				{Constants.VALIDATE_ERROR_USER_NOT_ACTIVE, R.string.error_user_not_active},
				{Constants.VALIDATE_ERROR_USER_NOT_FOUND, R.string.error_user_not_found},
				{Constants.VALIDATE_ERROR_USER_NOT_REGISTERED, R.string.error_user_not_registered},
				{Constants.VALIDATE_ERROR_TGSB_PAYMNET_NOT_RECEIVED, R.string.error_user_tgsb_unpaid},
				{"somethingNew", R.string.error_login_unknown}};
		String paymentUrl = "https://test.instamojo.com/@school/p1#https://school.example/paid";
		for (Object[] error : errors) {
			String message = JSONObject.quote(RuntimeEnvironment.getApplication().getString((Integer) error[1]));
			assertEquals("onLoginResult(false, \"\", \"" + error[0] + "\", " + message + ", " + JSONObject.quote(paymentUrl) + ")",
					login("{\"result\":false,\"error\":\"" + error[0] + "\",\"paymentUrl\":\"" + paymentUrl + "\"}"));
		}
	}

	@Test
	public void noServerGivesUnknownError() throws Exception {
		ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		int port = socket.getLocalPort();
		socket.close();
		Constants.setBaseUrl("http://127.0.0.1:" + port);
		String message = RuntimeEnvironment.getApplication().getString(R.string.error_login_unknown);
		assertEquals("onLoginResult(false, \"\", \"\", " + JSONObject.quote(message) + ", \"\")", login(null));
	}
}
