/*
 * Shows a captured page, enhances it and lets the user adjust it before passing it on. On each
 * resume the original image is shown first; then EnhanceAsyncTask processes the Page in the
 * background and its enhanced image replaces the original, behind a progress dialog that
 * endEnhance or endRotate dismisses. The user may pick another enhancement type or rotate the
 * page, and each choice reruns a task on the same Page. Saving, or the add-image menu item,
 * appends the enhanced image path to the page list. Saving then opens the module's destination
 * screen, while adding opens ScanActivity for another shot; both finish the camera screen through
 * its static instance.
 */
package com.norlelix.geniusscan.enhance;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import com.activity.craconsulting.R;
import com.norlelix.alerterh.Evenement;
import com.norlelix.geniusscan.camera.ScanActivity;
import com.norlelix.geniusscan.model.Page;
import com.norlelix.ndf.CostActivity;
import com.thegrizzlylabs.geniusscan.sdk.core.ImageType;
import com.thegrizzlylabs.geniusscan.sdk.core.RotationAngle;
import com.thegrizzlylabs.geniusscan.sdk.core.Scan;
import com.thegrizzlylabs.geniusscan.sdk.core.ScanContainer;

import java.util.ArrayList;
import java.util.List;

public class ImageProcessingActivity extends Activity {

    /**
     * Set in onCreate; ScanActivity.onCreate uses it to finish this screen when a new shot starts.
     */
    static ImageProcessingActivity imageProcessingActivity;
    public static final String EXTRA_PAGE = "page";
    private static final String TAG = ImageProcessingActivity.class.getSimpleName();


    private ImageView imageView;
    private Page page;
    private ProgressDialog progressDialog;

    private String moduleType;
    private String depot;
    private String alerte;
    private String ndfId;
    private String ndfCatId;
    private String ndfFId;

    List<String> lpage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Retrieve page object from the Intent's extra
        page = getIntent().getParcelableExtra(EXTRA_PAGE);

        imageProcessingActivity= this;

        // The Page arrives as a Parcelable under EXTRA_PAGE; the extras read here mirror those
        // ScanActivity received and forwarded.
        Bundle b = getIntent().getExtras();
        moduleType = b.getString("Module_Type");
        depot = b.getString("Depot");
        alerte = b.getString("Alerte");

        ndfId = b.getString("ndf_id");
        ndfCatId = b.getString("cat_id");
        ndfFId   = b.getString("f_id");

        setContentView(R.layout.image_processing_activity);

        // Holds the paths saved before this page; this page's path is appended only on save or on
        // a menu selection.
        lpage = b.getStringArrayList("lpage");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.scan_add, menu);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Closes the camera screen this flow came from before anything else; a fresh one is
        // started below when a page is added.
        ScanActivity.getInstance().finish();

        String uri = page.getEnhancedImage().getAbsolutePath(this);
        Log.v("iiiimageuri", uri);
        // The path is appended for any selected item, before the item id is checked.
        lpage.add(uri);

        // The three blocks differ only in which module extras go to the new ScanActivity;
        // moduleType is matched here ignoring case.
        if(moduleType.equalsIgnoreCase("Depot"))
            if (item.getItemId() == R.id.scan_add_image) {
                Intent action = new Intent(this, ScanActivity.class);
                action.putExtra("Depot", depot);
                action.putExtra("Module_Type", "Depot");
                action.putStringArrayListExtra("lpage", (ArrayList<String>) lpage);
                startActivity(action);
            }

        if(moduleType.equalsIgnoreCase("Alerte"))
            if (item.getItemId() == R.id.scan_add_image) {
                Intent action = new Intent(this, ScanActivity.class);
                action.putExtra("Alerte", alerte);
                action.putExtra("Module_Type", "Alerte");
                action.putStringArrayListExtra("lpage", (ArrayList<String>) lpage);
                startActivity(action);
            }

        if(moduleType.equalsIgnoreCase("NDF"))
            if (item.getItemId() == R.id.scan_add_image) {
                Intent action = new Intent(this, ScanActivity.class);
                action.putExtra("ndf_id", ndfId);
                action.putExtra("cat_id", ndfCatId);
                action.putExtra("f_id", ndfFId);
                action.putExtra("Module_Type", "NDF");
                action.putStringArrayListExtra("lpage", (ArrayList<String>) lpage);
                startActivity(action);
            }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The view is looked up on each resume, before displayScan, which draws into it.
        imageView = (ImageView) findViewById(R.id.image_view);


        //Display the original image
        displayScan(page.getOriginalImage());

        // One dialog is shown per run; endEnhance dismisses it when the task posts its result.
        progressDialog = ProgressDialog.show(this,getString(R.string.Loading), getString(R.string.Loading));
        //By calling enhance(), we launch an AsyncTask that run some image processing and then call endEnhance()
        enhance();
    }

    //Dismiss the progress dialog and display the scan image
    private void endEnhance() {
        displayEnhancedScan();
        progressDialog.dismiss();
    }

    /**
     * Shows the enhanced image like endEnhance, because RotateAsyncTask reprocesses the rotated
     * page and so refreshes that image.
     */
    private void endRotate() {
        displayEnhancedScan();
        progressDialog.dismiss();
    }

    //We create and display a simple dialog to choose the image enhancement mode
    //When a value is chosen, the page is enhanced again with the chosen type
    public void changeEnhancement(View unused) {
        AlertDialog.Builder setEnhancementTypeDialog = new AlertDialog.Builder(this);
        setEnhancementTypeDialog.setTitle(R.string.enhancement_dialog_title);
        CharSequence[] choiceList = new CharSequence[] {getString(R.string.image_type_none), getString(R.string.image_type_color), getString(R.string.image_type_whiteboard), getString(R.string.image_type_black_white)};
        setEnhancementTypeDialog.setItems(choiceList, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The order matches choiceList, so the tapped index maps directly: which = 2, the
                // third label, selects WHITEBOARD.
                final ImageType[] choices = new ImageType[] {ImageType.NONE, ImageType.COLOR, ImageType.WHITEBOARD, ImageType.BLACK_WHITE};
                ImageType imageType = choices[which];
                // The type is set on the shared Page before enhance() runs on it again.
                page.setImageType(imageType);

                progressDialog = ProgressDialog.show(ImageProcessingActivity.this,getString(R.string.Loading), getString(R.string.Loading));

                //EnhanceAsyncTask is run again
                enhance();
            }
        });
        setEnhancementTypeDialog.show();
    }

    private void rotate(RotationAngle angle) {
        // Shown before the task starts and dismissed by endRotate once the task posts.
        progressDialog = ProgressDialog.show(this,getString(R.string.Loading), getString(R.string.Loading));

        // RotateAsyncTask rotates the quadrangle and the original file, then reprocesses the page,
        // so the enhanced image shown afterwards reflects the new orientation.
        new RotateAsyncTask(ImageProcessingActivity.this, angle) {
            @Override
            protected void onPostExecute(Void aVoid) {
                endRotate();
            }
        }.execute(page);
    }

    //Warning: this AsyncTask will modify the page so please avoid to create two concurrent instances as their tasks could be mixed.
    private void enhance() {
        // Overriding onPostExecute routes completion back to this activity on the main thread.
        new EnhanceAsyncTask(ImageProcessingActivity.this) {
            @Override
            protected void onPostExecute(Void aVoid) {
                endEnhance();
            }
        }.execute(page);
    }

    private void displayEnhancedScan() {
        displayScan(page.getEnhancedImage());
    }

    private void displayScan(Scan scan) {
        //Convert the scan in a bitmap by using the BitmapFactory utility class
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // inSampleSize 2 decodes every second pixel on each axis: a 4000x3000 scan becomes a
        // 2000x1500 bitmap, a quarter of the memory.
        options.inSampleSize = 2; //this is a naive option for this sample as it will indeterminately resize the image so avoid it for production.
        Bitmap bitmap = BitmapFactory.decodeFile(scan.getAbsolutePath(this), options);
        imageView.setImageBitmap(bitmap);
        imageView.invalidate();
    }

    /**
     * Left and right map to 90-degree counterclockwise and clockwise turns; both reprocess the
     * whole page.
     */
    public void rotateLeft(View v) {
        rotate(RotationAngle.ROTATION_90_CCW);
    }

    public void rotateRight(View v) {
        rotate(RotationAngle.ROTATION_90_CW);
    }

    public void savePage(View v) {
        // The camera screen is finished first, and this one after the destination starts, leaving
        // the destination in their place.
        ScanActivity.getInstance().finish();
        Intent data = new Intent();
        // The Page goes along under EXTRA_PAGE, next to the path list.
        data.putExtra(EXTRA_PAGE, page);

        String uri = page.getEnhancedImage().getAbsolutePath(this);
        // lpage now holds every saved page path with this one last: with two earlier pages, three
        // paths go on.
        lpage.add(uri);
        for(String s: lpage)
            Log.v("ppp", s);

        // Each case picks the target screen and its module extras; only the Depot case also sends
        // Module_Type again.
        switch (moduleType){

            case "Depot":
                data.setClass(this, com.norlelix.depot.Evenement.class);
                data.putExtra("Depot", depot);
                data.putExtra("Module_Type", "Depot");
                data.putStringArrayListExtra("lpage", (ArrayList<String>) lpage);
                break;

            case "Alerte":
                data.setClass(this, Evenement.class);
                data.putStringArrayListExtra("lpage", (ArrayList<String>) lpage);
                data.putExtra("Alerte", alerte);
                break;

            case "NDF":

                data.setClass(this, CostActivity.class);
                data.putStringArrayListExtra("lpage", (ArrayList<String>) lpage);
                data.putExtra("ndf_id", ndfId);
                data.putExtra("cat_id", ndfCatId);
                data.putExtra("f_id", ndfFId);
                break;
        }
        startActivity(data);
        finish();
    }

    public static ImageProcessingActivity getInstance() {
        return imageProcessingActivity;
    }
}
