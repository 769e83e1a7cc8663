/*
 * Shows one NoteDeFrais: an editable title, a summary of its count and total, and one button per
 * Frais item, and lets the user save, delete or share it. onCreate reads the "ndf_id" extra, where
 * 0 means a new NoteDeFrais whose id is the last id stored in preferences plus one and whose name
 * is built from the current month and year. That id is written back only by the first saveNDF. For
 * an existing NoteDeFrais, onResume reloads name, count and total from NoteDeFraisManager and
 * rebuilds the item buttons. Adding an item saves first, then opens FCatActivity. Sharing produces
 * Excel and PDF files and either hands them to another app or sends them to Login_km_ndf.
 */
package com.norlelix.ndf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.base.BaseActivity;
import com.activity.base.Login_km_ndf;
import com.activity.craconsulting.R;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.ws.v1.WebService;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class CostListActivity extends BaseActivity implements View.OnClickListener {

	EditText _title = null;
	/**
	 * Id of the NoteDeFrais shown. A value of 0 in the intent is replaced in onCreate by the next
	 * free id.
	 */
	int _noteDeFraisId = 0;
	/**
	 * Stays true until the first saveNDF. While it is true, onResume skips the reload and
	 * setFButtonList builds no buttons.
	 */
	boolean _new = true;
	/**
	 * Assigned only in onCreate's new-note branch. saveNDF reads it only while _new is true, so
	 * the two must stay in step.
	 */
	SharedPreferences _prefs = null;
	NoteDeFraisManager _noteDeFraisManager = null;
	ContextWrapper _contextWrapper = null;
	/**
	 * Cached name, count and total shown in the summary. saveNDF writes count and total back
	 * unchanged, taking only the name from the title field.
	 */
	String _ndfName = "";
	int _ndfCostNb = 0;
	float _ndfTotal = 0;
	TextView _resume = null;
	Button _addF = null;
	List<Frais> _fList = null;
	/**
	 * Sent flag. It is loaded from the stored NoteDeFrais for existing notes and set to true by
	 * both share paths before they save.
	 */
	boolean envoyer = false;
	/**
	 * Holds the most recently created instance, returned by getInstance.
	 */
	static CostListActivity costListActivity = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getActionBar().setIcon(android.R.color.transparent);
		
		setContentView(R.layout.activity_cost_list);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		setTitle(R.string.ndf_costTitle);

		CostListActivity.costListActivity = this;

		Log.v("CostListActivity", "onCreate - Début");

		_contextWrapper = new ContextWrapper(getApplicationContext());
		_noteDeFraisManager = new NoteDeFraisManager(_contextWrapper);
		_title = (EditText) findViewById(R.id.ndf_title);
		_resume = (TextView) findViewById(R.id.ndf_resume);
		_addF = (Button) findViewById(R.id.ndf_addF);

		Bundle bundle = getIntent().getExtras();
		// A missing or non-numeric "ndf_id" extra makes parseInt throw.
		_noteDeFraisId = Integer.parseInt(bundle.getString("ndf_id"));

		if (_noteDeFraisId == 0) {
			Log.v("CostListActivity", "onCreate - _noteDeFraisId == 0");

			_prefs = getSharedPreferences("dataAppFile", Context.MODE_PRIVATE);
			// Next id is the last saved id plus one, e.g. stored 4 gives 5. Because it is
			// persisted only on save, leaving without saving lets the next new note reuse 5.
			_noteDeFraisId = _prefs.getInt("ndf_id", 0);
			_noteDeFraisId++;

			Calendar cal = Calendar.getInstance();
			// The month display name comes from the default locale and may be lower case, so the
			// first character is upper-cased after the year is appended.
			_ndfName = cal.getDisplayName(Calendar.MONTH, Calendar.LONG,
					Locale.getDefault());
			_ndfName += " " + cal.get(Calendar.YEAR);

			_ndfName = _ndfName.substring(0, 1).toUpperCase()
					+ _ndfName.substring(1);

		} else {
			Log.v("CostListActivity", "onCreate - _noteDeFraisId != 0 == "
					+ _noteDeFraisId);
			_new = false;
			// Only the sent flag is read here; name, count and total are loaded in onResume.
			envoyer = _noteDeFraisManager.getNoteDeFrais(_noteDeFraisId)
					.getEnvoyer();
		}

		_addF.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("CostListActivity",
						"onCreate - Button addF setOnClickListener Début");
				// Saving first persists the id and record before FCatActivity and CostActivity
				// attach a Frais to this id.
				saveNDF();
				Intent i1 = new Intent(CostListActivity.this, FCatActivity.class);
				String strId = Integer.toString(_noteDeFraisId);
				Log.v("CostListActivity",
						"onCreate - Button addF setOnClickListener strId = "
								+ strId);
				i1.putExtra("ndf_id", Integer.toString(_noteDeFraisId));
				startActivity(i1);
				Log.v("CostListActivity",
						"onCreate - Button addF setOnClickListener Fin");
			}
		});

		Log.v("CostListActivity", "onCreate - Fin");
	}

	/**
	 * Returns null until some instance has run onCreate.
	 */
	public static CostListActivity getInstance() {
		return CostListActivity.costListActivity;
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Keeps the keyboard hidden on return so the title field does not raise it.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Log.v("CostListActivity", "onResume - Début");

		// A new note keeps its generated name and a count and total of zero.
		if (!_new) {
			Log.v("CostListActivity", "onResume - _new == False");
			NoteDeFrais tmpNdf = _noteDeFraisManager
					.getNoteDeFrais(_noteDeFraisId);
			_ndfName = tmpNdf.getName();
			_ndfCostNb = tmpNdf.getCostNb();
			_ndfTotal = tmpNdf.getTotal();
			Log.v("CostListActivity", "onResume - _ndfName = " + _ndfName
					+ " _ndfCostNb = " + _ndfCostNb + " _ndfTotal = "
					+ _ndfTotal);
		} else {
			Log.v("CostListActivity", "onResume - _new == True");
		}

		_title.setText(_ndfName);

		// E.g. count 3 and total 12.5 give "3 <expense label> / 12.50€". Locale.ENGLISH forces a
		// dot as the decimal separator.
		String resumeStr = _ndfCostNb + " " + getString(R.string.ndf_expense)
				+ " / " + String.format(Locale.ENGLISH, "%.2f", _ndfTotal)
				+ "€";

		_resume.setText(resumeStr);

		Log.v("CostListActivity", "onResume - _title = " + _ndfName
				+ " _resume = " + resumeStr);

		// Rebuilt on every resume so items added or edited in CostActivity appear on return.
		setFButtonList();

		Log.v("CostListActivity", "onResume - Fin");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.ndf_menu, menu);

		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		Log.v("CostListActivity", "onOptionsItemSelected - Début");

		switch (item.getItemId()) {
		case android.R.id.home:

			Log.v("CostListActivity",
					"onOptionsItemSelected - Bouton < Début");

			// Only a title that differs from the loaded or generated name prompts to save. An
			// unchanged title leaves without saving, so a new note that was never saved is not
			// stored.
			if (!_ndfName.equals(_title.getText().toString())) {
				Log.v("CostListActivity",
						"onOptionsItemSelected - Bouton < saveOrNot()");
				saveOrNot();
			} else {
				Log.v("CostListActivity",
						"onOptionsItemSelected - Bouton < quitActivity()");
				quitActivity();
			}

			Log.v("CostListActivity", "onOptionsItemSelected - Bouton < Fin");

			return true;

		case R.id.ndf_action_delete:

			Log.v("CostListActivity",
					"onOptionsItemSelected - R.id.ndf_action_delete Début");
			deleteNdf();
			Log.v("CostListActivity",
					"onOptionsItemSelected - R.id.ndf_action_delete Fin");
			return true;

		case R.id.ndf_action_done:

			Log.v("CostListActivity",
					"onOptionsItemSelected - R.id.ndf_action_done Début");
			saveNDF();
			quitActivity();
			Log.v("CostListActivity",
					"onOptionsItemSelected - R.id.ndf_action_done Fin");
			return true;

		case R.id.ndf_action_share:

			Log.v("CostListActivity",
					"onOptionsItemSelected - R.id.ndf_action_share Début");

			// Uses the count loaded in onResume; a new note always has 0 here.
			if (_ndfCostNb > 0) {
				Log.v("CostListActivity",
						"onOptionsItemSelected - R.id.ndf_action_share _ndfCostNb > 0");
				shareNDF_old();
			} else {
				Log.v("CostListActivity",
						"onOptionsItemSelected - R.id.ndf_action_share _ndfCostNb > 0 FALSE");
				Toast.makeText(CostListActivity.this,
						getString(R.string.ndf_share_noNDF), Toast.LENGTH_LONG)
						.show();
			}

			Log.v("CostListActivity",
					"onOptionsItemSelected - R.id.ndf_action_share Fin");
			return true;

		default:
			Log.v("CostListActivity", "onOptionsItemSelected - Fin");
			return super.onOptionsItemSelected(item);
		}
	}

	public void quitActivity() {

		// Every exit path (done, delete, back) reports RESULT_CANCELED with an empty intent.
		setResult(RESULT_CANCELED, new Intent());
		finish();
	}

	public void saveNDF() {

		Log.v("CostListActivity", "saveNDF - Début");

		// The first save stores this id as the last used one, so the next new note gets id plus
		// one. commit writes synchronously.
		if (_new) {
			Log.v("CostListActivity", "saveNDF - IS _new");
			SharedPreferences.Editor ed = _prefs.edit();
			Log.v("CostListActivity", "saveNDF - _noteDeFraisId = "
					+ _noteDeFraisId);
			ed.putInt("ndf_id", _noteDeFraisId);
			ed.commit();
			_new = false;
		} else {
			Log.v("CostListActivity", "saveNDF - NOT _new");
		}

		// The record is rebuilt from the current title text and the cached count, total and sent
		// flag, then passed to createOrModifyNoteDeFrais under _noteDeFraisId.
		NoteDeFrais note = new NoteDeFrais();
		note.setId(_noteDeFraisId);
		note.setName(_title.getText().toString());
		note.setCostNb(_ndfCostNb);
		note.setTotal(_ndfTotal);
		note.setEnvoyer(envoyer);
		_noteDeFraisManager.createOrModifyNoteDeFrais(note);

		Log.v("CostListActivity", "saveNDF - Fin");
	}

	public void saveOrNot() {

		Log.v("CostListActivity", "saveOrNot - Début");

		// The dialog is asynchronous, so the closing log runs before the user chooses. Both
		// answers end the activity.
		new AlertDialog.Builder(this)
				.setTitle(R.string.ndf_saveornotTitle)
				.setMessage(R.string.ndf_saveornot)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Log.v("CostListActivity",
										"saveOrNot - onClick R.string.yes Début");
								saveNDF();
								quitActivity();
								Log.v("CostListActivity",
										"saveOrNot - onClick R.string.yes Fin");
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Log.v("CostListActivity",
										"saveOrNot - onClick R.string.no Début");
								quitActivity();
								Log.v("CostListActivity",
										"saveOrNot - onClick R.string.no Fin");
							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert).show();

		Log.v("CostListActivity", "saveOrNot - Fin");
	}

	public void deleteNdf() {

		Log.v("CostListActivity", "deleteNdf - Début");

		// Only the positive answer deletes and leaves; the negative one keeps the screen as it is.
		new AlertDialog.Builder(this)
				.setTitle(R.string.ndf_deleteNdfTitle)
				.setMessage(R.string.ndf_deleteNdf)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Log.v("CostListActivity",
										"deleteNdf - onClick R.string.yes Début");
								_noteDeFraisManager
										.deleteNoteDeFrais(_noteDeFraisId);
								quitActivity();
								Log.v("CostListActivity",
										"deleteNdf - onClick R.string.yes Fin");
							}
						})
				.setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Log.v("CostListActivity",
										"deleteNdf - onClick R.string.no then return");
							}
						})
				.setIcon(android.R.drawable.ic_dialog_alert).show();

		Log.v("CostListActivity", "deleteNdf - Fin");
	}

	public void setFButtonList() {

		Log.v("CostListActivity", "setFButtonList - Début");

		// A note that has not been saved yet gets no item buttons.
		if (_new) {

			Log.v("CostListActivity", "setFButtonList - IS _new then Return");

		} else {
			
			LinearLayout buttonLayout = (LinearLayout) findViewById(R.id.FButtonContainer);
			
			LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			// LayoutParams margins are in pixels, not dp.
			buttonParams.bottomMargin = 12;
			
			// Clears buttons from the previous resume so items are not listed twice.
			if (buttonLayout.getChildCount() > 0) {
				buttonLayout.removeAllViews();
			}
			
			_fList = _noteDeFraisManager.listFrais(_noteDeFraisId);
			
			// Each Frais category index selects both a name and an icon name, so the two arrays
			// must match in length and order.
			String[] _catArray = getResources().getStringArray(R.array.ndf_CatArray);
			String[] _catIcArray = getResources().getStringArray(R.array.ndf_CatArrayIc);
			
			for (int i = 0; i < _fList.size(); i++) {
				
				Button fButton = new Button(this);
				
				// stored date is "year,month,day"
				String[] date = _fList.get(i).getDate().split(",");
				
				// Label shows the category name, then the date parts reordered as day/month/year,
				// then the TTC amount with the euro string. A date with fewer than three parts
				// throws.
				fButton.setText(Html.fromHtml("<big> <font color='#333333'>" + _catArray[_fList.get(i).getCat()] + "</font> </big><br /><small>" + date[2] + "/" + date[1] + "/" + date[0] + "</small><br /><small>" + Float.toString(_fList.get(i).getTtc())  + getString(R.string.ndf_euro).toString() +"</small>"));
				// The button id is the Frais id, which the click listener reads back.
				fButton.setId(_fList.get(i).getId());
				
				// The icon is looked up by resource name. An unknown name makes getIdentifier
				// return 0, which shows no icon.
				fButton.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier(_catIcArray[_fList.get(i).getCat()], "drawable", getPackageName()), 0, 0, 0);
				fButton.setBackgroundResource(R.drawable.cost_button);
				
				fButton.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						Intent i = new Intent(CostListActivity.this, CostActivity.class);
						i.putExtra("ndf_id", Integer.toString(_noteDeFraisId));
						i.putExtra("f_id", Integer.toString(v.getId()));
						// The category is fetched again at click time from the note id and item
						// id, then passed as "cat_id".
						int catTmp = _noteDeFraisManager.getFrais(_noteDeFraisId, v.getId()).getCat();
						i.putExtra("cat_id", Integer.toString(catTmp));
						startActivity(i);
						
					}
				});
				
				buttonLayout.addView(fButton, buttonParams);
				
			}

		}

		Log.v("CostListActivity", "setFButtonList - Fin");
	}

	/**
	 * Left empty: each button built here has its own listener.
	 */
	@Override
	public void onClick(View v) {

	}
	
	/**
	 * Asks how to share. "Send" marks the note as sent, saves it, builds the Excel and PDF files
	 * and offers them to other apps. The platform choice delegates to shareNDF.
	 */
	public void shareNDF_old() {
		
		Log.v("CostListActivity", "shareNDF_old - Début");
		
		new AlertDialog.Builder(this)
		.setTitle(R.string.ndf_share_title)
		.setMessage(R.string.ndf_share_msg)
		.setPositiveButton(R.string.ndf_share_send,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						
						Log.v("CostListActivity", "shareNDF_old - onClick R.string.ndf_share_send Début");
						
						// Set before saveNDF so that the stored record carries the sent flag.
						envoyer = true;
						
						saveNDF();
						
						ArrayList<Uri> uris = new ArrayList<Uri>();
						
						File xlsFile = null;
						
						Log.v("CostListActivity", "shareNDF_old - onClick R.string.ndf_share_send Create Excel File");
						
						xlsFile = _noteDeFraisManager.saveExcel(_noteDeFraisId);
						
						// getUriForFile needs the file to lie under a path configured for this
						// authority's FileProvider, otherwise it throws IllegalArgumentException.
						Uri excel = FileProvider.getUriForFile(CostListActivity.this, "com.activity.craconsulting.provider", xlsFile);
						
						uris.add(excel);
						
						Log.v("CostListActivity", "shareNDF_old - onClick R.string.ndf_share_send Create _noteDeFraisManager.getPdf");
						
						Uri pdf = FileProvider.getUriForFile(CostListActivity.this, "com.activity.craconsulting.provider", _noteDeFraisManager.getPdf(_noteDeFraisId));
						
						uris.add(pdf);
						
						if (uris.size() > 0) {
							
							Toast.makeText(CostListActivity.this,
									getString(R.string.ndf_share_newFileSuccess),
									Toast.LENGTH_LONG).show();
							
							Intent shareIntent = new Intent();
							// Lets the receiving app read the content URIs without holding storage
							// permission.
							shareIntent
									.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
							shareIntent.setType("text/plain");
							shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
							
							// No chooser is wrapped around the intent; the system resolves
							// ACTION_SEND_MULTIPLE itself.
							startActivity(shareIntent);

						} else {

							Toast.makeText(CostListActivity.this,
									getString(R.string.ndf_share_newFileError),
									Toast.LENGTH_LONG).show();
						}
						
						Log.v("CostListActivity", "shareNDF_old - onClick R.string.ndf_share_send Fin");
					}
				})
		.setNegativeButton(R.string.ndf_en_plateforme,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int whichButton) {
						Log.v("CostListActivity", "shareNDF_old - onClick R.string.ndf_en_plateforme Début");
						
						shareNDF();
						
						Log.v("CostListActivity", "shareNDF_old - onClick R.string.ndf_en_plateforme Fin");
					}
				}).show();
		
		Log.v("CostListActivity", "shareNDF_old - Fin");

	}
	
	/**
	 * Marks the note as sent, saves it, and generates the Excel and PDF files as file URIs. It
	 * then sets the application-wide type to ws.ndf and opens Login_km_ndf with the files in
	 * EXTRA_STREAM.
	 */
	public void shareNDF() {
		
		envoyer = true;
		
		saveNDF();
		
		ArrayList<Uri> uris = new ArrayList<Uri>();
		
		Uri excel = Uri.fromFile(_noteDeFraisManager.saveExcel(_noteDeFraisId));
		
		uris.add(excel);
		
		Uri pdf = Uri.fromFile(_noteDeFraisManager.getPdf(_noteDeFraisId));
		
		uris.add(pdf);
		
		// The WebService instance is created only to read its ndf value for
		// MyCompanyFiles.setType.
		WebService ws = new WebService();
		
		((MyCompanyFiles) getApplication()).setType(ws.ndf);

		if (uris.size() > 0) {
			
			Toast.makeText(CostListActivity.this,
					getString(R.string.ndf_share_newFileSuccess),
					Toast.LENGTH_LONG).show();
			
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			shareIntent.setType("text/plain");
			shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			// setClass makes the intent explicit, so it goes to Login_km_ndf whatever the action
			// and type say.
			shareIntent.setClass(this,Login_km_ndf.class);

			startActivity(shareIntent);

		} else {

			Toast.makeText(CostListActivity.this,
					getString(R.string.ndf_share_newFileError),
					Toast.LENGTH_LONG).show();
		}

	}
	
}
