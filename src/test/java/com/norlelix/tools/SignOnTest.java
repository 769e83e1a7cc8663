package com.norlelix.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.EditText;

import com.activity.TestSupport;
import com.activity.craconsulting.R;
import com.activity.main.MenuOutilsGestionActivity;
import com.activity.main.WebViewActivity;
import com.docportal.stub.FirmWebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Management tools → customer sign-on → the SSO calls on the stand-in → the page in WebViewActivity. */
@RunWith(RobolectricTestRunner.class)
public class SignOnTest {

	private FirmWebService server;

	@Before
	public void startServer() throws Exception {
		server = FirmWebService.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static String signOn(int button) throws Exception {
		MenuOutilsGestionActivity menu = Robolectric.buildActivity(MenuOutilsGestionActivity.class).setup().get();
		menu.findViewById(button).performClick();
		Activity_Login_SSO login = TestSupport.next(menu, Activity_Login_SSO.class);
		((EditText) login.findViewById(R.id.email)).setText("client@societe.example");
		((EditText) login.findViewById(R.id.mdp)).setText("client123");
		login.findViewById(R.id.alerte_valider).performClick();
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
		assertTrue(signOn(R.id.redirection).startsWith(server.baseUrl() + "meg/home?session_token="));
	}
}
