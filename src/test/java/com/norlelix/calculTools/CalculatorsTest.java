/*
 * Drives each calculator reached from the calculation-tools menu under Robolectric. Each test
 * opens its screen through TestSupport.fromMenu, types or picks inputs, clicks the compute button
 * where the screen has one, and reads the result fields back as text. Every step in a test acts on
 * the same activity instance, so the fields keep what earlier steps left in them. The edge-case
 * checks at the end of each test depend on that: they assert that a refused input leaves the
 * previous result in place.
 */
package com.norlelix.calculTools;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.TestSupport;
import com.activity.craconsulting.R;
import com.activity.main.MenuOutilsCalculActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Each calculator opened from the calculators menu, on two inputs with figures worked out by hand. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {

	/**
	 * The cast also accepts an EditText, a TextView subclass, so input and output fields are read
	 * the same way. An id of any other view type fails with ClassCastException.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void choose(Activity a, int spinner, int position) {
		((Spinner) a.findViewById(spinner)).setSelection(position);
		// Idling the main looper runs the spinner's selection callback before the next value is
		// typed, so the rate or convention chosen here is the one in use.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void marginFromCostMarginAndVat() throws Exception {
		// No button is clicked on this screen. The asserts follow the typing directly, so the
		// three fields are recomputed as text changes.
		CalculCoefMargeActivity a = TestSupport.fromMenu(MenuOutilsCalculActivity.class, R.id.marge, CalculCoefMargeActivity.class);
		// 80 / (1 - 0.20) = 100; 100 x 1.20 = 120; coefficient 1.20 / 0.80 = 1.50
		TestSupport.type(a, R.id.tvaApplied, "20");
		TestSupport.type(a, R.id.marge, "20");
		TestSupport.type(a, R.id.prixachat, "80");
		assertEquals("100.00", text(a, R.id.prixventeht));
		assertEquals("120.00", text(a, R.id.prixventettc));
		assertEquals("1.50", text(a, R.id.coefficient));
		// 60 / 0.75 = 80; 80 x 1.10 = 88; 1.10 / 0.75 = 1.4667
		TestSupport.type(a, R.id.tvaApplied, "10");
		TestSupport.type(a, R.id.marge, "25");
		TestSupport.type(a, R.id.prixachat, "60");
		assertEquals("80.00", text(a, R.id.prixventeht));
		assertEquals("88.00", text(a, R.id.prixventettc));
		// The coefficient 1.4667 is displayed as 1.47: results are written with two decimals.
		assertEquals("1.47", text(a, R.id.coefficient));
		// A margin of 100 has no sale price: the results stay
		TestSupport.type(a, R.id.marge, "100");
		// With a margin of 100 the divisor 1 - 100/100 is zero. The field still holds 80.00 from
		// the previous inputs instead of a new value.
		assertEquals("80.00", text(a, R.id.prixventeht));
	}

	@Test
	public void vatBothWaysAtTheSpinnerRate() throws Exception {
		// The rate spinner is read by position: position 2 gives 20 % and position 0 gives 5.5 %,
		// as the worked figures below show.
		CalculTTCActivity a = TestSupport.fromMenu(MenuOutilsCalculActivity.class, R.id.ttc, CalculTTCActivity.class);
		// HT 100 at 20 %: TTC 120, VAT 20
		choose(a, R.id.ttc_taux_tva, 2);
		TestSupport.type(a, R.id.ttc_amount_ht, "100");
		// Here conversion happens on a click: calculttc goes from HT to TTC, and calculht goes
		// from TTC back to HT.
		a.findViewById(R.id.calculttc).performClick();
		assertEquals("120.00", text(a, R.id.ttc_amount_ttc));
		assertEquals("20.00", text(a, R.id.ttc_amout_tva));
		// TTC 211 at 5,5 %: HT 211 / 1.055 = 200, VAT 11
		choose(a, R.id.ttc_taux_tva, 0);
		TestSupport.type(a, R.id.ttc_amount_ttc, "211");
		a.findViewById(R.id.calculht).performClick();
		assertEquals("200.00", text(a, R.id.ttc_amount_ht));
		assertEquals("211.00", text(a, R.id.ttc_amount_ttc));
		assertEquals("11.00", text(a, R.id.ttc_amout_tva));
		// A lone separator computes nothing: HT stays, TTC is cleared
		TestSupport.type(a, R.id.ttc_amount_ttc, ",");
		a.findViewById(R.id.calculht).performClick();
		assertEquals("200.00", text(a, R.id.ttc_amount_ht));
		TestSupport.type(a, R.id.ttc_amount_ht, ",");
		// Typing into the HT field clears TTC with no click, so the HT field reacts to each text
		// change.
		assertEquals("", text(a, R.id.ttc_amount_ttc));
	}

	@Test
	public void salaryByConvention() throws Exception {
		CalculSalaireActivity a = TestSupport.fromMenu(MenuOutilsCalculActivity.class, R.id.salaire, CalculSalaireActivity.class);
		// Bâtiment : Cadre, gross 1000: net 1000 x 0.76 = 760, cost 1000 x 1.75 = 1750
		choose(a, R.id.convention, 1);
		TestSupport.type(a, R.id.salaireBrut, "1000");
		a.findViewById(R.id.calculNet).performClick();
		assertEquals("760.00", text(a, R.id.salaireNet));
		assertEquals("1750.00", text(a, R.id.coutGlobal));
		// Code du travail : Non cadre, net 770: gross 770 / 0.77 = 1000, cost 1000 x 1.40 = 1400
		choose(a, R.id.convention, 5);
		TestSupport.type(a, R.id.salaireNet, "770");
		a.findViewById(R.id.calculBrut).performClick();
		assertEquals("1000.00", text(a, R.id.salaireBrut));
		assertEquals("1400.00", text(a, R.id.coutGlobal));
		// A lone separator in either field computes nothing
		TestSupport.type(a, R.id.salaireNet, ".");
		a.findViewById(R.id.calculBrut).performClick();
		TestSupport.type(a, R.id.salaireBrut, ",");
		// The lone "." stays in the net field, and the cost keeps 1400.00 from the previous case.
		assertEquals(".", text(a, R.id.salaireNet));
		assertEquals("1400.00", text(a, R.id.coutGlobal));
	}

	@Test
	public void loanMonthlyPayment() throws Exception {
		TabEmpruntAcitivity a = TestSupport.fromMenu(MenuOutilsCalculActivity.class, R.id.tabEmprunt, TabEmpruntAcitivity.class);
		// 10000 at 12 %/year over 12 months: r = 0.01, 100 / (1 - 1.01^-12) = 888.49
		TestSupport.type(a, R.id.capital, "10000");
		TestSupport.type(a, R.id.taux, "12");
		TestSupport.type(a, R.id.nbMois, "12");
		a.findViewById(R.id.calculTabEmprunt).performClick();
		// Annuity formula: 1.01^12 = 1.126825, its inverse is 0.887449, and 1 minus that is
		// 0.112551. Then 100 / 0.112551 = 888.49.
		assertEquals("888.49", text(a, R.id.mensualite));
		// 100000 at 6 % over 240 months: r = 0.005, 500 / (1 - 1.005^-240) = 716.43
		TestSupport.type(a, R.id.capital, "100000");
		TestSupport.type(a, R.id.taux, "6");
		TestSupport.type(a, R.id.nbMois, "240");
		a.findViewById(R.id.calculTabEmprunt).performClick();
		// 1.005^240 = 3.310204, its inverse is 0.302096, and 1 minus that is 0.697904. Then 500 /
		// 0.697904 = 716.43.
		assertEquals("716.43", text(a, R.id.mensualite));
		// 1200 at 0 % over 12 months: 100 a month; 0 months computes nothing
		TestSupport.type(a, R.id.capital, "1200");
		TestSupport.type(a, R.id.taux, "0");
		TestSupport.type(a, R.id.nbMois, "12");
		a.findViewById(R.id.calculTabEmprunt).performClick();
		// At a zero rate the annuity formula becomes 0 / 0, so this result, 1200 / 12 = 100, must
		// come from a separate capital-over-months path.
		assertEquals("100.00", text(a, R.id.mensualite));
		TestSupport.type(a, R.id.nbMois, "0");
		a.findViewById(R.id.calculTabEmprunt).performClick();
		// Zero months leaves the previous 100.00 untouched.
		assertEquals("100.00", text(a, R.id.mensualite));
	}

	@Test
	public void intraEuNumberHasATwoDigitKey() throws Exception {
		TVAIntracomActivity a = TestSupport.fromMenu(MenuOutilsCalculActivity.class, R.id.intracom, TVAIntracomActivity.class);
		// key = (12 + 3 x (SIREN mod 97)) mod 97: 404833048 mod 97 = 56 gives (12 + 168) mod 97 = 83
		TestSupport.type(a, R.id.siren, "404833048");
		a.findViewById(R.id.calculTvaIntracom).performClick();
		// The result is "FR", then the key padded to two digits, then the nine-digit SIREN as
		// typed.
		assertEquals("FR83404833048", text(a, R.id.numIntracom));
		// 100000045 mod 97 = 29 gives 99 mod 97 = 2, written 02
		TestSupport.type(a, R.id.siren, "100000045");
		a.findViewById(R.id.calculTvaIntracom).performClick();
		assertEquals("FR02100000045", text(a, R.id.numIntracom));
	}
}
