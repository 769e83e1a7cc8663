/*
 * Lets the user fill in one depot, attach scanned images and send it. onCreate reads the "Id"
 * extra. A stored id runs loadExistingDepot and setActionLoadData; otherwise a depot is rebuilt
 * from the "Depot" JSON extra and connect and setAction run. Both paths bind the same views, show
 * a thumbnail scaled to the photo button and let the depot build its own option fields in the
 * dynamic layout. The photo button passes the depot and page list to ScanActivity and closes this
 * screen. Saving goes through Depot_Manager_File, chosen by isLoad, and envoyer passes the depot
 * as JSON to the login activity.
 */
package com.norlelix.depot;

import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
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
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class Evenement extends BaseActivity  {


    /**
     * Intent key of an optional Page parcelable. When it is present, its enhanced image becomes
     * the thumbnail and save_depot takes its original image path.
     */
    public static final String EXTRA_PAGE = "page";
    /**
     * Intent key of the list of page image paths. It fills lpage and, on the new-depot path,
     * imagePahts, and openImageIntent sends lpage back to ScanActivity under the same key.
     */
    public static final String L_EXTRA_PAGE = "lpage";

    private Page page;


    /**
     * Holds the "Id" extra, which may be null. save_depot and envoyer later overwrite it with the
     * depot id as text.
     */
    String strId = "";
    String strType  =  "";
    String strPathImage = "";
    Gson gson = new Gson();


    /**
     * Key of the next-id counter in the "dataAppFile" preferences, which save_depot reads and
     * advances.
     */
    String id = "IDDepot";
    ImageButton button_pic, button_change_date;
    EditText comment;
    AutoCompleteTextView type;
    Button buttonValider ;
    LinearLayout info_option;
    SharedPreferences type_pref;
    /**
     * Stays an empty list unless the intent carries L_EXTRA_PAGE, so the size check in onCreate
     * only fires when pages were passed.
     */
    List<String> lpage;

    /**
     * Filled only on the new-depot path from the "typedepot" preferences; setAction reads it.
     */
    Set<String> type_set;
    Depot depot;

    String	 _myType = " ";
    String type_depot= "typedepot";

    /**
     * Request code that onActivityResult answers. A result with any other code is ignored.
     */
    int PIC_REQUEST_ID = 100;
    int width = 10, height = 10;
    /**
     * Image location used by onActivityResult when the result is treated as a camera capture.
     */
    Uri _picOutputUri = null;


    /**
     * Thumbnail copy, scaled to imageButtonWidth by imageButtonHeight, that is set into the photo
     * view.
     */
    Bitmap _bitmapPicBmp = null;
    Uri _fileSentUri = null;

    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy");
    /**
     * isLoad makes save_depot update instead of add. envoyer makes onResume leave for Main_Depot.
     */
    boolean	isLoad = false, envoyer = false;

    /**
     * Unscaled bitmap of the last image read from a URI. In the new-depot branch, save_depot
     * stores image_file as the path image only when this is non-null.
     */
    Bitmap _bitmapPicfull = null;
    /**
     * Path of the image to store. It is set from the page's original image in save_depot or by
     * getImageUri, and stays "" if neither runs.
     */
    String image_file = "";

    ImageView photo;

    /**
     * Thumbnail size defaults to 160 by 160. These values are replaced by the button's measured
     * size once it has been laid out.
     */
    int imageButtonWidth = 160;
    int imageButtonHeight = 160;
    TextView text;

    /**
     * Image paths of the depot. The validate and done handlers block only when this list is null;
     * an empty list still passes.
     */
    List<String> imagePahts = new ArrayList<>();
    String imagesComment = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A transparent color resource as the icon hides the action bar icon.
        getActionBar().setIcon(android.R.color.transparent);
        setContentView(R.layout.activity_evenement_depot);


        Intent intent = getIntent();


        Log.v("Evenement onCreate ", "Début");

        strId = intent.getStringExtra("Id");
        strType = intent.getStringExtra("strType");
        Log.v("Evenement onCreate ", "strId = " + strId);
        Log.v("Evenement onCreate ", "strType = " + strType);

        // page is null when the caller sent no Page. Every use below checks for that first.
        this.page = getIntent().getParcelableExtra(EXTRA_PAGE);
        lpage = new ArrayList<String>();


        // getStringArrayList replaces the empty list only when the key exists.
        if (getIntent().getExtras().containsKey(L_EXTRA_PAGE)){

            lpage = getIntent().getExtras().getStringArrayList(L_EXTRA_PAGE);

        }
        // Example: with three pages the comment field starts as "Il y a 3 image(s) dans le dépôt".
        // On the load path, loadExistingDepot may then replace it with the stored comment.
        if(lpage.size() >0){
            imagesComment = "Il y a " + String.valueOf(lpage.size()) + " image(s) dans le dépôt";
            comment = (EditText) findViewById(R.id.depot_comment);
            comment.setText(imagesComment);

        }
        // An empty, null or "0" id means a new depot. Any other value is the id of a stored depot.
        if(strId != null && !"".equals(strId) && !"0".equals(strId)){
            Log.v("Evenement onCreate ", "Load exist DepotFile");

            loadExistingDepot( strId);
        }else{

            Log.v("Evenement onCreate ", "Load ancien");
            Log.v("dddddd",intent.getStringExtra("Depot"));

            // The depot built here has no stored record yet. save_depot later gives it an id and
            // adds it.
            depot = gson.fromJson(intent.getStringExtra("Depot"), Depot.class);



            Log.v("Evenement onCreate ", "depot = " + depot);
            Log.v("Evenement onCreate ", "depot this = " + this);
            _myType = depot.getType();
            Log.v("Evenement onCreate ", "_myType = " + _myType);

            setTitle(depot.getType());
            // The same name serves as both the preferences file name and the key of the set inside
            // it.
            type_pref = getSharedPreferences(type_depot, MODE_PRIVATE);
            Log.v("Evenement onCreate ", "type_pref = " + type_pref);
            // The empty TreeSet default means type_set is never null on this path, which setAction
            // relies on.
            type_set = type_pref.getStringSet(type_depot, new TreeSet<String>());
            Log.v("Evenement onCreate ", "type_set = " + type_set);

            // Views must be bound before the thumbnail code and setAction below use photo,
            // button_pic and buttonValider.
            connect();



            // Here the thumbnail uses the 160 by 160 defaults, because nothing on this path
            // measures the button.
            if(page!=null){
                _bitmapPicBmp = BitmapFactory.decodeFile(page.getEnhancedImage().getAbsolutePath(this));
                // resize the photo
                _bitmapPicBmp =  Bitmap.createScaledBitmap(_bitmapPicBmp, imageButtonWidth, imageButtonHeight, false);
                Resources resources = getResources();
                BitmapDrawable drawable = new BitmapDrawable(resources, _bitmapPicBmp);
                photo.setImageDrawable(drawable);
            }

            // This overwrites imagePahts with the extra list, which is null when the extra is
            // missing. The validate and done handlers test for that null.
            imagePahts = intent.getStringArrayListExtra(L_EXTRA_PAGE);


            setAction();
            Log.v("Evenement onCreate ", "depot.create_interface");
            // The depot adds its own option fields to info_option. save_depot later calls
            // get_info_option.
            depot.create_interface(info_option, this);


        }

        Log.v("Evenement onCreate ", "Fin");
    }



    /**
     * Reads the stored depot and binds the same views connect binds. It sizes and shows a
     * thumbnail and fills the comment. It then sets isLoad and the load-mode listeners before the
     * depot rebuilds its option fields for the stored type.
     */
    void loadExistingDepot(String strId){

        Log.v("Evenement loadExistingDepot ", "Début");

        // strId must be a decimal number here. Integer.parseInt below throws NumberFormatException
        // on anything else.
        Depot_Manager_File depot_manager = new Depot_Manager_File(new ContextWrapper(getApplicationContext()));
        depot_manager.get_depots();

        // Reads the depot stored under its id.
        depot = depot_manager.get_depot(Integer.parseInt(strId));

        Log.v("Evenement loadExistingDepot ", "depot : " + depot.toString());

        String type, comment, pathImage;
        depot.getId();
        type = depot.getType();
        depot.getDate();
        comment = depot.getComment();
        imagePahts = depot.getPathImages();

        Log.v("Evenement loadExistingDepot ", "Set Data");

        setTitle(depot.getType());
        button_pic = (ImageButton) findViewById(R.id.imageButton_evenement);
        this.comment = (EditText) findViewById(R.id.depot_comment);
        buttonValider = (Button) findViewById(R.id.depot_valider);
        button_change_date = (ImageButton) findViewById(R.id.evenement_date_change);
        info_option = (LinearLayout) findViewById(R.id.depot_addDynamic);
        photo = (ImageView) findViewById(R.id.depot_addPhotoDynamic);



        if(depot.getPathImage() == null){
            Log.v("Evenement loadExistingDepot ", "pathImage IS NULL");

        }else
        {
            Log.v("Evenement loadExistingDepot ", "pathImage IS NOT NULL = " + depot.getPathImage());

            pathImage = depot.getPathImage();
            File imgFile = new  File(pathImage);
            if(!imgFile.exists()){
                Log.v("Evenement loadExistingDepot ", "File IS NOT EXIST " );

            }else{
                Log.v("Evenement loadExistingDepot ", "File EXIST " );

                Uri.fromFile(imgFile);

            }

        }

        if(photo != null){

            Log.v("Evenement loadExistingDepot ", "photo IS NOT NULL" );

            // During onCreate the button has not been laid out yet, so these sizes read 0 and the
            // branch below takes its fallback.
            imageButtonWidth = button_pic.getWidth();
            imageButtonHeight = button_pic.getHeight();
            Log.v("Evenement loadExistingDepot ", "imageButtonWidth = " +  imageButtonWidth + " imageButtonHeight = " + imageButtonHeight);
            if(imageButtonWidth <= 0 || imageButtonHeight <= 0){
                Log.v("Evenement loadExistingDepot ", "Miditra ato - imageButtonWidth = " +  imageButtonWidth + " imageButtonHeight = " + imageButtonHeight);

                // Only the bounds of the placeholder drawable are read, to size the thumbnail
                BitmapFactory.Options dimensions = new BitmapFactory.Options();
                // With inJustDecodeBounds, decodeResource allocates no pixels and returns null,
                // but it fills outWidth and outHeight. For example, a 96 by 96 placeholder makes a
                // 96 by 96 thumbnail.
                dimensions.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), R.drawable.ic_addphoto, dimensions);
                int height = dimensions.outHeight;
                int width = dimensions.outWidth;
                Log.v("Evenement loadExistingDepot ", "width = " +  width + " height = " + height);
                imageButtonWidth = width;
                imageButtonHeight = height;

                Log.v("Evenement loadExistingDepot ", "Miditra ato - imageButtonWidth = " +  imageButtonWidth + " imageButtonHeight = " + imageButtonHeight);
            }
        }
        else{
            Log.v("Evenement loadExistingDepot ", "photo IS NULL" );

        }

        // A page passed in the intent is drawn first. The first stored path below, if readable,
        // then replaces it.
        if(page!=null){
            _bitmapPicBmp = BitmapFactory.decodeFile(page.getEnhancedImage().getAbsolutePath(this));
            // resize the photo
            _bitmapPicBmp =  Bitmap.createScaledBitmap(_bitmapPicBmp, imageButtonWidth, imageButtonHeight, false);
            Resources resources = getResources();
            BitmapDrawable drawable = new BitmapDrawable(resources, _bitmapPicBmp);
            photo.setImageDrawable(drawable);
        }

        // Only the first stored path is shown. An empty list leaves whatever the view already
        // holds.
        if(imagePahts.size() >0) {

            _bitmapPicBmp = BitmapFactory.decodeFile(imagePahts.get(0));
            // A deleted or unreadable image leaves the placeholder.
            if(_bitmapPicBmp != null) {
                // resize the photo
                _bitmapPicBmp =  Bitmap.createScaledBitmap(_bitmapPicBmp, imageButtonWidth, imageButtonHeight, false);
                Resources resources = getResources();
                BitmapDrawable drawable = new BitmapDrawable(resources, _bitmapPicBmp);
                photo.setImageDrawable(drawable);
            }

        }


        // The local comment string shadows the EditText field, which is why the view is reached as
        // this.comment.
        if(comment != null)
        {
            this.comment.setText(comment);
        }

        // Must be set before any save, so that save_depot updates this record instead of adding a
        // new one with a new id.
        isLoad = true;

        Log.v("Evenement loadExistingDepot ", "setActionLoadData");

        setActionLoadData();

        Log.v("Evenement loadExistingDepot ", "depot.create_interface_loadData");

        // The stored type is passed so the depot can rebuild the option fields that match it.
        depot.create_interface_loadData(info_option, this, type);

        Log.v("Evenement loadExistingDepot ", "Fin");

    }

    /**
     * Opens the URI through the content resolver and keeps the full bitmap in _bitmapPicfull. It
     * shows a copy scaled to the button and remembers the URI in _fileSentUri. A null URI only
     * logs.
     */
    private void LoadImageToImageButton(Uri image) {
        Log.v("Evenement LoadImageToImageButton ", "Début");

        if(image != null){

            Log.v("Evenement LoadImageToImageButton ", "image IS NOT NULL") ;

            Log.v("Evenement LoadImageToImageButton ", "photo.setImageURI(image)");

            Log.v("Evenement LoadImageToImageButton ", "imageButtonWidth = " +  imageButtonWidth + " imageButtonHeight = " + imageButtonHeight);

            InputStream uriStream = null;
            try {
                Log.v("Evenement LoadImageToImageButton ", "selectedImageUri try uriStream");

                // If opening fails, uriStream stays null and decoding goes on with it.
                uriStream = getContentResolver().openInputStream(image);
            } catch (FileNotFoundException e) {
                Log.v("Evenement LoadImageToImageButton ", "selectedImageUri EXCEPTION uriStream : " + e);

                e.printStackTrace();
            }
            Bitmap bmp = BitmapFactory.decodeStream(uriStream);

            try {
                Log.v("Evenement LoadImageToImageButton ", "selectedImageUri try bitmap");
                uriStream.close();
            } catch (IOException e) {
                Log.v("Evenement LoadImageToImageButton ", "selectedImageUri EXCEPTION bitmap : " + e);

                e.printStackTrace();
            }

            if(photo != null){

                // This runs from a click, after layout, so the button's real size replaces the
                // defaults or the placeholder size.
                imageButtonWidth = button_pic.getWidth();
                imageButtonHeight = button_pic.getHeight();
            }


            // resize the photo
            _bitmapPicBmp =  Bitmap.createScaledBitmap(bmp, imageButtonWidth, imageButtonHeight, false);
            _bitmapPicfull = bmp;
            Resources resources = getResources();
            BitmapDrawable drawable = new BitmapDrawable(resources, _bitmapPicBmp);
            photo.setImageDrawable(drawable);

            _fileSentUri = image;



        }else{

            Log.v("Evenement LoadImageToImageButton ", "image IS NULL") ;

        }

        Log.v("Evenement LoadImageToImageButton ", "Fin");

    }



    /**
     * The button is measured again on every resume. If envoyer() has already run, this instance
     * closes and opens Main_Depot.
     */
    @Override
    protected void onResume() {

        super.onResume();
        Log.v("Evenement onResume ", "Début") ;

        if(photo != null){

            Log.v("Evenement onResume ", "photo IS NOT NULL" );
            imageButtonWidth = button_pic.getWidth();
            imageButtonHeight = button_pic.getHeight();
        }
        else{
            Log.v("Evenement onResume ", "photo IS NULL" );

        }

        if(envoyer){

            Log.v("Evenement onResume ", "envoyer IS TRUE") ;
            finish();
            Log.v("Evenement onResume ", "startActivity");

            startActivity(new Intent(this, Main_Depot.class));
        }
        else{

            Log.v("Evenement onResume ", "envoyer IS FALSE") ;
        }


        Log.v("Evenement onResume ", "Fin") ;

    }



    /**
     * Listeners for the new-depot path. Validating saves and sends; the photo button goes to the
     * scanner.
     */
    void setAction(){

        Log.v("Evenement setAction ", "Début") ;

        buttonValider.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.v("Evenement setAction ", "buttonValider - buttonValider Utiliser pour save and create");

                new Intent(Evenement.this, Main_Depot.class);

                Log.v("Evenement setAction ", "buttonValider - envoyer");
                // Only a null list stops the send. An empty list passes this check.
                if(imagePahts != null) {

                    // save_depot must come first: on this path it gives the depot the id that
                    // envoyer puts into the login intent.
                    save_depot();
                    envoyer();

                }else
                {
                    Toast.makeText(getApplicationContext(),"Vous devez prendre au moins une photo pour pouvoir partager",Toast.LENGTH_LONG).show();
                }

                Log.v("Evenement ", "envoyer - IsSahred = " + depot.isShared);
            }
        });

        button_pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Log.v("Evenement setAction ", "button_pic") ;

                Log.v("Evenement setAction ", "button_pic - openImageIntent");
                openImageIntent();

            }
        });

        Log.v("Evenement setAction ", "type_adapter");

        new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, new ArrayList<String>(type_set));

        Log.v("Evenement setAction ", "Fin");

    }



    /**
     * Binds the layout views to fields. loadExistingDepot repeats the same lookups, so both paths
     * share identical view references.
     */
    void connect(){

        Log.v("Evenement connect ", "Début") ;

        button_pic = (ImageButton) findViewById(R.id.imageButton_evenement);
        comment = (EditText) findViewById(R.id.depot_comment);
        buttonValider = (Button) findViewById(R.id.depot_valider);
        button_change_date = (ImageButton) findViewById(R.id.evenement_date_change);
        info_option = (LinearLayout) findViewById(R.id.depot_addDynamic);
        photo = (ImageView) findViewById(R.id.depot_addPhotoDynamic);

        Log.v("Evenement connect ", "Fin") ;

    }

    /**
     * Listeners for a loaded depot. Validating only closes the screen without saving. The photo
     * button first shows the stored single path image, then opens the scanner.
     */
    void setActionLoadData(){

        Log.v("Evenement setActionLoadData ", "Début");

        if(buttonValider == null){
            Log.v("Evenement setActionLoadData ", "buttonValider IS NULL") ;

        }
        else{
            Log.v("Evenement setActionLoadData ", "buttonValider IS NOT NULL") ;

        }

        buttonValider.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Log.v("Evenement setActionLoadData ", "buttonValider - NewApi - Utiliser pour load") ;


                Log.v("Evenement setActionLoadData ", "buttonValider - envoyer");
                // In load mode the stored record is left as it is; only the done menu item saves
                // and sends.
                if(imagePahts != null) {

                    finish();

                }else
                {
                    Toast.makeText(getApplicationContext(),"Vous devez prendre au moins une photo pour pouvoir partager",Toast.LENGTH_LONG).show();
                }

                Log.v("Evenement ", "envoyer - IsSahred = " + depot.isShared);

            }
        });


        button_pic.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {


                Uri selectedImageUri  = null;

                // The stored path becomes a URI only when the file still exists. Otherwise the URI
                // stays null.
                if(depot.getPathImage() == null){
                    Log.v("Evenement setActionLoadData ", "button_pic.setOnClickListener - pathImage IS NULL") ;

                    selectedImageUri = null;


                }else
                {
                    Log.v("Evenement setActionLoadData ", "button_pic.setOnClickListener - pathImage IS NOT NULL = " + depot.getPathImage());

                    String pathImage = depot.getPathImage();
                    File imgFile = new  File(pathImage);
                    if(!imgFile.exists()){
                        Log.v("Evenement setActionLoadData ", "button_pic.setOnClickListener - File IS NOT EXIST " );

                        selectedImageUri = null;

                    }else{
                        Log.v("Evenement setActionLoadData ", "button_pic.setOnClickListener - File EXIST " );

                        selectedImageUri  = Uri.fromFile(imgFile);

                    }

                }

                // A null URI only logs, so the current thumbnail stays when there is no readable
                // file.
                LoadImageToImageButton(selectedImageUri);

                if(photo != null){

                    imageButtonWidth = button_pic.getWidth();
                    imageButtonHeight = button_pic.getHeight();
                }

                Log.v("Evenement setActionLoadData ", "button_pic.setOnClickListener - button_pic - openImageIntent");
                // openImageIntent finishes this activity, so the thumbnail set just above is
                // visible only until the scanner opens.
                openImageIntent();

            }
        });




        Log.v("Evenement setActionLoadData ", "Fin");

    }




    /**
     * Copies the comment field into the depot and calls get_info_option, then writes through
     * Depot_Manager_File. A loaded depot is updated in place; a new one gets the next id from the
     * preferences counter and is added.
     */
    void save_depot() {


        Log.v("Evenement save_depot ", "Début");

        if(isLoad){

            Log.v("Evenement save_depot ", "isLoad = TRUE");

            depot.setComment(this.comment.getText().toString());
            depot.get_info_option();

            if(page!=null){
                image_file = page.getOriginalImage().getAbsolutePath(this);
            }
            strId = "" + depot.getId();
            Log.e("Evenement ", "save_depot - strAlertRhId - strId = " + strId);
            Depot_Manager_File depot_manager_file = new Depot_Manager_File(new ContextWrapper(getApplicationContext()));
            // The image list and the image-count comment below are set on the depot after
            // update_depot has been called. envoyer then serializes the depot with them.
            depot_manager_file.update_depot(depot);
            Log.v("Evenement save_depot ", "depot = " + depot.toString());

            String com = "";
            if(imagePahts.size() >0) {
                depot.setPathImages(imagePahts);
                // With two paths this builds "Il y a 2image(s) dans le dépot", with no space
                // before "image".
                com = "Il y a " + String.valueOf(imagePahts.size()) + "image(s) dans le dépot";
            }
            // com is either the same "" literal assigned above or a newly built string, so this
            // reference comparison tells the two cases apart.
            if(com != "")
                depot.setComment(com);

        }
        else{
            Log.v("Evenement save_depot ", "isLoad = FALSE");

            // Ids come from a counter in the "dataAppFile" preferences. With nothing stored, the
            // first depot gets 1 and the counter is saved as 2.
            SharedPreferences depot_pref = this.getSharedPreferences("dataAppFile", MODE_PRIVATE);
            int DepotId = depot_pref.getInt(id, 1);

            depot.setId(DepotId);
            depot.setComment(this.comment.getText().toString());
            depot.get_info_option();

            if(page!=null){
                image_file = page.getOriginalImage().getAbsolutePath(this);
            }

            // _bitmapPicfull is non-null only after an image was read in onActivityResult or
            // LoadImageToImageButton.
            if(_bitmapPicfull != null){

                Log.v("Evenement save_depot ", "_bitmapPicfull IS NOT NULL");

                Log.v("Evenement save_depot ", "Before depot.setPathImage - image_file = " + image_file);

                // image_file may still be "" here if there was no page and getImageUri never ran.
                depot.setPathImage(image_file);


            }
            else{

                Log.v("Evenement save_depot ", "_bitmapPicfull IS NULL");


            }

            strId = "" + depot.getId();
            Log.e("Evenement ", "save_depot - strAlertRhId - strId = " + strId);

            if(imagePahts.size() >0) {

                depot.setPathImages(imagePahts);


            }
            Depot_Manager_File depot_manager_file = new Depot_Manager_File(new ContextWrapper(getApplicationContext()));
            depot_manager_file.add_depot(depot);
            Log.v("Evenement save_depot ", "depot = " + depot.toString());

            // The pre-increment stores DepotId + 1 only after add_depot, and commit writes it
            // synchronously before save_depot returns.
            depot_pref.edit().putInt(id, ++DepotId).commit();
        }

        Log.v("Evenement save_depot ", "Fin");
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_evenement, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }



    /**
     * Home goes back to List_evenement. Done saves and sends, in either mode.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                startActivity(new Intent(this, List_evenement.class));
                finish();
                return true;
            // Unlike the load-mode validate button, this always saves and sends. A loaded depot is
            // updated, because isLoad is true.
            case R.id.done:

                Log.v("Evenement onOptionsItemSelected ", "R.id.done");
                if(imagePahts != null) {
                    Toast.makeText(getApplicationContext(),"partager",Toast.LENGTH_LONG).show();
                    save_depot();
                    envoyer();
                    finish();

                }else
                {
                    Toast.makeText(getApplicationContext(),"Vous devez prendre au moins une photo pour pouvoir partager",Toast.LENGTH_LONG).show();
                }
                return true;

        }

        Log.v("Evenement onOptionsItemSelected ", "Fin");
        return super.onOptionsItemSelected(item);
    }



    /**
     * Handles the image returned for PIC_REQUEST_ID. Null data, or the capture action, counts as a
     * camera result and uses _picOutputUri; any other result uses the returned data URI. The
     * bitmap is kept full size and shown scaled, as in LoadImageToImageButton.
     */
    @Override
    protected void onActivityResult(int requestCode,int resultCode, Intent data)  {

        //Partie pour recupere les resultat (photo on a choisi

        Log.v("Evenement onActivityResult ", "Partie pour recupere les resultat (photo on a choisi");

        Log.v("Evenement onActivityResult ", "onActivityResult Début");

        if (resultCode == RESULT_OK) {
            Log.v("Evenement onActivityResult ", "RESULT_OK = " + resultCode);


            if (requestCode == PIC_REQUEST_ID) {
                Log.v("Evenement onActivityResult ", "PIC_REQUEST_ID = " + requestCode);

                boolean isCamera;

                // A result without an intent is taken as a camera capture.
                if(data == null)
                {
                    isCamera = true;
                    Log.v("Evenement onActivityResult ", "data IS NULL ");

                }else
                {

                    Log.v("Evenement onActivityResult ", "data IS NOT NULL ");

                    final String action = data.getAction();
                    if(action == null)
                    {
                        Log.v("Evenement onActivityResult ", "action IS NULL ");

                        // An intent with a data URI and no action is handled as a picked image.
                        isCamera = false;
                    }
                    else
                    {
                        Log.v("Evenement onActivityResult ", "action IS NULL ");

                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }

                }


                Uri selectedImageUri  = null;

                if(isCamera)
                {
                    Log.v("Evenement onActivityResult ", "isCamera ");

                    selectedImageUri  = _picOutputUri;
                }
                else
                {
                    Log.v("Evenement onActivityResult ", "isCamera FALSE");

                    // The null guard matters only if isCamera were false with null data, which the
                    // branches above never produce.
                    selectedImageUri = data == null ? null : data.getData();
                }


                if (selectedImageUri != null) {


                    InputStream uriStream = null;
                    try {
                        Log.v("Evenement onActivityResult ", "selectedImageUri IS NULL");
                        Log.v("Evenement onActivityResult ", "selectedImageUri try uriStream");

                        uriStream = getContentResolver().openInputStream(selectedImageUri);
                    } catch (FileNotFoundException e) {
                        Log.v("Evenement onActivityResult ", "selectedImageUri EXCEPTION uriStream : " + e);

                        e.printStackTrace();
                    }
                    Bitmap bmp = BitmapFactory.decodeStream(uriStream);

                    try {
                        Log.v("Evenement onActivityResult ", "selectedImageUri try bitmap");
                        uriStream.close();
                    } catch (IOException e) {
                        Log.v("Evenement onActivityResult ", "selectedImageUri EXCEPTION bitmap : " + e);

                        e.printStackTrace();
                    }

                    // After the picker returns, the button has been laid out, so its real size
                    // replaces the thumbnail size.
                    if(photo != null){

                        imageButtonWidth = button_pic.getWidth();
                        imageButtonHeight = button_pic.getHeight();
                    }
                    Log.v("Evenement onActivityResult ", "imageButtonWidth = " +  imageButtonWidth + " imageButtonHeight = " + imageButtonHeight);
                    // resize the photo
                    _bitmapPicBmp =  Bitmap.createScaledBitmap(bmp, imageButtonWidth, imageButtonHeight, false);
                    _bitmapPicfull = bmp;
                    Resources resources = getResources();
                    BitmapDrawable drawable = new BitmapDrawable(resources, _bitmapPicBmp);
                    photo.setImageDrawable(drawable);


                    _fileSentUri = selectedImageUri;
                    Log.v("Evenement onActivityResult ", "_bitmapPicfull a une valeur");


                }

            }


        }

        Log.v("Evenement onActivityResult ", "onActivityResult Fin");

    }






    /**
     * Marks the depot shared and copies the comment field into it. It then opens
     * Activity_Login_password_dp with the id, type and depot JSON, and finishes this screen. The
     * envoyer flag makes onResume redirect to Main_Depot if this instance resumes.
     */
    void envoyer(){
        Log.e("Evenement ", "envoyer Début");

        envoyer = true;
        depot.setIsShared(true);

        Log.v("Evenement ", "envoyer - IsSahred = " + depot.isShared );

        // This replaces any image-count comment that save_depot set, so the JSON sent carries the
        // text of the comment field.
        depot.setComment(this.comment.getText().toString());

        Log.e("Evenement ", "envoyer - Before getImageUri");


        Intent intent_login = new Intent();
        intent_login.setClass(this, Activity_Login_password_dp.class);
        // The id travels twice: as an int under "ID_DEPOT" and as text under "strDepotId".
        intent_login.putExtra("ID_DEPOT", depot.getId());


        strId = "" + depot.getId();
        Log.e("Evenement ", "envoyer - strDepotId - strId = " + strId);
        intent_login.putExtra("strDepotId", strId);



        intent_login.putExtra("TYPE_DOC", depot.type);

        // Serialized after setIsShared and setComment, so the receiving activity sees the depot as
        // shared, with the current comment.
        intent_login.putExtra("DEPOT", gson.toJson(depot));

        startActivity(intent_login);
        finish();

    }


    /**
     * Compresses the bitmap as JPEG at quality 50 into the external cache directory, under a name
     * built from the current time down to the second. The path is recorded in image_file. Write
     * errors are only printed, and the file URI is returned even then.
     */
    Uri getImageUri(Bitmap inImage){
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // Names follow "yyyyMMdd_HHmmss.JPEG", so two calls within the same second write the same
        // file.
        String imageFileName = timeStamp+".JPEG";
        File file = new File(getExternalCacheDir(),imageFileName );
        image_file = file.getAbsolutePath();
        try
        {
            OutputStream stream = new FileOutputStream(file);
            inImage.compress(Bitmap.CompressFormat.JPEG, 50, stream);
            stream.flush();
            stream.close();
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return Uri.fromFile(file);
    }


    /**
     * Builds a cache-directory file URI named from the current time with a "_" suffix. It only
     * builds the URI and creates no file.
     */
    public Uri getPicUri() {
        final String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = timeStamp+"_.JPEG";

        return Uri.fromFile(new File(getExternalCacheDir(),imageFileName));
    }


    /**
     * Hands the depot as JSON, the module tag "Depot" and the lpage list to ScanActivity, then
     * closes this screen. The comment field is not copied into the depot first.
     */
    public void openImageIntent() {

        Intent intent = new Intent(this, ScanActivity.class);
        intent.putExtra("Depot",  new Gson().toJson(depot));
        intent.putExtra("Module_Type", "Depot");
        // The cast holds because lpage is always an ArrayList: either the one created in onCreate
        // or the one returned by getStringArrayList.
        intent.putStringArrayListExtra(L_EXTRA_PAGE, (ArrayList<String>) lpage );
        startActivity(intent);
        finish();
    }




}
