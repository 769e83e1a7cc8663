package com.norlelix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.activity.TestSupport;
import com.activity.craconsulting.R;
import com.activity.main.MenuOutilsGestionActivity;
import com.activity.main.WebViewActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Management tools → customer sign-on → the SSO calls on the stand-in → the page in WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class SignOnTest {

	@Rule
	public final TestSupport.StandIn web = new TestSupport.StandIn();

	private static String signOn(int button) throws Exception {
		Activity_Login_SSO login = TestSupport.fromMenu(MenuOutilsGestionActivity.class, button, Activity_Login_SSO.class);
		TestSupport.logIn(login, "client@societe.example", "client123", R.id.alerte_valider);
		WebViewActivity page = TestSupport.next(login, WebViewActivity.class);
		return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
	}

	@Test
	public void isanetAndMegOpenTheSignedInPage() throws Exception {
		// Isanet: page + MD5(login + yyyyMMdd + share key) + "&userName=" + login, login from ssoisanet
		String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
		byte[] md5 = MessageDigest.getInstance("MD5").digest(("pdupont" + day + "YOUR_SHARE_KEY").getBytes("UTF-8"));
		assertEquals("https://compta.cabinet.example/webmobile/Welcome/Home/?SecretKey="
				+ String.format("%032x", new BigInteger(1, md5)) + "&userName=pdupont", signOn(R.id.tableau));

		// MEG: the sign-on's answer for the session token from accesstokenssorca (an unknown token
		// would give the login page)
		assertTrue(signOn(R.id.redirection).startsWith(web.server.baseUrl() + "meg/home?session_token="));
	}
}
