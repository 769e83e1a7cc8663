/*
 * Tests HR alerts from the tools menu. An alert form (Evenement) is filled in and validated,
 * followed by a login and a storage choice. The alert is then uploaded as a PDF and marked as
 * shared in local storage. Alerts are kept through Alerte_Manager_File, with the next id in the
 * dataAppFile preferences, and store() writes both directly to set up earlier alerts. Uploads are
 * read back from the server held by the web rule, and the PDF text is read with iText. Other tests
 * cover pruning alerts over 30 days old, editing older alerts, a missing page image, an
 * unreachable storage list, and a date picked across a recreate.
 */
package com.norlelix.alerterh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.TestSupport;
import com.activity.craconsulting.R;
import com.activity.main.MenuOutilsActivity;
import com.docportal.stub.FirmWebService;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.norlelix.geniusscan.camera.ScanActivity;
import com.norlelix.geniusscan.model.Page;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class AlerteRHTest {

	@Rule
	public final TestSupport.StandIn web = new TestSupport.StandIn();

	/** Tools menu → alerts → new → the type at position → the alert form. */
	private static Evenement newAlert(int position) throws Exception {
		// Starts from the tools menu each time, so the form is always for a new alert.
		Main_Alerte_RH main = TestSupport.fromMenu(MenuOutilsActivity.class, R.id.alerte_rh, Main_Alerte_RH.class);
		main.findViewById(R.id.add_alerte).performClick();
		List_evenement types = TestSupport.next(main, List_evenement.class);
		((ListView) types.findViewById(R.id.list_type)).performItemClick(null, position, 0);
		Evenement form = TestSupport.next(types, Evenement.class);
		// The company and employee fields typed here are the ones the PDF checks look for.
		TestSupport.type(form, R.id.alerte_company, "ACME");
		TestSupport.type(form, R.id.evenement_nom, "Dupont");
		TestSupport.type(form, R.id.alerte_prenom, "Jean");
		return form;
	}

	/** Valider → the login screen. */
	private static Activity_Login_password loginAfterValidating(Evenement form) throws Exception {
		form.findViewById(R.id.alertRh_valider).performClick();
		return TestSupport.next(form, Activity_Login_password.class);
	}

	private static String pdfText(FirmWebService.Upload upload) throws Exception {
		// The PDF is the multipart part named za, and only its first page's text is read.
		return PdfTextExtractor.getTextFromPage(new PdfReader(upload.part("za").bytes), 1);
	}

	private static Alerte_Manager_File files() {
		// A new manager on each call, so reads reflect what is on disk at that moment.
		return new Alerte_Manager_File(new ContextWrapper(RuntimeEnvironment.getApplication()));
	}

	private static Alerte stored(int id) {
		// Linear search that returns null for an id not stored. A caller that then reads the
		// result throws NullPointerException.
		for (Alerte a : files().get_alertes())
			if (a.getId() == id) return a;
		return null;
	}

	/** Stores alert id named "Nom<id>", dated over 30 days ago if old, and the next id to give. */
	private static void store(int id, boolean old, int nextId) {
		// Alerts made here point at an image path with no file, set by gone().
		Alerte a = new Alerte("Arrêt de travail");
		a.setId(id);
		a.setNom("Nom" + id);
		a.setPathImage(gone(id));
		// 40 days back is past the 30-day pruning limit. Otherwise the date stays as the
		// constructor set it.
		if (old) a.setDate(new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000));
		files().add_alerte(a);
		// commit writes at once, so the app sees this next id when it next reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("dataAppFile", 0).edit().putInt("IDAlert", nextId).commit();
	}

	/** The path of an image since deleted (cache cleared). */
	private static String gone(int id) {
		// Only builds a path. Nothing creates the file, so any read of it fails.
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone" + id + ".jpg").getPath();
	}

	@Test
	public void alertWithQuestionsIsRefusedThenSentAsPdfAndMarkedShared() throws Exception {
		Evenement form = newAlert(0);
		ViewGroup questions = (ViewGroup) form.findViewById(R.id.alerte_addDynamic);
		// The type at position 0 brings exactly two question rows.
		assertEquals(2, questions.getChildCount());
		for (int i = 0; i < 2; i++) {
			View row = questions.getChildAt(i);
			String label = ((TextView) row.findViewById(R.id.alerte_option_label)).getText().toString();
			((TextView) row.findViewById(R.id.alerte_option_edit)).setText(label.startsWith("DPAE") ? "Oui" : "CDI");
		}
		TestSupport.type(form, R.id.alerte_comment, "Embauche lundi");

		final Activity_Login_password login = loginAfterValidating(form);
		assertEquals(login.getString(R.string.PopUpLog), TestSupport.dialogMessageAfter(
				() -> TestSupport.logIn(login, "solo@entreprise.example", "wrong", R.id.alerte_valider)));
		// A refused password keeps the login screen open.
		assertFalse(login.isFinishing());

		// Only the password is retyped, and the email stays in its field.
		TestSupport.type(login, R.id.mdp, "solo123");
		login.findViewById(R.id.alerte_valider).performClick();
		// Turned while its storages load: only the new screen uploads.
		TestSupport.next(TestSupport.nextTurnedWhileLoading(login, Activity_choisir_storage.class), Main_Alerte_RH.class);

		assertEquals(1, web.server.uploads().size());
		FirmWebService.Upload upload = web.server.uploads().get(0);
		assertEquals("api/alertrh", upload.endpoint);
		assertEquals("solo@entreprise.example", upload.email);
		// 201 is the storage id this account's login led to.
		assertEquals("201", upload.field("storageId"));
		assertEquals("Nouveau contrat de travail", upload.field("typeAlert"));
		String pdf = pdfText(upload);
		for (String s : new String[] {"Société : ACME", "Emise par : solo@entreprise.example", "Salarié(e) : Jean Dupont",
				"DPAE effectuée : Oui", "Type de contrat : CDI", "Commentaire : Embauche lundi"})
			assertTrue(s + " in " + pdf, pdf.contains(s));
		// The first alert created gets id 1 and is stored as shared after the upload.
		assertTrue(stored(1).getIsShared());
	}

	@Test
	public void nothingToReportWithAScannedPageGoesToTheChosenStorage() throws Exception {
		// An alert 1 over 30 days old: the list prunes it, so the new alert 2 is alone in it.
		store(1, true, 2);
		// Position 5 is the type sent as Rien à signaler.
		Evenement form = newAlert(5);
		form.findViewById(R.id.imageButton_evenement).performClick();
		// The photo button starts ScanActivity and passes the alert along as a string extra.
		Intent scan = shadowOf(form).getNextStartedActivity();
		assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());

		// Behind the scanner licence: the page image is written here, as the scanner would leave it.
		Page page = new Page("p1");
		// The page's enhanced image path is resolved with the form as context.
		File image = new File(page.getEnhancedImage().getAbsolutePath(form));
		image.getParentFile().mkdirs();
		// A blank 40 by 60 JPEG is enough for the PDF to embed an image.
		ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "jpg", image);
		ArrayList<String> lpage = new ArrayList<String>();
		lpage.add(image.getPath());
		// Rebuilds the form as it would be after scanning. It carries the Page, the alert string
		// that was sent, and lpage with the image path.
		Intent afterScan = new Intent(form, Evenement.class).putExtra("page", page)
				.putExtra("Alerte", scan.getStringExtra("Alerte")).putStringArrayListExtra("lpage", lpage);
		form = Robolectric.buildActivity(Evenement.class, afterScan).setup().get();

		Activity_Login_password login = loginAfterValidating(form);
		TestSupport.logIn(login, "client@societe.example", "client123", R.id.alerte_valider);
		Activity_choisir_storage chooser = TestSupport.next(login, Activity_choisir_storage.class);
		ListView storages = TestSupport.loadedList(chooser, R.id.list_storage);
		// Two storages are listed, and the one at position 1 has id 102.
		assertEquals(2, storages.getAdapter().getCount());
		storages.performItemClick(null, 1, 0);
		TestSupport.next(chooser, Main_Alerte_RH.class);

		FirmWebService.Upload upload = web.server.uploads().get(0);
		assertEquals("102", upload.field("storageId"));
		assertEquals("Rien à signaler", upload.field("typeAlert"));
		assertTrue(pdfText(upload).contains("Salarié(e) : Jean Dupont"));
		// ISO-8859-1 maps each byte to one char, so the raw PDF can be searched as text for an
		// image object's /Subtype/Image entry.
		assertTrue(new String(upload.part("za").bytes, "ISO-8859-1").contains("/Subtype/Image"));
		// The new alert is id 2, since store() set the next id to 2.
		assertTrue(stored(2).getIsShared());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void reopeningAnOlderAlertEditsThatAlert() throws Exception {
		// Alert 2's date is over 30 days old, so listing the alerts prunes it.
		for (int id = 1; id <= 3; id++) store(id, id == 2, 4);
		// A write cut short left an empty file.
		new File(RuntimeEnvironment.getApplication().getDir("Alerte", 0), "9").createNewFile();

		// Alerts 3 and then 1, each in a freshly built list. The list holds 2 because alert 2 is
		// pruned and the empty file 9 is not shown.
		for (int id : new int[] {3, 1}) {
			Main_Alerte_RH main = Robolectric.buildActivity(Main_Alerte_RH.class).setup().get();
			ListView list = (ListView) main.findViewById(R.id.list_alerte);
			assertEquals(2, list.getAdapter().getCount());
			for (int i = 0; i < 2; i++) {
				View row = list.getAdapter().getView(i, null, list);
				// The row is matched by its shown id, not by its position.
				if (((TextView) row.findViewById(R.id.id_alerte)).getText().toString().equals("" + id)) row.performClick();
			}
			Evenement form = TestSupport.next(main, Evenement.class);
			assertEquals("Nom" + id, ((TextView) form.findViewById(R.id.evenement_nom)).getText().toString());
			TestSupport.type(form, R.id.evenement_nom, "Edit" + id);
			TestSupport.type(form, R.id.alerte_comment, "Reprise " + id);
			// Tapped again, a picked option keeps its value.
			TextView option = (TextView) form.findViewById(R.id.alerte_addDynamic).findViewById(R.id.alerte_option_edit);
			option.setText("Oui");
			option.performClick();
			assertEquals("Oui", option.getText().toString());
			form.findViewById(R.id.alertRh_valider).performClick();
			// Validating an existing alert starts the next screen with that alert's stored image
			// path as the URI extra.
			assertEquals(gone(id), shadowOf(form).getNextStartedActivity().getStringExtra("URI"));
			// The edits are saved under the same id, not as a new alert.
			assertEquals("Edit" + id, stored(id).getNom());
			assertEquals("Reprise " + id, stored(id).getComment());
		}
		assertEquals("Edit3", stored(3).getNom());
		// Editing gives out no ids, so the next id stays 4.
		assertEquals(4, RuntimeEnvironment.getApplication().getSharedPreferences("dataAppFile", 0).getInt("IDAlert", 0));
	}

	@Test
	public void alertWhosePageIsGoneIsReportedNotSent() throws Exception {
		Evenement form = newAlert(5);
		ArrayList<String> lpage = new ArrayList<String>();
		lpage.add(gone(1));
		// Puts in lpage a page path that has no file, on the Intent of the form already built,
		// before validation.
		form.getIntent().putStringArrayListExtra("lpage", lpage);
		Activity_Login_password login = loginAfterValidating(form);
		TestSupport.logIn(login, "client@societe.example", "client123", R.id.alerte_valider);
		Activity_choisir_storage chooser = TestSupport.next(login, Activity_choisir_storage.class);
		TestSupport.loadedList(chooser, R.id.list_storage).performItemClick(null, 0, 0);
		TestSupport.next(chooser, Main_Alerte_RH.class);
		// The failed send still returns to the alerts list, with the UploadFailed toast. Alert 1
		// is not marked as shared.
		assertEquals(chooser.getString(R.string.UploadFailed), ShadowToast.getTextOfLatestToast());
		assertFalse(stored(1).getIsShared());
	}

	@Test
	public void storageListNotReachedSendsBackToTheAlerts() throws Exception {
		// The URL property is saved before stopping the server and set back after, so the app
		// still targets an address where nothing answers.
		String url = System.getProperty("docportal.ws.url");
		web.server.stop();
		System.setProperty("docportal.ws.url", url);
		// Started directly with only a path extra and no login extras.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_choisir_storage.class).putExtra("path", gone(1));
		Activity_choisir_storage chooser = Robolectric.buildActivity(Activity_choisir_storage.class, intent).setup().get();
		TestSupport.next(chooser, Main_Alerte_RH.class);
		assertEquals(chooser.getString(R.string.platform_access_denied), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void dateDialogShownWhenTheScreenTurnsStillSetsTheDate() throws Exception {
		Main_Alerte_RH main = TestSupport.fromMenu(MenuOutilsActivity.class, R.id.alerte_rh, Main_Alerte_RH.class);
		main.findViewById(R.id.add_alerte).performClick();
		List_evenement types = TestSupport.next(main, List_evenement.class);
		((ListView) types.findViewById(R.id.list_type)).performItemClick(null, 1, 0);
		// A controller is kept so the screen can be recreated like a turned device.
		ActivityController<Evenement> screen = TestSupport.nextController(types, Evenement.class);
		screen.get().findViewById(R.id.alerte_date).performClick();
		// Running the main looper lets the date dialog show before the recreate.
		shadowOf(Looper.getMainLooper()).idle();
		// The recreated form must find the restored dialog fragment under the tag datePicker.
		Evenement form = screen.recreate().get();
		DatePickerDialog dialog = (DatePickerDialog) ((DialogFragment) form.getFragmentManager().findFragmentByTag("datePicker")).getDialog();
		// DatePickerDialog months count from 0, so month 2 is the third month, shown as 03 in
		// dd/MM/yyyy.
		dialog.updateDate(2024, 2, 5);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("05/03/2024", ((TextView) form.findViewById(R.id.alerte_date)).getText().toString());
		// The alert's own date must also carry the day, so the recreated dialog updates the new
		// form's alert, not the old one's.
		assertEquals("05/03/2024", new SimpleDateFormat("dd/MM/yyyy").format(form.alerte.getDate()));
	}
}
