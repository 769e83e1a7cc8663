/*
 * Lets the user pick a storage target, uploads one file to it, then returns to the main menu.
 * onCreate reads the file path, deposit id, document type and user key from the launching intent
 * and starts Mytask_storage, which fetches the user's storages in the background. With exactly one
 * storage the upload starts at once. With none, or when the fetch threw, an access-denied toast
 * leads back to the menu. With several, StorageAdapter lists them and a tap starts the upload.
 * depot_fichier sends the file, marks the local deposit as shared on success and reports the
 * outcome before closing the screen.
 */
package com.norlelix.depot;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.craconsulting.R;
import com.activity.main.MainMenuActivity;
import com.norlelix.ws.v1.WebService;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.http.client.ClientProtocolException;

public class Activity_choisir_storage_dp extends Activity {

    String userkey, path;
    Mytask_storage task;
    ListView list_view;
    /**
     * Written by Mytask_storage on its worker thread and read by the adapter and the click handler
     * on the UI thread; stays null if the fetch threw.
     */
    List<Storage_dp> list_storage_dp;
    String strProviderId = "";
    String strDepotId = "";
    String typeDoc = "";
    /**
     * Stays 0 when the intent has no deposit id; with 0, depot_fichier does not mark any local
     * deposit as shared.
     */
    int depotId = 0;
    /**
     * Stays 0 if the providerId resource is missing or not an integer, and the storage request
     * then goes out with 0.
     */
    int providerid = 0;
    Depot depot;
    public ProgressDialog _dialog = null;
    /**
     * Set in depot_fichier.doInBackground and read in its onPostExecute, which AsyncTask runs only
     * after the background step has returned.
     */
    boolean success = false;
    depot_fichier depot_task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.v("Activity_choisir_storage_dp onCreate ", "Début");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_activity_choisir_storage_dp);

        getActionBar().setIcon(android.R.color.transparent);

        Intent intent=getIntent();
        // The launching intent must carry extras, because path, strDepotId, TYPE_DOC and userkey
        // are all read from them.
        path=intent.getExtras().getString("path");
        strDepotId=intent.getExtras().getString("strDepotId");
        typeDoc=intent.getExtras().getString("TYPE_DOC");
        // An absent or empty id leaves depotId at 0, while a non-numeric one throws
        // NumberFormatException from parseInt, outside any try.
        if(strDepotId != null && !strDepotId.isEmpty())
            depotId = Integer.parseInt(strDepotId);
        Log.v("Activity_choisir_storage_dp onCreate ", "Try - strDepotId = " +strDepotId);

        // The accented bank-statement label is sent without its accent, and every other type
        // passes through as given; TYPE_DOC must be present, since equals is called on it.
        if(typeDoc.equals("Relevé bancaire"))
            typeDoc = "Releve bancaire";

        userkey=intent.getExtras().getString("userkey");

        Log.v("Activity_choisir_storage_dp onCreate ", "path - "+ path);
        Log.v("Activity_choisir_storage_dp onCreate ", "userkey - "+ userkey);

        try{
            Log.v("Activity_choisir_storage_dp onCreate ", "try - Début");
            // A missing resource or a non-numeric value is only logged, and providerid keeps 0.
            strProviderId = this.getResources().getString(R.string.providerId);
            providerid = Integer.parseInt(strProviderId);
            Log.v("Activity_choisir_storage_dp onCreate ", "try - Fin");
        }catch (Exception ex){
            Log.v("Activity_choisir_storage_dp onCreate ", "Error Exception - "+ ex);
        }

        Log.v("Activity_choisir_storage_dp onCreate ", "Before task");
        task=new Mytask_storage();

        // onPostExecute attaches the adapter to this view when several storages come back.
        list_view=(ListView) findViewById(R.id.list_storage_dp);
        task.execute();
        Log.v("Activity_choisir_storage_dp onCreate ", "Fin");

    }

    @Override
    protected void onDestroy() {
        // A screen recreated (turned) loads the list again; the old one's list must not reach it.
        task.cancel(true);
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_choisir_storage, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        // The settings item is consumed without doing anything.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Serves list_storage_dp to the list view: each row shows a storage name, and the item id is
     * the storage's own id, not the row position.
     */
    class StorageAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return list_storage_dp.size();
        }

        @Override
        public Object getItem(int i) {
            return list_storage_dp.get(i);
        }

        @Override
        public long getItemId(int i) {
            return list_storage_dp.get(i).getId();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = getLayoutInflater();
            // Inflating against the parent with attachToRoot false gives the row the parent's
            // layout params while leaving the ListView to add the row itself.
            View myview =inflater.inflate(R.layout.item_list_storage,viewGroup,false);
            TextView storage=(TextView) myview.findViewById(R.id.storage);
            storage.setText(list_storage_dp.get(i).getName());

            return myview;
        }
    }


    // Uploads the file to the chosen storage while showing a progress dialog
    class depot_fichier extends AsyncTask<Void,Void,Void> {

        int storage;
        int myDepotId;
        /**
         * id is the storage id sent to the server; myDepotId is the local deposit to flag after a
         * successful upload, or 0 for none.
         */
        public depot_fichier(int id, int myDepotId)
        {
            Log.v("Activity_choisir_storage_dp depot_fichier", "depot_fichier - id = " + id + " myDepotId = "+this.myDepotId);
            storage = id;
            this.myDepotId = myDepotId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Fixing the current orientation keeps a turn of the device from recreating the
            // activity while the upload runs and the progress dialog is showing.
            lockScreenOrientation();

            Log.v("Activity_choisir_storage_dp depot_fichier", "onPreExecute - Début");
            String dialogTitleBlurb = getString(R.string.share_dialogTitle2);
            _dialog = ProgressDialog.show(
                    Activity_choisir_storage_dp.this, dialogTitleBlurb, getString(R.string.share_dialogText));
            // Not cancelable, so the back key cannot dismiss the dialog during the upload; it
            // stays until onPostExecute dismisses it.
            _dialog.setCancelable(false);
            _dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    depot_task.cancel(true);
                    finish();
                }
            });
            Log.v("Activity_choisir_storage_dp depot_fichier", "onPreExecute - Fin");
            _dialog.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            Log.v("Activity_choisir_storage_dp doInBackground ", "myDepotId = "+myDepotId);
            WebService ws = new WebService();

            Log.v("Activity_choisir_storage_dp doInBackground ", "userkey = "+userkey);
            Log.v("Activity_choisir_storage_dp doInBackground ", "storage Id = "+String.valueOf(storage));
            Log.v("Activity_choisir_storage_dp doInBackground ", "path = "+path);
            // Blocking network call on the worker thread; the storage id goes as a string, and
            // typeDoc is the type as adjusted in onCreate.
            UploadResult_dp result = ws.DepotDoc(userkey,String.valueOf(storage), new File(path), typeDoc);

            // This outcome decides both the shared flag below and which toast onPostExecute shows.
            success = result.getSuccess();

            // The sent depot is read from the file named by its id and stored as shared.
            if (myDepotId > 0 && success) {
                Depot_Manager_File depot_manager_file = new Depot_Manager_File(new ContextWrapper(getApplicationContext()));
                Depot depot = depot_manager_file.get_depot(myDepotId);
                depot.setIsShared(true);
                depot_manager_file.update_depot(depot);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // Success or failure, the screen ends by returning to MainMenuActivity after the
            // toast.
            _dialog.dismiss();
            if(success)
                Toast.makeText(getApplicationContext(),getString(R.string.FileUploaded),Toast.LENGTH_SHORT).show();
            else
                Toast.makeText(getApplicationContext(),getString(R.string.UploadFailed),Toast.LENGTH_SHORT).show();

            Intent intent=new Intent(Activity_choisir_storage_dp.this, MainMenuActivity.class);
            startActivity(intent);
            finish();
        }
        /**
         * Any orientation value other than portrait, including undefined, requests landscape.
         */
        private void lockScreenOrientation() {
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

    class Mytask_storage extends AsyncTask<Void,Void,Void>{


        @Override
        protected Void doInBackground(Void... voids) {
            Log.v("Activity_choisir_storage_dp Mytask_storage", "doInBackground - Début");
            WebService ws=new WebService();


            try {
                Log.v("Activity_choisir_storage_dp Mytask_storage", "doInBackground - try Début");
                Log.v("Activity_choisir_storage_dp Mytask_storage", "doInBackground - try userkey = "+userkey + " providerid = "+ providerid);
                // A ClientProtocolException or IOException here leaves list_storage_dp unchanged,
                // so on a first run it is null, which onPostExecute treats as no access.
                list_storage_dp=ws.getliststorage_dp(userkey,providerid);
                Log.v("Activity_choisir_storage_dp Mytask_storage", "doInBackground - try Fin = "+list_storage_dp.toString());
            } catch (ClientProtocolException e) {
                Log.v("Activity_choisir_storage_dp Mytask_storage", "doInBackground - ClientProtocolException = "+e);
                e.printStackTrace();
            } catch (IOException e) {
                Log.v("Activity_choisir_storage_dp Mytask_storage", "doInBackground - IOException = "+e);
                e.printStackTrace();
            }
            Log.v("Activity_choisir_storage_dp Mytask_storage", "doInBackground - Fin");

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            Log.i("setbaseadapter",String.valueOf(list_storage_dp));
            Log.v("Activity_choisir_storage_dp Mytask_storage", "onPostExecute - Début");
            Log.v("Activity_choisir_storage_dp Mytask_storage", "onPostExecute - list_storage_dp = "+list_storage_dp);

            // Three cases by list size. Exactly one storage uploads at once with no choice shown.
            // Zero, or null, means no platform access. More than one shows the list: a list of 3
            // fills the list view and waits for a tap.
            if(list_storage_dp != null && list_storage_dp.size() == 1)
            {
                Log.v("Activity_choisir_storage_dp Mytask_storage", "onPostExecute - list_storage_dp = 1");
                Log.v("Activity_choisir_storage_dp Mytask_storage", "onPostExecute - list_storage_dp = 1 and depotId = "+depotId);
                int id = list_storage_dp.get(0).getId();
                // A new depot_fichier is made for each upload because an AsyncTask can be executed
                // only once.
                new depot_fichier(id, depotId).execute();
            }
            else if(list_storage_dp == null || list_storage_dp.size() == 0)
            {
                // Si list_storage_dp = null ou = 0 :
                // l'utilisateur n'a PAS accès à la plateforme

                // Message de notification
                Toast.makeText(getApplicationContext(),getString(R.string.platform_access_denied),Toast.LENGTH_LONG).show();

                // Retour au menu
                Intent itent = new Intent(Activity_choisir_storage_dp.this, MainMenuActivity.class);
                startActivity(itent);
                // finish() after starting the menu takes this screen off the back stack.
                finish();

            }
            else
            {
                Log.v("Activity_choisir_storage_dp Mytask_storage", "onPostExecute - list_storage_dp != 1");
                //fill data in baseadapter
                StorageAdapter adapter=new StorageAdapter();
                list_view.setAdapter(adapter);
                adapter.notifyDataSetChanged();
                //make listview clickable
                list_view.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        Log.v("Activity_choisir_storage_dp Mytask_storage", "onPostExecute - onItemClick");
                        Log.v("Activity_choisir_storage_dp Mytask_storage", "onPostExecute - depotId" + depotId);
                        // Position i indexes the same list the adapter shows, so the tapped row's
                        // storage id is the one uploaded to.
                        int id = list_storage_dp.get(i).getId();
                        Log.v("Activity_choisir_storage_dp Mytask_storage", "onPostExecute onItemClick - depotId" + depotId);
                        new depot_fichier(id, depotId).execute();
                    }
                });
            }
            Log.v("Activity_choisir_storage_dp Mytask_storage", "onPostExecute - Fin");
        }


    }
}
