/*
 * Gives subclasses one shared options menu that moves between the app's modules. Each module item
 * starts its target activity and then finishes the current one, so switching modules replaces the
 * screen instead of stacking it. The home button only finishes, and unrecognised ids fall through
 * to the platform handler.
 */
package com.activity.base;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.activity.craconsulting.R;
import com.activity.main.LoginActivity;
import com.activity.main.PresentationActivity;
import com.activity.main.RecommendationActivity;
import com.norlelix.alerterh.Main_Alerte_RH;
import com.norlelix.depot.Main_Depot;
import com.norlelix.km.KMMainActivity;
import com.norlelix.ndf.NFMainActivity;
import com.norlelix.needs.Main_Needs;
import com.norlelix.varpaie.MainVarPaie;

public class BaseActivity extends Activity {

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Subclasses that override this must call super, as Login_km_ndf does, or the module items
		// never appear.
		getMenuInflater().inflate(R.menu.menu_base, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.bprivate:
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			return true;
		case R.id.presentation:
			intent = new Intent(this, PresentationActivity.class);
			startActivity(intent);
			finish();
			return true;
		case R.id.ndf:
			intent = new Intent(this, NFMainActivity.class);
			startActivity(intent);
			finish();
			return true;
		case R.id.depot:
			intent = new Intent(this, Main_Depot.class);
			startActivity(intent);
			finish();
			return true;
		case R.id.recommendation:
			intent = new Intent(this, RecommendationActivity.class);
			startActivity(intent);
			finish();
			return true;
		case R.id.varpaie:
			intent = new Intent(this, MainVarPaie.class);
			startActivity(intent);
			finish();
			return true;
		case R.id.alerte_rh:
			intent = new Intent(this, Main_Alerte_RH.class);
			startActivity(intent);
			finish();
			return true;
		case R.id.need:
			intent = new Intent(this, Main_Needs.class);
			startActivity(intent);
			finish();
			return true;
		case R.id.km:
			intent = new Intent(this, KMMainActivity.class);
			startActivity(intent);
			finish();
			return true;
		// Closes the screen without starting another, returning to whatever is below it in the
		// back stack.
		case android.R.id.home:
			finish();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
