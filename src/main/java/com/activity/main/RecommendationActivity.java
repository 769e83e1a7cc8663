/*
 * Loads the firm's contact details from the web service in a background task keyed by the
 * providerId resource, then offers three buttons: email a recommendation, email a suggestion to
 * the firm, or open the store page to rate the app. onCreate wires the buttons and starts
 * MyAsyncTask, whose doInBackground fills the shared string fields that onClick and ObjectText
 * later read. Every field starts empty, so any read made before the task fills it gets empty text.
 * While the task loads, a cancelable progress dialog is shown and the screen orientation is
 * locked.
 */
package com.activity.main;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.activity.base.BaseActivity;
import com.activity.base.InfoSmartPhone;
import com.activity.craconsulting.R;
import com.norlelix.ws.v1.Presentation;
import com.norlelix.ws.v1.WebService;

public class RecommendationActivity extends BaseActivity implements View.OnClickListener 
{
	 ProgressDialog dialog;
	 Button recomNous;
	 Button suggest;
	 Button rate;

	 Presentation _presentation = null;
	 InfoSmartPhone infoSmartPhone = null;
	 RecommendationActivity.MyAsyncTask task = null;

	 String strProviderId = "";
	 /**
	  * A value of 0 makes doInBackground skip the lookup, which leaves every contact field empty.
	  */
	 int providerId = 0;
	 
	 /**
	  * The task stores address through mailContact with any null turned into an empty string, so
	  * the mail subject and body never contain the word null for these fields.
	  */
	 String address = "";
	 String phoneNumber = "";
	 String webSite = "";
	 String cabinetName = "";
	 String mailContact = "";
	 /**
	  * linkAndroid holds the store package id. link_val, linkGooglePlayNote and linkMarketDetail
	  * are built from it only when it is non-empty, and otherwise they stay empty.
	  */
	 String linkAndroid = "";
	 String linkApple = "";
	 String link_val = "";
	 String linkGooglePlayNote = "";
	 String linkMarketDetail = "";
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Activation du bouton back en haut et ? gauche de l'?cran
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_recommendation);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// On renseigne les contr?les ? partir des ressources
		recomNous = (Button)findViewById(R.id.recomNous);
		suggest = (Button)findViewById(R.id.suggestButton);
		rate = (Button)findViewById(R.id.rateButton);
		
		recomNous.setOnClickListener(this);
		suggest.setOnClickListener(this);
		rate.setOnClickListener(this);		
		
		// On r?cup?re le providerId stock? dans les fichiers ressources
		strProviderId = getResources().getString(R.string.providerId);
		// On converti en entier
		providerId = Integer.parseInt(strProviderId);
		
		// The task starts after providerId is parsed, because doInBackground reads it. A
		// providerId resource that is not an integer makes parseInt throw before the task is
		// created.
		task = new RecommendationActivity.MyAsyncTask();
		task.execute();	
		
	}	
	
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.recomNous:
			// The recipient is left empty so the user chooses it. The body is ObjectText rendered
			// by Html.fromHtml and flattened to plain text by String.valueOf.
			Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto","", null));
			intent.putExtra(Intent.EXTRA_SUBJECT, cabinetName + " - Recommandation");
			intent.putExtra(Intent.EXTRA_TEXT, String.valueOf(Html.fromHtml(ObjectText())));
			startActivity(Intent.createChooser(intent, "Email:"));
			break;
			
		case R.id.suggestButton:
			// The suggestion goes to the firm's mailContact, which is empty if the lookup did not
			// supply one.
			intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",mailContact, null));
			intent.putExtra(Intent.EXTRA_SUBJECT,"Suggestion Application Mobile");
			intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(""));
			startActivity(Intent.createChooser(intent, "Email:"));
			break;
			
		case R.id.rateButton:
			// Initialisation de l'intent
			Intent appStore = new Intent(Intent.ACTION_VIEW);
			appStore.setData(Uri.parse(linkMarketDetail)); // Cette url est celle qui permet d'aller directement sur le market PlayStore depuis une application Android

			// The market: scheme is tried first. If no app handles it, MyStartActivity returns
			// false and the https store page is tried instead, and the toast appears only when
			// both attempts fail. Both addresses are built from linkAndroid.
			if (!MyStartActivity(appStore)) {
				appStore.setData(Uri.parse(linkGooglePlayNote));
				if (!MyStartActivity(appStore)) {
					Toast.makeText(this, "Could not open Android market, please install the market app.", Toast.LENGTH_SHORT).show();
				}
			}
			break;

		default:
			break;
		}		
	}

	/**
	 * Builds the HTML body of the recommendation email from the loaded fields. link_val and
	 * linkApple each appear as both the href and the visible link text.
	 */
	private String ObjectText() {
		return "<html><body>"
				+"<p>Bonjour,</p>"
				+"<p>Je vous transmets les coordonnées de mon expert-comptable ainsi que son appli smartphone.</p>"
				+"<b><p><u>" + cabinetName +"</u></p></b>"
				+"<p>Adresse : " + address + "</p>"
				+"<p>Tél : " + phoneNumber + "</p>"
				+"<p>Adresse internet : <a href=\"" + webSite + "\">" + webSite + "</a></p>" 
				+"<p>Liens applications mobiles : </p>"
				+"<a href=\"" + link_val + "\">" + link_val +"</a>"
				+"<p><a href=\"" + linkApple + "\">" + linkApple + "</a></p>"
				+"</body></html>";
	}
	// Initialisation du menu de l'activit?
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true whatever the base class returned, so the menu the base class built is
		// displayed.
		super.onCreateOptionsMenu(menu);
		return true;
	}
	
	/**
	 * Turns an ActivityNotFoundException into a false return, so onClick can fall back to the next
	 * address.
	 */
	private boolean MyStartActivity(Intent aIntent) {
        try
        {
            startActivity(aIntent);
            return true;
        }
        catch (ActivityNotFoundException e)
        {
            return false;
        }
    } 		
	
	// Retour au menu pr?c?dent si item = home
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			// Home only finishes this activity, which returns to whatever activity is below it in
			// the back stack.
			case android.R.id.home:
				finish();
				break;
			default: return super.onOptionsItemSelected(item);
		}
		return true;
	}
		
	

	
	// Chargement des infos du cabinet en tâche de fond
	//
	public class MyAsyncTask extends AsyncTask< Void, Integer, InfoSmartPhone >
	{
		/**
		 * Cleared in onCancelled, but doInBackground checks it only once at the start, so a cancel
		 * after that point does not stop the web service call.
		 */
		private volatile boolean running = true;

		// Avant l'ex?cution, on lance une progress bar
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// The orientation is locked before the dialog appears, so rotating the device during
			// the load does not recreate the activity while the dialog and the task still refer to
			// it.
			lockScreenOrientation();
			
			dialog = ProgressDialog.show(RecommendationActivity.this, getString(R.string.title_activity_recommendation), getString(R.string.Loading));
			dialog.setCancelable(true);

			// On ajoute la gestion de l'?v?nement cancel
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(final DialogInterface dialog)
				{
					// Cancelling the dialog cancels the task with interruption and closes the
					// activity. A cancelled AsyncTask gets onCancelled instead of onPostExecute.
					task.cancel(true);
					finish();
				}
			});

			dialog.show();

		}

		// Pendant l'ex?cution, on peut annuler la t?che de fond
		@Override
		protected void onCancelled()
		{
			running = false;
		}
		
		// Bloque l'orientation de l'écran sur l'orientation courante
		private void lockScreenOrientation()
		{
		  int currentOrientation = getResources().getConfiguration().orientation;
		  // Only portrait is kept as portrait, and every other orientation value is locked to
		  // landscape.
		  if (currentOrientation == Configuration.ORIENTATION_PORTRAIT)
		  {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		  }
		  else
		  {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		  }

		}
		
		// Rétablit le changement d'orientation de l'écran
		private void unlockScreenOrientation()
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		}
	

		@Override
		protected InfoSmartPhone doInBackground(Void... unsued)
		{
			// On n'ex?cute la tache de fond que si elle n'a pas ?t? annul?e
			if (running)
			{
				// On appelle le WebService
				WebService ws = new WebService();

				try
				{
					// A providerId of 0 skips the call, so infoSmartPhone stays as it was, null on
					// a first run, and the fields keep their empty values.
					if(providerId != 0)
					{
						infoSmartPhone = ws.getInfoSmartPhone(providerId);

						Log.v("infoSmartPhone ", " " + infoSmartPhone.toString());

						// Only a record with a positive id updates the fields, and any other
						// record leaves them unchanged.
						if(infoSmartPhone != null && infoSmartPhone.getId() > 0){
							// On récupère les infos utiles
							//
							address = infoSmartPhone.getAddress();
							phoneNumber = infoSmartPhone.getPhoneNumber();
							webSite = infoSmartPhone.getWebSite();
							cabinetName =infoSmartPhone.getCabinetName();
							mailContact = infoSmartPhone.getMailContact();

							address = (address == null) ? "" : address;
							phoneNumber = (phoneNumber == null) ? "" : phoneNumber;
							webSite = (webSite == null) ? "" : webSite;
							cabinetName = (cabinetName == null) ? "" : cabinetName;
							mailContact = (mailContact == null) ? "" : mailContact;
							
							linkAndroid = infoSmartPhone.getLinkAndroid();
							linkApple = infoSmartPhone.getLinkApple();
							
							if(linkAndroid != null && !linkAndroid.isEmpty()) {
								// The package id is appended to the store's details address twice
								// as an https page, for link_val and linkGooglePlayNote, and once
								// with the market: scheme that the store app opens.
								link_val = "https://play.google.com/store/apps/details?id=" + linkAndroid;
								linkGooglePlayNote = "https://play.google.com/store/apps/details?id=" + linkAndroid;
								linkMarketDetail = "market://details?id=" + linkAndroid;
							}
						}
					}
				}
				catch (Exception e)
				{
					// Any failure, a network error included, is only printed, and the task then
					// returns whatever infoSmartPhone holds.
					e.printStackTrace();
				}
				return infoSmartPhone;
			}
			return null;
		}

		// Apr?s l'ex?cution, retrait de la progress bar
		@Override
		protected void onPostExecute(final InfoSmartPhone result)
		{
			try
			{				
				// The dialog is dismissed first, so it closes even if the field copy below throws.
				dialog.dismiss();
				
				try
				{				
					// Takes the values again from the lookup doInBackground made, so the UI
					// thread makes no call.
					if(providerId != 0)
					{
						// On r?cup?re les informations du bureau d'expertise
						//
						infoSmartPhone = result;

						// result is the object doInBackground returned from infoSmartPhone, so
						// this block copies the same values again on the UI thread. A null result
						// or an id of zero or less leaves the fields unchanged.
						if(infoSmartPhone != null && infoSmartPhone.getId() > 0){
							// On r?cup?re les infos utiles
							//
							address = infoSmartPhone.getAddress();
							phoneNumber = infoSmartPhone.getPhoneNumber();
							webSite = infoSmartPhone.getWebSite();
							cabinetName =infoSmartPhone.getCabinetName();
							mailContact = infoSmartPhone.getMailContact();

							address = (address == null) ? "" : address;
							phoneNumber = (phoneNumber == null) ? "" : phoneNumber;
							webSite = (webSite == null) ? "" : webSite;
							cabinetName = (cabinetName == null) ? "" : cabinetName;
							mailContact = (mailContact == null) ? "" : mailContact;
							
							linkAndroid = infoSmartPhone.getLinkAndroid();
							linkApple = infoSmartPhone.getLinkApple();
							
							// As in doInBackground, an empty or missing linkAndroid leaves the
							// three store links as they were, so the rate button tries empty
							// addresses.
							if(linkAndroid != null && !linkAndroid.isEmpty()) {
								link_val = "https://play.google.com/store/apps/details?id=" + linkAndroid;
								linkGooglePlayNote = "https://play.google.com/store/apps/details?id=" + linkAndroid;
								linkMarketDetail = "market://details?id=" + linkAndroid;
							}
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
				
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

}
