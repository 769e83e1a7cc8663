/*
 * Runs the logged-in private space the way a user would, under Robolectric. Each test logs in from
 * the main menu through LoginActivity and opens one entry of the MenuActivity that follows. It
 * then waits for that entry's list to load from the server held by the web rule, and clicks a row
 * to reach a detail screen or a download confirmation. Downloads are checked through the shadow of
 * the application's DownloadManager, which records the requests the app queues. The last test
 * covers disconnecting, and a list screen started with login data whose userKey is "expired".
 */
package com.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.activity.TestSupport;
import com.activity.craconsulting.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDownloadManager;

/** The private space as a user runs it: home, login, then the menu's lists. */
@RunWith(RobolectricTestRunner.class)
public class PrivateSpaceTest {

	@Rule
	public final TestSupport.StandIn web = new TestSupport.StandIn();

	/**
	 * Opens LoginActivity from the main menu's private button and enters the credentials. It then
	 * presses the given connection button, customer or provider, and returns the MenuActivity
	 * started after login.
	 */
	private static MenuActivity login(String email, String password, int button) throws Exception {
		LoginActivity login = TestSupport.fromMenu(MainMenuActivity.class, R.id.bprivate, LoginActivity.class);
		TestSupport.logIn(login, email, password, button);
		return TestSupport.next(login, MenuActivity.class);
	}

	/**
	 * Casts the found view to TextView. A missing id gives a NullPointerException, and a view of
	 * another type gives a ClassCastException.
	 */
	private static String text(android.view.View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * Looks up the application's DownloadManager on each call, so the shadow shows every request
	 * the app queued through it.
	 */
	private static ShadowDownloadManager downloads() {
		return shadowOf((DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE));
	}

	@Test
	public void newsListAndItem() throws Exception {
		MenuActivity menu = login("client@societe.example", "client123", R.id.connectionCustomer);
		menu.findViewById(R.id.actuality).performClick();
		ListNewsActivity news = TestSupport.next(menu, ListNewsActivity.class);
		ListView list = TestSupport.loadedList(news, R.id.newsList);
		// Three is the exact number of news items expected from the server's data.
		assertEquals(3, list.getAdapter().getCount());
		android.view.View row = list.getAdapter().getView(0, null, list);
		String content = text(row, R.id.listNewsContent);
		// The content must be non-empty and free of "<", so any HTML markup has been removed
		// before display.
		assertTrue(content.length() > 0 && !content.contains("<"));

		// Triggers the list's item click listener as a tap on row 0 would.
		list.performItemClick(row, 0, 0);
		ListNewsActivityChild child = TestSupport.next(news, ListNewsActivityChild.class);
		// Only the first five characters of the detail title are compared, so the detail title may
		// differ from the row's after that prefix. A detail title shorter than five characters
		// makes substring throw.
		assertTrue(text(row, R.id.listNewsTitle).startsWith(text(child.getWindow().getDecorView(), R.id.listNewsTitleChild).substring(0, 5)));
		assertEquals(text(row, R.id.listNewsDate), text(child.getWindow().getDecorView(), R.id.listNewsDateChild));
	}

	@Test
	public void activityFeedDownloadsAFile() throws Exception {
		MenuActivity menu = login("expert@cabinet.example", "expert123", R.id.connectionProvider);
		menu.findViewById(R.id.activity).performClick();
		ActivityActivity feed = TestSupport.next(menu, ActivityActivity.class);
		ListView list = TestSupport.loadedList(feed, R.id.activityList);
		android.view.View row = list.getAdapter().getView(0, null, list);
		String title = text(row, R.id.listActivityName);
		assertTrue(text(row, R.id.listActivityType).length() > 0);

		list.performItemClick(row, 0, 0);
		// A row click only asks for confirmation, and the positive button must be pressed before a
		// download is queued.
		TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, downloads().getRequestCount());
		// Count minus one picks the latest request, which is index 0 here.
		DownloadManager.Request request = downloads().getRequest(downloads().getRequestCount() - 1);
		assertEquals(title, shadowOf(request).getTitle().toString());
		// The download link must begin with the server's base URL.
		assertTrue(shadowOf(request).getUri().toString().startsWith(web.server.baseUrl()));
	}

	@Test
	public void filesBrowseFolderThenDownload() throws Exception {
		MenuActivity menu = login("client@societe.example", "client123", R.id.connectionCustomer);
		menu.findViewById(R.id.files).performClick();
		FilesActivity root = TestSupport.next(menu, FilesActivity.class);
		ListView list = TestSupport.loadedList(root, R.id.filesList);
		ListAdapter adapter = list.getAdapter();
		String folder = text(adapter.getView(0, null, list), R.id.listFolderName);

		// A null view works as long as the click handler uses only the position. Position 0 is the
		// folder whose name was read above.
		list.performItemClick(null, 0, 0);
		FilesActivity sub = TestSupport.next(root, FilesActivity.class);
		ListView subList = TestSupport.loadedList(sub, R.id.filesList);
		// The sub-level is another FilesActivity, titled with the clicked folder's name.
		assertEquals(folder, sub.getActionBar().getTitle().toString());
		// The last row is taken to be a file, since clicking it brings the download confirmation.
		// An empty sub-list would make last equal -1, and getView would fail.
		int last = subList.getAdapter().getCount() - 1;
		// File rows show their name in android.R.id.text1, while folder rows use listFolderName.
		String file = text(subList.getAdapter().getView(last, null, subList), android.R.id.text1);

		subList.performItemClick(null, last, 0);
		TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		DownloadManager.Request request = downloads().getRequest(downloads().getRequestCount() - 1);
		assertEquals(file, shadowOf(request).getTitle().toString());
	}

	@Test
	public void filesLeftWhileLoadingLoadOnReturn() throws Exception {
		MenuActivity menu = login("client@societe.example", "client123", R.id.connectionCustomer);
		menu.findViewById(R.id.files).performClick();
		// Takes the Intent the menu started without building the activity, so the test can drive
		// its lifecycle itself.
		Intent open = TestSupport.nextIntent(menu);
		ActivityController<FilesActivity> files;
		synchronized (web.server) { // the stand-in answers nothing meanwhile
			files = Robolectric.buildActivity(FilesActivity.class, open).setup().pause().stop();
		}
		// The first dialog is kept, because returning to the screen may create a new one. Both
		// dialogs must end up closed.
		ProgressDialog loading = files.get().dialog;
		// Coming back has to load the list that was left unanswered.
		files.restart().start().resume();
		TestSupport.loadedList(files.get(), R.id.filesList);
		assertFalse(loading.isShowing() || files.get().dialog.isShowing());
	}

	@Test
	public void contactsListAndDetail() throws Exception {
		MenuActivity menu = login("client@societe.example", "client123", R.id.connectionCustomer);
		menu.findViewById(R.id.contacts).performClick();
		ContactActivity contacts = TestSupport.next(menu, ContactActivity.class);
		ListView list = TestSupport.loadedList(contacts, R.id.contactList);
		// The item's toString is the listed name. It must equal the detail screen's first name, a
		// space, and the last name.
		String name = list.getAdapter().getItem(0).toString();

		list.performItemClick(null, 0, 0);
		ContactActivityChild child = TestSupport.next(contacts, ContactActivityChild.class);
		android.view.View screen = child.getWindow().getDecorView();
		assertEquals(name, text(screen, R.id.ContactPrenomChild) + " " + text(screen, R.id.ContactNomChild));
		assertTrue(text(screen, R.id.contactEmailChild).contains("@"));
	}

	@Test
	public void disconnectClosesMenuAndFailedListReturnsToLogin() throws Exception {
		MenuActivity menu = login("expert@cabinet.example", "expert123", R.id.connectionProvider);
		menu.findViewById(R.id.disconnecting).performClick();
		// Disconnecting finishes the menu.
		assertTrue(menu.isFinishing());

		// The extras a list screen receives after login, built by hand with a userKey of
		// "expired". The contacts screen must then send the user back to LoginActivity.
		Intent lost = new Intent().putExtra("type", "PROVIDER").putExtra("connectData", "{\"message\":\"\",\"userKey\":\"expired\"}");
		ContactActivity contacts = Robolectric.buildActivity(ContactActivity.class, lost).setup().get();
		TestSupport.next(contacts, LoginActivity.class);
	}
}
