/*
 * Builds one HTML page holding three Google bar charts from hard-coded rows and loads it into a
 * WebView. setHeader opens the head and pulls in the Google loader script. Each setPage call
 * appends a script that builds one chart's data table and options and draws into the div whose id
 * it is given. setBody closes the head and adds one fixed-size div per id. The same chartsId array
 * feeds setPage and setBody so every script finds its div, and drawing waits for the loader
 * callback, by which time the divs exist.
 */
package com.norlelix.chart;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.activity.craconsulting.R;

public class ChartsMainActivity extends Activity {
	WebView _chart = null;
	String _content = "";
	/**
	 * Font sizes passed to setPage: _titleSize for the chart title, _elementSize for the base
	 * font, axes and legend.
	 */
	int _titleSize = 40;
	int _elementSize = 30;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_charts_main);

		_chart = (WebView) findViewById(R.id.chart_view);
		
        final WebSettings webSettings = _chart.getSettings();
        // JavaScript must be on for the loader and chart scripts to run; the wide viewport with
        // overview mode lets the 900-pixel-wide chart divs fit the screen.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        _chart.setWebChromeClient(new WebChromeClient());
        _chart.setWebViewClient(new WebViewClient());
        _chart.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        _chart.setScrollbarFadingEnabled(false);
				
		// Init data 1
		String[] rowNames1 = {"2014", "2015"};
		String[][] columnValues1 = {{"1000","400","200"},{"1150","460","230"}};
		String[] columnNames1 = {"Leg1", "Leg2", "Leg3", "Leg4"};
	 	
		String[] rowNames2 = {"2014", "2015"};
		String[][] columnValues2 = {{"460","230","500"},{"400","1000","1150"}};
		String[] columnNames2 = {"Leg1", "Leg2", "Leg3", "Leg4"};
	 	
		String[] rowNames3 = {"2013", "2014", "2015"};
		String[][] columnValues3 = {{"100","100","100","100"},{"400","400","400","400"},{"400","300","200","100"}};
		String[] columnNames3 = {"Leg1", "Leg2", "Leg3", "Leg4", "Leg5"};

		// Chart id
		String[] chartsId = {"chart1", "chart2", "chart3"};

        // Order matters: the header opens <head>, the chart scripts sit inside it, and setBody
        // closes it before the divs.
        _content += setHeader();
		_content += setPage(rowNames1, columnValues1, columnNames1, chartsId[0], "Title 1", "Subtitle 1 !!!!", _elementSize, _titleSize);
		_content += setPage(rowNames2, columnValues2, columnNames2, chartsId[1], "Title 2", "Subtitle 2 !!!!", _elementSize, _titleSize);
		_content += setPage(rowNames3, columnValues3, columnNames3, chartsId[2], "Title 3", "Subtitle 3 !!!!", _elementSize, _titleSize);
		_content += setBody(chartsId);
        
        Log.v("CODE :",_content);
        // The asset base URL makes relative links in the page resolve to the app's assets folder.
        _chart.loadDataWithBaseURL("file:///android_asset/", _content, "text/html", "utf-8", null);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is consumed without any action.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public String setBody(String[] chartsId) {
		String result = "</head><body>";

		// One div per id, in the same order as the scripts, each 900 by 500 pixels.
		for (int i=0; i < chartsId.length; i++)
			result += "<div id=\"" + chartsId[i] + "\" style=\"width: 900px; height: 500px;\"></div>";
	
		return (result);
	}	
	
	/**
	 * Column names become quoted strings in the table's header row, while values are written
	 * unquoted so the chart reads them as numbers; rowNames1 with columnValues1 gives ['Leg1',
	 * 'Leg2', 'Leg3', 'Leg4'], ['2014', 1000, 400, 200], ['2015', 1150, 460, 230].
	 */
	public String setPage(String[] rowNames, String[][] barChartValues, String[] columnNames, String chartId, String chartTitle, String subTitle, int fontSize, int titleSize) {
		// The code that loads and draws the chart:
		String result = "<script type=\"text/javascript\"> google.load(\"visualization\", \"1.1\", {packages:[\"bar\"]});";
		// drawChart is declared in this same script block, so its hoisted declaration is what gets
		// registered here; each chart's script thus hands over its own drawChart even though all
		// three share the name.
		result += " google.setOnLoadCallback(drawChart);";
		result += "function drawChart() {var data = google.visualization.arrayToDataTable([";
		result += 	"[";
        	int nbrColumns = 0;
    		// Separators go only between items, so no row ends with a trailing comma.
    		while (nbrColumns < columnNames.length) {
				result += "'" + columnNames[nbrColumns] + "'";
				nbrColumns++;
				if (nbrColumns < columnNames.length)
					result += ", ";
			}
		result += "], "; 

		int nbrRows = 0;
		while (nbrRows < rowNames.length) {
			result += "['" + rowNames[nbrRows] + "', ";

        	nbrColumns = 0;
    		while (nbrColumns < barChartValues[nbrRows].length) {
				result += barChartValues[nbrRows][nbrColumns];
				nbrColumns++;
				if (nbrColumns < barChartValues[nbrRows].length)
					result += ", ";
			}

			result += "]";
			nbrRows++;
			if (nbrRows < rowNames.length)
				result += ", ";
		}
			
		result += "]);"; // End the arrayToDataTable( part
		// Title and subtitle are placed as given inside single-quoted JavaScript strings.
		result += "var options = {fontSize: " + fontSize + ",chart: {title: \'" + chartTitle + "\', subtitle: \'" + subTitle + "\', },";
		result += "titleTextStyle: {fontSize: " + titleSize + "},";
		result += "hAxis: {textStyle:{fontSize: " + fontSize + "}},vAxis: {textStyle:{fontSize: " + fontSize + "}},legend: {textStyle:{fontSize: " + fontSize + "}}}";
		result += ";";
		// The chart attaches to the element whose id matches chartId, so each id must also appear
		// in setBody's output.
		result += "var chart = new google.charts.Bar(document.getElementById(\'" + chartId + "\')); chart.draw(data, google.charts.Bar.convertOptions(options));}</script>";	
		
		return (result);
	}

	public String setHeader() {
		String result = "<html><head>";	
		result += "<script type=\"text/javascript\" src=\"https://www.google.com/jsapi\"></script>";
	
		return (result);
	}
}
