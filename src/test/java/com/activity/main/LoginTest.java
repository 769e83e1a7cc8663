package com.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.activity.TestSupport;
import com.activity.craconsulting.R;
import com.docportal.stub.FirmWebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	private FirmWebService server;

	@Before
	public void startServer() throws Exception {
		server = FirmWebService.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static LoginActivity fill(String email, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.mdp)).setText(password);
		return login;
	}

	private static String messageAfter(final LoginActivity login, int button) throws Exception {
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		login.findViewById(button).performClick();
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != before;
			}
		});
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void refusesBadEmailEmptyPasswordAndWrongPassword() throws Exception {
		LoginActivity login = fill("client-societe", "client123");
		assertEquals(login.getString(R.string.PopUpLogMail), messageAfter(login, R.id.connectionCustomer));

		login = fill("client@societe.example", "");
		assertEquals(login.getString(R.string.PopUpLog), messageAfter(login, R.id.connectionProvider));

		login = fill("client@societe.example", "wrong");
		assertEquals(login.getString(R.string.PopUpLog), messageAfter(login, R.id.connectionCustomer));
		assertFalse(login.isFinishing());
	}

	@Test
	public void customerLoginRemembersAndOpensMenu() throws Exception {
		LoginActivity login = fill("client@societe.example", "client123");
		((CheckBox) login.findViewById(R.id.remember)).setChecked(true);
		login.findViewById(R.id.connectionCustomer).performClick();

		MenuActivity menu = TestSupport.next(login, MenuActivity.class);
		assertEquals("CUSTOMER", menu.getIntent().getStringExtra("type"));
		assertEquals(login.getString(R.string.app_name), menu.getActionBar().getTitle().toString());
		assertTrue(login.isFinishing());

		SharedPreferences prefs = login.getSharedPreferences("dataAppFile", 0);
		assertEquals("client@societe.example", prefs.getString("email", ""));
		assertEquals("client123", prefs.getString("password", ""));
		assertEquals("CUSTOMER", prefs.getString("type", ""));

		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return server.playersRegistered().size() == 1;
			}
		});
		assertEquals("client@societe.example", server.playersRegistered().get(0).get("email").getAsString());
	}
}
