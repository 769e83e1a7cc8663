/*
 * Lists every stored path as a tappable button and offers creating and sharing paths. onResume
 * rebuilds the list from KMManager each time the screen returns, so edits made in
 * KMNewPathActivity appear; each button's view id is its path id, with which the click handler
 * hands the stored path on as the "Path" extra. Sharing asks for confirmation, writes a CSV through
 * KMManager and hands that file to any app that accepts ACTION_SEND.
 */
package com.norlelix.km;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
import com.google.gson.Gson;

import java.io.File;
import java.util.List;

public class KMMainActivity extends BaseActivity {

	KMManager _kmManager = null;
	ContextWrapper _contextWrapper = null;
	List<KMPath> _kmList = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_kmmain);

		Log.v("KMMainActivity onCreate ", "Début");

		_contextWrapper = new ContextWrapper(getApplicationContext());
		_kmManager = new KMManager(_contextWrapper);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle(getString(R.string.km_mainName));

		Log.v("KMMainActivity onCreate ", "Fin");
	}

	@Override
	protected void onResume() {
		super.onResume();

		setKMButtonList();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		super.onCreateOptionsMenu(menu);
		inflater.inflate(R.menu.kmmain, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_CANCELED, new Intent());
			finish();
			return true;
		case R.id.km_action_new:

			Intent startNewActIntent = new Intent(KMMainActivity.this, KMNewPathActivity.class);

			// The editor reads the path as JSON under "Path": a new path row, made as
			// Activity_Archivage makes one (here under no archive).
			startNewActIntent.putExtra("Path", new Gson().toJson(new Database_IK(getApplicationContext()).create_path(0)));
			startActivity(startNewActIntent);

			break;
		case R.id.km_action_share:
			// The list is fetched only to test for emptiness; with no paths a toast replaces the
			// dialog.
			if (_kmManager.listKMByDate().size() > 0)
				shareKM();
			else
				Toast.makeText(KMMainActivity.this, getString(R.string.km_share_noKM),
						Toast.LENGTH_LONG).show();
			return true;

		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	public void setKMButtonList() {

		Log.v("KMMainActivity setKMButtonList ", "Début");

		Button button;

		LinearLayout layout = (LinearLayout) findViewById(R.id.KMButtonContainer);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// setMargins on the next line overwrites this bottom margin, so every side ends at 10.
		lp.bottomMargin = 12;

		lp.setMargins(10, 10, 10, 10);

		// Old buttons are cleared first so repeated onResume calls do not duplicate the list.
		if (layout.getChildCount() > 0)
			layout.removeAllViews();

		String buttonStr = "";

		_kmList = _kmManager.listKMByDate();

		Log.v("KMMainActivity setKMButtonList ", "Create the km button list.");
		for (int i = 0; i < _kmList.size(); i++) {

			button = new Button(this);

			// Button text is HTML holding name, date with "/" separators, client, both addresses
			// and the distance followed by "km".
			buttonStr = "<big> <font color='#333333'><br />" + _kmList.get(i).getName()
					+ "</font> </big><br /><small>" + _kmList.get(i).getNiceDate("/") + "<br/>"
					+ _kmList.get(i).getClient() + "<br/>" + _kmList.get(i).getAdd_1() + "<br/>"
					+ _kmList.get(i).getAdd_2() + "<br/>" + _kmList.get(i).getDist() + "km</small>";

			Log.v("KMMainActivity setKMButtonList ", "button.setText = " + Html.fromHtml(buttonStr));
			button.setText(Html.fromHtml(buttonStr));
			Log.v("KMMainActivity setKMButtonList ", "button.setId = " + _kmList.get(i).getId());
			// The path id becomes the view id so the click listener can read it back from
			// v.getId().
			button.setId(_kmList.get(i).getId());

			button.setBackgroundResource(R.drawable.km_button);

			button.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {

					Intent startNewActIntent = new Intent(KMMainActivity.this,
							KMNewPathActivity.class);

					startNewActIntent.putExtra("Path", new Gson().toJson(_kmManager.getKM(v.getId())));
					startActivity(startNewActIntent);

				}
			});
			layout.addView(button, lp);
		}

		Log.v("KMMainActivity setKMButtonList ", "Fin");

	}

	public void shareKM() {
		new AlertDialog.Builder(this)
				.setTitle(R.string.km_share_title)
				.setMessage(R.string.km_share_msg)
				.setPositiveButton(R.string.km_share_send, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {

						// A null file yields the error toast and no share intent.
						File file = _kmManager.saveCSV();
						if (file != null) {
							Toast.makeText(KMMainActivity.this,
									getString(R.string.km_share_newFileSuccess),
									Toast.LENGTH_LONG).show();

							Intent sendIntent = new Intent();
							sendIntent.setAction(Intent.ACTION_SEND);
							sendIntent.setType("text/plain");
							sendIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							// The file is attached through the FileProvider content Uri, with the
							// read permission above, advertised as text/plain.
							sendIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(KMMainActivity.this, "com.activity.craconsulting.provider", file));
							startActivity(sendIntent);
						} else
							Toast.makeText(KMMainActivity.this,
									getString(R.string.km_share_newFileError), Toast.LENGTH_LONG)
									.show();
					}
				})
				.setNegativeButton(R.string.km_share_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}

}
