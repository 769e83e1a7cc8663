/*
 * Drives the form for one alert: it fills the widgets from an alert passed as JSON in the
 * launching intent, or read back by id through Alerte_Manager_File, then lets the user set a date
 * and attach scanned pages, and on validation saves the alert and forwards it to
 * Activity_Login_password. onCreate picks one of two paths: for a new alert it runs connect then
 * setAction, and for a saved one it runs loadExistingAlert then setActionLoadData. Both paths look
 * up the same widgets before wiring listeners, and save_alerte and envoyer read those widgets. The
 * methods share alerte, isLoad (update or add), strPathImage, lpage (page paths passed to and from
 * ScanActivity under "lpage") and the company and stop-type sets kept in SharedPreferences for
 * autocompletion.
 */
package com.norlelix.alerterh;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ComponentName;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
import com.google.gson.Gson;
import com.norlelix.geniusscan.camera.ScanActivity;
import com.norlelix.geniusscan.model.Page;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Evenement extends BaseActivity {
	/**
	 * Intent extra key for a scanned Page parcelable; a non-null page marks a launch that carries
	 * a scan result.
	 */
	public static final String EXTRA_PAGE = "page";

	Gson gson = new Gson();
	Alerte alerte;
	EditText nom, prenom, comment;
	TextView alerte_date;
	TextView date_de_alerte;
	AutoCompleteTextView view_societe, type;
	Button buttonValider;
	TextView date_label;
	LinearLayout info_option;
    List<String> lpage;

	ImageButton button_pic;
    ImageButton button_change_date;

    /**
     * Alert id as text; empty, null or "0" means the alert has never been saved, which selects the
     * new-alert path in onCreate.
     */
    String strId = "";
    String strType = "";
    /**
     * Path of the single image stored with the alert; it stays "" until an existing alert with an
     * image or a scanned page supplies one.
     */
    String strPathImage = "";
    String strFirstElement = "";

    SharedPreferences societe_pref,type_pref;
    Set<String> societe_set,type_set;

	/**
	 * Key under which the next free alert id is kept in the "dataAppFile" preferences.
	 */
	String id = "IDAlert";
	/**
	 * Used both as a preferences file name and as the key of the string set inside it; societe
	 * below follows the same pattern.
	 */
	String type_arret = "typedarret";
	String societe = "nom_societe";

	String _myType = " ";
	/**
	 * Request code that onActivityResult matches to recognise the image chooser result.
	 */
	int PIC_REQUEST_ID = 100;
	int width = 10;
	int height = 10;
	/**
	 * Taken as the picked image when onActivityResult decides the result came from a camera.
	 */
	Uri _picOutputUri=null;
    Bitmap _bitmapPicBmp=null;
    private Page page;

	/**
	 * Display format for alert dates: two-digit day, two-digit month, four-digit year,
	 * slash-separated.
	 */
	SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
	/**
	 * Set to true only at the end of loadExistingAlert; save_alerte then updates the stored alert
	 * instead of adding a new one.
	 */
	boolean isLoad=false;
	/**
	 * Set by envoyer so that onResume closes this screen and opens Main_Alerte_RH.
	 */
	boolean envoyer = false;
	Bitmap _bitmapPicfull = null;
	String image_file = "";

	/**
	 * Thumbnail size used for scaling until the image button reports a laid-out size;
	 * loadExistingAlert may replace it with the placeholder drawable's size.
	 */
	int imageButtonWidth = 160;
	int imageButtonHeight = 160;
	List<String> imagePahts = new ArrayList();
	String imagesComment = "";

	/**
	 * Extras "Id" and "strType" give the alert id and type; they are overridden by the "Alerte"
	 * JSON whenever a scanned page is present. For example an id of "0" leads to the new-alert
	 * path, while "7" leads to loadExistingAlert("7"). Any "lpage" extra then replaces the empty
	 * page list, and a non-empty list overwrites the comment field with a page count.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_evenement);

		Intent intent = getIntent();

		Log.v("Evenement onCreate ", "Début");

        // getStringExtra returns null when the extra is absent, which the new-alert test below
        // accepts.
        strId = intent.getStringExtra("Id");
        strType = intent.getStringExtra("strType");

		Log.v("Evenement onCreate ", "strId = "+strId);
		Log.v("Evenement onCreate ", "strType = "+strType);

        page = getIntent().getParcelableExtra(EXTRA_PAGE);
        lpage = new ArrayList<String>();

		// With a page present, id and type come from the serialized alert, so a page returned for
		// an already saved alert leads to the existing-alert path.
		if (page != null) {
			alerte = gson.fromJson(intent.getStringExtra("Alerte"), Alerte.class);
			strId = "" + alerte.getId();
            strType = alerte.getType();
        }

		if (strId == null || strId.equals("") || strId.equals("0")) {
			Log.v("Evenement onCreate ", "Load ancien");
            // On this path the "Alerte" extra is required; a missing extra leaves alerte null and
            // the next line fails.
            alerte = gson.fromJson(intent.getStringExtra("Alerte"), Alerte.class);
			_myType = alerte.getType();
			Log.v("Evenement onCreate ", "_myType = "+_myType);
			setTitle(alerte.getType());

			// connect must run before the thumbnail and setAction below, because it is what
			// assigns button_pic and the other widgets.
			connect();
			societe_pref = getSharedPreferences(societe,MODE_PRIVATE);
			type_pref = getSharedPreferences(type_arret,MODE_PRIVATE);
			// An empty TreeSet is the default when no set has been stored yet, so the adapters in
			// setAction still get a list.
			societe_set=societe_pref.getStringSet(societe,new TreeSet<String>());
			type_set=type_pref.getStringSet(type_arret,new TreeSet<String>());

			// The scanned page is shown at the fixed 160 by 160 size, since the button has not
			// been laid out during onCreate.
			if(page != null){
				_bitmapPicBmp=BitmapFactory.decodeFile(page.getEnhancedImage().getAbsolutePath(this));
				_bitmapPicBmp=Bitmap.createScaledBitmap(_bitmapPicBmp, imageButtonWidth,imageButtonHeight, false);
				Resources res = getResources();
				BitmapDrawable bitmapDrawable = new BitmapDrawable(res, _bitmapPicBmp);
				button_pic.setImageDrawable(bitmapDrawable);
			}
			setAction();

			Log.v("Evenement onCreate ", "alerte.create_interface");
			// Builds the type-specific part of the form into info_option, using date_label as the
			// date target.
			alerte.create_interface(date_label, info_option, this);
		}
		else {
			Log.v("Evenement onCreate ", "Load exist AlertRH");
			loadExistingAlert(strId);
		}

		Log.v("Evenement onCreate ", "Fin");

        // Reads the extras without a null check, so this line expects the intent to carry extras.
        if(getIntent().getExtras().containsKey("lpage")){
            lpage=getIntent().getExtras().getStringArrayList("lpage");
        }
        if(lpage.size()>0){
			// With three pages the comment becomes "Il y a3 image(s) dans l'alerte", replacing any
			// comment loaded from the alert.
			imagesComment="Il y a"+String.valueOf(lpage.size()) +" image(s) dans l'alerte";
			comment=(EditText)findViewById(R.id.alerte_comment);
			comment.setText(imagesComment);
		}
	}

	/**
	 * Existing-alert path: reads the alert by id, looks up every widget itself, since connect is
	 * not called here, then fills them, sets isLoad and wires listeners through setActionLoadData.
	 * exist_Id must parse as an int, or Integer.parseInt throws NumberFormatException.
	 */
	void loadExistingAlert(String exist_Id) {
		Log.v("Evenement loadExistingAlert ", "Début");
		Alerte_Manager_File AlerteManagerFile = new Alerte_Manager_File(new ContextWrapper(getApplicationContext()));

		// The alert is read from the file named by its id.
		alerte = AlerteManagerFile.get_alerte(Integer.parseInt(exist_Id));

		Log.v("Evenement loadExistingAlert ", "alerte : "+alerte.toString());
		String nom_societe = alerte.getNom_societe();
		int id = alerte.getId();
		String type = alerte.getType();
		String nom = alerte.getNom();
		String prenom = alerte.getPrenom();
		Date date = alerte.getDate();
		String comment = alerte.getComment();
		String firstElement = alerte.getFirstElement();
		String secondElement = alerte.getSecondElement();
		Log.v("Evenement loadExistingAlert ", "Set Data");

		setTitle(alerte.getType());

		button_pic = (ImageButton) findViewById(R.id.imageButton_evenement);

		view_societe = (AutoCompleteTextView) findViewById(R.id.alerte_company);
		this.nom = (EditText) findViewById(R.id.evenement_nom);
		this.prenom = (EditText) findViewById(R.id.alerte_prenom);
		date_de_alerte = (TextView) findViewById(R.id.date_de_alerte);
		alerte_date = (TextView) findViewById(R.id.alerte_date);
		this.comment = (EditText) findViewById(R.id.alerte_comment);
		buttonValider = (Button) findViewById(R.id.alertRh_valider);
		button_change_date = (ImageButton) findViewById(R.id.evenement_date_change);
		date_label = (TextView) findViewById(R.id.date_de_alerte_changer);
		info_option = (LinearLayout) findViewById(R.id.alerte_addDynamic);

		// For a "Rien à signaler" alert the alert-date row is hidden, the same rule that connect
		// applies on the new-alert path.
		if (alerte.type.equals("Rien à signaler")) {
			TextView texte_date_alerte = (TextView) findViewById(R.id.texte_date_alerte);
			texte_date_alerte.setVisibility(View.GONE);
			date_de_alerte.setVisibility(View.GONE);
		}

		Log.v("Evenement loadExistingAlert ", "Eto");

		if (button_pic != null) {
			Log.v("Evenement loadExistingAlert ", "button_pic IS NOT NULL");

			// getWidth and getHeight return 0 before the first layout pass, which is the case
			// while onCreate is still running.
			imageButtonWidth = button_pic.getWidth();
			imageButtonHeight = button_pic.getHeight();

			Log.v("Evenement loadExistingAlert ", "imageButtonWidth = " + imageButtonWidth + " imageButtonHeight = " + imageButtonHeight);

			// Button not laid out yet: fall back to the size of the placeholder drawable
			if (imageButtonWidth <= 0 || imageButtonHeight <= 0) {
				Log.v("Evenement loadExistingAlert ", "Miditra ato - imageButtonWidth = " + imageButtonWidth + " imageButtonHeight = " + imageButtonHeight);

				// With inJustDecodeBounds set, decodeResource only fills outWidth and outHeight
				// and returns no pixels, so bmap is null here.
				BitmapFactory.Options dimensions = new BitmapFactory.Options();
				dimensions.inJustDecodeBounds = true;
				Bitmap bmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_addphoto, dimensions);
				int height = dimensions.outHeight;
				int width = dimensions.outWidth;

				Log.v("Evenement loadExistingAlert ", "width = " + width + " height = " + height);

				imageButtonWidth = width;
				imageButtonHeight = height;

				Log.v("Evenement loadExistingAlert ", "Miditra ato - imageButtonWidth = " + imageButtonWidth + " imageButtonHeight = " + imageButtonHeight);
			}
		} else {
			Log.v("Evenement loadExistingAlert ", "button_pic IS NULL");
		}

		// decodeFile returns null for a missing or unreadable file, so the thumbnail is only
		// replaced when decoding succeeds.
		if (alerte.getPathImage() != null && !alerte.getPathImage().equals("")) {
			Log.v("Evenement loadExistingAlert ", "button_pic.setImageURI(image)");

			strPathImage = alerte.getPathImage();
			_bitmapPicBmp = BitmapFactory.decodeFile(strPathImage);

			if (_bitmapPicBmp != null) {
				_bitmapPicBmp = Bitmap.createScaledBitmap(_bitmapPicBmp, imageButtonWidth, imageButtonHeight, false);
				Resources res = getResources();
				BitmapDrawable bitmapDrawable = new BitmapDrawable(res, _bitmapPicBmp);
				button_pic.setBackground(bitmapDrawable);
			}
		}

		// A scanned page takes precedence over the stored image and also becomes strPathImage,
		// which save_alerte then stores.
		if (page != null) {
			Log.v("Evenement loadExistingAlert ", "button_pic.setImageURI(image)");

			strPathImage = page.getEnhancedImage().getAbsolutePath(this);
			_bitmapPicBmp = BitmapFactory.decodeFile(strPathImage);

			_bitmapPicBmp = Bitmap.createScaledBitmap(_bitmapPicBmp, imageButtonWidth, imageButtonHeight, false);
			Resources res = getResources();
			BitmapDrawable bitmapDrawable = new BitmapDrawable(res, _bitmapPicBmp);
			button_pic.setBackground(bitmapDrawable);
		}

		// Null fields are left as the layout's defaults rather than set to empty text.
		if (nom_societe != null)
			view_societe.setText(nom_societe);
		if (nom != null)
			this.nom.setText(nom);
		if (prenom != null)
			this.prenom.setText(prenom);
		// Both date fields are filled only when the stored date is non-null; date_de_alerte
		// receives the current date and alerte_date the stored one.
		if (date != null)
			date_de_alerte.setText(format.format(new Date()));
		if (date != null)
			alerte_date.setText(format.format(date));
		if (comment != null)
			this.comment.setText(comment);

		// Must be set before any save, because save_alerte branches on it to update the existing
		// record instead of adding a new one.
		isLoad = true;

		Log.v("Evenement loadExistingAlert ", "setActionLoadData");
		setActionLoadData();

		Log.v("Evenement loadExistingAlert ", "alerte.create_interface_loadData");

		if (alerte.type == "Rien à signaler") {
			alerte.create_interface_loadData(date_de_alerte, info_option, this, type, "dpae");
		}
		// Rebuilds the type-specific fields into info_option from the loaded alert, passing the
		// type and the fixed "dpae" argument.
		alerte.create_interface_loadData(date_label, info_option, this, type, "dpae");

		Log.v("Evenement loadExistingAlert ", "Fin");
	}

	/**
	 * Decodes the image behind the URI through the content resolver, scales a copy to the button's
	 * current size as its background, and keeps the full-size bitmap in _bitmapPicfull. A null URI
	 * only logs and leaves the button unchanged.
	 */
	private void LoadImageToImageButton(Uri selectedImageUri) {
		Log.v("Evenement LoadImageToImageButton ", "Début");

		if (selectedImageUri != null) {
			Log.v("Evenement LoadImageToImageButton ", "image IS NOT NULL");
			Log.v("Evenement LoadImageToImageButton ", "button_pic.setImageURI(image)");
			Log.v("Evenement LoadImageToImageButton ", "imageButtonWidth = " + imageButtonWidth + " imageButtonHeight = " + imageButtonHeight);

			InputStream uriStream = null;
			try {
				Log.v("Evenement LoadImageToImageButton ", "selectedImageUri try uriStream");
				uriStream = getContentResolver().openInputStream(
						selectedImageUri);
			} catch (FileNotFoundException e) {
				Log.v("Evenement LoadImageToImageButton ", "selectedImageUri EXCEPTION uriStream : "+e);
				e.printStackTrace();
			}

			Bitmap bmp = BitmapFactory.decodeStream(uriStream);

			try {
				Log.v("Evenement LoadImageToImageButton ", "selectedImageUri try bitmap");
				uriStream.close();
			} catch (IOException e) {
				Log.v("Evenement LoadImageToImageButton ", "selectedImageUri EXCEPTION bitmap : "+e);
				e.printStackTrace();
			}

			// createScaledBitmap requires a positive width and height, so this step relies on the
			// button having been laid out by the time the user taps it.
			if(button_pic!=null){
				imageButtonWidth = button_pic.getWidth();
				imageButtonHeight = button_pic.getHeight();
			}

			_bitmapPicBmp = Bitmap.createScaledBitmap(bmp, imageButtonWidth, imageButtonHeight, false);

			_bitmapPicfull = bmp;

			Resources res = getResources();
			BitmapDrawable bitmapDrawable = new BitmapDrawable( res , _bitmapPicBmp);
			button_pic.setBackground(bitmapDrawable);

		} else {
			Log.v("Evenement LoadImageToImageButton ", "image IS NULL");
		}

		Log.v("Evenement LoadImageToImageButton ", "Fin");
	}

	/**
	 * Refreshes the thumbnail size from the laid-out button. Once envoyer has run, a resume closes
	 * this screen and starts Main_Alerte_RH.
	 */
	@Override
	protected void onResume() {
		super.onResume();

		Log.v("Evenement onResume ", "Début");

		if(button_pic!=null){
			Log.v("Evenement onResume ", "button_pic IS NOT NULL");
			imageButtonWidth = button_pic.getWidth();
			imageButtonHeight = button_pic.getHeight();
		}else{
			Log.v("Evenement onResume ", "button_pic IS NULL");
		}

		if(envoyer){
			Log.v("Evenement onResume ", "envoyer IS TRUE");
			finish();
			Log.v("Evenement onResume ", "startActivity");
			startActivity(new Intent(this,Main_Alerte_RH.class));
        }else{
			Log.v("Evenement onResume ", "envoyer IS FALSE");
        }

		Log.v("Evenement onResume ", "Fin");
	}

	/**
	 * Listeners for the new-alert path; it uses societe_set and type_set, so onCreate loads them
	 * before calling it.
	 */
	void setAction(){
		/** Used when a new alert is created in this activity.*/

		Log.v("Evenement setAction ", "Début");

		//Utiliser pour save and create
		buttonValider.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.v("Evenement setAction ", "buttonValider - buttonValider Utiliser pour save and create");

				Intent intent = new Intent(Evenement.this,Main_Alerte_RH.class);

				Log.v("Evenement setAction ", "buttonValider - envoyer");

				// Saving first gives a new alert its id from the counter, which envoyer then puts
				// into the outgoing intent.
				save_alerte();

				envoyer();
			}

		});

		// The picture button goes through openImageIntent, which saves the alert and leaves for
		// the scan screen.
		button_pic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("Evenement setAction ", "button_pic");

				Log.v("Evenement setAction ", "button_pic - openImageIntent");
				openImageIntent();
			}
		});

		view_societe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("Evenement setAction ", "view_societe - showDropDown");
				view_societe.showDropDown();
			}
		});

		Log.v("Evenement setAction ", "societe_adapter");
		// The adapter gets a list copy of the stored company set, so names added during a save
		// show up only the next time the adapter is built.
		ArrayAdapter<String> societe_adapter=new ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(societe_set));

		Log.v("Evenement setAction ", "type_adapter");
		ArrayAdapter<String> type_adapter=new ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line,new ArrayList<String>(type_set));

		view_societe.setAdapter(societe_adapter);
		// The date text and the change-date button open the same picker, which writes the chosen
		// date into alerte and alerte_date.
		alerte_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.v("Evenement setAction ", "alerte_date");
				DialogFragment newFragment = new DatePickerFragment(alerte,alerte_date);
				newFragment.show(getFragmentManager(), "datePicker");

			}
		});

		button_change_date.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Log.v("Evenement setAction ", "button_change_date");
				new DatePickerFragment(alerte,alerte_date).show(getFragmentManager(), "datePicker");
			}
		});

		Log.v("Evenement setAction ", "Fin");
	}

	/**
	 * Looks up the widgets for the new-alert path and shows the alert's date in both date fields;
	 * alerte must already be set, since its date and type are read here.
	 */
	void connect(){
		Log.v("Evenement connect ", "Début");

		button_pic=(ImageButton)findViewById(R.id.imageButton_evenement);

		alerte_date=(TextView)findViewById(R.id.alerte_date);
		view_societe=(AutoCompleteTextView)findViewById(R.id.alerte_company);

		nom = (EditText)findViewById(R.id.evenement_nom);
		prenom = (EditText)findViewById(R.id.alerte_prenom);    
		comment=(EditText)findViewById(R.id.alerte_comment);
		buttonValider=(Button) findViewById(R.id.alertRh_valider);
		button_change_date=(ImageButton)findViewById(R.id.evenement_date_change);
		date_de_alerte=(TextView)findViewById(R.id.date_de_alerte);   
		date_label=(TextView)findViewById(R.id.date_de_alerte_changer);
		info_option=(LinearLayout)findViewById(R.id.alerte_addDynamic);

		alerte_date.setText(format.format(alerte.getDate()));
		date_de_alerte.setText(format.format(alerte.getDate()));
		if(alerte.type.equals("Rien à signaler")){
			TextView texte_date_alerte=(TextView)findViewById(R.id.texte_date_alerte);
			texte_date_alerte.setVisibility(View.GONE);
			date_de_alerte.setVisibility(View.GONE);
		}

		Log.v("Evenement connect ", "Fin");
	}

	/**
	 * Listener setup for a loaded alert. Unlike setAction, Valider also finishes this screen, and
	 * the picture button first previews the stored image. The preference sets are loaded here
	 * because this path never runs the loading code in onCreate.
	 */
	void setActionLoadData(){
		Log.v("Evenement setActionLoadData ", "Début");

		if(buttonValider == null){
			Log.v("Evenement setActionLoadData ", "buttonValider IS NULL");
		}else{
			Log.v("Evenement setActionLoadData ", "buttonValider IS NOT NULL");
		}

		buttonValider.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Utiliser pour load
				Log.v("Evenement setActionLoadData ", "buttonValider - NewApi - Utiliser pour load");

				Log.v("Evenement setActionLoadData ", "buttonValider - envoyer");
				save_alerte();
				envoyer();
				finish();
			}

		});

		button_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Uri selectedImageUri = null;

				// A URI is produced only when a stored path exists and names an existing file;
				// otherwise LoadImageToImageButton just logs.
				if (alerte.getPathImage() == null) {
					Log.v("Evenement setActionLoadData ", "button_pic.setOnClickListener - pathImage IS NULL");
				} else {
					Log.v("Evenement setActionLoadData ", "button_pic.setOnClickListener - pathImage IS NOT NULL = " + alerte.getPathImage());

					String pathImage = alerte.getPathImage();

					File f = new File(pathImage);
					if (f.exists()) {
						Log.v("Evenement setActionLoadData ", "button_pic.setOnClickListener - File EXIST ");

						selectedImageUri = Uri.fromFile(f);
					} else {
						Log.v("Evenement setActionLoadData ", "button_pic.setOnClickListener - File IS NOT EXIST ");
					}
				}

				LoadImageToImageButton(selectedImageUri);

				if (button_pic != null) {
					imageButtonWidth = button_pic.getWidth();
					imageButtonHeight = button_pic.getHeight();
				}

				Log.v("Evenement setActionLoadData ", "button_pic.setOnClickListener - button_pic - openImageIntent");
				openImageIntent();
			}
		});

		view_societe.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.v("Evenement setActionLoadData ", "view_societe - showDropDown");
				view_societe.showDropDown();
			}
		});

		// save_alerte later adds to these sets, so they must be loaded before Valider can be
		// pressed.
		societe_pref = getSharedPreferences(societe,MODE_PRIVATE);
		type_pref = getSharedPreferences(type_arret,MODE_PRIVATE);
		societe_set=societe_pref.getStringSet(societe,new TreeSet<String>());
		type_set=type_pref.getStringSet(type_arret,new TreeSet<String>());

		ArrayAdapter<String> societe_adapter=new ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line,new ArrayList<String>(societe_set));

		Log.v("Evenement setActionLoadData ", "Load type_adapter Début");
		ArrayAdapter<String> type_adapter=new ArrayAdapter(this,android.R.layout.simple_dropdown_item_1line,new ArrayList<String>(type_set));
		Log.v("Evenement setActionLoadData ", "Load societe_adapter Fin");

		view_societe.setAdapter(societe_adapter);

		alerte_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.v("Evenement setActionLoadData ", "alerte_date");
				DialogFragment newFragment = new DatePickerFragment(alerte,alerte_date);
				newFragment.show(getFragmentManager(), "datePicker");

			}
		});
		
		button_change_date.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Log.v("Evenement setActionLoadData ", "button_change_date");
				new DatePickerFragment(alerte,alerte_date).show(getFragmentManager(), "datePicker");
			}
		});

		Log.v("Evenement setActionLoadData ", "Fin");
	}

	/**
	 * Copies the form into alerte and persists it. It refreshes lpage from the intent first, then
	 * either updates the record (isLoad) or adds it under a fresh id. In both cases the company
	 * name and stop type are added to the autocomplete sets.
	 */
	void save_alerte(){
		Log.v("Evenement save_alerte ", "Début");

		Bundle bundle = getIntent().getExtras();
		if(bundle != null)
			if(bundle.containsKey("lpage")) {
				lpage = getIntent().getExtras().getStringArrayList("lpage");
			}

		Log.v("lpage size", String.valueOf(lpage.size()));
		if(lpage.size()>0){
			for(String x:lpage) {
				Log.v("pathhhhhh", x);
			}
		}

		if(isLoad){
			Log.v("Evenement save_alerte ", "isLoad = TRUE");

			alerte.setPrenom(prenom.getText().toString());
			alerte.setNom(nom.getText().toString());
			alerte.setNom_societe(view_societe.getText().toString());
			alerte.setComment(comment.getText().toString());
			alerte.get_info_option();
			alerte.setIsShared(false);
			alerte.setFirstElement("");
			alerte.setSecondElement("");

			// A scanned page's enhanced image wins over strPathImage, which may still be "" when
			// no image was ever attached.
			if(page != null){
				alerte.setPathImage(page.getEnhancedImage().getAbsolutePath(this));
				alerte.setPathImages(lpage);
			}else{
				alerte.setPathImage(strPathImage);
				alerte.setPathImages(lpage);
			}

			strId = "" + alerte.getId();
			Log.e("Evenement ", "save_alerte - strAlertRhId - strId = " + strId);

			Alerte_Manager_File alerteManagerFile = new Alerte_Manager_File(new ContextWrapper(getApplicationContext()));
			alerteManagerFile.update_alerte(alerte);

			Log.v("Evenement save_alerte ", "alerte = "+alerte.toString());

			// The sets hold each name once, so saving the same company twice stores it only once;
			// commit writes the preferences synchronously.
			societe_set.add(alerte.getNom_societe());
			type_set.add(alerte.getTypeDarret());
			societe_pref.edit().putStringSet(societe, societe_set).commit();
			type_pref.edit().putStringSet(type_arret, type_set).commit();
		}
		else{
			Log.v("Evenement save_alerte ", "isLoad = FALSE");

			SharedPreferences preferences = getSharedPreferences("dataAppFile", MODE_PRIVATE) ;
			// The id counter starts at 1: the first new alert gets id 1 and 2 is stored, so the
			// next new alert gets 2. The counter is written only after add_alerte has run.
			int newId = preferences.getInt(id, 1) ;

			alerte.setId(newId);
			alerte.setPrenom(prenom.getText().toString());
			alerte.setNom(nom.getText().toString());
			alerte.setNom_societe(view_societe.getText().toString());
			alerte.setComment(comment.getText().toString());
			alerte.get_info_option();
			alerte.setIsShared(false);
			alerte.setFirstElement("");
			alerte.setSecondElement("");

			if(page != null){
				alerte.setPathImage(page.getEnhancedImage().getAbsolutePath(this));
				alerte.setPathImages(lpage);
			}else{
				alerte.setPathImage(strPathImage);
				alerte.setPathImages(lpage);
			}

			strId = "" + alerte.getId();
			Log.e("Evenement ", "save_alerte - strAlertRhId - strId = " + strId);

			Alerte_Manager_File alerteManagerFile = new Alerte_Manager_File(new ContextWrapper(getApplicationContext()));
			alerteManagerFile.add_alerte(alerte);

			Log.v("Evenement save_alerte ", "alerte = "+alerte.toString());
			preferences.edit().putInt(id, newId+1).commit() ;
			societe_set.add(alerte.getNom_societe());
			type_set.add(alerte.getTypeDarret());
			societe_pref.edit().putStringSet(societe, societe_set).commit();
			type_pref.edit().putStringSet(type_arret, type_set).commit();
		}

		Log.v("Evenement save_alerte ", "Fin");
	}

	/**
	 * Starts the camera with startActivity, so no result reaches onActivityResult.
	 */
	void choose_image() {
		Log.v("Evenement choose_image ", "Début");

		startActivity(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE));

		Log.v("Evenement choose_image ", "Fin");
	}

	void choose_image_try() {
		Log.v("Evenement choose_image_try ", "Début");

		List<Intent> listCam = new ArrayList<Intent>();

		Intent captureIntent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		PackageManager pm = getPackageManager() ;
		List<ResolveInfo> cameraActivities = pm.queryIntentActivities(captureIntent, 0);
		for(ResolveInfo cameraActivity : cameraActivities) {

			Log.v("Evenement choose_image_try ", "listCam - "+cameraActivities.size());

			final String packageName = cameraActivity.activityInfo.packageName;
			Intent cameraIntent = new Intent(captureIntent);
			// Pinning component and package makes each entry open that specific camera app instead
			// of asking the user again.
			cameraIntent.setComponent(new ComponentName(cameraActivity.activityInfo.packageName, cameraActivity.activityInfo.name));
			cameraIntent.setPackage(packageName);
			listCam.add(cameraIntent);
		}

		// Filesystem.
		Log.v("Evenement choose_image_try ", "Filesystem");
		final Intent galleryIntent = new Intent(); 

		galleryIntent.setType("image/*");

		galleryIntent.setAction(Intent.ACTION_GET_CONTENT); 

		// Chooser of filesystem options.
		Log.v("Evenement choose_image_try ", "Chooser of filesystem options");
		final Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");

		// Add the camera options.
		Log.v("Evenement choose_image_try ", "Add the camera options");
		// EXTRA_INITIAL_INTENTS lists the camera entries in the chooser next to the gallery
		// targets.
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, listCam.toArray(new Parcelable[] {}));

		startActivityForResult(chooserIntent, PIC_REQUEST_ID);

		Log.v("Evenement choose_image_try ", "Fin");
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_evenement, menu);
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * Home returns to List_evenement without saving; Done saves and sends the alert, the same as
	 * the Valider button.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(Evenement.this, List_evenement.class);
			startActivity(intent);
			finish();
			return true;
		case R.id.done:
			Toast.makeText(getApplicationContext(), "partager", Toast.LENGTH_LONG).show();

			save_alerte();
			envoyer();
			finish();
			return true;

		default: Log.v("Evenement onOptionsItemSelected ", "Fin"); return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Resolves the picked image and shows it as the button thumbnail, as LoadImageToImageButton
	 * does. A null result intent, or an action equal to ACTION_IMAGE_CAPTURE, counts as camera and
	 * uses _picOutputUri; an intent without an action counts as gallery and uses its data URI. A
	 * non-OK result or another request code leaves the thumbnail unchanged.
	 */
	@Override
	protected void onActivityResult(int requestCode,
			int resultCode,
			Intent imageReturnedIntent) {

		// Partie pour recuperer les resultat (photo on a choisi)
		Log.v("Evenement onActivityResult ", "Partie pour recupere les resultat (photo on a choisi");
		Uri selectedImage = null;

		Log.v("Evenement onActivityResult ", "onActivityResult Début");

		if (resultCode == RESULT_OK) {

			Log.v("Evenement onActivityResult ", "RESULT_OK = "+resultCode);

			if (requestCode == PIC_REQUEST_ID) {

				Log.v("Evenement onActivityResult ", "PIC_REQUEST_ID = "+requestCode);

				final boolean isCamera;
				if (imageReturnedIntent == null) {

					isCamera = true;

					Log.v("Evenement onActivityResult ", "data IS NULL ");
				} else {

					Log.v("Evenement onActivityResult ", "data IS NOT NULL ");

					final String action = imageReturnedIntent.getAction();
					if (action == null) {

						Log.v("Evenement onActivityResult ", "action IS NULL ");

						isCamera = false;
					} else {

						Log.v("Evenement onActivityResult ", "action IS NULL ");

						isCamera = action.equals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
					}
				}
				if (isCamera) {

					Log.v("Evenement onActivityResult ", "isCamera ");

					selectedImage = _picOutputUri;
				} else {

					Log.v("Evenement onActivityResult ", "isCamera FALSE");

					selectedImage = imageReturnedIntent == null ? null :imageReturnedIntent.getData();
				}

			}

			// selectedImage stays null unless the request code matched, so results for other
			// requests skip the decode.
			if(selectedImage != null){
				Log.v("Evenement onActivityResult ", "selectedImageUri IS NULL");

				InputStream uriStream = null;
				try {
					Log.v("Evenement onActivityResult ", "selectedImageUri try uriStream");
					uriStream = getContentResolver().openInputStream(
							selectedImage);
				} catch (FileNotFoundException e) {
					Log.v("Evenement onActivityResult ", "selectedImageUri EXCEPTION uriStream : "+e);
					e.printStackTrace();
				}

				Bitmap bmp = BitmapFactory.decodeStream(uriStream);

				try {
					Log.v("Evenement onActivityResult ", "selectedImageUri try bitmap");
					uriStream.close();
				} catch (IOException e) {
					Log.v("Evenement onActivityResult ", "selectedImageUri EXCEPTION bitmap : "+e);
					e.printStackTrace();
				}

				if(button_pic!=null){
					imageButtonWidth = button_pic.getWidth();
					imageButtonHeight = button_pic.getHeight();
				}

				Log.v("Evenement onActivityResult ", "imageButtonWidth = " + imageButtonWidth + " imageButtonHeight = " + imageButtonHeight);

				_bitmapPicBmp = Bitmap.createScaledBitmap(bmp, imageButtonWidth, imageButtonHeight, false);

				_bitmapPicfull = bmp;

				Resources res = getResources();
				BitmapDrawable bitmapDrawable = new BitmapDrawable( res , _bitmapPicBmp);
				button_pic.setBackground(bitmapDrawable);

				Log.v("Evenement onActivityResult ", "_bitmapPicfull a une valeur");
			}
		}
		Log.v("Evenement onActivityResult ", "onActivityResult Fin");
	}

	/**
	 * Copies the form fields into alerte again and starts Activity_Login_password with the alert's
	 * id, type, its JSON, the page list and the image path. It then finishes, and the envoyer flag
	 * is set so that a later onResume goes to Main_Alerte_RH.
	 */
	void envoyer(){

		Log.e("Evenement ", "envoyer Début");

		envoyer = true;

		alerte.setPrenom(prenom.getText().toString());
		alerte.setNom(nom.getText().toString());
		alerte.setNom_societe(view_societe.getText().toString());
		alerte.setComment(comment.getText().toString());

		Log.e("Evenement ", "envoyer - Before getImageUri");

		Intent intent = new Intent();

		// strPathImage starts as "", so the "URI" extra is added even when no image was attached,
		// with an empty value.
		if(strPathImage == null){
			Log.e("Evenement ", "envoyer - strPathImage is NULL");
		}else{
			Log.e("Evenement ", "envoyer - strPathImage is NOT NULL = "+strPathImage);

			//Add image in Intent
			intent.putExtra("URI", strPathImage);
		}

		intent.setClass(this, Activity_Login_password.class);
		intent.putExtra("ID_ALERTE_RH", alerte.getId());
		intent.putExtra("type_Alerte_RH", alerte.type);
		intent.putExtra("isAlerteRH", true);

		strId = "" + alerte.getId();
		Log.e("Evenement ", "envoyer - strAlertRhId - strId = " + strId);

		intent.putExtra("strAlertRhId", strId);

		String data = gson.toJson(alerte);
		intent.putExtra("ALERTE", data);

		// The cast holds because lpage is either the ArrayList created in onCreate or one returned
		// by getStringArrayList.
		intent.putStringArrayListExtra("lpage", (ArrayList<String>) lpage);

		startActivity(intent);
		finish();
	}

	/**
	 * Writes the bitmap as a JPEG at quality 50 into the external cache, named by the current time
	 * (pattern yyyyMMdd_HHmmss plus ".JPEG"), and records the path in image_file. Two calls in the
	 * same second reuse one name, and the URI is returned even if the write failed.
	 */
	Uri getImageUri(Bitmap inImage){

		Date date = new Date();
		SimpleDateFormat imageDate = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String fileName = imageDate.format(date) + ".JPEG";

		File imageFile = new File(getExternalCacheDir(),fileName);
		image_file = imageFile.getAbsolutePath();

        try {
            OutputStream fos = new FileOutputStream(imageFile);
            inImage.compress(Bitmap.CompressFormat.JPEG, 50, fos);
            fos.flush();
            fos.close();     
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }      
        return Uri.fromFile(imageFile);
	}

	/**
	 * Builds a timestamped cache file URI with a "_" before the extension, so it never equals a
	 * name from getImageUri; the file itself is not created here.
	 */
	public Uri getPicUri() {

		Date date = new Date();
		SimpleDateFormat imageDate = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String fileName = imageDate.format(date) + "_.JPEG";

		File picFile = new File(getExternalCacheDir(), fileName);

		return Uri.fromFile(picFile);
	}

	/**
	 * Saves the alert and opens the scan activity to add images to it.
	 * */
	public void openImageIntent() {

        // Saving first persists the alert and gives a new one its id, so the JSON sent to
        // ScanActivity carries that id. If this screen is relaunched with a page, onCreate takes
        // the id from that JSON.
        save_alerte();

		Intent intent = new Intent(Evenement.this, ScanActivity.class);

		intent.putExtra("Alerte", new Gson().toJson(alerte));
        intent.putExtra("Module_Type", "Alerte");
        intent.putStringArrayListExtra("lpage",(ArrayList<String>) lpage);

		startActivity(intent);
		finish();
	}

	/**
	 * Date picker dialog that stores the chosen day in an alert and shows it in a text view.
	 */
	public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	    TextView dateView;
	    Alerte alerte;

	    /** Used when the system recreates the dialog: the alert and its date field are then the activity's. */
	    public DatePickerFragment() {
	    }

	    public DatePickerFragment(Alerte alerte, TextView alerte_date){
	    	super();
	    	this.alerte=alerte;
	    	dateView=alerte_date;
	    }
	    
	    /**
	     * The picker always opens on today's date, not on the alert's current date.
	     */
	    @Override
	    public Dialog onCreateDialog(Bundle savedInstanceState) {
	        // Use the current date as the default date in the picker
	        final Calendar c = Calendar.getInstance();
	        int year = c.get(Calendar.YEAR);
	        int month = c.get(Calendar.MONTH);
	        int day = c.get(Calendar.DAY_OF_MONTH);
	        
	        // Create a new instance of DatePickerDialog and return it
	        return new DatePickerDialog(getActivity(), this, year, month, day);
	    }
	    
	    /**
	     * DatePicker months are zero-based, as Calendar.set expects, so month 0 is printed as
	     * "01". The time of day is kept from Calendar.getInstance, because set(year, month, day)
	     * leaves the other fields unchanged.
	     */
	    @Override
	    public void onDateSet(DatePicker view, int year, int month, int day) {
	        SimpleDateFormat format= new SimpleDateFormat("dd/MM/yyyy");
	        
	        Calendar c = Calendar.getInstance();
	        // A dialog recreated through the no-argument constructor has no alert or view yet, so
	        // it takes both from the hosting Evenement activity.
	        if (alerte == null) {
	        	alerte = ((Evenement) getActivity()).alerte;
	        	dateView = ((Evenement) getActivity()).alerte_date;
	        }
	    	c.set(year, month, day);
	    	
	    	alerte.setDate(c.getTime());
	    	dateView.setText(format.format(c.getTime()));
	    }
	}
}
