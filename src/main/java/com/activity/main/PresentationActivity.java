package com.activity.main;

import android.app.ActionBar;
import android.app.ProgressDialog;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.activity.base.BaseActivity;
import com.activity.base.InfoSmartPhone;
import com.activity.base.Presentation;
import com.activity.craconsulting.R;
import com.norlelix.ws.v1.WebService;

public class PresentationActivity extends BaseActivity implements View.OnClickListener 
{
	ProgressDialog dialog;
	TextView tv;
	TextView tel;
	TextView site;
	Button recom;
	Presentation presentation = null;
	InfoSmartPhone infoSmartPhone = null;
	ImageView imageview;
	PresentationActivity.MyAsyncTask task = null;
	
	String clientName = "";
	String clientMail = "";

	
	String strProviderId = "";
	int providerId = 0;

	
	
	
	

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		// Activation du bouton back en haut et à gauche de l'écran
		getActionBar().setIcon(android.R.color.transparent);
		setContentView(R.layout.activity_presentation);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		
		// On récupère le providerId stocké dans les fichiers ressources
		//
		strProviderId = getResources().getString(R.string.providerId);
		// On converti en entier
		providerId = Integer.parseInt(strProviderId);
		
		Log.v("Presentation onCreate ", "providerId = " + providerId);
		
		// On renseigne les contrôles à partir des ressources
		//
		recom = (Button)findViewById(R.id.recom);
		tv = (TextView)findViewById(R.id.presentationText);
		tel = (TextView)findViewById(R.id.presentationTel);
		site = (TextView)findViewById(R.id.presentationSite);
		imageview =(ImageView)findViewById(R.id.imageView1);
		imageview.setVisibility(View.VISIBLE);
		recom.setOnClickListener(this);

		// On déclenche la tache de fond
		task = new PresentationActivity.MyAsyncTask();
		// An AsyncTask can only be executed once, so each onCreate builds a new instance.
		task.execute();
	}

	// Initialisation du menu de l'activité
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_base, menu);
		return true;
	}

	// Retour au menu précédent si item = home
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case android.R.id.home:
				finish();
				break;
			default: return super.onOptionsItemSelected(item);
		}
		return true;
	}	

	
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.recom:
				

				
				String bd = "<html><body> <b><p>Dear " + clientName + " </p></b></body></html>";

				// clientMail stays "" until the background task fills it in. A click before
				// loading finishes opens a mail with no recipient.
				Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto",clientMail, null));
				intent.putExtra(Intent.EXTRA_SUBJECT, "Prise de contact");
				intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<html><body> <b><p></p></b></body></html>"));
				startActivity(Intent.createChooser(intent, "Send email..."));
				
				
				
				
				break;
			default:
				break;		
		}

	}
	
	

	
	// Chargement de la présentation et des infos du cabinet en tâche de fond
	//
	public class MyAsyncTask extends AsyncTask< Void, Integer, Presentation >
	{
		private volatile boolean running = true;

		// Avant l'exécution, on lance une progress bar
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();

			// Fixes the current orientation while the progress dialog is shown.
			lockScreenOrientation();
			
			dialog = ProgressDialog.show(PresentationActivity.this, getString(R.string.title_activity_presentation), getString(R.string.Loading));
			dialog.setCancelable(true);

			// On ajoute la gestion de l'évènement cancel
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(final DialogInterface dialog)
				{
					// Cancelling the dialog interrupts the task and closes the whole screen rather
					// than leaving it half filled.
					task.cancel(true);
					finish();
				}
			});

			dialog.show();

		}

		// Pendant l'exécution, on peut annuler la tâche de fond
		@Override
		protected void onCancelled()
		{
			// onCancelled runs on the UI thread. The running flag is only checked at the start of
			// doInBackground, so it does not stop a web call that is already in progress.
			running = false;
		}


		// Bloque l'orientation de l'écran sur l'orientation courante
		private void lockScreenOrientation()
		{
		  int currentOrientation = getResources().getConfiguration().orientation;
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
		protected Presentation doInBackground(Void... unsued)
		{
			// On n'exécute la tache de fond que si elle n'a pas été annulée
			if (running)
			{
				// On appelle le WebService
				WebService ws = new WebService();

				try
				{
					// The presentation is fetched before the contact info. If either call throws,
					// the catch below logs it and the method still returns whatever presentation
					// holds.
					presentation = ws.getPresentation(providerId);

					infoSmartPhone = ws.getInfoSmartPhone(providerId);
					Log.v("infoSmartPhone ", "ws.getInfoSmartPhone(providerId) - OK ");					
					Log.v("infoSmartPhone ", " " + infoSmartPhone.toString());					

					// Only a record with an id above 0 counts as found. Null name or mail becomes
					// "" so the mail text never shows "null".
					if(infoSmartPhone != null && infoSmartPhone.getId() > 0) {
						Log.v("Presentation MyAsyncTask ", "doInBackground - infoSmartPhone != null && infoSmartPhone.getId() > 0");
						clientName = (infoSmartPhone.getCabinetName() == null) ? "" : infoSmartPhone.getCabinetName();
						clientMail = (infoSmartPhone.getMailContact() == null) ? "" : infoSmartPhone.getMailContact();
						
						Log.v("Presentation MyAsyncTask ", "doInBackground - clientName = " + clientName);					
						Log.v("Presentation MyAsyncTask ", "doInBackground - clientMail = " + clientMail);					

					}
					else {
						Log.v("Presentation MyAsyncTask ", "doInBackground - infoSmartPhone != null && infoSmartPhone.getId() > 0");
					}
					
						
				}
				catch (Exception e1)
				{
					e1.printStackTrace();
				}
				return presentation;
			}
			return null;
		}

		
		
		// Aprés l'exécution, retrait de la progress bar
		@Override
		protected void onPostExecute(final Presentation _presentation)
		{
			try
			{
				
				// The dialog is dismissed first so it closes even if filling the views fails.
				dialog.dismiss();
				
				// If the fetch failed, _presentation is null. The resulting exception is logged
				// and the views keep their layout text.
				tv.setText(Html.fromHtml(_presentation.getDescription()));
				
				tel.setText(_presentation.getPhone());
				site.setText(_presentation.getWebSite());
										
			}
			
			catch (Exception e)
			{
				Log.e("presentation", e.toString());
			
			}
		}
	}
}
