/*
 * Shows one contact's details: photo, last and first name, email, and a table of extra name/value
 * pairs. onCreate decodes the Contact from the JSON "contact" extra and fetches its image, falling
 * back to the launcher icon. It then adds one TableRow per extra entry. Entries whose name looks
 * like a phone label get a blue, clickable value, and onClick dials that value through callPhone.
 * When there are no extras, a no-information message is shown instead.
 */
package com.activity.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
import com.google.gson.Gson;
import com.norlelix.tools.ListAdditionalInformation;
import com.norlelix.ws.v1.Contact;

public class ContactActivityChild extends BaseActivity implements
		View.OnClickListener {
	LinearLayout _LinLayoutContactChild;
	TableLayout _TabLayoutContactChild;
	Contact _contact;
	ImageView _image;
	TextView _nom;
	TextView _prenom;
	TextView _email;
	TextView _message;

	// ----------------------------------------------------------------------
	// Methods

	/**
	 * OnCreate Method
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_contact_child);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		Gson gson = new Gson();
		Bundle extras = getIntent().getExtras();
		String contact = extras.getString("contact");
		_contact = gson.fromJson(contact, Contact.class);

		Bitmap bitmap;
		String nomAdditionalInfos;
		Boolean isPhone;

		// An empty image URL selects the bundled launcher icon instead of a download.
		if (!_contact.getImage().equalsIgnoreCase("")) {
			ImageDownloader imageDownloader = new ImageDownloader(
					_contact.getImage());
			imageDownloader.downloadImage();
			bitmap = imageDownloader.getImage();
		} else {
			bitmap = BitmapFactory.decodeResource(getResources(),
					R.drawable.ic_launcher);
		}
		String _MessageContactActivity = "";
		ListAdditionalInformation listAdditionalInfos = _contact.getExtra();
		// Zero entries skip the table entirely and set the fallback message instead.
		int length = listAdditionalInfos.size();
		if (length > 0) {
			// The view is cast to TableLayout, so that id in activity_contact_child must name a
			// TableLayout.
			_TabLayoutContactChild = (TableLayout) findViewById(R.id.LinLayContactChild);
			for (int i = 0; i < listAdditionalInfos.size(); i++) {
				isPhone = false;
				// Lowercasing makes the match case-insensitive: "Téléphone" becomes "téléphone"
				// and matches "tél", while "Telephone" matches "tel".
				nomAdditionalInfos = listAdditionalInfos.get(i).getName()
						.toLowerCase();
				// Names that look like phone numbers become clickable
				if (nomAdditionalInfos.contains("phone")
						|| nomAdditionalInfos.contains("tel")
						|| nomAdditionalInfos.contains("tél")
						|| nomAdditionalInfos.contains("mobile")
						|| nomAdditionalInfos.contains("fixe")) {
					isPhone = true;
				}
				// Each row is attached to the table first, then gets a bold name cell followed by
				// a value cell.
				TableRow _TabRow = new TableRow(getApplicationContext());
				_TabLayoutContactChild.addView(_TabRow);
				TextView TextViewName = new TextView(getApplicationContext());
				TextViewName.setPadding(20, 10, 0, 0);
				TextViewName.setText(listAdditionalInfos.get(i).getName()
						+ " : ");
				TextViewName
						.setTextColor(getResources().getColor(R.color.dark_grey));
				TextViewName.setTypeface(null, Typeface.BOLD);
				TextViewName.setTextSize(16);
				_TabRow.addView(TextViewName);
				TextView TextViewValue = new TextView(getApplicationContext());
				TextViewValue.setPadding(20, 10, 0, 0);
				TextViewValue.setText(listAdditionalInfos.get(i).getValue());
				// Only phone values get this listener, so onClick can assume its view is one of
				// these TextViews.
				if (isPhone) {
					TextViewValue
							.setTextColor(getResources().getColor(
									android.R.color.holo_blue_dark));
					TextViewValue.setClickable(true);
					TextViewValue.setTextIsSelectable(true);
					TextViewValue.setOnClickListener(this);
				} else{
					TextViewValue.setTextColor(getResources().getColor(
							R.color.dark_grey));
				}
				TextViewValue.setTextSize(16);
				_TabRow.addView(TextViewValue);
			}
		} else {
			// The message view shows this only when the contact has no extra entries; otherwise
			// the message stays empty.
			_MessageContactActivity = getString(R.string.NoInformation);
		}

		_image = (ImageView) findViewById(R.id.contactImageChild);
		_nom = (TextView) findViewById(R.id.ContactNomChild);
		_prenom = (TextView) findViewById(R.id.ContactPrenomChild);
		_email = (TextView) findViewById(R.id.contactEmailChild);
		_message = (TextView) findViewById(R.id.contactMessageChild);

		_image.setImageBitmap(bitmap);
		_nom.setText(_contact.getLastname());
		_prenom.setText(_contact.getFirstname());
		_email.setText(_contact.getEmail());
		_message.setText(_MessageContactActivity);
	}

	/**
	 * Option item menu
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Create option menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		return true;
	}

	/**
	 * ACTION_CALL places the call directly, which Android allows only with the CALL_PHONE
	 * permission; setDataAndNormalize lowercases the URI scheme.
	 */
	public void callPhone(String phoneNumber) {
		Intent callIntent = new Intent(Intent.ACTION_CALL);
		callIntent.setDataAndNormalize(Uri.parse("tel://" + phoneNumber));
		startActivity(callIntent);
	}

	@Override
	public void onClick(View view) {

		TextView text = (TextView) view;
		// Tints the tapped value to show which number is being dialled.
		text.setBackgroundColor(getResources().getColor(R.color.sand));
		// The displayed text is dialled as is, so any spaces or words in the value become part of
		// the tel URI.
		String phoneNumber = text.getText().toString();
		this.callPhone(phoneNumber);
	}
}
