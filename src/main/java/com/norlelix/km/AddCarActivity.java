/*
 * Form for creating a car and attaching it to the path whose id arrives in the "km_id" extra. Car
 * ids come from a counter stored in the "dataAppFile" preferences. The counter starts at 1 and is
 * advanced only after a car has been saved and linked to the path. Both saving and going back end
 * the screen with RESULT_CANCELED.
 */
package com.norlelix.km;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import com.activity.base.BaseActivity;
import com.activity.craconsulting.R;

public class AddCarActivity extends BaseActivity {

    SharedPreferences sharedPref;

    EditText _carName = null;
    EditText _carPuissance = null;
    EditText _carIndemnite = null;

    private static String CAR_ID_PREF = "CAR_ID";

    /**
     * km_id is 0 when the extra is absent; new_id is the id the next saved car will get.
     */
    int km_id,new_id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getActionBar().setIcon(android.R.color.transparent);

        setContentView(R.layout.activity_vehicule_add);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        setTitle(getString(R.string.km_vehicule_add));

        Intent intent = getIntent();

        km_id = intent.getIntExtra("km_id", 0);

        _carName = (EditText)findViewById(R.id.carName);
        _carPuissance = (EditText)findViewById(R.id.carPuissance);
        _carIndemnite = (EditText)findViewById(R.id.carIndemnite);

        sharedPref = getSharedPreferences("dataAppFile",Context.MODE_PRIVATE);
        // The next car id, which is 1 on first use.
        new_id = sharedPref.getInt(CAR_ID_PREF, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.km_vehicule, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == android.R.id.home) {
            quitActivity();
            return true;
        }

        if (id == R.id.km_action_done) {
            saveCar();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void quitActivity(){
        // Saving also ends here, so the result code never tells the caller whether a car was
        // added.
        setResult(Activity.RESULT_CANCELED, new Intent());
        finish();
    }

    public void saveCar(){

        ContextWrapper cont = new ContextWrapper(getApplicationContext());
        KMManager mng = new KMManager(cont);

        // All three fields must be non-empty; if any is empty nothing is saved and the screen
        // stays open. The single & evaluates every test, but the outcome is the same as with &&.
        if (!_carName.getText().toString().equals("") & !_carIndemnite.getText().toString().equals("") & !_carPuissance.getText().toString().equals("")){
            Car car = new Car();
            car.setId(new_id);
            car.setCarName(_carName.getText().toString());
            car.setPuissance(_carPuissance.getText().toString());
            // Accepts a comma as the decimal separator, e.g. "0,45" becomes 0.45. Other
            // non-numeric text saves nothing and the screen stays open, as for an empty field.
            try {
                car.setIndemnite(Float.parseFloat(_carIndemnite.getText().toString().replaceAll(",",".")));
            } catch (NumberFormatException e) {
                return;
            }

            // The car is stored first, then set on the path, which is saved through KMManager and
            // committed to Database_IK.
            mng.saveCar(car);

            //add this vehicle to a path
            KMPath km = mng.getKM(km_id);
            km.setCar(car);
            mng.saveKM(km);
            Database_IK db_ik = new Database_IK(getApplicationContext());
            km.commit(db_ik);

            // The counter moves only after a successful save, so a form left without saving leaves
            // the id free for the next car.
            new_id = new_id+1;

            sharedPref.edit().putInt(CAR_ID_PREF, new_id).apply();
            quitActivity();
        }
    }
}
