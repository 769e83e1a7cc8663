package com.norlelix.needs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.TestSupport;
import com.activity.craconsulting.R;
import com.activity.main.MainMenuActivity;
import com.docportal.stub.FirmWebService;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Customer needs: list, need, customer login, sending. */
@RunWith(RobolectricTestRunner.class)
public class NeedsTest {

	private FirmWebService server;

	@Before
	public void startServer() throws Exception {
		server = FirmWebService.start();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static ActivityLoginNeed login(String email, String password) {
		android.content.Intent i = new android.content.Intent().putExtra("needId", 2).putExtra("comment", "x");
		ActivityLoginNeed login = Robolectric.buildActivity(ActivityLoginNeed.class, i).setup().get();
		((EditText) login.findViewById(R.id.email)).setText(email);
		((EditText) login.findViewById(R.id.mdp)).setText(password);
		return login;
	}

	private static String messageAfterValidate(ActivityLoginNeed login) throws Exception {
		final AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		login.findViewById(R.id.alerte_valider).performClick();
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != before;
			}
		});
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}

	@Test
	public void customerSendsANeedFromTheList() throws Exception {
		// Permissions granted earlier, so the home screen asks for none.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
				Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		MainMenuActivity home = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
		home.findViewById(R.id.need).performClick();
		final Main_Needs list = TestSupport.next(home, Main_Needs.class);
		TestSupport.waitUntil(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				ListView v = (ListView) list.findViewById(R.id.needs_choix_list);
				return v.getAdapter() != null && v.getAdapter().getCount() == 3;
			}
		});
		shadowOf((ListView) list.findViewById(R.id.needs_choix_list)).performItemClick(1);

		NeedActivity need = TestSupport.next(list, NeedActivity.class);
		assertEquals("Gestion de la paie", ((TextView) need.findViewById(R.id.titleText)).getText().toString());
		String description = ((TextView) need.findViewById(R.id.descriptionText)).getText().toString();
		assertTrue(description, description.startsWith("\u00c9tablissement des bulletins de paie"));
		((EditText) need.findViewById(R.id.need_comment)).setText("Deux salari\u00e9s \u00e0 partir de juin");
		need.findViewById(R.id.need_valider).performClick();

		ActivityLoginNeed login = TestSupport.next(need, ActivityLoginNeed.class);
		((EditText) login.findViewById(R.id.email)).setText("solo@entreprise.example");
		((EditText) login.findViewById(R.id.mdp)).setText("solo123");
		login.findViewById(R.id.alerte_valider).performClick();

		TestSupport.next(login, Main_Needs.class);
		assertTrue(login.isFinishing());
		assertEquals("Votre besoin a bien \u00e9t\u00e9 transmis !", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.needsSent().size());
		JsonObject sent = server.needsSent().get(0);
		assertEquals("solo@entreprise.example", sent.get("email").getAsString());
		assertEquals(1, sent.get("providerId").getAsInt());
		assertEquals(2, sent.get("customerNeedId").getAsInt());
		assertEquals("Deux salari\u00e9s \u00e0 partir de juin", sent.get("comment").getAsString());
	}

	@Test
	public void needLoginRefusesBadEmailMissingAndWrongPassword() throws Exception {
		ActivityLoginNeed login = login("client-societe", "client123");
		assertEquals(login.getString(R.string.PopUpLogMail), messageAfterValidate(login));

		login = login("client@societe.example", "");
		assertEquals(login.getString(R.string.PopUpLog), messageAfterValidate(login));

		login = login("client@societe.example", "wrong");
		assertEquals(login.getString(R.string.PopUpLog), messageAfterValidate(login));
		assertFalse(login.isFinishing());
		assertTrue(server.needsSent().isEmpty());
	}
}
