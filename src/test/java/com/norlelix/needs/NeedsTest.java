/*
 * Walks the customer-needs flow under Robolectric. The needs list is opened from the home screen
 * and waits for its three needs; one need is opened, commented and validated. The customer login
 * then sends it to the web rule's server, which records each sent need as JSON. A helper starts
 * the login screen directly with need 2 and a comment, for the tests of refused logins and of a
 * send that fails.
 */
package com.norlelix.needs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.TestSupport;
import com.activity.craconsulting.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Customer needs: list, need, customer login, sending. */
@RunWith(RobolectricTestRunner.class)
public class NeedsTest {

	@Rule
	public final TestSupport.StandIn web = new TestSupport.StandIn();

	/**
	 * Builds the login as if coming from need 2 with the comment x, with email and password typed
	 * but not yet submitted.
	 */
	private static ActivityLoginNeed login(String email, String password) {
		android.content.Intent i = new android.content.Intent().putExtra("needId", 2).putExtra("comment", "x");
		ActivityLoginNeed login = Robolectric.buildActivity(ActivityLoginNeed.class, i).setup().get();
		TestSupport.type(login, R.id.email, email);
		TestSupport.type(login, R.id.mdp, password);
		return login;
	}

	@Test
	public void customerSendsANeedFromTheList() throws Exception {
		final Main_Needs list = TestSupport.fromHome(R.id.need, Main_Needs.class);
		// The list fills asynchronously; waiting for three items avoids clicking an empty list.
		TestSupport.waitUntil(() -> {
			ListView v = (ListView) list.findViewById(R.id.needs_choix_list);
			return v.getAdapter() != null && v.getAdapter().getCount() == 3;
		});
		// Position 1 is the payroll need whose title and description are checked next.
		shadowOf((ListView) list.findViewById(R.id.needs_choix_list)).performItemClick(1);

		NeedActivity need = TestSupport.next(list, NeedActivity.class);
		assertEquals("Gestion de la paie", ((TextView) need.findViewById(R.id.titleText)).getText().toString());
		String description = ((TextView) need.findViewById(R.id.descriptionText)).getText().toString();
		assertTrue(description, description.startsWith("\u00c9tablissement des bulletins de paie"));
		((EditText) need.findViewById(R.id.need_comment)).setText("Deux salari\u00e9s \u00e0 partir de juin");
		need.findViewById(R.id.need_valider).performClick();

		ActivityLoginNeed login = TestSupport.next(need, ActivityLoginNeed.class);
		TestSupport.logIn(login, "solo@entreprise.example", "solo123", R.id.alerte_valider);

		TestSupport.next(login, Main_Needs.class);
		// After the send, the login finishes, the list is started again and the success toast is
		// shown.
		assertTrue(login.isFinishing());
		assertEquals("Votre besoin a bien \u00e9t\u00e9 transmis !", ShadowToast.getTextOfLatestToast());
		assertEquals(1, web.server.needsSent().size());
		JsonObject sent = web.server.needsSent().get(0);
		assertEquals("solo@entreprise.example", sent.get("email").getAsString());
		// The JSON carries the login email, provider id 1, need id 2 and the typed comment.
		assertEquals(1, sent.get("providerId").getAsInt());
		assertEquals(2, sent.get("customerNeedId").getAsInt());
		assertEquals("Deux salari\u00e9s \u00e0 partir de juin", sent.get("comment").getAsString());
	}

	@Test
	public void needLoginRefusesBadEmailMissingAndWrongPassword() throws Exception {
		ActivityLoginNeed login = login("client-societe", "client123");
		assertEquals(login.getString(R.string.PopUpLogMail),
				TestSupport.dialogMessageAfter(login.findViewById(R.id.alerte_valider)::performClick));

		login = login("client@societe.example", "");
		assertEquals(login.getString(R.string.PopUpLog),
				TestSupport.dialogMessageAfter(login.findViewById(R.id.alerte_valider)::performClick));

		login = login("client@societe.example", "wrong");
		assertEquals(login.getString(R.string.PopUpLog),
				TestSupport.dialogMessageAfter(login.findViewById(R.id.alerte_valider)::performClick));
		// Refused logins keep the screen open, and nothing reaches the server.
		assertFalse(login.isFinishing());
		assertTrue(web.server.needsSent().isEmpty());
	}

	@Test
	public void needThatCannotBeSentIsNotShownAsSent() throws Exception {
		ActivityLoginNeed login = login("solo@entreprise.example", "solo123");
		login.findViewById(R.id.alerte_valider).performClick();
		// The login reply waits on the main looper; the need then goes to a server that is gone.
		for (int i = 0; i < 500 && !web.server.calls().toString().contains("connexion"); i++)
			Thread.sleep(20);
		java.net.ServerSocket gone = new java.net.ServerSocket(0);
		gone.close();
		// Points the need service at a freed local port, so sending the need fails.
		System.setProperty("docportal.ws.url", "http://127.0.0.1:" + gone.getLocalPort() + "/");
		TestSupport.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("Votre besoin n'a pas pu \u00eatre transmis.", ShadowToast.getTextOfLatestToast());
		// A failed send shows the failure toast and leaves the login open, where a successful send
		// finishes it.
		assertFalse(login.isFinishing());
	}
}
