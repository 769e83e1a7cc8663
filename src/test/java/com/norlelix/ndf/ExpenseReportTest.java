/*
 * Drives the expense-report screens end to end under Robolectric. A report is created from the
 * tools menu and expenses are added through the category and expense screens. The report is then
 * shared in one of two ways: as files, which are checked against the written Excel sheet, or to
 * the firm through the login and storage-chooser screens. The private helpers chain the activities
 * in the order the app needs, each returning the next screen, so a test reads as one user path.
 * The web rule's server records the uploads and calls that reach it, and the tests read them back.
 * The portal.ws.url and docportal.ws.url properties are pointed at a closed local port to force
 * network failures.
 */
package com.norlelix.ndf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.TestSupport;
import com.activity.base.Activity_choisir_storage_kn;
import com.activity.base.Login_km_ndf;
import com.activity.craconsulting.R;
import com.activity.main.MenuOutilsActivity;
import com.docportal.stub.FirmWebService;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.norlelix.geniusscan.camera.ScanActivity;
import com.norlelix.geniusscan.model.Page;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ExpenseReportTest {

	/**
	 * Gives each test a web server whose recorded uploads the assertions read; JUnit requires rule
	 * fields to be public.
	 */
	@Rule
	public final TestSupport.StandIn web = new TestSupport.StandIn();

	@Before
	public void shareableDownloads() throws Exception {
		// Called before every test; the shared files asserted later are looked up under the public
		// Downloads directory and handed out as provider download URIs.
		TestSupport.shareableDownloads();
	}

	/** Tools menu → reports → new report named name. */
	private static CostListActivity newReport(String name) throws Exception {
		NFMainActivity main = TestSupport.fromMenu(MenuOutilsActivity.class, R.id.ndf, NFMainActivity.class);
		// The new-report menu action starts the expense list, which the helper takes as the next
		// started activity.
		shadowOf(main).clickMenuItem(R.id.ndf_action_new);
		CostListActivity list = TestSupport.next(main, CostListActivity.class);
		((EditText) list.findViewById(R.id.ndf_title)).setText(name);
		return list;
	}

	/** Category screen → expense screen with its amounts, payment method and (new) client. */
	private static CostActivity expense(CostListActivity list, int cat, String ttc, String tva, int payBy, String client) throws Exception {
		// cat is used as the view id of the category inside the category container; the sheet
		// assertions show 0 as Restaurant and 2 as Carburant, and payBy 1 as Carte bancaire and 2
		// as Espèces.
		list.findViewById(R.id.ndf_addF).performClick();
		FCatActivity cats = TestSupport.next(list, FCatActivity.class);
		cats.findViewById(R.id.ndf_CatCont).findViewById(cat).performClick();
		CostActivity cost = TestSupport.next(cats, CostActivity.class);
		((EditText) cost.findViewById(R.id.ndf_ttc)).setText(ttc);
		((EditText) cost.findViewById(R.id.ndf_tvaText)).setText(tva);
		((Spinner) cost.findViewById(R.id.ndf_payBy)).setSelection(payBy);
		if (client != null) {
			Spinner clients = (Spinner) cost.findViewById(R.id.ndf_client);
			// The last client entry is the add command; the main looper must run so the selection
			// listener opens the name dialog before it is fetched as the latest dialog.
			clients.setSelection(clients.getCount() - 1);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			AlertDialog add = (AlertDialog) ShadowAlertDialog.getLatestDialog();
			((EditText) shadowOf(add).getView()).setText(client);
			add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			// Idling again lets the confirmed name be stored and the spinner updated before the
			// caller goes on.
			shadowOf(android.os.Looper.getMainLooper()).idle();
		}
		return cost;
	}

	/** Done on the expense: back to the report, recounted. */
	private static CostListActivity done(CostActivity cost) throws Exception {
		// Confirming the expense returns to the report list; the tests keep the returned list,
		// whose summary counts the new expense.
		shadowOf(cost).clickMenuItem(R.id.ndf_action_done);
		return TestSupport.next(cost, CostListActivity.class);
	}

	private static void share(CostListActivity list, int button) {
		// The share action opens a choice dialog: the positive button exports files with
		// ACTION_SEND_MULTIPLE, and the negative one leads to the platform login, as the tests
		// show.
		shadowOf(list).clickMenuItem(R.id.ndf_action_share);
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static String row(Sheet sheet, int r, int from, int to) {
		Row row = sheet.getRow(r);
		StringBuilder b = new StringBuilder();
		for (int c = from; c <= to; c++) {
			// Joins the cells from..to inclusive with '|', writing a missing cell as an empty
			// field; row 8 over columns 2..8 gives seven fields, Restaurant|10|2.5|12.5||Carte
			// bancaire|Dupont.
			b.append(c > from ? "|" : "").append(row.getCell(c) == null ? "" : row.getCell(c).toString());
		}
		return b.toString();
	}

	@Test
	public void reportExportsExcelAndShares() throws Exception {
		CostListActivity list = newReport("Mars");
		// Three expenses: 12.5 with 2.5 TVA (HT 10) by card for the new client Dupont, 30 with 5
		// TVA (HT 25) in cash, and 7.5 with 0 TVA by card, for a total of 50.
		list = done(expense(list, 0, "12.5", "2.5", 1, "Dupont"));
		list = done(expense(list, 2, "30", "5", 2, null));
		list = done(expense(list, 0, "7.5", "0", 1, null));
		assertEquals("3 " + list.getString(R.string.ndf_expense) + " / 50.00€",
				((TextView) list.findViewById(R.id.ndf_resume)).getText().toString());
		// Adding Dupont in the dialog stored it under clientList in the dataAppFile preferences.
		assertEquals("Dupont", list.getSharedPreferences("dataAppFile", 0).getString("clientList", ""));

		share(list, DialogInterface.BUTTON_POSITIVE);
		Intent sent = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.getAction());
		ArrayList<Uri> uris = sent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(Arrays.asList("content://com.activity.craconsulting.provider/download/NDF-Mars.xls",
				"content://com.activity.craconsulting.provider/download/NDF__Justificatif.pdf"),
				Arrays.asList(uris.get(0).toString(), uris.get(1).toString()));

		File xls = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "NDF-Mars.xls");
		Sheet sheet = new HSSFWorkbook(new FileInputStream(xls)).getSheetAt(0);
		assertEquals("Mars", row(sheet, 0, 1, 1));
		// Expense rows start at row 8 in the order the expenses were entered; HT is TTC minus TVA,
		// so 12.5 - 2.5 = 10.
		assertEquals("Restaurant|10|2.5|12.5||Carte bancaire|Dupont", row(sheet, 8, 2, 8));
		assertEquals("Carburant|25|5|30||Espèces|", row(sheet, 9, 2, 8));
		assertEquals("Restaurant|7.5|0|7.5||Carte bancaire|", row(sheet, 10, 2, 8));
		// by payment method (cols 0-1) and, beside it, by category (cols 6-9: TVA, HT, TTC)
		assertEquals("Carte bancaire|20 Restaurant|2.5|17.5|20", row(sheet, 14, 0, 1) + " " + row(sheet, 14, 6, 9));
		assertEquals("Espèces|30 Carburant|5|25|30", row(sheet, 15, 0, 1) + " " + row(sheet, 15, 6, 9));
		// The card total is 12.5 + 7.5 = 20, and Restaurant HT is 10 + 7.5 = 17.5; the totals are
		// TVA 2.5 + 5 + 0 = 7.5, HT 10 + 25 + 7.5 = 42.5 and TTC 50.
		assertEquals("Totaux :|7.5|42.5|50", row(sheet, 16, 6, 9));
	}

	@Test
	public void dateDialogOpensAtTheShownDateAndOkKeepsIt() throws Exception {
		CostActivity cost = expense(newReport("Avril"), 0, "10", "1", 1, null);
		TextView date = (TextView) cost.findViewById(R.id.ndf_costDate);
		String shown = date.getText().toString();
		cost.findViewById(R.id.ndf_changeDate).performClick();
		DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
		DatePicker picker = dialog.getDatePicker();
		// The picker month is zero-based, hence the +1; the shown date is day/month/year without
		// zero padding.
		assertEquals(shown, picker.getDayOfMonth() + "/" + (picker.getMonth() + 1) + "/" + picker.getYear());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Confirming without touching the picker leaves the shown text unchanged.
		assertEquals(shown, date.getText().toString());
	}

	@Test
	public void receiptFromBehindTheScannerReachesTheFirm() throws Exception {
		CostListActivity list = newReport("Avril");
		CostActivity cost = expense(list, 1, "80", "8", 1, null);
		// The picture button starts the scanner activity; the test only checks the intent and
		// never runs it.
		cost.findViewById(R.id.ndf_pic).performClick();
		Intent scan = shadowOf(cost).getNextStartedActivity();
		assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());

		// Behind the licence: the page image as the scanner leaves it, handed back as it does.
		Page page = new Page("recu");
		// The image path comes from the page's enhanced image; the PDF assertion later expects the
		// file name recu_enhanced.jpg.
		String image = page.getEnhancedImage().getAbsolutePath(cost);
		// A blank 60x80 JPEG gives the receipt a real file to embed in the PDF.
		ImageIO.write(new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB), "jpg", new File(image));
		// The scanner result is replayed by building CostActivity from the scan intent with the
		// page and lpage extras, the list holding the one image path.
		Intent back = new Intent(scan).setClass(cost, CostActivity.class).putExtra("page", page)
				.putStringArrayListExtra("lpage", new ArrayList<String>(Arrays.asList(image)));
		list = done(Robolectric.buildActivity(CostActivity.class, back).setup().get());

		share(list, DialogInterface.BUTTON_NEGATIVE);
		// The negative share button leads to the customer login, then to the storage chooser, then
		// back to the reports screen.
		Login_km_ndf login = TestSupport.next(list, Login_km_ndf.class);
		TestSupport.logIn(login, "solo@entreprise.example", "solo123", R.id.connectionCustomer);
		Activity_choisir_storage_kn chooser = TestSupport.next(login, Activity_choisir_storage_kn.class);
		NFMainActivity main = TestSupport.next(chooser, NFMainActivity.class);

		// There are exactly two uploads, the workbook and then the receipt PDF, each sent to the
		// same endpoint for the logged-in email with storageId 201 and accepted.
		assertEquals(2, web.server.uploads().size());
		for (FirmWebService.Upload up : web.server.uploads()) {
			assertEquals("api/NdfAndRkm/CustomerSendNdf/1 solo@entreprise.example 201 true",
					up.endpoint + " " + up.email + " " + up.field("storageId") + " " + up.accepted);
		}
		assertEquals("NDF-Avril.xls", web.server.uploads().get(0).file().fileName);
		FirmWebService.Part pdf = web.server.uploads().get(1).file();
		assertEquals("NDF__Justificatif.pdf", pdf.fileName);
		assertTrue(PdfTextExtractor.getTextFromPage(new PdfReader(pdf.bytes), 1).contains("recu_enhanced.jpg"));

		Button report = (Button) ((LinearLayout) main.findViewById(R.id.NDFButtonContainer)).getChildAt(0);
		// Runs of whitespace are collapsed to one space so line breaks inside the button text do
		// not affect the comparison.
		assertEquals("Avril 1 " + main.getString(R.string.ndf_expense) + " / 80.00€", report.getText().toString().replaceAll("\\s+", " "));
		// Index 2 of getCompoundDrawables is the right-hand drawable, which must be the ok icon
		// for the sent report.
		assertEquals(main.getDrawable(R.drawable.picto_ok).getConstantState(), report.getCompoundDrawables()[2].getConstantState());
	}

	private static void refused(Login_km_ndf login, String message) throws Exception {
		// The customer button must raise a dialog with this message, and afterwards both login
		// buttons must be enabled again so the user can retry.
		assertEquals(message, TestSupport.dialogMessageAfter(login.findViewById(R.id.connectionCustomer)::performClick));
		assertTrue(login.findViewById(R.id.connectionCustomer).isEnabled() && login.findViewById(R.id.connectionProvider).isEnabled());
	}

	@Test
	public void platformLoginCanBeRetried() throws Exception {
		// The login is reached from a share intent carrying one file, so a successful login goes
		// on to the storage chooser.
		Intent shared = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("text/plain")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(Uri.fromFile(new File("/x.xls")))));
		Login_km_ndf login = Robolectric.buildActivity(Login_km_ndf.class, shared).setup().get();
		EditText email = (EditText) login.findViewById(R.id.email);
		EditText password = (EditText) login.findViewById(R.id.mdp);
		email.setText("client-societe");
		password.setText("client123");
		// An email without the address form is refused with PopUpLogMail; a well-formed email with
		// a wrong password gets PopUpLog.
		refused(login, login.getString(R.string.PopUpLogMail));
		email.setText("client@societe.example");
		password.setText("wrong");
		refused(login, login.getString(R.string.PopUpLog));

		password.setText("client123");
		// setProperty returns the previous URL, which is restored after the unreachable-service
		// attempt so that the retry reaches the server.
		String service = System.setProperty("portal.ws.url", closedAddress());
		refused(login, login.getString(R.string.PopUpLogFailed));
		System.setProperty("portal.ws.url", service);
		login.findViewById(R.id.connectionCustomer).performClick();
		Intent next = TestSupport.nextIntent(login);
		assertEquals(Activity_choisir_storage_kn.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("status", 0));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void clientCommandsWithNoClientAndEntryWithMissingImage() throws Exception {
		// the spinner tells its listener of a selection as a device does (on layout, none for -1)
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		CostActivity cost = expense(newReport("Mai"), 0, "10", "1", 1, null);
		Spinner clients = (Spinner) cost.findViewById(R.id.ndf_client);
		// delete with no client stored, confirmed; then add with no name given
		clients.setSelection(clients.getCount() - 2);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		clients.setSelection(clients.getCount() - 1);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Confirming the add dialog with no name leaves the saved client as the empty string.
		TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		done(cost);
		// A manager over a fresh context reads the saved expense back by report id and expense id.
		NoteDeFraisManager manager = new NoteDeFraisManager(new android.content.ContextWrapper(cost));
		Frais stored = manager.getFrais(cost._id, cost._fid);
		assertEquals("", stored.getClient());
		// Cleared so that later tests get the default spinner behaviour.
		System.clearProperty("robolectric.useRealSpinnerSelection");

		// the entry's image file is gone: the entry still opens
		stored.setImgPath(new File(cost.getCacheDir(), "gone.jpg").getPath());
		// The expense is saved with a path to a cache file that was never created.
		manager.saveFrais(cost._id, stored);
		Intent open = new Intent(cost, CostActivity.class).putExtra("ndf_id", cost._id + "").putExtra("cat_id", "0")
				.putExtra("f_id", cost._fid + "");
		// The reopened entry still loads its amount, with 10 shown as 10.0.
		assertEquals("10.0", ((EditText) Robolectric.buildActivity(CostActivity.class, open).setup().get().findViewById(R.id.ndf_ttc)).getText().toString());
	}

	/** An address on this machine where nothing listens. */
	private static String closedAddress() throws Exception {
		// Port 0 asks for a free port; closing the socket at once leaves nothing listening there,
		// so connections to it are refused.
		ServerSocket socket = new ServerSocket(0);
		socket.close();
		return "http://127.0.0.1:" + socket.getLocalPort() + "/";
	}

	@Test
	public void plainLoginSendsNothingAndAFailedUploadIsToldAsSuch() throws Exception {
		// A login with no shared file: the chooser finishes without a toast and starts nothing.
		Login_km_ndf login = Robolectric.buildActivity(Login_km_ndf.class).setup().get();
		TestSupport.logIn(login, "solo@entreprise.example", "solo123", R.id.connectionCustomer);
		Activity_choisir_storage_kn chooser = TestSupport.next(login, Activity_choisir_storage_kn.class);
		TestSupport.waitUntil(chooser::isFinishing);
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(chooser).getNextStartedActivity());

		// A single shared file that does not exist makes the upload fail, which shows the
		// UploadFailed toast.
		Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("/absent.xls")));
		login = Robolectric.buildActivity(Login_km_ndf.class, shared).setup().get();
		TestSupport.logIn(login, "solo@entreprise.example", "solo123", R.id.connectionCustomer);
		Intent next = TestSupport.nextIntent(login);
		chooser = Robolectric.buildActivity(Activity_choisir_storage_kn.class, next).setup().get();
		TestSupport.waitUntil(chooser::isFinishing);
		assertEquals(chooser.getString(R.string.UploadFailed), ShadowToast.getTextOfLatestToast());

		// Reset so the next assertion sees only the toast from the second attempt.
		ShadowToast.reset();
		// The same intent with the upload service unreachable gives the same toast, and no upload
		// reaches the server.
		System.setProperty("docportal.ws.url", closedAddress());
		chooser = Robolectric.buildActivity(Activity_choisir_storage_kn.class, next).setup().get();
		TestSupport.waitUntil(chooser::isFinishing);
		assertEquals(chooser.getString(R.string.UploadFailed), ShadowToast.getTextOfLatestToast());
		assertTrue(web.server.uploads().isEmpty());
	}
}
