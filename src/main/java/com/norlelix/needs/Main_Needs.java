/*
 * Shows the provider's customer needs as a list and opens a detail screen for the one tapped.
 * onCreate reads the provider id and starts MyAsyncTask, which shows a cancelable progress dialog,
 * fetches the needs through WebService on a worker thread and passes the result to loadListNeeds
 * on the UI thread. loadListNeeds keeps the list in _needs, which both the row adapter and the
 * click handler index by position, so a tapped row and the need it opens come from the same list.
 */
package com.norlelix.needs;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
import com.norlelix.ws.v1.WebService;

import java.util.List;

public class Main_Needs extends BaseActivity {
	
	//List
	List<Needs> listNeeds;
	ListView viewNeeds;
	List<Needs>	_needs;
	
	//WS
	private WebService _webService;
	
	// variable providerId
	String strProviderId="";
	int providerId =0;
	
	//Progress Dialog
	ProgressDialog dialog;

	// AsyncTask
	MyAsyncTask task = null;
	
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	super.onCreate(savedInstanceState);
    	
    	this.getActionBar().setIcon(android.R.color.transparent);
    
    	setContentView(R.layout.activity_main_needs);
    	
		//WS
        _webService = new WebService();         
        
        //providerId
        strProviderId = this.getResources().getString(R.string.providerId);
        // Integer.parseInt throws NumberFormatException here if R.string.providerId is not a plain
        // integer.
        providerId = Integer.parseInt(strProviderId);

  
      // The fetch starts only after setContentView, so the list view exists by the time
      // onPostExecute calls loadListNeeds.
      task = new MyAsyncTask();
      task.execute();
    }
    
  
    
    /**
     * A null list is skipped and the screen stays empty after the dialog closes; otherwise the
     * adapter and the click handler are bound to the same list instance.
     */
    private void loadListNeeds(List<Needs> listNeeds) {
		
		if(listNeeds!=null)
		{
			this._needs = listNeeds;
			viewNeeds = (ListView) this.findViewById(R.id.needs_choix_list);
			viewNeeds.setAdapter(new typeListAdapter(this._needs));
			viewNeeds.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	
			public void onItemClick(AdapterView<?> a, View v, int position, long arg3) {
				Toast.makeText(getApplicationContext(), Main_Needs.this._needs.get(position).getTitle(), Toast.LENGTH_SHORT).show();
				
				// Passes the tapped need's description, title and id under the keys NeedActivity
				// reads back; finish closes this list, and NeedActivity's home button starts a
				// fresh Main_Needs to come back.
				Intent i = new Intent();
				i.setClass(Main_Needs.this, NeedActivity.class);
	
			 	String description = Main_Needs.this._needs.get(position).getDescription();
			 	String title = Main_Needs.this._needs.get(position).getTitle();
			 	i.putExtra("description", description);
			 	i.putExtra("title", title);
			 	i.putExtra("needId", Main_Needs.this._needs.get(position).getCustomerNeedId());
				
				Log.v("fin on create", "Fin");
				startActivity(i);
				finish();
				}
			});
		}
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		 		 
		 return true;
	}
	
	
	/**
	 * Home closes the screen with RESULT_CANCELED and an empty intent; every other item goes to
	 * the superclass.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {

		 switch (item.getItemId())
		 {
		        // Bouton home de la barre d'action
				case android.R.id.home:
				//Intent
		        Intent res = new Intent();
                setResult(Activity.RESULT_CANCELED, res);
	            //Finish the activity
	            this.finish();
		            
	            return true;

		        default:
		        	return super.onOptionsItemSelected(item);
		 }
		
	}
	

    public class MyAsyncTask extends AsyncTask<Void, Integer, List<Needs> >{


    		 private volatile boolean running = true;
	
			 @Override
			 protected void onPreExecute() {
	
				 Log.v("ListNewsActivity ", "onPreExecute - D\u00e9but ");
	
				 super.onPreExecute();
	
				 // On verouille l'\u00e9cran
				 lockScreenOrientation();
	
				 // s'occuper du progress dialog....
				 Main_Needs.this.dialog = ProgressDialog.show(Main_Needs.this, Main_Needs.this.getString(R.string.Loading),
						 Main_Needs.this.getString(R.string.Loading));
	
				 // Back on the dialog cancels the task and finishes the activity; once cancelled,
				 // AsyncTask calls onCancelled instead of onPostExecute, so loadListNeeds is not
				 // reached.
				 Main_Needs.this.dialog.setCancelable(true);
				 Main_Needs.this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	
					 // Bouton BACK
					 @Override
					 public void onCancel(DialogInterface dialog) {
	
						 Main_Needs.this.task.cancel(true);
						 Main_Needs.this.finish();
						 Log.v("ListNewsActivity ", "onPreExecute - Fin ");
					 }
				 });
			 }
	
			 @Override
			 protected void onCancelled() {
	
				 running = false;
			 }
	
	
			 /**
			  * The result is written to the activity's listNeeds field and that field is returned;
			  * if customerneedlist throws, the exception is only logged and the earlier value of
			  * listNeeds, null on the first run, is returned.
			  */
			 @Override
			 protected List<Needs> doInBackground(Void... arg0) {
	
				 if(running){
					 Log.v("ListNewsActivity ", "doInBackground - thread priority = " + Thread.currentThread().getPriority());
	                
					 try {
						 // On r\u00e9cup\u00e8re la liste des besoins
	                     Main_Needs.this.listNeeds = Main_Needs.this._webService.customerneedlist(Main_Needs.this.providerId);
	                     
					 } catch(Exception e){
	
						 Log.v("ListNewsActivity ", "doInBackground - exception");
						 e.printStackTrace();
					 }
	
					 return Main_Needs.this.listNeeds;
				 }	
				 
				 else
					 return null;
			 }
	
			 /**
			  * The dialog from onPreExecute is dismissed before binding, even when the list is
			  * null.
			  */
			 @Override
			 protected void onPostExecute(List<Needs> a_ListNeeds) {
	
				 Log.v("ListNewsActivity ", "onPostExecute - D\u00e9but ");
				 
				 // Destruction du dialog
				 Main_Needs.this.dialog.dismiss();
	
				 // on affiche la liste
				 Main_Needs.this.loadListNeeds(a_ListNeeds);
			 }

			 /**
			  * Pins the requested orientation to the current one, portrait or landscape, so
			  * turning the device during the load does not switch it.
			  */
			 private void lockScreenOrientation() {

				 if (Main_Needs.this.getResources().getConfiguration().orientation==Configuration.ORIENTATION_PORTRAIT)
					 Main_Needs.this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				 else
					 Main_Needs.this.setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			 }
	}

    
    /**
     * getItem returns the need's title rather than the Needs object and every row reports id 0, so
     * rows are told apart by position, as the click handler does.
     */
    class typeListAdapter extends BaseAdapter
	{
		List<Needs> _listNeed;
		
		public typeListAdapter(List<Needs> listNeed) {
			
			_listNeed = listNeed;
		}

		@Override
		public int getCount() {
			
			return this._listNeed.size();
		}

		@Override
		public Object getItem(int arg0) {
			
			return this._listNeed.get(arg0).getTitle();
		}

		@Override
		public long getItemId(int arg0) {
			
			return 0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
		    
			// attachToRoot is false so the ListView adds the row itself; each row shows only the
			// title.
			View itemView = Main_Needs.this.getLayoutInflater().inflate(R.layout.item_list_needs, arg2, false);
			
			TextView textView = (TextView) itemView.findViewById(R.id.type_needs);
			textView.setText(this._listNeed.get(arg0).getTitle());
			
			return itemView;
		}
		
	}
}
