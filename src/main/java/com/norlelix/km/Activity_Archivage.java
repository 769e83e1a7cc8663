/*
 * Shows one archive of trips, which arrives as JSON in the "Archivage" extra. The screen lists the
 * archive's paths from Database_IK and shows their count and total kilometres. From it the user
 * can add or open a path, rename the archive, delete it, or export it to a spreadsheet and share
 * it. onResume reloads the paths every time the screen comes back, including after the path screen
 * it starts, and then recomputes the totals and commits them to the archive. The paths field is
 * shared by the adapter, the row click listener and both share methods.
 */
package com.norlelix.km;

import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activity.base.BaseActivity;
import com.activity.base.Login_km_ndf;
import com.activity.craconsulting.R;
import com.google.gson.Gson;
import com.norlelix.tools.MyCompanyFiles;
import com.norlelix.ws.v1.WebService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Activity_Archivage extends BaseActivity {

    /**
     * Holds the most recently created instance for getInstance; nothing in this class clears it.
     */
    static Activity_Archivage activity_archivage;
    TextView resume;
    /**
     * Starts empty, so the adapter set up in onCreate shows no rows until onResume fills the list.
     */
    List<KMPath> paths = new ArrayList<>();
    Archivage_KMPath archivage;
    Button add_path;
    ListView list_path;
    EditText label;

    Database_IK db_ik;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setIcon(android.R.color.transparent);

        setContentView(R.layout.activity_activity__archivage);

        activity_archivage = this;

        add_path = (Button)findViewById(R.id.archivage_add_path);
        label = (EditText)findViewById(R.id.archivage_title);
        list_path = (ListView)findViewById(R.id.list_path);
        resume = (TextView)findViewById(R.id.archivage_resume);

        Intent intent = getIntent();
        String json_ark = intent.getStringExtra("Archivage");
        Gson gson = new Gson();
        // The screen needs this extra: with no "Archivage" string, Gson returns null and the
        // getLabel call below throws.
        archivage = gson.fromJson(json_ark, Archivage_KMPath.class);

        label.setText(archivage.getLabel());

        db_ik = new Database_IK(getApplicationContext());

        // These calls attach the listeners and the adapter only; the list data arrives in
        // onResume, which runs after onCreate.
        setAction();
        setListView();
    }

    public static Activity_Archivage getInstance() {
        return activity_archivage;
    }

    protected void onResume() {

        super.onResume();

        // Replaces the list with a fresh query. The adapter reads this field on every call, so
        // notifying it is enough to show the new rows.
        paths = db_ik.getPaths(archivage.getId());

        BaseAdapter adapter = (BaseAdapter)list_path.getAdapter();
        adapter.notifyDataSetChanged();

        double dist = 0;
        for (KMPath pth :
                paths) {
            dist = dist + pth.getDist();
        }

        // Rounds to two decimals for display only. For example, a total of 3.456 becomes
        // Math.round(345.6) = 346, shown as 3.46; the unrounded sum is what gets stored on the
        // archive.
        resume.setText(paths.size()+" trajet(s)"+"/ "+((double)Math.round(dist*100)/100)+" km");

        archivage.setNb_path(paths.size());
        archivage.setSum_distance(dist);
        // Writes the count and the sum back to the archive on each resume, so the stored summary
        // follows the current path list.
        archivage.commit(db_ik);

        // If a view such as the label field has focus when the screen returns, the soft keyboard
        // is hidden.
        View view = this.getCurrentFocus();

        if (view != null) {

            InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);

            imm.hideSoftInputFromWindow(this.getCurrentFocus() .getWindowToken(), 0);
        }
    }

    /**
     * When KMManager lists any favourites, a dialog asks whether to load one and opens the path
     * screen with loadFav true or false; with no favourites the screen opens directly with false.
     * Every branch first creates a path for this archive through create_path and passes it as JSON
     * together with the archive id.
     */
    void setAction() {
        add_path.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ContextWrapper cont = new ContextWrapper(getApplicationContext());
                KMManager mng = new KMManager(cont);

                if (mng.listFAV().size() > 0) {
                    new AlertDialog.Builder(Activity_Archivage.this)
                            .setTitle(getString(R.string.km_loadFav))
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    Intent intent = new Intent();
                                    intent.setClass(Activity_Archivage.this, KMNewPathActivity.class);
                                    KMPath path = new Database_IK(getApplicationContext()).create_path(archivage.getId());
                                    Gson gson = new Gson();
                                    String json = gson.toJson(path);
                                    intent.putExtra("Path", json);
                                    intent.putExtra("id_archivage", archivage.getId());
                                    intent.putExtra("loadFav", true);
                                    startActivity(intent);
                                }})
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton)
                                {
                                    Intent intent = new Intent();
                                    intent.setClass(Activity_Archivage.this, KMNewPathActivity.class);
                                    KMPath path = new Database_IK(getApplicationContext()).create_path(archivage.getId());
                                    Gson gson = new Gson();
                                    String json = gson.toJson(path);
                                    intent.putExtra("Path", json);
                                    intent.putExtra("id_archivage", archivage.getId());
                                    intent.putExtra("loadFav", false);
                                    startActivity(intent);
                                }
                            })
                            .show();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(Activity_Archivage.this, KMNewPathActivity.class);
                    KMPath path = new Database_IK(getApplicationContext()).create_path(archivage.getId());
                    Gson gson = new Gson();
                    String json = gson.toJson(path);
                    intent.putExtra("Path", json);
                    intent.putExtra("id_archivage", archivage.getId());
                    intent.putExtra("loadFav", false);
                    startActivity(intent);
                }
            }
        });
    }

    void setListView() {

        // Every method reads the paths field at call time, which lets onResume swap in a new list
        // and just notify.
        BaseAdapter myAdapter = new BaseAdapter() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // A new row is inflated on every call and convertView is never reused, so no
                // recycled row can carry old text.
                convertView = getLayoutInflater().inflate(R.layout.item_list_path, parent, false);

                TextView name_path = (TextView) convertView.findViewById(R.id.path_label);
                TextView date = (TextView) convertView.findViewById(R.id.path_date);
                TextView client = (TextView) convertView.findViewById(R.id.path_client);
                TextView start = (TextView) convertView.findViewById(R.id.path_start_adresse);
                TextView end = (TextView) convertView.findViewById(R.id.path_end_adresse);
                TextView sum_km = (TextView) convertView.findViewById(R.id.path_sum_km);

                KMPath path = paths.get(position);

                name_path.setText(path.getName());
                // Dates are shown with each comma replaced by a slash.
                date.setText(path.getDate().replace(",","/"));
                client.setText(path.getClient());
                start.setText(path.getAdd_1());
                end.setText(path.getAdd_2());
                // Shows the raw distance, not rounded like the summary line.
                sum_km.setText(Double.toString(path.getDist()) + " km ");

                return convertView;
            }

            @Override
            public Object getItem(int position) {
                return paths.get(position);
            }

            @Override
            public int getCount() {
                return paths.size();
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }
        };

        list_path.setAdapter(myAdapter);

        // Tapping a row opens the path screen on that existing path; unlike adding a path, no
        // loadFav extra is sent.
        list_path.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(Activity_Archivage.this, KMNewPathActivity.class);
                KMPath path = paths.get(position);
                Gson gson = new Gson();
                String json = gson.toJson(path);
                intent.putExtra("Path", json);
                intent.putExtra("id_archivage", archivage.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity__archivage, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        if(id == R.id.archivage_action_done){

            // An archive already marked modified just takes the typed text. Otherwise the typed
            // text also becomes the default name. In both cases the label is then set, committed
            // and the screen closes.
            if (archivage.getIsModify()) {
                archivage.setLabel(label.getText().toString());
            } else {
                // Compares the typed text with the label by content: until it is modified the
                // label is the default name (defaultName stays "" until the first "done").
                if (!label.getText().toString().equals(archivage.getLabel())) {
                    archivage.setIsModify(true);
                }
                archivage.setDefaultName(label.getText().toString());
            }
            archivage.setLabel(label.getText().toString());
            archivage.commit(new Database_IK(getApplicationContext()));
            finish();
            return true;
        }

        if(id == R.id.archivage_action_delete){
            deleteKM();
            return true;
        }

        if(id == R.id.archivage_action_share){
            shareKM();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The archive is deleted only after the user confirms, and the screen closes; "no" does
     * nothing.
     */
    public void deleteKM(){
        new AlertDialog.Builder(this)
                .setTitle(R.string.km_deleteTitle)
                .setMessage(R.string.km_deleteKM)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        Database_IK db_ik = new Database_IK(getApplicationContext());
                        db_ik.deleteArchivage(archivage.getId());
                        Activity_Archivage.this.finish();
                    }})
                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {}
                })
                .setIcon(android.R.drawable.ic_dialog_alert)
                .show();
    }

    /**
     * Offers two routes: sending the spreadsheet through any app that accepts ACTION_SEND, or
     * shareKM_new, which passes it to Login_km_ndf.
     */
    public void shareKM(){

        new AlertDialog.Builder(this)
                .setTitle(R.string.km_share_title)
                .setMessage(R.string.km_share_msg)
                .setPositiveButton(R.string.km_share_send, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        File xlsFile = null;

                        // The spreadsheet is built only when at least one path exists. With none,
                        // the toast is shown, xlsFile stays null, and the error toast below
                        // appears as well.
                        if (paths.size() != 0) {
                            Database_IK db_ik = new Database_IK(getApplicationContext());
                            xlsFile = db_ik.saveExcel(archivage.getId(), archivage.getLabel());
                        } else {
                            Toast.makeText(Activity_Archivage.this,"Vous devez ajouter au moins un trajet pour pouvoir partager.",Toast.LENGTH_LONG).show();
                        }

                        if (xlsFile != null){
                            Toast.makeText(Activity_Archivage.this,getString(R.string.km_share_newFileSuccess),Toast.LENGTH_LONG).show();

                            Intent share = new Intent();
                            share.setAction(Intent.ACTION_SEND);
                            share.setType("text/plain");
                            share.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            // The file is exposed through the app's FileProvider authority, with
                            // read permission granted to the app that receives it.
                            share.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(Activity_Archivage.this,"com.activity.craconsulting.provider", xlsFile));
                            startActivity(share);
                            // The sent flag is set in memory only here; it reaches the database at
                            // the next commit, such as the one in onResume when this screen comes
                            // back.
                            archivage.setSend(true);

                        }else{
                            Toast.makeText(Activity_Archivage.this,getString(R.string.km_share_newFileError),Toast.LENGTH_LONG).show();
                        }
                    }})
                .setNegativeButton(R.string.ndf_en_plateforme, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int whichButton)
                    {
                        shareKM_new();

                    }
                })
                .show();
    }


    /**
     * Builds the spreadsheet the same way as shareKM. It then sets the application-wide type and
     * starts Login_km_ndf explicitly with the file attached as the stream.
     */
    public void shareKM_new(){

        File xlsFile = null;

        if (paths.size() != 0) {
            Database_IK db_ik = new Database_IK(getApplicationContext());
            xlsFile = db_ik.saveExcel(archivage.getId(), archivage.getLabel());
        } else {
            Toast.makeText(Activity_Archivage.this,"Vous devez ajouter au moins un trajet pour pouvoir partager.",Toast.LENGTH_LONG).show();
        }

        MyCompanyFiles myFileApp = (MyCompanyFiles) getApplication();

        WebService ws = new WebService();
        // The type is set from the WebService's rk field before the login screen is started.
        myFileApp.setType(ws.rk);

        // When xlsFile is null, this route shows no error toast and starts nothing.
        if (xlsFile != null){
            Toast.makeText(Activity_Archivage.this,getString(R.string.km_share_newFileSuccess),Toast.LENGTH_LONG).show();
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(xlsFile));
            share.setClass(Activity_Archivage.this, Login_km_ndf.class);
            startActivity(share);

            // Stored now: the storage chooser finishes this screen without it resuming.
            archivage.setSend(true);
            archivage.commit(db_ik);
        }
    }
}
