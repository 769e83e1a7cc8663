/*
 * Lets the user create or edit one payroll variable that belongs to a payroll record, identified
 * by the ids passed in the launching intent. onCreate reads those ids. It either reserves the next
 * id from the "varPaie_id" counter in shared preferences or loads the stored record through
 * VarPaieManager, then calls setVarPaieView to bind the widgets. The category number decides which
 * input sections are visible. The employee spinner is backed by a semicolon-joined "clientList"
 * preference and ends with delete and add pseudo-entries that open dialogs to edit that list. The
 * done action runs setVarPaieData, then saveVarPaie, then quitActivity, and the picker fragment
 * writes dates straight onto the shared _varPaie object.
 */
package com.norlelix.varpaie;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VarPaieActivity extends BaseActivity
{
	int _infoPaieId = 0;
	int _varPaieId = 0;
	/**
	 * Stays -1 until onCreate parses it from the extras, and a stored record can then overwrite
	 * it; categories 1, 3 and 4 get special hints, sections or alerts.
	 */
	int _varPaieCat = -1;
	String _varPaieType = "";
	VariablePaie _varPaie;
	Date _dateDebut;
	Date _dateFin;

	String _employee = "";
	String _comment = "";
	/**
	 * These numbers come from a loaded record, are shown only when non-zero, and are re-read from
	 * the text fields in setVarPaieData only for the category that owns them (3 for the bonus, 4
	 * for the five weekly extra-hour values).
	 */
	float _prime = 0;
	float _hSupSem1 = 0;
	float _hSupSem2 = 0;
	float _hSupSem3 = 0;
	float _hSupSem4 = 0;
	float _hSupSem5 = 0;


	/**
	 * True until an existing record is opened or the first save commits the reserved id; it
	 * decides whether saveVarPaie writes the id counter and where the home button leads.
	 */
	boolean _new = true;
	SharedPreferences _prefs = null;
	VarPaieManager _varPaieManager = null;
	ContextWrapper _contextWrapper = null;

	TextView date_debut = null;
	TextView date_fin = null;
	ImageButton date_debut_change = null;
	ImageButton date_fin_change = null;

	/**
	 * Both date labels use this day/month/year pattern; the picker fragment builds its own copy
	 * with the same pattern.
	 */
	SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
	EditText prime = null;
	EditText heureSupSem1 = null;
	EditText heureSupSem2 = null;
	EditText heureSupSem3 = null;
	EditText heureSupSem4 = null;
	EditText heureSupSem5 = null;
	Spinner _clientSpinner = null;
	EditText comment = null;
	LinearLayout dateLinearLayout = null;
	LinearLayout primeLinearLayout = null;
	LinearLayout heureSupLinearLayout = null;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ActionBar actionBar = getActionBar();
		actionBar.setIcon(android.R.color.transparent);

		// Setup view
		setContentView(R.layout.activity_var_paie);

		// Variable init
		Bundle bundle = this.getIntent().getExtras();
		// The ids arrive as strings and are parsed to int, so a missing or non-numeric extra makes
		// parseInt throw before any view exists.
		_infoPaieId = Integer.parseInt(bundle.getString("infoPaie_id"));
		_varPaieId =  Integer.parseInt(bundle.getString("varPaie_id"));
		_varPaieCat = Integer.parseInt(bundle.getString("varPaieCat_id"));
		_varPaieType = bundle.getString("varPaieType");
		_prefs = this.getSharedPreferences("dataAppFile", Context.MODE_PRIVATE);

		if(_varPaieType == null)
		{
			// With no type name passed, the title is taken from the category array at the category
			// index; for example, category 3 uses the fourth entry.
			_varPaieType = getResources().getStringArray(R.array.infoPaie_VarPaieCatArray)[_varPaieCat];
		}
		this.setTitle(_varPaieType);

		_contextWrapper = new ContextWrapper(this.getApplicationContext());
		_varPaieManager = new VarPaieManager(_contextWrapper);
		_varPaie = new VariablePaie();

		// An id of 0 marks a new variable.
		if(_varPaieId == 0)
		{
			// New _varPaie
			_varPaieId = _prefs.getInt("varPaie_id", 0);
			// Reserves the next id from the stored counter, for example 7 gives 8. The counter is
			// written back only in saveVarPaie, so leaving without saving lets the next new
			// variable reuse 8.
			_varPaieId = _varPaieId + 1;
			_varPaie.setId(_varPaieId);
			_varPaie.setVarPaieType(_varPaieType);
			_varPaie.setVarPaieCat(_varPaieCat);
		}
		else
		{
			// Edit existing variable paie
			_new = false;
			// Loading replaces the category and type parsed from the extras with the stored ones,
			// and replaces _varPaie with the loaded record.
			getVarPaieData(_infoPaieId, _varPaieId);
		}

		// Update view with correct data
		setVarPaieView();

		// Display date dialog fragment with text date depending of the id of the button
		date_debut_change.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				// The fragment receives the current _varPaie and the label, so a picked date is
				// written straight onto the record that will be saved, not into _dateDebut or
				// _dateFin.
				DialogFragment newFragment = new DatePickerFragment(_varPaie, date_debut);
				newFragment.show(getFragmentManager(), "datePicker");
			}
		});

		date_fin_change.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				DialogFragment newFragment = new DatePickerFragment(_varPaie, date_fin);
				newFragment.show(getFragmentManager(), "datePicker");
			}
		});

		// For a new variable _employee is "", which is not in the list, so indexOf yields -1
		// inside setCustomerSpinner.
		setCustomerSpinner(_employee);
		_clientSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				String selectedItem = parent.getItemAtPosition(pos).toString();
				// The list's trailing entries are commands rather than names; choosing one opens a
				// dialog instead of picking an employee.
				if(selectedItem.equals(getString(R.string.ndf_clientAdd)))
				{
					// Add customer to list
					final EditText addClient = new EditText(VarPaieActivity.this);
					addClient.setInputType(InputType.TYPE_CLASS_TEXT);
					new AlertDialog.Builder(VarPaieActivity.this)
						.setTitle(getString(R.string.ndf_clientAlertTitle))
						.setView(addClient)
						.setPositiveButton(getString(R.string.ndf_clientAlertOk), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									String clientList = _prefs.getString("clientList", "");
									String clientListNew = "";
									// Semicolons are stripped because they separate names in the
									// stored list; a name that is empty after stripping saves
									// nothing and leaves the add entry selected.
									_employee = (addClient.getText().toString()).replace(";","");
									if(_employee.compareTo("") != 0)
									{
										if(clientList.compareTo("") != 0)
										{
											// The new name is appended and the whole list
											// re-sorted in plain String order, which puts
											// uppercase before lowercase: "Bob;alice" plus "Carl"
											// becomes "Bob;Carl;alice". An existing name is not
											// checked for, so adding it again stores it twice.
											clientList = clientList + ";" + _employee;
											String[] clients = clientList.split(";");
											Arrays.sort(clients);
											clientListNew = clients[0];
											for(int i=1;i<clients.length;i++)
											{
												clientListNew = clientListNew + ";" + clients[i];
											}
										}
										else
										{
											clientListNew = _employee;
										}
										_prefs.edit().putString("clientList", clientListNew).apply();
										// Rebuilds the spinner and selects the name just added,
										// which _employee now holds.
										setCustomerSpinner(_employee);
									}
								}
							})
						.setNegativeButton(getString(R.string.ndf_clientAlertCancel), new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int whichButton)
								{
									// Moves the selection back to the first entry so the add
									// command does not stay selected.
									_clientSpinner.setSelection(0);
								}
							})
						.show();
				}
				if(selectedItem.equals(getString(R.string.ndf_clientDelete)))
				{
					// Delete customer from list
					final Spinner deleteSpinner = new Spinner(VarPaieActivity.this);
					// This list holds only the stored names, without the none, delete and add
					// entries, so only a real name can be chosen for removal.
					final List<String> clients = new ArrayList<String>();

					String clientList = _prefs.getString("clientList", "");
					if(clientList.compareTo("") != 0)
					{
						String[] clientsTmp = clientList.split(";");
						for(int i=0;i<clientsTmp.length;i++)
						{
							clients.add(clientsTmp[i]);
						}
					}

					ArrayAdapter<String> clientsAdapter = new ArrayAdapter<String>(VarPaieActivity.this, android.R.layout.simple_spinner_item, clients);
					clientsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					deleteSpinner.setAdapter(clientsAdapter);

					new AlertDialog.Builder(VarPaieActivity.this)
					.setTitle(getString(R.string.ndf_clientDelete))
					.setView(deleteSpinner)
					.setPositiveButton(getString(R.string.ndf_clientAlertDelete), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							// No item is selected when the customer list is empty
							Object selected = deleteSpinner.getItemAtPosition(deleteSpinner.getSelectedItemPosition());
							String deleteItem = selected == null ? null : selected.toString();
							List<String> remainingClients = new ArrayList<String>();

							String clientList = _prefs.getString("clientList", "");
							if(clientList.compareTo("") != 0)
							{
								String[] clientsTmp = clientList.split(";");
								for(int i=0;i<clientsTmp.length;i++)
								{
									remainingClients.add(clientsTmp[i]);
								}
							}

							// remove(Object) drops only the first equal entry, so one copy of a
							// duplicated name survives; a null deleteItem matches nothing and the
							// list is rewritten unchanged.
							remainingClients.remove(deleteItem);

							// Re-joins the names with ";" between them and no trailing separator;
							// an empty list stores "", which the readers treat as no names.
							clientList = "";
							for(int i=0;i<remainingClients.size();i++)
							{
								if(i > 0)
								{
									clientList = clientList + ";";
								}
								clientList = clientList + remainingClients.get(i);
							}

							_prefs.edit().putString("clientList", clientList).apply();
							// Reselects _employee; if that name was just deleted, it is no longer
							// found in the list.
							setCustomerSpinner(_employee);
						}
					})
					.setNegativeButton(getString(R.string.ndf_clientAlertCancel), new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int whichButton)
						{
							_clientSpinner.setSelection(0);
						}
					})
					.show();				
				}
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) { }
		});
	}

 	// Set view
	private void setVarPaieView()
	{
   		date_debut = (TextView)findViewById(R.id.date_debut);
   		date_debut_change = (ImageButton)findViewById(R.id.date_debut_change);
   		date_fin = (TextView)findViewById(R.id.date_fin);
   		date_fin_change = (ImageButton)findViewById(R.id.date_fin_change);
   		dateLinearLayout = (LinearLayout)findViewById(R.id.var_paie_dates);

   		_clientSpinner = (Spinner)findViewById(R.id.var_paie_customer);
   		
   		prime = (EditText) findViewById(R.id.var_paie_bonus_text);
		// Numeric keyboard that allows a sign and decimals, because setVarPaieData reads the text
		// with Float.parseFloat.
		prime.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED | InputType.TYPE_CLASS_NUMBER);
   		primeLinearLayout = (LinearLayout)findViewById(R.id.var_paie_bonus);

   		comment = (EditText) findViewById(R.id.var_paie_comment);

   		heureSupLinearLayout = (LinearLayout)findViewById(R.id.var_paie_extra_hour);
   		heureSupSem1 = (EditText) findViewById(R.id.var_paie_extra_hour_week1);
   		heureSupSem2 = (EditText) findViewById(R.id.var_paie_extra_hour_week2);
   		heureSupSem3 = (EditText) findViewById(R.id.var_paie_extra_hour_week3);
   		heureSupSem4 = (EditText) findViewById(R.id.var_paie_extra_hour_week4);
   		heureSupSem5 = (EditText) findViewById(R.id.var_paie_extra_hour_week5);
   		
   		// Special case
   		if(_varPaieCat == 1)
   		{
   			comment.setHint("Motif ?");
   		}
   		if(_varPaieCat == 3)
   		{
   			comment.setHint("Brute ou nette ?");
   		}
   		// A zero bonus leaves the field empty rather than showing "0.0".
   		if(_prime != 0)
   		{
			prime.setText("" + _prime);
   		}
   		// If any week is non-zero, all five fields are filled, so weeks without hours show "0.0".
   		if(_hSupSem1 != 0 || _hSupSem2 != 0 || _hSupSem3 != 0 || _hSupSem4 != 0 || _hSupSem5 != 0)
   		{
   			heureSupSem1.setText("" + _hSupSem1);
   	   		heureSupSem2.setText("" + _hSupSem2);
   	   		heureSupSem3.setText("" + _hSupSem3);
   	   		heureSupSem4.setText("" + _hSupSem4);
   	   		heureSupSem5.setText("" + _hSupSem5);
   		}
   		comment.setText(_comment);

		// The labels come from the record's own dates, new or loaded, not from the _dateDebut and
		// _dateFin fields.
		date_debut.setText(format.format(_varPaie.getDateDebut()));
		date_fin.setText(format.format(_varPaie.getDateFin()));

   		// Category 3 shows only the bonus section, category 4 only the extra-hour weeks, and every
   		// other category only the dates; the employee spinner and comment stay visible in all
   		// cases.
   		if(_varPaieCat == 3)
		{
   			dateLinearLayout.setVisibility(View.GONE);
   			heureSupLinearLayout.setVisibility(View.GONE);
 		}
   		else if(_varPaieCat == 4)
		{
   			dateLinearLayout.setVisibility(View.GONE);
   			primeLinearLayout.setVisibility(View.GONE);
   		}
   		else
   		{
			primeLinearLayout.setVisibility(View.GONE);
			heureSupLinearLayout.setVisibility(View.GONE);
   		}
	}
	
	/**
	 * Builds the entries as the none entry, the stored names, then delete and add. For example
	 * "A;B" gives [none, A, B, delete, add], and customer "B" selects index 2.
	 */
	public void setCustomerSpinner(String customer)
	{
		final List<String> clients = new ArrayList<String>();
		_clientSpinner.setAdapter(null);
		clients.add(getString(R.string.ndf_clientNone));

		String clientList = _prefs.getString("clientList", "");
		if(clientList.compareTo("") != 0)
		{
			String[] clientsTmp = clientList.split(";");
			for(int i=0;i<clientsTmp.length;i++)
			{
				clients.add(clientsTmp[i]);
			}
		}

		clients.add(getString(R.string.ndf_clientDelete));
		clients.add(getString(R.string.ndf_clientAdd));
		ArrayAdapter<String> clientsAdapter = new ArrayAdapter<String>(VarPaieActivity.this, android.R.layout.simple_spinner_item, clients);
		clientsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_clientSpinner.setAdapter(clientsAdapter);
		_clientSpinner.setSelection(clients.indexOf(customer));
	}

 	// Get data of the variable paie, based on ids
	public void getVarPaieData(int infoPaie_id, int varPaie_id)
	{
		// Every field is copied for setVarPaieView. The record itself becomes _varPaie, so later
		// picker changes and saves apply to the loaded object.
		VariablePaie varPaie = _varPaieManager.getVarPaie(infoPaie_id, varPaie_id);

		_varPaieCat = varPaie.getVarPaieCat();
		_varPaieType = varPaie.getVarPaieType();
		_dateDebut = varPaie.getDateDebut();
		_dateFin = varPaie.getDateFin();
		_employee = varPaie.getEmployee();
		_prime = varPaie.getMontantPrime();
		_comment = varPaie.getComment();
		_hSupSem1 = varPaie.getHeureSupSem1();
		_hSupSem2 = varPaie.getHeureSupSem2();
		_hSupSem3 = varPaie.getHeureSupSem3();
		_hSupSem4 = varPaie.getHeureSupSem4();
		_hSupSem5 = varPaie.getHeureSupSem5();
		
		_varPaie = varPaie;
	}
	
	// Fill the variable paie with the data of the view
	public void setVarPaieData(VariablePaie varPaie)
	{
		_comment = comment.getText().toString();
		// A field with no digit (empty, or only a sign or a point) counts as 0.
		if(_varPaieCat == 3)
		{
			if(!prime.getText().toString().matches(".*[0-9].*"))
			{
				_prime = 0;
			}
			else
			{
				_prime = Float.parseFloat(prime.getText().toString());
			}
		}
		else if(_varPaieCat == 4)
		{
			if(!heureSupSem1.getText().toString().matches(".*[0-9].*"))
			{
				_hSupSem1 = 0;
			}
			else
			{
				_hSupSem1 = Float.parseFloat(heureSupSem1.getText().toString());
			}
			if(!heureSupSem2.getText().toString().matches(".*[0-9].*"))
			{
				_hSupSem2 = 0;
			}
			else
			{
				_hSupSem2 = Float.parseFloat(heureSupSem2.getText().toString());
			}
			if(!heureSupSem3.getText().toString().matches(".*[0-9].*"))
			{
				_hSupSem3 = 0;
			}
			else
			{
				_hSupSem3 = Float.parseFloat(heureSupSem3.getText().toString());
			}
			if(!heureSupSem4.getText().toString().matches(".*[0-9].*"))
			{
				_hSupSem4 = 0;
			}
			else
			{
				_hSupSem4 = Float.parseFloat(heureSupSem4.getText().toString());
			}
			if(!heureSupSem5.getText().toString().matches(".*[0-9].*"))
			{
				_hSupSem5 = 0;
			}
			else
			{
				_hSupSem5 = Float.parseFloat(heureSupSem5.getText().toString());
			}
		}

		// Position 0 is the none entry and the last two are the delete and add commands, so they
		// store an empty employee.
		if(_clientSpinner.getSelectedItemPosition() > 0 && _clientSpinner.getSelectedItemPosition() < _clientSpinner.getCount() - 2)
		{
			_employee = _clientSpinner.getItemAtPosition(_clientSpinner.getSelectedItemPosition()).toString();
		}
		else
		{
			_employee = "";
		}

		// Dates are not set here; the picker fragment has already written them onto this same
		// object.
		varPaie.setId(_varPaieId);
		varPaie.setVarPaieCat(_varPaieCat);
		varPaie.setVarPaieType(_varPaieType);
		varPaie.setEmployee(_employee);
		varPaie.setMontantPrime(_prime);
		varPaie.setComment(_comment);
		varPaie.setHeureSupSem1(_hSupSem1);
		varPaie.setHeureSupSem2(_hSupSem2);
		varPaie.setHeureSupSem3(_hSupSem3);
		varPaie.setHeureSupSem4(_hSupSem4);
		varPaie.setHeureSupSem5(_hSupSem5);
	}

	// Save variable paies
	public void saveVarPaie()
	{
		// The reserved id is committed to the counter only on the first save, and clearing _new
		// keeps later saves from writing it again; after saving id 8, the next new variable gets
		// 9.
		if(_new == true)
		{
			SharedPreferences.Editor savePrefs_editor = _prefs.edit();
			savePrefs_editor.putInt("varPaie_id", _varPaieId);
			savePrefs_editor.apply();
			_new = false;
		}

		setVarPaieData(_varPaie);
		_varPaieManager.saveVarPaieData(_infoPaieId, _varPaie);
	}

	// Delete variable paies
	public void deleteVarPaie()
	{
		// Asks for confirmation; only the yes button deletes by the payroll and variable ids and
		// leaves the screen.
		new AlertDialog.Builder(this)
			.setTitle(R.string.infoPaie_deleteInfoPaieTitle)
			.setMessage(R.string.infoPaie_deleteVarPaie)
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					_varPaieManager.deleteVarPaie(_infoPaieId, _varPaieId);
					quitActivity();
				}
			})
			.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// Do nothing
				}
			})
			.setIcon(android.R.drawable.ic_dialog_alert)
			.show();
	}

	// Quit activity
	public void quitActivity()
	{
		// Finishes the existing list screen and starts a new one for the same payroll id, instead
		// of returning to the old instance.
		VarPaieListActivity.getInstance().finish();
		Intent variablePaieIntent = new Intent(this, VarPaieListActivity.class);
		variablePaieIntent.putExtra("infoPaie_id","" + _infoPaieId);
		startActivity(variablePaieIntent);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.ndf_fmenu, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
		case android.R.id.home:
			// A new variable returns to the category chooser, an existing one to a fresh list
			// screen; both paths then close this screen.
			if(_new)
			{
				// New variable paie -> VarPaieCatActivity
				Intent variablePaieCatIntent = new Intent(this, VarPaieCatActivity.class);
				variablePaieCatIntent.putExtra("infoPaie_id","" + _infoPaieId);
				this.startActivity(variablePaieCatIntent);
			}
			else
			{
				// Existing variable paie -> VarPaieListActivity
				VarPaieListActivity.getInstance().finish();
				Intent variablePaieIntent = new Intent(this, VarPaieListActivity.class);
				variablePaieIntent.putExtra("infoPaie_id","" + _infoPaieId);
				this.startActivity(variablePaieIntent);
			}
			finish();
			return true;
		case R.id.ndf_action_delete:
			deleteVarPaie();
			return true;
		case R.id.ndf_action_done:
			// For category 1 the save runs only from the OK button, so closing the dialog another
			// way leaves the variable unsaved.
			if(_varPaieCat == 1)
			{
				// Alert for abccence
				new AlertDialog.Builder(this)
					.setTitle("Pour information")
					.setMessage("Vous avez ajouté une abscence, pensez à créer une alerte RH dans les 5 jours pour prévenir votre cabinet !")
					.setNeutralButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							saveVarPaie();
							quitActivity();
						}
					})
					.setIcon(android.R.drawable.ic_dialog_alert)
					.show();
				return true;
			}
			else
			{
				saveVarPaie();
				quitActivity();
				return true;
			}
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// To definite for each date button, the date
	public static class DatePickerFragment extends DialogFragment implements android.app.DatePickerDialog.OnDateSetListener
	{
		VariablePaie varPaie;
		TextView  dateText;

		// Used when the system recreates the dialog; onDateSet then finds the record and label again.
		public DatePickerFragment()
		{
		}

		public DatePickerFragment(VariablePaie varPaie, TextView  dateText)
		{
			super();
			this.varPaie = varPaie;
			this.dateText = dateText;
			Bundle arguments = new Bundle();
			arguments.putInt("dateText", dateText.getId());
			setArguments(arguments);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState)
		{
			final Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DAY_OF_MONTH);
			// The dialog always opens on today's date, not on the date already stored.
			return new DatePickerDialog(getActivity(), this, year, month, day);
		}

		public void onDateSet(DatePicker view, int year, int month, int day)
		{
			SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
			Calendar c = Calendar.getInstance();
			// The picker's zero-based month feeds Calendar.set, which is also zero-based; the time
			// of day stays the current time.
			c.set(year, month, day);
			if(varPaie == null)
			{
				varPaie = ((VarPaieActivity) getActivity())._varPaie;
				dateText = (TextView) getActivity().findViewById(getArguments().getInt("dateText"));
			}
			if(dateText.getId() == R.id.date_debut)
			{
				varPaie.setDateDebut(c.getTime());
			}
			else if(dateText.getId() == R.id.date_fin)
			{
				varPaie.setDateFin(c.getTime());
			}
			dateText.setText(format.format(c.getTime()));
		}
	}
}
