package com.bridelin.eduapp.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void fileUtilsWritesLongStringInChunksAndReadsItBack() throws Exception {
		char[] chars = new char[2 * 1024 * 1024 + 5];
		for (int i = 0; i < chars.length; i++) {
			chars[i] = (char) ('a' + i % 26);
		}
		String text = new String(chars);
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "long.txt");
		assertTrue(FileUtils.writeStringToFile(file, text));
		assertEquals(text, FileUtils.readFileToString(file));
	}

	@Test
	public void setOnlineBroadcastsOnlyOnChange() {
		Application app = RuntimeEnvironment.getApplication();
		boolean online = !NetworkUtil.isOnline();
		NetworkUtil.setOnline(online);
		NetworkUtil.setOnline(online);
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertEquals(1, sent.size());
		assertEquals(NetworkUtil.ACTION_ONLINE_STATUS_CHANGED, sent.get(0).getAction());
		assertEquals(online, sent.get(0).getBooleanExtra(NetworkUtil.EXTRA_IS_ONLINE, !online));
	}

	@Test
	public void setBaseUrlMovesServiceUrlAndBrand() {
		String original = Constants.baseUrl;
		try {
			for (String[] host : Arrays.asList(new String[] {"https://api-q.school.example", "qa"},
					new String[] {"https://api-d.school.example", "demo"}, new String[] {"https://school.example", "app"})) {
				Constants.setBaseUrl(host[0]);
				assertEquals(host[0] + "/user/validateUser", Constants.serviceValidateUrl);
				assertEquals(host[1], Constants.getBrand());
			}
		} finally {
			Constants.setBaseUrl(original);
		}
	}
}
