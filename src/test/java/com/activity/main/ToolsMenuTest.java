/*
 * Checks the tools menu and the charts screen. Each MenuOutilsActivity button must start its
 * sub-menu and finish the tools menu. ChartsMainActivity must load an HTML page with the chart's
 * data table into its WebView.
 */
package com.activity.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.activity.TestSupport;
import com.activity.craconsulting.R;
import com.norlelix.chart.ChartsMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class ToolsMenuTest {

	/**
	 * A fresh tools menu is built for each button, since each click finishes the one it was made
	 * on.
	 */
	private static void opens(int button, Class<? extends android.app.Activity> menu) throws Exception {
		MenuOutilsActivity tools = Robolectric.buildActivity(MenuOutilsActivity.class).setup().get();
		tools.findViewById(button).performClick();
		TestSupport.next(tools, menu);
		assertTrue(tools.isFinishing());
	}

	@Test
	public void toolsMenuOpensEachSubMenu() throws Exception {
		opens(R.id.calcul, MenuOutilsCalculActivity.class);
		opens(R.id.outils_rh, MenuOutilsRHActivity.class);
		opens(R.id.gestion, MenuOutilsGestionActivity.class);
	}

	@Test
	public void chartsPageIsBuiltAndLoaded() {
		ChartsMainActivity charts = Robolectric.buildActivity(ChartsMainActivity.class).setup().get();
		// Reads the last loadDataWithBaseURL call the WebView's shadow recorded. This is null if
		// no page was loaded.
		ShadowWebView.LoadDataWithBaseURL page = shadowOf((WebView) charts.findViewById(R.id.chart_view)).getLastLoadDataWithBaseURL();
		assertEquals("text/html", page.mimeType);
		assertTrue(page.data.contains("arrayToDataTable([['Leg1', 'Leg2', 'Leg3', 'Leg4'], ['2014', 1000, 400, 200], ['2015', 1150, 460, 230]]);"));
		// The page must end with the container div, so nothing may be appended after it.
		assertTrue(page.data.endsWith("<div id=\"chart3\" style=\"width: 900px; height: 500px;\"></div>"));
	}
}
