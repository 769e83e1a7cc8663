/*
 * Runs the camera screen for shooting one page in a module flow ("Depot", "Alerte" or "NDF").
 * onCreate reads the module, its ids and the list of already-saved page paths from the launching
 * Intent, then prepares a Page that the capture button hands to the ScanFragment. When the camera
 * delivers the picture, RotateTask rotates the original image file on a background thread and then
 * forwards the Page, the module extras and the path list to BorderDetectionActivity. The static
 * instance lets ImageProcessingActivity finish this screen once a page is saved or another one is
 * requested.
 */
package com.norlelix.geniusscan.camera;

import android.app.ProgressDialog;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.activity.craconsulting.R;
import com.norlelix.geniusscan.enhance.ImageProcessingActivity;
import com.norlelix.geniusscan.model.Page;
import com.norlelix.geniusscan.processing.BorderDetectionActivity;
import com.thegrizzlylabs.geniusscan.sdk.camera.CameraManager;
import com.thegrizzlylabs.geniusscan.sdk.camera.ScanFragment;
import com.thegrizzlylabs.geniusscan.sdk.core.GeniusScanLibrary;
import com.thegrizzlylabs.geniusscan.sdk.core.RotationAngle;
import com.thegrizzlylabs.geniusscan.sdk.core.ScanContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity where users shoot pages
 */
public class ScanActivity extends FragmentActivity implements ScanFragment.CameraCallbackProvider {

    /**
     * Set in onCreate and read through getInstance(); it holds the most recently created instance.
     */
    static ScanActivity scanActivity;
    private static final String TAG = ScanActivity.class.getSimpleName();

    private ScanFragment scanFragment;
    private Page page;
    private String moduleType;
    private String depot;
    private String alerte;
    private String ndfId;
    private String ndfCatId;
    private String ndfFId;
    /**
     * Paths of the pages already saved in this flow, carried between screens in the "lpage" extra;
     * its size numbers the next NDF page.
     */
    List<String> lpage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hides the status bar so the camera preview fills the screen; the flags are set before
        // setContentView.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.scanning_activity);

        scanActivity= this;

        // Closes a review screen left open from the previous page, so that starting a new shot
        // does not leave it behind this one.
        if(ImageProcessingActivity.getInstance() !=null)
            ImageProcessingActivity.getInstance().finish();

        Bundle b = getIntent().getExtras();
        // Module_Type picks the page naming below and which extras are forwarded after the shot;
        // only Depot, only Alerte, or the three ndf values are used, depending on the module.
        moduleType = b.getString("Module_Type");
        depot = b.getString("Depot");
        alerte = b.getString("Alerte");

        ndfId = b.getString("ndf_id");
        ndfCatId = b.getString("cat_id");
        ndfFId   = b.getString("f_id");

        lpage = b.getStringArrayList("lpage");

        Button captureButton = (Button) findViewById(R.id.captureButton);
        captureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // page is assigned at the end of onCreate, after this listener is registered; a
                // click can only be handled once onCreate has returned, so page is set by then.
                scanFragment.takePicture(page);
            }
        });

        //Get ScanFragment instance
        scanFragment = (ScanFragment) getSupportFragmentManager().findFragmentById(R.id.scan_fragment);
        //Set real time detection color
        scanFragment.setRealTimeDetectionOverlayColor(R.color.sand);
        //Enable real time detection
        scanFragment.setRealTimeDetectionEnabled(true);


        // The page is numbered after the pages already saved. With ndfId "12", ndfFId "3" and two
        // saved pages, the name is "12_3_3".
        if(moduleType.equals("NDF")) {
            page = new Page(ndfId+"_"+ndfFId+"_"+(lpage.size()+1));
        }
        else
            page = new Page();
    }

    public static ScanActivity getInstance() {
        return scanActivity;
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Camera setup is requested on every resume, not once in onCreate.
        scanFragment.initializeCamera();
    }

    /**
     * Provide the CameraManagerCallback to the ScanFragment.
     *
     * @return Your CameraManagerCallback
     */
    @Override
    public CameraManager.Callback getCameraManagerCallback() {
        // Only onPictureTaken acts; readiness, failure and shutter events are ignored.
        return new CameraManager.Callback() {
            @Override
            public void onCameraReady(CameraManager cameraManager, Camera camera) {

            }

            @Override
            public void onCameraFailure(CameraManager cameraManager) {

            }

            @Override
            public void onShutterTriggered(CameraManager cameraManager) {

            }

            @Override
            public void onPictureTaken(CameraManager cameraManager, int angle, ScanContainer scanContainer) {
                //This method is called when the picture has been taken and ready to be processed
                //The scan container is the same as the Page instance you have provided to takePicture()
                new RotateTask(scanContainer, RotationAngle.fromDegrees(angle)).execute();
            }
        };
    }

    /**
     * Rotates the shot's original image file in place, using the same source and destination path,
     * behind a progress dialog, and then moves on to border detection.
     */
    class RotateTask extends AsyncTask<Void, Void, Void> {

        private ScanContainer scanContainer;
        private RotationAngle rotationAngle;
        private ProgressDialog progressDialog;

        public RotateTask(ScanContainer scanContainer, RotationAngle rotationAngle) {
            this.rotationAngle = rotationAngle;
            this.scanContainer = scanContainer;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = ProgressDialog.show(ScanActivity.this,getString(R.string.Loading), getString(R.string.Loading));
        }

        @Override
        protected Void doInBackground(Void... params) {
            String absolutePath = scanContainer.getOriginalImage().getAbsolutePath(ScanActivity.this);
            // An upright shot (angle 0) leaves the file untouched; any other angle rewrites it so
            // that later steps see an upright image.
            if (rotationAngle != RotationAngle.ROTATION_0) {
                try {
                    GeniusScanLibrary.rotateImage(absolutePath, absolutePath, rotationAngle);
                } catch (Exception e) {
                    // A rotation failure is rethrown unchecked from the background thread, so
                    // onPostExecute does not run and the next screen is not opened.
                    throw new RuntimeException(e);
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            progressDialog.dismiss();
            Intent i = new Intent( ScanActivity.this,
                    BorderDetectionActivity.class);
            // The ScanContainer is the same object that was passed to takePicture, so the cast
            // back to Page holds.
            i.putExtra("page", (Page) scanContainer);
            i.putExtra("Module_Type", moduleType);
            // The cast holds because lpage came from Bundle.getStringArrayList, which returns an
            // ArrayList.
            i.putStringArrayListExtra("lpage", (ArrayList<String>) lpage);
            // Only the extras of the active module are forwarded; any other module type forwards
            // just the page, the type and the path list.
            switch (moduleType){
                case "Depot":
                    i.putExtra("Depot", depot);
                    break;
                case "Alerte":
                    i.putExtra("Alerte", alerte);
                    break;
                case "NDF":
                    i.putExtra("ndf_id", ndfId);
                    i.putExtra("cat_id", ndfCatId);
                    i.putExtra("f_id", ndfFId);
                    break;
            }
            startActivity(i);
        }
    }
}
