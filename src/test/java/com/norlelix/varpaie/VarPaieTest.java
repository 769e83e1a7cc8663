package com.norlelix.varpaie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.TestSupport;
import com.activity.base.Activity_choisir_storage_kn;
import com.activity.craconsulting.R;
import com.activity.main.MenuOutilsActivity;
import com.docportal.stub.FirmWebService;
import com.norlelix.alerterh.Activity_Login_password;
import com.norlelix.km.MainActivity_KM;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.ws.v1.WebService;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VarPaieTest {

	@Rule
	public final TestSupport.StandIn web = new TestSupport.StandIn();

	/** Tools menu → payroll → new record. */
	private static VarPaieListActivity newRecord() throws Exception {
		// Opens the payroll tool from the R.id.varpaie button of MenuOutilsActivity and expects
		// MainVarPaie to be the activity started.
		MainVarPaie main = TestSupport.fromMenu(MenuOutilsActivity.class, R.id.varpaie, MainVarPaie.class);
		// The new-record menu item is what starts VarPaieListActivity for a fresh record.
		shadowOf(main).clickMenuItem(R.id.ndf_action_new);
		return TestSupport.next(main, VarPaieListActivity.class);
	}

	private static VarPaieCatActivity categories(VarPaieListActivity list) throws Exception {
		// The add button on the record list leads to the category chooser.
		list.findViewById(R.id.infoPaie_addVarPaie).performClick();
		return TestSupport.next(list, VarPaieCatActivity.class);
	}

	private static void idle() {
		// Runs the tasks queued on the main looper, so a dialog shown by a click exists before
		// ShadowDialog.getLatestDialog is read.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void pickDate(VarPaieActivity form, int button, int day) {
		form.findViewById(button).performClick();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based, so 2 is March; a day of 12 ends up as 12/03/2024 in the
		// exported sheet.
		picker.updateDate(2024, 2, day);
		// Pressing OK, rather than only updating the picker, is what hands the date to the form's
		// listener.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Login as the customer, then the storage chooser; returns the upload once it is stored. */
	private FirmWebService.Upload send(Activity from, String email, String password, int storage) throws Exception {
		Activity_Login_password login = TestSupport.next(from, Activity_Login_password.class);
		// The default of true makes the check fail if the extra is missing; the payroll send must
		// open the login in non-AlerteRH mode.
		assertFalse(login.getIntent().getBooleanExtra("isAlerteRH", true));
		TestSupport.logIn(login, email, password, R.id.alerte_valider);
		Activity_choisir_storage_kn chooser = TestSupport.next(login, Activity_choisir_storage_kn.class);
		// With -1 no storage is clicked, and the chooser has to go on by itself; for the solo user
		// the first test expects storage 201 to be chosen that way.
		if (storage >= 0) {
			TestSupport.loadedList(chooser, R.id.list_storage).performItemClick(null, storage, 0);
		}
		// The flow must end on MainActivity_KM, and exactly one upload may reach the server; a
		// retry or a second send would break the size check.
		assertEquals(MainActivity_KM.class.getName(), TestSupport.nextIntent(chooser).getComponent().getClassName());
		assertEquals(1, web.server.uploads().size());
		return web.server.uploads().get(0);
	}

	private static Sheet sheet(FirmWebService.Upload upload) throws Exception {
		// The first part carrying a file is parsed as a binary .xls workbook, and only its first
		// sheet is checked.
		return new HSSFWorkbook(new ByteArrayInputStream(upload.file().bytes)).getSheetAt(0);
	}

	private static String row(Sheet sheet, int r) {
		StringBuilder s = new StringBuilder();
		Row row = sheet.getRow(r);
		// getLastCellNum is one past the last cell index, so every cell up to the last one present
		// is visited; a missing cell adds an empty field.
		for (int c = 0; c < row.getLastCellNum(); c++)
			s.append(row.getCell(c) == null ? "" : row.getCell(c).toString().trim()).append('|');
		return s.toString();
	}

	@Test
	public void recordWithOneVariableOfEachCategoryIsExportedAndSent() throws Exception {
		VarPaieListActivity list = newRecord();
		// List positions 1 to 4 are the categories that the sheet later shows as Absence, paid
		// leave, bonus and overtime; position 0 is the nothing-to-report entry used in the other
		// tests.
		for (int cat = 1; cat <= 4; cat++) {
			VarPaieCatActivity cats = categories(list);
			((ListView) cats.findViewById(R.id.list_varpaiecat)).performItemClick(null, cat, 0);
			VarPaieActivity form = TestSupport.next(cats, VarPaieActivity.class);
			Spinner employee = (Spinner) form.findViewById(R.id.var_paie_customer);
			if (cat == 1) {
				// The last entry adds a name to the shared list.
				employee.setSelection(employee.getCount() - 1);
				idle();
				((EditText) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom))
						.getChildAt(0)).setText("Martin");
				TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
			} else {
				employee.setSelection(1);
			}
			if (cat <= 2) {
				// The start day is 12 for category 1 and 2 for category 2, and both end on the
				// 14th, so paid leave sorts ahead of the absence in the sheet.
				pickDate(form, R.id.date_debut_change, 12 - 10 * (cat - 1));
				pickDate(form, R.id.date_fin_change, 14);
			}
			if (cat == 3) TestSupport.type(form, R.id.var_paie_bonus_text, "150");
			// Weeks 1 and 3 get 2.5 hours each, which the sheet shows as the total "5 H" followed
			// by the per-week columns 2.5|0.0|2.5|0.0|0.0.
			if (cat == 4) for (int w : new int[] {R.id.var_paie_extra_hour_week1, R.id.var_paie_extra_hour_week3}) TestSupport.type(form, w, "2.5");
			TestSupport.type(form, R.id.var_paie_comment, "c" + cat);
			shadowOf(form).clickMenuItem(R.id.ndf_action_done);
			if (cat == 1) {
				// The absence reminder: the variable is saved from its OK button.
				assertFalse(form.isFinishing());
				TestSupport.clickDialogButton(DialogInterface.BUTTON_NEUTRAL);
			}
			// Each save returns to a new list activity, which the next pass of the loop starts
			// from.
			list = TestSupport.next(form, VarPaieListActivity.class);
		}
		assertEquals("4 " + list.getString(R.string.infoPaie_VarPaie),
				((TextView) list.findViewById(R.id.infoPaie_resume)).getText().toString());

		// An earlier expense-report send left the upload type on NDF.
		((MyCompanyFiles) list.getApplication()).setType(new WebService().ndf);
		// The share item starts the login step that send() takes over.
		shadowOf(list).clickMenuItem(R.id.ndf_action_share);
		FirmWebService.Upload upload = send(list, "solo@entreprise.example", "solo123", -1);
		// The payroll route is expected here even though the type was set to the expense-report
		// value just before.
		assertEquals("api/NdfAndRkm/CustomerSendRkm/1", upload.endpoint);
		assertEquals("201", upload.field("storageId"));

		Sheet sheet = sheet(upload);
		// The last row index is 8: the four variables fill rows 5 to 8, below the rows the export
		// writes first.
		assertEquals(8, sheet.getLastRowNum());
		// Sorted by start date: paid leave (02/03), absence (12/03), then bonus and overtime (today).
		assertEquals("Martin|Congés payés|02/03/2024|14/03/2024||c2|", row(sheet, 5));
		assertEquals("Martin|Absence|12/03/2024|14/03/2024||c1|", row(sheet, 6));
		// The bonus has no date picked, so its date is today's and only its shape is matched; the
		// amount column reads "150 €".
		assertTrue(row(sheet, 7), row(sheet, 7).matches("Martin\\|Prime\\|\\d\\d/\\d\\d/\\d{4}\\|\\|150 €\\|c3\\|"));
		assertEquals("Martin|Heures supplémentaires|||5 H|c4|2.5|0.0|2.5|0.0|0.0|", row(sheet, 8));
	}

	@Test
	public void nothingToReportMarksTheRecordSentAndSendsIt() throws Exception {
		VarPaieListActivity list = newRecord();
		String name = ((TextView) list.findViewById(R.id.infoPaie_title)).getText().toString();
		VarPaieCatActivity cats = categories(list);
		((ListView) cats.findViewById(R.id.list_varpaiecat)).performItemClick(null, 0, 0);
		TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);

		FirmWebService.Upload upload = send(cats, "client@societe.example", "client123", 1);
		assertEquals("api/NdfAndRkm/CustomerSendRkm/1", upload.endpoint);
		// Storage position 1 in this user's list maps to storage id 102.
		assertEquals("102", upload.field("storageId"));
		Sheet sheet = sheet(upload);
		// The record is renamed with the suffix " - RAS", and the sheet carries that name plus the
		// words "Rien A Signaler".
		assertEquals(name + " - RAS", sheet.getRow(1).getCell(1).getStringCellValue());
		assertEquals("Rien A Signaler", sheet.getRow(2).getCell(0).getStringCellValue());

		// Reads the stored record back through VarPaieManager, wrapping the test application in a
		// ContextWrapper.
		InfoPaie stored = new VarPaieManager(new ContextWrapper(RuntimeEnvironment.getApplication())).listInfoPaie().get(0);
		assertTrue(stored.isEnvoyer());
		assertEquals(name + " - RAS", stored.getName());
	}

	@Test
	public void bonusWithOnlyASignAndACancelledAddAreSavedEmpty() throws Exception {
		VarPaieListActivity list = newRecord();
		VarPaieCatActivity cats = categories(list);
		((ListView) cats.findViewById(R.id.list_varpaiecat)).performItemClick(null, 3, 0);
		VarPaieActivity form = TestSupport.next(cats, VarPaieActivity.class);
		Spinner employee = (Spinner) form.findViewById(R.id.var_paie_customer);
		employee.setSelection(employee.getCount() - 1);
		idle();
		// Cancelling the add-name dialog must leave the employee empty rather than selecting the
		// add entry itself.
		ShadowAlertDialog.getLatestAlertDialog().cancel();
		// A lone minus sign is not a number; the saved amount must come out as 0 without any
		// error.
		TestSupport.type(form, R.id.var_paie_bonus_text, "-");
		shadowOf(form).clickMenuItem(R.id.ndf_action_done);
		TestSupport.next(form, VarPaieListActivity.class);
		// _infoPaieId of the earlier list still names the same record, because it is read before
		// the form returned.
		VariablePaie saved = new VarPaieManager(new ContextWrapper(RuntimeEnvironment.getApplication())).listVarPaie(list._infoPaieId).get(0);
		assertEquals("", saved.getEmployee());
		assertEquals(0f, saved.getMontantPrime(), 0f);
	}

	@Test
	public void dateDialogSurvivesRecreation() throws Exception {
		VarPaieCatActivity cats = categories(newRecord());
		((ListView) cats.findViewById(R.id.list_varpaiecat)).performItemClick(null, 2, 0);
		ActivityController<VarPaieActivity> form = TestSupport.nextController(cats, VarPaieActivity.class);
		form.get().findViewById(R.id.date_debut_change).performClick();
		idle();
		// Recreation destroys the form while the date picker is open; the rebuilt form must show
		// the picker again and attach its callback to the new instance.
		form.recreate();
		idle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2024, 2, 5);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Day 5 of month 2 must reach the recreated form's field as 05/03/2024.
		assertEquals("05/03/2024", ((TextView) form.get().findViewById(R.id.date_debut)).getText().toString());
	}

	@Test
	public void exportThatCannotBeWrittenIsNotSent() throws Exception {
		VarPaieListActivity list = newRecord();
		String name = ((TextView) list.findViewById(R.id.infoPaie_title)).getText().toString();
		// A folder where the workbook goes makes the write fail.
		new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Variables de paie_Rien A Signaler_" + name + " - RAS_.xls").mkdirs();
		VarPaieCatActivity cats = categories(list);
		((ListView) cats.findViewById(R.id.list_varpaiecat)).performItemClick(null, 0, 0);
		TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
		// When the export cannot be written, no login screen may be started, so nothing is sent.
		assertNull(shadowOf(cats).getNextStartedActivity());
	}
}
