package com.activity.main;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.norlelix.tools.GsonRequest;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.ws.v1.FolderDataPackage;
import com.norlelix.ws.v1.FolderDataPackageBis;
import com.norlelix.ws.v1.VolleyService;
import com.norlelix.ws.v1.WSConnection;

import java.util.ArrayList;

/**
 * Lists one folder level from the web service, folders first and then files; a tap on a folder
 * opens a new FilesActivity for it, and a tap on a file offers a download.
 */
public class FilesActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	// Variables
	private WSConnection _connectData;
	ListView _filesList;
	private RequestQueue _requestQueue;
	private GsonRequest _gsonRequest;
	private Gson _gson;
	ProgressDialog dialog;
	private String _providerID;
	FolderDataPackageBis _folderBis;
	String[] _filesNameList;
	String[] _subFolderNameList;
	ArrayList<FolderDataPackage> _subFolderList;
	private int _folderID;
	private String _url;
	private VolleyService vs;
	int _filePosition = 0;
	private String _type;
	String[] _listActivity = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	        
        // Support de la Volley Queue
        getActionBar().setIcon(android.R.color.transparent);
		_requestQueue = ((MyCompanyFiles) this.getApplication()).getVolleyRequestQueue();
	    setContentView(R.layout.activity_files);
	    getActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    // Reception des infos depuis le lancement de l'activity
    	_gson = new Gson();
        // Assumes the launching Intent always carries extras; connectData, type and folderID are
        // required, and a missing "type" makes the equalsIgnoreCase calls below throw.
        String myJson = this.getIntent().getExtras().getString("connectData");
        this._type = this.getIntent().getExtras().getString("type");
        this._folderID = this.getIntent().getExtras().getInt("folderID");
        _connectData = _gson.fromJson(myJson, WSConnection.class);
        
        // Si type == CUSTOMER > charger le PROVIDER ID
        if (_type.equalsIgnoreCase("CUSTOMER")) {
        	// providerID is only read for CUSTOMER; for any other type it stays null and is never
        	// used, because volleyLoadFiles only puts it in the URL outside the PROVIDER branch.
        	_providerID = this.getIntent().getExtras().getString("providerID");
        }
        
        // Charger la connexion Volley
        vs = new VolleyService();
        // UTILISER Volley POUR CHARGER L'ARBORESCENCE Des FICHIERS
        _url = _type.equalsIgnoreCase("PROVIDER") ? vs.getFolderUrl(true) : vs.getFolderUrl(false);
        
        // Exécuter la requête de chargement des dossiers et fichiers
        volleyLoadFiles(_url, _folderID);
        
        // Spécifier le file listview
        _filesList = (ListView) findViewById(R.id.filesList);
        // The listener is set after the request is queued; this holds because the Volley response
        // is delivered on the main thread after onCreate returns.
        _filesList.setOnItemClickListener(this);
        _filesList.setBackgroundColor(getResources().getColor(android.R.color.white));
	}


	// Charger et afficher la liste des fichiers 
	private void loadListFiles(String[] fileNames, String[] folderNames) {
		// Définir le titre de l'activité
		if (this._folderID != 0) {
			getActionBar().setTitle(_folderBis.getFolder().getName());
		} else {
			getActionBar().setTitle("Fichiers");
		}
		// Défini le texte à afficher dans la liste
        _filesList.setAdapter(new FilesAdapter(this, fileNames, folderNames));
	}
	
	
	// OnItemclickListener - Gestion du clic sur la liste
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
		// List positions below folderCount are folders, matching FilesAdapter's ordering; with 3
		// folders, position 4 is file index 1.
		int folderCount = _subFolderNameList != null ? _subFolderNameList.length : 0;
		// Si l'élément sélectionné est un dossier
		if(position < folderCount) {
			// Créer un nouvel Intent
			Gson gson = new Gson();
	        String myJson = gson.toJson(_connectData);
	        // Lancer l'activité des fichiers
	        Intent intentFiles = new Intent(this, FilesActivity.class);
	        intentFiles.putExtra("type", this._type);
	        intentFiles.putExtra("connectData", myJson);
	        // Identifiants des sous-dossiers
	        int[] _subFolderID = new int[_folderBis.getSubfolders().size()];
	        for (int i = 0; i < _subFolderID.length; i++) {
	        	_subFolderID[i] = _folderBis.getSubfolders().get(i).getId();
			}
			intentFiles.putExtra("folderID", _subFolderID[position]);
			if (_type.equalsIgnoreCase("CUSTOMER")) {
				// The provider ID is passed on so that the child CUSTOMER activity can build its
				// URL the same way.
				intentFiles.putExtra("providerID", _providerID);
			}
			startActivity(intentFiles);
		} else { // Sinon, sur un fichier
			// Récupérer la position du fichier
			_filePosition = position - folderCount;
			// Activer le download manager
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setPositiveButton("Oui", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The file URL is passed as both the URL and the description of the download.
					DownloadFile myDownloadFile = new DownloadFile(_folderBis.getFiles().get(_filePosition).getUrl(), _folderBis.getFiles().get(_filePosition).getUrl(), _folderBis.getFiles().get(_filePosition).getName(), getApplicationContext());
					try {
						myDownloadFile.getFile();
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			});
			builder.setNegativeButton("Non", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			builder.setMessage("Souhaitez-vous t\u00e9l\u00e9charger le fichier: \"" + _folderBis.getFiles().get(_filePosition).getName() + "\" ?");
			builder.show();
		}
	}


	/********************************************************************************/
	/************************************* Menu *************************************/
	/********************************************************************************/

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
	    return true;
	}

	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		switch (id) {
			case android.R.id.home:
				this.finish();
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	
	
	/**********************************************************************************************/
	/******************************************** VOLLEY ******************************************/
	/**********************************************************************************************/
	
	
	// VolleyLoadFiles
	private void volleyLoadFiles(String url, int folder) {
		String _loadUrl = "";
		
		if (folder == this._folderID) {
			folder = this._folderID;
		}
		// Créer l'url
		if (this._type.equalsIgnoreCase("PROVIDER")) {
			_loadUrl = url + this._connectData.getUserKey() + vs.getMCF_FOLDER() + folder;
		} else {
			// For CUSTOMER the URL also includes the provider segment, so it needs a non-null
			// _providerID; otherwise "null" ends up in the path.
			_loadUrl = url + this._connectData.getUserKey() + vs.getMCF_PROVIDER() + this._providerID + vs.getMCF_FOLDER() + folder;
		}
		
		// Appel de la boite de dialogue
		dialog = ProgressDialog.show(this, this.getString(R.string.title_activity_files), this.getString(R.string.Loading));
		// Cancelling the progress dialog closes the whole activity instead of only stopping the
		// request.
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
		dialog.show();
		
		// Création de la requête
		_gsonRequest = new GsonRequest<>(
				Request.Method.GET,
				_loadUrl,
				FolderDataPackageBis.class,
				null,				// paramètres pour la création d'un object GSON
				new Response.Listener<FolderDataPackageBis>() {
					@Override
					public void onResponse(FolderDataPackageBis folder) {
						// Volley calls this on the main thread, so _folderBis and the list can be
						// updated directly.
						_folderBis = folder;
						dialog.dismiss();
						loadFiles();
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On error the progress dialog is not dismissed; the user has to cancel
						// it, which finishes the activity.
						Toast.makeText(FilesActivity.this, "Error while getting JSON: " + error.getMessage(), Toast.LENGTH_LONG).show();
					}
				});
		_gsonRequest.setTag(this);
		
		// Ajout de la requête à la requestQueue
		_requestQueue.add(_gsonRequest);
	}
	
	
	// Charger les fichiers et dossiers dans les tableaux de strings
	private void loadFiles() {
		// Définir le titre de l'activité
		if (this._folderID != 0) {
			getActionBar().setTitle(_folderBis.getFolder().getName());
		} else {
			getActionBar().setTitle("Racine");
		}
		/********************************************************************************/
		/************************************* FOLDER ***********************************/
		/********************************************************************************/
		if (_folderBis.getSubfolders() != null) {
			// If getSubfolders() is null, _subFolderNameList keeps its earlier value (null on
			// first load), and the adapter then counts 0 folders.
			_subFolderNameList = new String[_folderBis.getSubfolders().size()];
			for (int i = 0; i < _subFolderNameList.length; i++) {
				_subFolderNameList[i] = _folderBis.getSubfolders().get(i).getName();
			}
		}
		/********************************************************************************/
		/************************************* FICHIERS *********************************/
		/********************************************************************************/
		if (_folderBis.getFiles() != null) {
			_filesNameList = new String[_folderBis.getFiles().size()];
			for (int i = 0; i < _filesNameList.length; i++) {
				_filesNameList[i] = _folderBis.getFiles().get(i).getName();
			}
		} else {
			_filesNameList = null;
		}
		
		/********************************************************************************/
		/************************************* AFFICHAGE ********************************/
		/********************************************************************************/
		
		// Créer la liste des fichiers
		loadListFiles(_filesNameList, _subFolderNameList);
	}
	
	
	// Stopper la requête quand l'activité est stoppée
	@Override
	protected void onStop() {
		// Cancels every request tagged with this activity, so no response reaches a stopped
		// activity; onRestart loads the list again if it had not come.
		_requestQueue.cancelAll(this);
		super.onStop();
	}

	// Relancer le chargement annulé à l'arrêt
	@Override
	protected void onRestart() {
		super.onRestart();
		if (_folderBis == null) {
			dialog.dismiss();
			volleyLoadFiles(_url, _folderID);
		}
	}

}
