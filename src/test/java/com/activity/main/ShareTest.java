package com.activity.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.activity.TestSupport;
import com.activity.craconsulting.R;
import com.docportal.stub.FirmWebService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sharing files from another app into a folder of the firm's space (LoginActivityDepot, SelectFolderActivity). */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

	@Rule
	public final TestSupport.StandIn web = new TestSupport.StandIn();

	/** A real file in the app's cache, shared as a file:// Uri. */
	private static Uri file(String name) throws Exception {
		// Writes "Contenu " plus the name, and uploaded() compares these bytes one for one.
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		FileOutputStream out = new FileOutputStream(f);
		out.write(("Contenu " + name).getBytes("UTF-8"));
		out.close();
		return Uri.fromFile(f);
	}

	/** A file that another app's provider hands out as content://, under a name that its Uri does not hold. */
	private static Uri content(String name) throws Exception {
		// Registers the provider under its authority, so the app's resolver can query and open
		// these Uris.
		Robolectric.setupContentProvider(MailAttachments.class, MailAttachments.AUTHORITY);
		File mail = new File(RuntimeEnvironment.getApplication().getFilesDir(), "mail");
		mail.mkdirs();
		// The id is the number of entries already in mail, so successive calls get 0, 1, 2 and so
		// on, each with its own folder.
		String id = String.valueOf(mail.list().length);
		new File(mail, id).mkdirs();
		// The file keeps its real name only inside the folder. The Uri ends with the id, so the
		// app must query DISPLAY_NAME to learn the name.
		FileOutputStream out = new FileOutputStream(new File(mail, id + "/" + name));
		out.write(("Contenu " + name).getBytes("UTF-8"));
		out.close();
		return Uri.parse("content://" + MailAttachments.AUTHORITY + "/attachment/" + id);
	}

	/** Another app's provider: attachment n is the one file in mail/n, served under that file's name. */
	public static class MailAttachments extends ContentProvider {
		static final String AUTHORITY = "com.example.mail.attachments";

		private File file(Uri uri) {
			// Takes the first entry of mail/<last path segment>, which is expected to hold one
			// file. A missing folder makes listFiles return null, and this line throws.
			return new File(getContext().getFilesDir(), "mail/" + uri.getLastPathSegment()).listFiles()[0];
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Returns one row with only the display-name column, whatever projection was asked
			// for.
			MatrixCursor cursor = new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
			cursor.addRow(new Object[] {file(uri).getName()});
			return cursor;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// Read-only. FileNotFoundException from open reaches the caller.
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.MODE_READ_ONLY);
		}

		@Override
		public String getType(Uri uri) {
			// Every Uri is reported as a PDF.
			return "application/pdf";
		}

		/**
		 * Writes are not supported: insert returns null, and delete and update report zero rows.
		 */
		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/**
	 * A list with no adapter yet gives an empty list instead of throwing, so callers can poll
	 * while loading.
	 */
	private static List<Object> items(ListView list) {
		List<Object> items = new ArrayList<Object>();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			items.add(adapter.getItem(i));
		}
		return items;
	}

	/** Waits for the list to show the names (in that order). */
	private static void shows(final ListView list, final String... names) throws Exception {
		// The whole list must match in order, so an extra, missing or reordered item keeps the
		// condition false.
		TestSupport.waitUntil(() -> items(list).equals(Arrays.asList((Object[]) names)));
	}

	/** Opens each folder of the path in turn, then sends into the last one. */
	private static void sendInto(final SelectFolderActivity select, String... path) throws Exception {
		final ListView list = (ListView) select.findViewById(R.id.select_folder_list);
		for (final String name : path) {
			// Each level may still be loading, so the name is awaited before its position is
			// looked up.
			TestSupport.waitUntil(() -> items(list).contains(name));
			// indexOf takes the first item with that name, so with duplicates the first one is
			// opened.
			list.performItemClick(null, items(list).indexOf(name), 0);
			// The action bar title turning into the name shows that the folder opened, before the
			// next name is looked for.
			TestSupport.waitUntil(() -> name.equals(String.valueOf(select.getActionBar().getTitle())));
		}
		// Validating shows a progress dialog whose title and message are checked. The screen must
		// then finish with that dialog dismissed and the FileUploaded toast shown.
		select.findViewById(R.id.select_folder_valider).performClick();
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals(select.getString(R.string.share_dialogTitle2), shadowOf(dialog).getTitle().toString());
		assertEquals(select.getString(R.string.share_dialogText), shadowOf(dialog).getMessage().toString());
		TestSupport.waitUntil(() -> select.isFinishing());
		assertTrue(shadowOf(dialog).hasBeenDismissed());
		assertEquals(select.getString(R.string.FileUploaded), ShadowToast.getTextOfLatestToast());
	}

	/** Checks the uploads the stand-in kept, then that the private space's file list of the folder
	 *  shows the files after those it held. */
	private void uploaded(SelectFolderActivity select, int folder, List<String> held, String... names) throws Exception {
		// Uploads are compared in order, so upload i must be names[i]. The count must match
		// exactly, so an extra send also fails.
		List<FirmWebService.Upload> uploads = web.server.uploads();
		assertEquals(names.length, uploads.size());
		for (int i = 0; i < names.length; i++) {
			FirmWebService.Upload u = uploads.get(i);
			// The upload's toString is the failure message, which shows what was refused.
			assertTrue(u.toString(), u.accepted);
			assertEquals("api/uploadmobile/UploadFile", u.endpoint);
			// The folder id travels as a text field named folder.
			assertEquals(String.valueOf(folder), u.field("folder"));
			assertEquals(names[i], u.file().fileName);
			assertArrayEquals(("Contenu " + names[i]).getBytes("UTF-8"), u.file().bytes);
		}
		// Copies the select screen's extras, which carry the login data, and adds folderID and the
		// provider id, so the file list opens this folder under the same login.
		Intent intent = new Intent(select, FilesActivity.class).putExtras(select.getIntent())
				.putExtra("folderID", folder).putExtra("providerID", select.getString(R.string.providerId));
		FilesActivity files = Robolectric.buildActivity(FilesActivity.class, intent).setup().get();
		// The expected order is the held files, then the new ones. For example, folder 12 must
		// show its two held files, then Facture_mai.pdf.
		List<String> listed = new ArrayList<String>(held);
		listed.addAll(Arrays.asList(names));
		shows((ListView) files.findViewById(R.id.filesList), listed.toArray(new String[0]));
	}

	@Test
	public void customerSharesOneFileAfterARefusedPassword() throws Exception {
		Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf")
				.putExtra(Intent.EXTRA_STREAM, file("Facture_mai.pdf"));
		LoginActivityDepot depot = Robolectric.buildActivity(LoginActivityDepot.class, share).setup().get();

		// A wrong password must bring the PopUpLog message. The same depot screen then takes the
		// right password.
		assertEquals(depot.getString(R.string.PopUpLog), TestSupport.dialogMessageAfter(
				() -> TestSupport.logIn(depot, "client@societe.example", "wrong", R.id.connectionCustomer)));

		TestSupport.logIn(depot, "client@societe.example", "client123", R.id.connectionCustomer);
		SelectFolderActivity select = TestSupport.next(depot, SelectFolderActivity.class);
		// A customer sees exactly these two top folders.
		shows((ListView) select.findViewById(R.id.select_folder_list), "Comptabilit\u00e9", "Social");
		sendInto(select, "Comptabilit\u00e9");
		// 12 is the id the folder selection led to for Comptabilité.
		uploaded(select, 12, Arrays.asList("Grand_livre_2024.xls", "Releve_banque_avril.pdf"), "Facture_mai.pdf");
	}

	@Test
	public void providerSharesTwoFilesOneFromAnotherAppsProvider() throws Exception {
		// The provider's Uri comes first, and the upload order must follow it.
		ArrayList<Uri> uris = new ArrayList<Uri>(Arrays.asList(content("Contrat_Durand.pdf"), file("Avenant_Durand.pdf")));
		Intent share = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("application/pdf")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		LoginActivityDepot depot = Robolectric.buildActivity(LoginActivityDepot.class, share).setup().get();
		TestSupport.logIn(depot, "expert@cabinet.example", "expert123", R.id.connectionProvider);

		SelectFolderActivity select = TestSupport.next(depot, SelectFolderActivity.class);
		// A provider goes two levels down, a client's folder and then its Social folder, which has
		// id 13.
		sendInto(select, "SARL Dupont", "Social");
		uploaded(select, 13, Arrays.asList("Bulletins_2024-04.pdf"), "Contrat_Durand.pdf", "Avenant_Durand.pdf");
	}

	@Test
	public void fileThatCannotBeSentIsToldAsSuch() throws Exception {
		Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf")
				.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File("/absent.pdf")));
		LoginActivityDepot depot = Robolectric.buildActivity(LoginActivityDepot.class, share).setup().get();
		TestSupport.logIn(depot, "client@societe.example", "client123", R.id.connectionCustomer);
		final SelectFolderActivity select = TestSupport.next(depot, SelectFolderActivity.class);
		shows((ListView) select.findViewById(R.id.select_folder_list), "Comptabilit\u00e9", "Social");
		// Validates without opening any folder.
		select.findViewById(R.id.select_folder_valider).performClick();
		TestSupport.waitUntil(select::isFinishing);
		// A failed send still finishes the screen, but with the UploadFailed toast.
		assertEquals(select.getString(R.string.UploadFailed), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void nothingShared() throws Exception {
		// Started with no Intent, so nothing is shared. A provider login then leads to
		// MenuActivity.
		LoginActivityDepot depot = Robolectric.buildActivity(LoginActivityDepot.class).setup().get();
		TestSupport.logIn(depot, "expert@cabinet.example", "expert123", R.id.connectionProvider);
		TestSupport.next(depot, MenuActivity.class);

		// A customer login still leads to folder selection. Validating with nothing shared
		// finishes the screen at once, with no wait, and sends nothing.
		depot = Robolectric.buildActivity(LoginActivityDepot.class).setup().get();
		TestSupport.logIn(depot, "client@societe.example", "client123", R.id.connectionCustomer);
		SelectFolderActivity select = TestSupport.next(depot, SelectFolderActivity.class);
		shows((ListView) select.findViewById(R.id.select_folder_list), "Comptabilit\u00e9", "Social");
		select.findViewById(R.id.select_folder_valider).performClick();
		assertTrue(select.isFinishing());
		assertTrue(web.server.uploads().isEmpty());
	}
}
