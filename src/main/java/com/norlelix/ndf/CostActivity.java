/*
 * Edits one expense entry (a Frais) inside the expense report whose id is `_id`. onCreate reads
 * the report, category and entry ids from the intent. It then either reserves a new entry id from
 * shared preferences or loads the stored entry through NoteDeFraisManager and fills the form.
 * Widget edits flow into the instance fields, setFrais packs those fields into a Frais, and saveF
 * hands it to the manager. Receipt pictures come from a ScanActivity round trip, and a relaunch
 * carrying a "page" or "lpage" extra is read back in onCreate. Clients are stored as one sorted,
 * semicolon-joined string under "clientList" in the same preferences.
 */
package com.norlelix.ndf;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
import com.norlelix.geniusscan.camera.ScanActivity;
import com.norlelix.geniusscan.model.Page;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class CostActivity extends BaseActivity {
	
	public static final String EXTRA_PAGE = "page";
    private Page page;
    
	/* AppData ID */
	int _id = 0;
	/**
	 * Entry id within report `_id`; the intent passes 0 for a new entry, which onCreate replaces
	 * with the next free id.
	 */
	int _fid = 0;
	/********** Variables settings **********/
	int imageButtonWidth = 160;
	int imageButtonHeight = 160;
	/**
	 * Index into the ndf_CatArray string array, used for the title and stored with the entry.
	 */
	int _catid = -1;
	/**
	 * Year, 1-based month and day joined by commas; this is the form written into the Frais and
	 * split back in onCreate.
	 */
	String _date = "";
	/**
	 * Last successfully parsed amounts; text that fails isNumeric leaves the previous value in
	 * place.
	 */
	float _ttc = 0, _tva = 0;
	/**
	 * Position in the pay-by spinner, saved as-is, so the spinner's item order defines the
	 * meaning.
	 */
	int _payBy = 0;
	String _com = "", _client = "";
	SharedPreferences _prefs = null;
	NoteDeFraisManager _ndfManager = null;
	
	ContextWrapper _contextWrapper = null;
	/**
	 * Stays true until the first saveF, which is when the reserved f_id counter is persisted.
	 */
	boolean _new = true;
	/**
	 * Stored snapshot of the entry; the Up action compares it with a fresh setFrais() to detect
	 * unsaved edits.
	 */
	Frais _frais = null;
	/********** Components **********/
	TextView _dateText = null;
	/**
	 * After showDate these hold the year, the 1-based month and the day.
	 */
	int _year = 0, _mth = 0, _day = 0;
	Calendar _calendar = null;
	ImageButton _changeDate = null;
	EditText _ttcText = null;
	EditText _tvaText = null;
	Spinner _payBySpinner = null;
	EditText _comText = null;
	ImageButton _imageButtonPic = null;
	Uri _picOutputUri = null;
	String _picPath = "";
	Bitmap _picBmp = null, _bitmapOrigin = null;
	/**
	 * `_picChange` marks a newly obtained picture: it forces the save prompt on Up and makes saveF
	 * take the path from `page`.
	 */
	boolean _isBitmapOrigin = false, _picChange = false;
	Spinner _clientSpinner = null;
	String tva_preferences= "tva";
	/**
	 * Paths of scanned images, passed to ScanActivity and stored in the entry through setImgsPath.
	 */
	List<String> lpage;
	static final int DATE_DIALOG_ID = 999;
	static final int PIC_REQUEST_ID = 1000;
	List<String> imagePahts= new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		this.getActionBar().setIcon(android.R.color.transparent);
			
		setContentView(R.layout.activity_cost);
		
		Bundle extras = getIntent().getExtras();
		// Ids arrive as strings; Integer.parseInt throws if an extra is missing or not a number.
		_id = Integer.parseInt(extras.getString("ndf_id"));
		_catid = Integer.parseInt(extras.getString("cat_id"));
		_fid = Integer.parseInt(extras.getString("f_id"));
		
		_prefs = getSharedPreferences("dataAppFile",Activity.MODE_PRIVATE);
		
		page = getIntent().getParcelableExtra(EXTRA_PAGE);
		lpage = new ArrayList<String>();
		
		String[] CatArray = getResources().getStringArray(R.array.ndf_CatArray);
		
		ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		// `_catid` must be a valid index into the category array, or the title lookup throws.
		setTitle(getString(R.string.ndf_CostName) + " (" + CatArray[_catid] + ")");
		
		_contextWrapper = new ContextWrapper(getApplicationContext());
		_ndfManager = new NoteDeFraisManager(_contextWrapper);
		
		_payBySpinner = (Spinner) findViewById(R.id.ndf_payBy);
		
		_clientSpinner = (Spinner) findViewById(R.id.ndf_client);
		
		_imageButtonPic = (ImageButton) findViewById(R.id.ndf_pic);
		
		_comText = (EditText) findViewById(R.id.ndf_comment);
		
		_ttcText = (EditText) findViewById(R.id.ndf_ttc);
		_ttcText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
		
		_tvaText = (EditText) findViewById(R.id.ndf_tvaText);
		_tvaText.setInputType(InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
		
		_fid = Integer.parseInt(extras.getString("f_id"));
		// For a new entry the id is the last persisted f_id plus one, e.g. stored 7 gives 8. It is
		// written back only in saveF, so abandoning the screen reserves nothing.
		if(_fid == 0)
		{
			_fid = _prefs.getInt("f_id", 0);
			_fid++;
		}
		else
		{
			_new = false;
			// getFData overwrites the fields, including `_catid`; the widgets are then filled from
			// those fields.
			getFData();
			_payBySpinner.setSelection(_payBy);
			_comText.setText(_com);
			_ttcText.setText(Float.toString(_ttc));
			_tvaText.setText(Float.toString(_tva));
			// A scanned page or a stored image path both lead to a thumbnail on the picture
			// button.
			if(page!=null | _picPath.compareTo("")!=0)
			{
				getPicBmp();
				changePicBG();
			}
		}
		

		_dateText = (TextView) findViewById(R.id.ndf_costDate);
		_changeDate = (ImageButton) findViewById(R.id.ndf_changeDate);
		
		_calendar = Calendar.getInstance();
		// New entries default to today; Calendar months are 0-based, hence the +1 for display and
		// storage.
		if(_new) {
			_year = _calendar.get(Calendar.YEAR);
			_mth = _calendar.get(Calendar.MONTH);
			_day = _calendar.get(Calendar.DAY_OF_MONTH);
			showDate(_year, (_mth+1), _day);
		} else {
			// Splits the stored "year,month,day" form; the calendar needs month-1 because its
			// months start at 0.
			String[] tmp = _date.split(",");
			_year = Integer.parseInt(tmp[0]);
			_mth = Integer.parseInt(tmp[1]);
			_day = Integer.parseInt(tmp[2]);
			_calendar.set(_year, (_mth-1), _day);
			showDate(_year, (_mth), _day);
		}

		
		// An image list from the scanner replaces the comment with a count of the images,
		// overwriting any stored comment.
		if (getIntent().getExtras().containsKey("lpage") ) {
			lpage = getIntent().getExtras().getStringArrayList("lpage");
			imagePahts = lpage;
			_comText = (EditText) findViewById(R.id.ndf_comment);
			if(lpage.size() > 0){
				_com = "Il y a "+String.valueOf(lpage.size())+" image(s) dans la note de frais";
				_comText.setText(_com);
			}
		}
		
		
		// Keeps `_ttc` and `_tva` current on every edit so setFrais and the Up comparison see
		// typed values.
		_ttcText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				setTTC();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
        });
		
		_tvaText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				setTVA();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});
		
		_changeDate.setOnClickListener(new View.OnClickListener() {
			// On button click show datepicker dialog
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID); 
			}
		});
		
		_dateText.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			public void onClick(View v) {
				showDialog(DATE_DIALOG_ID);
			}
		});
		
		_imageButtonPic.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				openImageIntent();
			}
		});
		
		// Builds the client list and preselects `_client`, which is the stored client or "" for a
		// new entry.
		setClientSpinner(_client);
		
		_clientSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				final String item = parent.getItemAtPosition(position).toString();
				
				
				// The add and delete commands are the last two items of the spinner, so picking
				// them opens a dialog instead of choosing a client.
				if (item.equals(getString(R.string.ndf_clientAdd))) {
					final EditText addClient = new EditText(CostActivity.this);
					addClient.setInputType(InputType.TYPE_CLASS_TEXT);
					
					// build an alert dialog
					new AlertDialog.Builder(
										CostActivity.this).setTitle(getString(R.string.ndf_clientAlertTitle))
										.setView(addClient)
										.setPositiveButton(getString(R.string.ndf_clientAlertOk),
									new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton)
									{
										String clientsList = _prefs.getString("clientList", "");
										String newList = "";
										
										// Semicolons are stripped because they separate names in
										// the stored list.
										_client = addClient.getText().toString().replace(";","");
										
										if (_client.compareTo("") != 0)
										{
											if (clientsList.compareTo("") != 0)
											{
												// The new name is appended and the whole list is
												// re-sorted so it stays alphabetical; duplicates are
												// kept, e.g. adding B to "A;B" gives "A;B;B".
												String[] tmp = (clientsList+";"+_client)
																.split(";");
												Arrays.sort(tmp);
												newList = tmp[0];
												for (int i=1; i<tmp.length; i++)
													newList = newList+";"+tmp[i];
											}
											else	newList = _client;
												
											_prefs.edit().putString("clientList", newList)
											.apply();
										
											// Rebuilds the spinner so the new name appears,
											// selected.
											setClientSpinner(_client);
										}
									}
								}).setNegativeButton(getString(R.string.ndf_clientAlertCancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int whichButton) {
										// Cancel moves the selection back to position 0, the
										// no-client item, so the command item does not stay
										// selected.
										_clientSpinner.setSelection(0);
									}
								}).show();
				}
				
				
				if (item.equals(getString(R.string.ndf_clientDelete))) {
					// The delete dialog lists only the stored clients, without the none, add and
					// delete items.
					final Spinner deleteSpinner = new Spinner(CostActivity.this);
					List<String> names = new ArrayList<String>();
					String clientsList = _prefs.getString("clientList", "");
					
					if (clientsList.compareTo("") != 0)
					{
						String[] tmp = clientsList.split(";");
						for (int i=0; i<tmp.length; i++)
							names.add(tmp[i]);
					}	
					
					ArrayAdapter<String> adapter= new ArrayAdapter<String>(
							CostActivity.this,
							android.R.layout.simple_spinner_item, names);
					adapter
							.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					deleteSpinner.setAdapter(adapter);
					
					// build an alert dialog
					new AlertDialog.Builder(
							CostActivity.this)
							.setTitle(getString(R.string.ndf_clientDelete))
							.setView(deleteSpinner)
							.setPositiveButton(getString(R.string.ndf_clientAlertDelete),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int whichButton)
										{
											Object name = deleteSpinner.getItemAtPosition(deleteSpinner
													.getSelectedItemPosition());
											List<String> names = new ArrayList<String>();
											String clientsList = _prefs.getString("clientList", "");
											String newList = "";
											
											if (clientsList.compareTo("") != 0)
											{
												String[] tmp = clientsList.split(";");
												for (int i=0; i<tmp.length; i++)
													names.add(tmp[i]);
											}
											
											// Removes only the first occurrence of the selected
											// name.
											names.remove(name);
										
											// Rejoins the remaining names with a separator between
											// each pair; an empty list stores "".
											for (int i=0; i<names.size(); i++){
												if (i>0)
													newList += ";";
												newList += (names.get(i));
											}
											
											_prefs.edit().putString("clientList", newList)
											.apply();
											
											setClientSpinner(_client);
										}
									}).setNegativeButton(getString(R.string.ndf_clientAlertCancel),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog,
														int whichButton) {
													_clientSpinner.setSelection(0);
												}
											}).show();
				}
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
	}
	
    @Override  
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.ndf_fmenu, menu);
        
        super.onCreateOptionsMenu(menu);  
        
        return true;
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	
        switch (item.getItemId()) {
            case android.R.id.home: 
            	
                // Asks before leaving only when something would be lost. For a new entry that
                // means an amount was typed or a picture was taken. For a stored entry it means
                // the string form differs from the snapshot or a picture changed. setFrais also
                // refreshes the fields as a side effect.
                if( (_new && (_ttcText.getText().toString().compareTo("")!=0 || _picChange) )
                	||
                    (!_new && (_frais.toString().compareTo(setFrais().toString())!= 0 
                    		  || _picChange) )	){
                	saveOrNot();
                } else {
                	quitActivity();
                }
                return true;
            case R.id.ndf_action_delete: 
                deleteNdf();
                return true;
                
            case R.id.ndf_action_done:
                // Done saves unconditionally, then returns to the list.
                saveF();
                quitActivity();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    public void quitActivity() {
    	
    	// Finishes the list activity returned by CostListActivity.getInstance() and starts a fresh
    	// one for the same report, then closes this screen.
    	CostListActivity.getInstance().finish();
    	Intent intent = new Intent(this, CostListActivity.class);
    	intent.putExtra("ndf_id", _id+"");
        startActivity(intent);
        finish();
    }
    
    public void saveOrNot() {
    	new AlertDialog.Builder(this)
		.setTitle(R.string.ndf_saveornotTitle)
		.setMessage(R.string.ndf_fsaveornot)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	saveF();
		    	quitActivity();
		    }
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	quitActivity();
		    }
		})
		.setIcon(android.R.drawable.ic_dialog_alert)
		.show();
    }
    
    /**
     * Reads every widget into its field before building the entry. Only `_ttc` is re-parsed here,
     * because `_tva` relies on its watcher.
     */
    public Frais setFrais () {
    	Frais frais = new Frais();

    	setTTC();
    	_payBy = _payBySpinner.getSelectedItemPosition();
    	_com = _comText.getText().toString();
    	// Position 0 is the no-client item, and the delete and add commands last are no client
    	// either: stored as an empty name.
    	if (_clientSpinner.getSelectedItemPosition() > 0 && _clientSpinner.getSelectedItemPosition() < _clientSpinner.getCount() - 2)
    		_client = _clientSpinner.getItemAtPosition(_clientSpinner.getSelectedItemPosition()).toString();
    	else	_client = "";
    	
    	frais.setId(_fid);
    	frais.setCat(_catid);
    	frais.setDate(_date);
    	frais.setTtc(_ttc);
    	frais.setTva(_tva);
    	frais.setPayBy(_payBy);
    	frais.setCom(_com);
    	frais.setImgPath(_picPath);
    	frais.setImgsPath(lpage);
    	frais.setClient(_client);
    	
    	return frais;
    }
    
    /**
     * Loads entry `_fid` of report `_id` into the fields and keeps it as the snapshot `_frais`.
     */
    public void getFData() {
    	Frais frais = _ndfManager.getFrais(_id, _fid);
    	
    	_catid = frais.getCat();
    	_date = frais.getDate();
    	_ttc = frais.getTtc();
    	_tva = frais.getTva();
    	_payBy = frais.getPayBy();
    	_com = frais.getCom();
    	_picPath = frais.getImgPath();
    	_frais = frais;
    	_client = frais.getClient();
    }
    
    public void setTTC () {
    	String str = _ttcText.getText().toString();
    	// Empty or non-numeric text keeps the previous amount instead of resetting it.
    	if (str.compareTo("") != 0)
    		if (isNumeric(str))  _ttc = Float.parseFloat(str);
    }
    
    public void setTVA () {
    	String str = _tvaText.getText().toString();
    	if (str.compareTo("") != 0)
    		if (isNumeric(str))  _tva = Float.parseFloat(str);
    }
    
    public static boolean isNumeric(String str) {
        // Accepts an optional minus, digits, and an optional fraction that has digits. "12.5" and
        // "-3" pass, while "12.", ".5" and "1,5" fail.
        return str.matches("-?\\d+(\\.\\d+)?");
    }
    
    public void saveF() {
    	// The reserved id is persisted once, on the first save of a new entry, so the next new
    	// entry gets the following id.
    	if(_new) {
			SharedPreferences.Editor editor = _prefs.edit();
			editor.putInt("f_id", _fid);
			editor.apply();
			_new = false;
		}
		if (_picChange) {
			// With a changed picture, the stored path comes from the scanned page's enhanced
			// image, and the image list is re-read from the launching intent.
			_picPath = page.getEnhancedImage().getAbsolutePath(CostActivity.this);
			lpage = getIntent().getExtras().getStringArrayList("lpage");
		}
    	_frais = setFrais();
    	_ndfManager.saveFrais(_id, _frais);
    }
    
    public void deleteNdf () {
    	new AlertDialog.Builder(this)
		.setTitle(R.string.ndf_deleteNdfTitle)
		.setMessage(R.string.ndf_fdeleteNdf)
		.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {
		    	_ndfManager.deleteFrais(_id, _fid);
		    	quitActivity();
		    }
		})
		.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int which) {}
		})
		.setIcon(android.R.drawable.ic_dialog_alert)
		.show();
    }
    
    // shows the given date and stores it
    public void showDate(int year, int month, int day) {
    	// Displays day/month/year and stores the comma form, so `_date` always matches what is
    	// shown.
    	_dateText.setText(new StringBuilder().append(day).append("/").append(month)
    			.append("/").append(year));
	    _date = Integer.toString(year)+","+Integer.toString(month)+","+Integer.toString(day);
	    _year = year;
	    _mth = month;
	    _day = day;
    }
    
    @Override
	protected Dialog onCreateDialog(int id) {
		// Only DATE_DIALOG_ID builds a dialog; any other id returns null.
		switch (id) {
			case DATE_DIALOG_ID:
				// date picker starts at the stored date
				return new DatePickerDialog(this, datePickerListener, _year, _mth-1, _day);
		}
		return null;
	}
    
    // the callback received when the user "sets" the date in the dialog
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {           
		// when dialog box is closed, below method will be called.
		@SuppressWarnings("deprecation")
		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			// The picker reports a 0-based month, so it is shifted to the 1-based form that
			// showDate stores.
			showDate(selectedYear, selectedMonth+1, selectedDay);
		}
	};
	
	public void openImageIntent() {
		// Saves first so the entry and its id exist when the scanner brings the user back. This
		// screen then finishes, because it is relaunched with the scan results.
		saveF();
		Intent intent = new Intent(this, ScanActivity.class);
		intent.putExtra("Module_Type", "NDF");
		intent.putExtra("ndf_id", _id+"");
    	intent.putExtra("cat_id", _catid+"");
    	intent.putExtra("f_id", _fid+"");
    	intent.putStringArrayListExtra("lpage", (ArrayList<String>) lpage);
		startActivity(intent);
        finish();
	}
	
	public Uri getPicUri() {	
		// The file is named PIC_ plus the entry id in the external cache directory, so each entry
		// maps to one file.
		String tmp = "PIC_"+Integer.toString(_fid);
		File picFile = new File(getExternalCacheDir(), tmp);
		return Uri.fromFile(picFile);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		// Only results for PIC_REQUEST_ID are handled; cancelled or other results are ignored.
		if (resultCode == RESULT_OK && requestCode == PIC_REQUEST_ID)
		{
			final boolean isCamera;
			// A null intent or an image-capture action counts as a camera result, which uses
			// `_picOutputUri`. Otherwise the picked image's data URI is used.
			if (intent == null)
				isCamera = true;
			else
			{
				final String action = intent.getAction();
				if (action == null)
					isCamera = false;
				else
					isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
			}
			
			
			
			Uri selectedImageUri = null;
			if (isCamera)
				selectedImageUri = _picOutputUri;
			else if (intent == null)
				selectedImageUri = null;
			else
				selectedImageUri = intent.getData();
			
			if(selectedImageUri != null) {
				InputStream imageStream = null;
				try {
					 imageStream = getContentResolver().openInputStream(selectedImageUri);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				Bitmap bitmap = BitmapFactory.decodeStream(imageStream );
				
				try {
					imageStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if(_imageButtonPic!= null){
					// The button's measured size replaces the defaults, so the thumbnail matches
					// the button as laid out.
					imageButtonWidth = _imageButtonPic.getWidth();
					imageButtonHeight = _imageButtonPic.getHeight();
				}
				Log.v("CostActivity onActivityResult ", "imageButtonWidth = "+imageButtonWidth+" imageButtonHeight = "+imageButtonHeight);
				_picBmp = Bitmap.createScaledBitmap(bitmap, imageButtonWidth, imageButtonHeight, false);
				// The full-size bitmap is kept alongside the scaled thumbnail.
				_bitmapOrigin = bitmap;
				// Marks the picture as changed so Up prompts and saveF records a new path.
				_picChange = true;
				changePicBG();
			}
		}
	}
	
	public void changePicBG() {
		Resources resources = getResources();
		// Shows the scaled thumbnail as the button's background rather than its image.
		Drawable d = new BitmapDrawable(resources, _picBmp);
		_imageButtonPic.setBackground(d);
	}
	
	public void getPicBmp() {
		
		// A scanned page takes precedence over the stored path and marks the picture as changed,
		// so saving adopts the new path.
		if(page != null) {
			_picChange = true;
			_picBmp = BitmapFactory.decodeFile(page.getEnhancedImage().getAbsolutePath(CostActivity.this));
		}else {
			_picBmp = BitmapFactory.decodeFile(_picPath);
		}
				
		// Scales to the current thumbnail size, which is the default 160x160 when called from
		// onCreate; an image removed or not decodable leaves no thumbnail.
		if (_picBmp != null) _picBmp = Bitmap.createScaledBitmap(_picBmp, imageButtonWidth, imageButtonHeight, false);
	}
	
	public void setClientSpinner (String currentClient){
		List<String> clients = new ArrayList<String>();
		// Clears the old adapter before building a new list on each rebuild.
		_clientSpinner.setAdapter(null);
		
		// List order is the no-client item, then the stored clients, then delete, then add;
		// listeners rely on position 0 and on the trailing command items.
		clients.add(getString(R.string.ndf_clientNone));
		String clientsList = _prefs.getString("clientList", "");
		if (clientsList.compareTo("") != 0)
		{
			String[] tmp = clientsList.split(";");
			for (int i=0; i<tmp.length; i++)
				clients.add(tmp[i]);
		}
		clients.add(getString(R.string.ndf_clientDelete));
		clients.add(getString(R.string.ndf_clientAdd));
		
		ArrayAdapter<String> adapter= new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, clients);
		adapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		_clientSpinner.setAdapter(adapter);
		// Selects the given name by its first match in the list; a name that is not found gives
		// index -1.
		_clientSpinner.setSelection(clients.indexOf(currentClient));
	}
	
}
