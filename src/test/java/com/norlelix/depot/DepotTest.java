/*
 * Drives the document-deposit flow end to end under Robolectric. The flow runs from choosing a
 * type through the camera, border and processing screens to the deposit form (Evenement), login,
 * storage choice, and the upload recorded by the web rule's server. The first test runs the real
 * scan chain. The other tests enter at the form through formToLogin, which builds the same extras
 * the processing screen sends: "page", "lpage", a Gson-serialized Depot and "Module_Type".
 * Depot_Manager_File is used directly to seed stored deposits before a screen opens and to read
 * back what the flow saved, such as ids and the shared flag. Checks cover the recorded uploads,
 * the uploaded PDF parsed with iText, and the deposits list.
 */
package com.norlelix.depot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.TestSupport;
import com.activity.craconsulting.R;
import com.activity.main.MainMenuActivity;
import com.docportal.stub.FirmWebService;
import com.google.gson.Gson;
import com.itextpdf.text.pdf.PRStream;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfObject;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;
import com.norlelix.geniusscan.camera.ScanActivity;
import com.norlelix.geniusscan.enhance.ImageProcessingActivity;
import com.norlelix.geniusscan.model.Page;
import com.norlelix.geniusscan.processing.BorderDetectionActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/** The document deposit: the scan chain up to the scanner's licence refusal, then from behind it to the upload. */
@RunWith(RobolectricTestRunner.class)
public class DepotTest {

	/**
	 * JUnit builds a new instance of the test class for each test method, so each test reads
	 * uploads() through its own rule instance.
	 */
	@Rule
	public final TestSupport.StandIn web = new TestSupport.StandIn();

	private static void click(ListView list, int position) {
		// performItemClick needs a row view, so one is built from the adapter with no recycled
		// view. The position is also passed as the row id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	@Test
	public void scanChainFromTypeToDepositFormUpToLicenceRefusal() throws Exception {
		List_evenement types = TestSupport.fromMenu(MainMenuActivity.class, R.id.depot, List_evenement.class);
		ListView list = (ListView) types.findViewById(R.id.list_choix_depot_type);
		// Four deposit types are offered. Position 0 is the type that comes out as "Facture
		// fournisseur" in the serialized Depot checked at the end.
		assertEquals(4, list.getAdapter().getCount());
		click(list, 0);

		ScanActivity scan = TestSupport.next(types, ScanActivity.class);
		ImageProcessingActivity first = shoot(scan);
		Page page = first.getIntent().getParcelableExtra("page");
		// The captured original must exist with a non-zero length even though enhancement is
		// refused.
		assertTrue(new File(page.getOriginalImage().getAbsolutePath(first)).length() > 0);
		// Enhancement is licensed work: refused, it leaves no enhanced image.
		assertFalse(new File(page.getEnhancedImage().getAbsolutePath(first)).exists());

		// "Add a page" shoots a second page onto the same deposit.
		shadowOf(first).clickMenuItem(R.id.scan_add_image);
		ScanActivity again = TestSupport.next(first, ScanActivity.class);
		ImageProcessingActivity second = shoot(again);
		// After the second capture, the first processing and scan screens are both finishing, so
		// only the newest processing screen stays on the stack.
		assertTrue(first.isFinishing() && scan.isFinishing());

		// The save control is found by layout position, as the fifth child of the image view's
		// parent. Reordering that layout changes which view is clicked.
		View save = ((ViewGroup) second.findViewById(R.id.image_view).getParent()).getChildAt(4);
		save.performClick();
		Intent form = shadowOf(second).getNextStartedActivity();
		assertEquals(Evenement.class.getName(), form.getComponent().getClassName());
		Page handed = form.getParcelableExtra("page");
		ArrayList<String> lpage = form.getStringArrayListExtra("lpage");
		assertEquals(2, lpage.size());
		assertEquals(page.getEnhancedImage().getAbsolutePath(first), lpage.get(0));
		assertEquals(handed.getEnhancedImage().getAbsolutePath(first), lpage.get(1));
		// lpage keeps pages in capture order: the first page's enhanced path, then the handed
		// page's path, and the two differ. These are paths only, since the files were never
		// written.
		assertFalse(lpage.get(0).equals(lpage.get(1)));
		assertEquals("Facture fournisseur", new Gson().fromJson(form.getStringExtra("Depot"), Depot.class).getType());
		assertTrue(second.isFinishing() && again.isFinishing());
	}

	/** Capture, border step, processing screen once its enhancement has ended. */
	private static ImageProcessingActivity shoot(ScanActivity scan) throws Exception {
		scan.findViewById(R.id.captureButton).performClick();
		// The border screen must show the captured image before it is validated, and validating
		// must finish it.
		BorderDetectionActivity border = TestSupport.next(scan, BorderDetectionActivity.class);
		assertNotNull(((ImageView) border.findViewById(R.id.border_image)).getDrawable());
		border.findViewById(R.id.border_valider).performClick();
		ImageProcessingActivity processing = TestSupport.next(border, ImageProcessingActivity.class);
		assertTrue(border.isFinishing());
		// Polls until the processing screen's progress dialog is hidden, which is when its
		// enhancement step has ended.
		TestSupport.waitUntil(() -> !ShadowProgressDialog.getLatestDialog().isShowing());
		return processing;
	}

	/** Starts the deposit form as the processing screen does, with pages whose images the test writes. */
	private static Activity_Login_password_dp formToLogin(String type, int pages, String comment) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ArrayList<String> lpage = new ArrayList<>();
		Page page = null;
		// One Page is built per requested page, but only the last one is passed as the "page"
		// extra; lpage lists every path. The first image is white and the rest are grey, so the
		// pages differ.
		for (int n = 0; n < pages; n++) {
			page = new Page();
			lpage.add(image(page, n == 0 ? Color.WHITE : Color.GRAY));
		}
		Intent intent = new Intent(context, Evenement.class).putExtra("page", page).putStringArrayListExtra("lpage", lpage)
				.putExtra("Depot", new Gson().toJson(new Depot(type))).putExtra("Module_Type", "Depot");
		Evenement form = Robolectric.buildActivity(Evenement.class, intent).setup().get();
		// The form must show a thumbnail of the handed page.
		assertNotNull(((ImageView) form.findViewById(R.id.depot_addPhotoDynamic)).getDrawable());
		EditText text = (EditText) form.findViewById(R.id.depot_comment);
		// The comment field is prefilled with the page count and is then replaced by the caller's
		// comment before validating.
		assertEquals("Il y a " + pages + " image(s) dans le dépôt", text.getText().toString());
		text.setText(comment);
		form.findViewById(R.id.depot_valider).performClick();
		return TestSupport.next(form, Activity_Login_password_dp.class);
	}

	/** Writes the page's enhanced image as the scanner would, and gives its path. */
	private static String image(Page page, int color) throws Exception {
		// The path comes from the Page's enhanced-image location in the app context, which is
		// where the form looks for it.
		String path = page.getEnhancedImage().getAbsolutePath(RuntimeEnvironment.getApplication());
		Bitmap image = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
		image.eraseColor(color);
		// FileOutputStream does not create missing directories, so the parent directory is made
		// first.
		new File(path).getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(path)) {
			image.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return path;
	}

	private static int images(PdfReader pdf) {
		int count = 0;
		// Object numbers run from 1 up to the xref size minus one; object 0 heads the PDF free
		// list. Each image XObject is an object of its own, so a page image counts once however
		// many pages use it.
		for (int i = 1; i < pdf.getXrefSize(); i++) {
			PdfObject o = pdf.getPdfObject(i);
			if (o != null && o.isStream() && PdfName.IMAGE.equals(((PRStream) o).get(PdfName.SUBTYPE))) {
				count++;
			}
		}
		return count;
	}

	@Test
	public void depositFromBehindLicenceUploadsPdfAndIsListed() throws Exception {
		Depot old = new Depot("Autre document");
		old.setId(99);
		// 31 days is 2,678,400,000 ms, which exceeds Integer.MAX_VALUE. The 31L literal keeps the
		// product in long arithmetic.
		old.setDate(new Date(System.currentTimeMillis() - 31L * 24 * 3600 * 1000));
		Depot_Manager_File stored = new Depot_Manager_File(RuntimeEnvironment.getApplication());
		stored.add_depot(old);
		final Activity_Login_password_dp login = formToLogin("Relevé bancaire", 2, "Relevés de mars");

		assertEquals(login.getString(R.string.PopUpLog), TestSupport.dialogMessageAfter(
				() -> TestSupport.logIn(login, "solo@entreprise.example", "wrong", R.id.alerte_valider)));
		assertFalse(login.isFinishing());

		TestSupport.logIn(login, "solo@entreprise.example", "solo123", R.id.alerte_valider);
		// Turned while its storages load: only the new screen uploads.
		Activity_choisir_storage_dp chooser = TestSupport.nextTurnedWhileLoading(login, Activity_choisir_storage_dp.class);
		MainMenuActivity home = TestSupport.next(chooser, MainMenuActivity.class);
		assertEquals(home.getString(R.string.FileUploaded), ShadowToast.getTextOfLatestToast());

		// The screen was rotated during loading, yet exactly one upload is recorded.
		assertEquals(1, web.server.uploads().size());
		FirmWebService.Upload upload = web.server.uploads().get(0);
		assertEquals("api/depotdoc", upload.endpoint);
		assertEquals("solo@entreprise.example", upload.email);
		assertEquals("201", upload.field("storageId"));
		// The type is sent with its accent removed: "Relevé bancaire" becomes "Releve bancaire".
		assertEquals("Releve bancaire", upload.field("typeDoc"));
		PdfReader pdf = new PdfReader(upload.file().bytes);
		// Two pages give two embedded images.
		assertEquals(2, images(pdf));
		String text = "";
		for (int p = 1; p <= pdf.getNumberOfPages(); p++) {
			text += PdfTextExtractor.getTextFromPage(pdf, p);
		}
		// Text is gathered from every page (numbered from 1), since the comment may fall on any
		// page. On failure, the assert message shows what was extracted.
		assertTrue(text, text.contains("Commentaire : Relevés de mars"));

		// The deposits list is reached through the main menu's deposit entry, then the types
		// list's options-menu item.
		home.findViewById(R.id.depot).performClick();
		List_evenement types = TestSupport.next(home, List_evenement.class);
		shadowOf(types).clickMenuItem(R.id.depot);
		Main_Depot deposits = TestSupport.next(types, Main_Depot.class);
		ListView list = (ListView) deposits.findViewById(R.id.list_depot);
		// Only the new deposit is listed; the 31-day-old deposit with id 99 is not.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Relevé bancaire", ((TextView) row.findViewById(R.id.type_depot)).getText().toString());
		// Sent, it is stored and listed as shared, and no longer reopens.
		assertTrue(stored.get_depot(1).getIsShared());
		assertEquals(R.drawable.ic_alertrh_shared,
				shadowOf(row.findViewById(R.id.image_depot_states).getBackground()).getCreatedFromResId());
		// Earlier starts are cleared so that the null check below covers only the row click.
		shadowOf(deposits).clearNextStartedActivities();
		row.performClick();
		assertNull(shadowOf(deposits).getNextStartedActivity());
	}

	@Test
	public void reopenedDepositSentThenANewOneKeepsEveryDeposit() throws Exception {
		Depot_Manager_File stored = new Depot_Manager_File(RuntimeEnvironment.getApplication());
		for (int id = 1; id <= 2; id++) {
			Depot depot = new Depot(id == 1 ? "Facture de vente" : "Autre document");
			depot.setId(id);
			depot.setComment("Pièces " + id);
			depot.setPathImages(new ArrayList<>(Arrays.asList(image(new Page(), Color.WHITE))));
			stored.add_depot(depot);
		}
		// The "IDDepot" preference is set to 3 so that the next deposit's id follows the two
		// seeded ones. The end of this test expects the new deposit as id 3.
		RuntimeEnvironment.getApplication().getSharedPreferences("dataAppFile", 0).edit().putInt("IDDepot", 3).commit();

		Main_Depot deposits = Robolectric.buildActivity(Main_Depot.class).setup().get();
		ListView list = (ListView) deposits.findViewById(R.id.list_depot);
		// Row order is not assumed; the row whose id text is "1" is the one clicked.
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (((TextView) row.findViewById(R.id.id_depot)).getText().toString().equals("1")) row.performClick();
		}
		Evenement form = TestSupport.next(deposits, Evenement.class);
		assertEquals("Facture de vente", form.getTitle().toString());
		shadowOf(form).clickMenuItem(R.id.done);
		Activity_Login_password_dp login = TestSupport.next(form, Activity_Login_password_dp.class);
		TestSupport.logIn(login, "solo@entreprise.example", "solo123", R.id.alerte_valider);
		TestSupport.next(TestSupport.next(login, Activity_choisir_storage_dp.class), MainMenuActivity.class);
		assertTrue(web.server.uploads().get(0).accepted);
		assertTrue(stored.get_depot(1).getIsShared());

		formToLogin("Relevé bancaire", 1, "Relevés d'avril");
		// Resending deposit 1 neither duplicates it nor drops deposit 2, and the new deposit is
		// added as a third.
		assertEquals(3, stored.get_depots().size());
		assertEquals("Autre document", stored.get_depot(2).getType());
		assertEquals("Relevé bancaire", stored.get_depot(3).getType());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void olderDepositReopensByItsIdAfterPruning() throws Exception {
		Depot_Manager_File stored = new Depot_Manager_File(RuntimeEnvironment.getApplication());
		Depot old = new Depot("Autre document");
		old.setId(1);
		old.setDate(new Date(System.currentTimeMillis() - 31L * 24 * 3600 * 1000));
		stored.add_depot(old);
		Depot kept = new Depot("Facture de vente");
		kept.setId(2);
		kept.setComment("Factures d'avril");
		// Its page image was deleted (cache cleared); a write cut short left an empty file.
		kept.setPathImages(new ArrayList<>(Arrays.asList(new File(context().getCacheDir(), "gone.jpg").getPath())));
		stored.add_depot(kept);
		// An empty file named "3" sits in the Depot storage directory next to the real entries.
		new File(context().getDir("Depot", 0), "3").createNewFile();

		Main_Depot deposits = Robolectric.buildActivity(Main_Depot.class).setup().get();
		ListView list = (ListView) deposits.findViewById(R.id.list_depot);
		// Only deposit 2 is listed: the 31-day-old deposit and the empty file do not produce rows.
		assertEquals(1, list.getAdapter().getCount());
		list.getAdapter().getView(0, null, list).performClick();
		Evenement form = TestSupport.next(deposits, Evenement.class);
		assertEquals("Facture de vente", form.getTitle().toString());
		assertEquals("Factures d'avril", ((EditText) form.findViewById(R.id.depot_comment)).getText().toString());

		// Sent, its PDF lacks the page: it is not uploaded and stays unshared.
		shadowOf(form).clickMenuItem(R.id.done);
		Activity_Login_password_dp login = TestSupport.next(form, Activity_Login_password_dp.class);
		TestSupport.logIn(login, "solo@entreprise.example", "solo123", R.id.alerte_valider);
		MainMenuActivity home = TestSupport.next(TestSupport.next(login, Activity_choisir_storage_dp.class), MainMenuActivity.class);
		assertEquals(home.getString(R.string.UploadFailed), ShadowToast.getTextOfLatestToast());
		// The failed upload leaves deposit 2 unshared, and the UploadFailed toast is the last one
		// shown.
		assertFalse(stored.get_depot(2).getIsShared());

		// Each way of reading the stored files closes them.
		stored.get_depots();
		stored.Modif_depots(0);
		stored.get_depot(2);
		stored.modif_depot(kept, false);
		stored.update_depot(kept);
		// /proc/self/fd lists the process's open descriptors, so this check needs a Linux host.
		// Both sides use canonical paths so that symlinked locations compare alike.
		String dir = context().getDir("Depot", 0).getCanonicalPath();
		for (File fd : new File("/proc/self/fd").listFiles())
			assertFalse(fd.getCanonicalPath().startsWith(dir));
	}

	private static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	@Test
	public void chooserListsSeveralStoragesAndUploadsToTheOneTapped() throws Exception {
		Activity_Login_password_dp login = formToLogin("Facture de vente", 1, "Ventes");
		TestSupport.logIn(login, "client@societe.example", "client123", R.id.alerte_valider);
		Activity_choisir_storage_dp chooser = TestSupport.next(login, Activity_choisir_storage_dp.class);
		// loadedList returns the storage list once it is filled. The client account offers two
		// storages.
		ListView list = TestSupport.loadedList(chooser, R.id.list_storage_dp);
		assertEquals(2, list.getAdapter().getCount());
		View second = list.getAdapter().getView(1, null, list);
		assertEquals("SARL Dupont - Social", ((TextView) second.findViewById(R.id.storage)).getText().toString());
		// Nothing is uploaded until a storage is tapped.
		assertTrue(web.server.uploads().isEmpty());

		click(list, 1);
		TestSupport.next(chooser, MainMenuActivity.class);
		FirmWebService.Upload upload = web.server.uploads().get(0);
		// The upload goes to the tapped row's storage, which is the second entry.
		assertEquals("102", upload.field("storageId"));
		assertEquals("Facture de vente", upload.field("typeDoc"));
		assertTrue(upload.accepted);
	}
}
