package com.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.widget.TextView;

import com.activity.TestSupport;
import com.activity.craconsulting.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The firm's presentation and recommendation screens, opened from the home menu. */
@RunWith(RobolectricTestRunner.class)
public class FirmTest {

	@Rule
	public final TestSupport.StandIn web = new TestSupport.StandIn();

	/** Clicks the button and returns the intent it starts (the one inside a chooser). */
	private static Intent click(Activity screen, int button) {
		screen.findViewById(button).performClick();
		Intent started = shadowOf(screen).getNextStartedActivity();
		return Intent.ACTION_CHOOSER.equals(started.getAction())
				? (Intent) started.getParcelableExtra(Intent.EXTRA_INTENT) : started;
	}

	@Test
	public void presentationShowsFirmAndWritesToIt() throws Exception {
		final PresentationActivity p = TestSupport.fromHome(R.id.presentation, PresentationActivity.class);
		TestSupport.waitUntil(() -> !p.dialog.isShowing());
		String text = ((TextView) p.findViewById(R.id.presentationText)).getText().toString();
		assertTrue(text, text.startsWith("CRA Consulting est un cabinet"));
		assertEquals("01 23 45 67 89", ((TextView) p.findViewById(R.id.presentationTel)).getText().toString());
		assertEquals("https://www.cabinet.example", ((TextView) p.findViewById(R.id.presentationSite)).getText().toString());

		Intent mail = click(p, R.id.recom);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("contact@cabinet.example", mail.getData().getSchemeSpecificPart());
		assertEquals("Prise de contact", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void recommendationMailsSuggestsAndRates() throws Exception {
		final RecommendationActivity r = TestSupport.fromHome(R.id.recommendation, RecommendationActivity.class);
		TestSupport.waitUntil(() -> !r.dialog.isShowing());
		String play = "https://play.google.com/store/apps/details?id=com.activity.craconsulting";

		Intent mail = click(r, R.id.recomNous);
		assertEquals("mailto:", mail.getDataString());
		assertEquals("CRA Consulting - Recommandation", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		for (String s : new String[] {"12 rue de la Paix, 75002 Paris", "01 23 45 67 89", "https://www.cabinet.example",
				play, "https://apps.apple.com/fr/app/cra-consulting/id000000001"}) {
			assertTrue(s, body.contains(s));
		}

		mail = click(r, R.id.suggestButton);
		assertEquals("contact@cabinet.example", mail.getData().getSchemeSpecificPart());

		assertEquals("market://details?id=com.activity.craconsulting", click(r, R.id.rateButton).getDataString());
		// No store app: the store's web page opens in the browser.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
		shadowOf(r.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("https");
		shadowOf(r.getPackageManager()).addIntentFilterForActivity(browser, web);
		assertEquals(play, click(r, R.id.rateButton).getDataString());
	}
}
