/*
 * Shows a list of news items fetched from a web service and opens one in a detail screen when it
 * is tapped. onCreate starts MyAsyncTask, which locks the orientation and shows a cancelable
 * progress dialog. On a background thread the task calls getAnotherActuality with the provider id
 * from resources and 30. Back on the main thread it dismisses the dialog and hands the result to
 * loadListActuality, which binds the list to an adapter and registers the activity as the click
 * listener. onItemClick then serializes the tapped item to JSON with Gson and passes it to
 * ListNewsActivityChild under the extra key "actuality".
 */
package com.activity.main;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;
import com.google.gson.Gson;
import com.norlelix.tools.WSTools;
import com.norlelix.ws.v1.Actuality;
import com.norlelix.ws.v1.WSConnection;
import com.norlelix.ws.v1.WebService;

import java.util.List;

public class ListNewsActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Holds the list currently bound to the adapter, so positions from onItemClick index into it;
	 * it stays null until a load returns a non-null list.
	 */
	List<Actuality>  _actuality = null;
	/**
	 * Written on the background thread and only read back as the task's result.
	 */
	List<Actuality>  _listActuality = null; 
	ListView _newsList;
	private String _providerID;
	private WSConnection _connectData;
	private String _type;
	ProgressDialog dialog;
	/**
	 * Kept in a field so the dialog's cancel listener can cancel the running task.
	 */
	MyAsyncTask task = null;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        getActionBar().setIcon(android.R. color.transparent);
        setContentView(R.layout.activity_list_news);
		getActionBar().setDisplayHomeAsUpEnabled(true);
        // A string resource that the background task parses as an int; a non-numeric value throws
        // there, is caught, and leads to a null result.
        _providerID = getString(R.string.providerId);
        
        // A load starts on every onCreate; the orientation lock set in onPreExecute keeps a
        // rotation from recreating the activity mid-load.
        task = new MyAsyncTask();
        task.execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	       Gson gson = new Gson();
	        Intent intent = new Intent(ListNewsActivity.this, ListNewsActivityChild.class);
            // position indexes _actuality, the same list given to the adapter, so the tapped row
            // and the serialized item match.
            intent.putExtra("actuality",gson.toJson(_actuality.get(position)));
	        startActivity(intent);
    }

    public class MyAsyncTask extends AsyncTask<Void, Integer, List<Actuality>>  {
    	/**
    	 * Volatile because it is written by onCancelled on the main thread and read in
    	 * doInBackground.
    	 */
    	private volatile boolean running = true;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            lockScreenOrientation();
            dialog = ProgressDialog.show(ListNewsActivity.this, getString(R.string.title_activity_list_news), getString(R.string.Loading));
            dialog.setCancelable(true);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    // Cancelling the task means AsyncTask calls onCancelled instead of
                    // onPostExecute, so no list is bound to a finishing activity.
                    task.cancel(true);
                    ListNewsActivity.this.finish();
                }
            });
        }

        @Override
        protected void onCancelled() {
            running = false;
        }
        
        @Override
        protected List<Actuality> doInBackground(Void... params) {
        	List<Actuality> result = null;
            if (running)
        	{
		  		   WebService mcfClient = new WebService();
		  		    try { 
		  		    	// Any failure, including a non-numeric provider id, is caught and leaves
		  		    	// _listActuality unchanged, null on a first load, which loadListActuality
		  		    	// treats as a lost connection.
		  		    	_listActuality = mcfClient.getAnotherActuality(Integer.parseInt(_providerID) , 30);
		  	     	 }
		  				    catch (Exception e) 
		  				     { 
		  				       e.printStackTrace(); 
		  				     }
		  		 
		  		 result = _listActuality;
        	}
        	return result;
        }

        @Override
        protected void onPostExecute(List<Actuality> result) {
            // Dismissed first so the progress dialog does not stay over the list or the connection
            // message.
            dialog.dismiss();
            loadListActuality(result);
        }
        

        private void lockScreenOrientation() {
            // Any orientation other than portrait, including undefined, is locked as landscape.
            int currentOrientation = getResources().getConfiguration().orientation;
            if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }

        private void unlockScreenOrientation() {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        }
    }

    // fills the list with the loaded news
    private void loadListActuality(List<Actuality>  result)
    {
  	  // A null result means the fetch failed or was skipped; an empty list still gets an adapter
  	  // and shows no rows.
  	  if (result != null)
  	  {
		          _actuality = result; 
				  // The listener is set here rather than in onCreate, so taps are only handled
				  // once _actuality is non-null.
				  _newsList = (ListView) findViewById(R.id.newsList);
				  ActualityAdapter adapter = new ActualityAdapter(this, _actuality);
				  _newsList.setAdapter(adapter);
				  _newsList.setOnItemClickListener(ListNewsActivity.this);
        }
  	  else
  	  {
  		  WSTools wst = new WSTools();
  		  wst.lostConnection();
  	  }
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        super.onCreateOptionsMenu(menu);
        return true;
    }
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle presses on the action bar items
	    switch (item.getItemId()) {
	        // The up arrow enabled in onCreate just finishes this screen, returning to whatever
	        // started it.
	        case android.R.id.home:
	            this.finish();
	            return true;
	        default:
	            return super.onOptionsItemSelected(item);
	    }
	}
}
