/*
 * Drives LoginActivity through Robolectric by filling the email and password fields and clicking
 * the customer or provider button, then checks either the pop-up message shown or the move to
 * MenuActivity. The second test also checks what a remembered customer login leaves in the
 * "dataAppFile" preferences, that a LoginActivityDepot built afterwards shows the remembered
 * password, and that the web rule's server registers the player. Each check builds a fresh
 * activity with fill before clicking.
 */
package com.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.widget.CheckBox;
import android.widget.EditText;

import com.activity.KeyStoreStandIn;
import com.activity.TestSupport;
import com.activity.craconsulting.R;
import com.norlelix.tools.RememberedPassword;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	@Rule
	public final TestSupport.StandIn web = new TestSupport.StandIn();

	/**
	 * Runs before each test, so KeyStoreStandIn is installed before fill builds any activity.
	 */
	@Before
	public void keyStore() {
		KeyStoreStandIn.install();
	}

	private static LoginActivity fill(String email, String password) {
		// setup() takes the activity through create, start and resume, so the fields exist before
		// typing.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		TestSupport.type(login, R.id.email, email);
		TestSupport.type(login, R.id.mdp, password);
		return login;
	}

	@Test
	public void refusesBadEmailEmptyPasswordAndWrongPassword() throws Exception {
		// The address has no "@", so the mail-format message is expected even though the password
		// is the right one.
		LoginActivity login = fill("client-societe", "client123");
		assertEquals(login.getString(R.string.PopUpLogMail),
				TestSupport.dialogMessageAfter(login.findViewById(R.id.connectionCustomer)::performClick));

		login = fill("client@societe.example", "");
		assertEquals(login.getString(R.string.PopUpLog),
				TestSupport.dialogMessageAfter(login.findViewById(R.id.connectionProvider)::performClick));

		login = fill("client@societe.example", "wrong");
		assertEquals(login.getString(R.string.PopUpLog),
				TestSupport.dialogMessageAfter(login.findViewById(R.id.connectionCustomer)::performClick));
		// A refused login keeps the login screen open.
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
		// The password is not stored as typed, yet RememberedPassword.read gives the typed value
		// back.
		assertNotEquals("client123", prefs.getString("password", ""));
		assertEquals("client123", RememberedPassword.read(prefs));
		LoginActivityDepot next = Robolectric.buildActivity(LoginActivityDepot.class).setup().get();
		assertEquals("client123", ((EditText) next.findViewById(R.id.mdp)).getText().toString());
		assertEquals("CUSTOMER", prefs.getString("type", ""));

		// The registration reaches the server apart from the click, so the test waits until
		// exactly one player is recorded.
		TestSupport.waitUntil(() -> web.server.playersRegistered().size() == 1);
		assertEquals("client@societe.example", web.server.playersRegistered().get(0).get("email").getAsString());
	}
}
