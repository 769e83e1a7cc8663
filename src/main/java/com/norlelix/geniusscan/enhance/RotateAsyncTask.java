package com.norlelix.geniusscan.enhance;

import android.content.Context;
import android.os.AsyncTask;

import com.norlelix.geniusscan.processing.ScanProcessor;
import com.thegrizzlylabs.geniusscan.sdk.core.GeniusScanLibrary;
import com.thegrizzlylabs.geniusscan.sdk.core.LicenseException;
import com.thegrizzlylabs.geniusscan.sdk.core.RotationAngle;
import com.thegrizzlylabs.geniusscan.sdk.core.ScanContainer;

/**
 * {@link AsyncTask} used to rotate the original image.
 */
class RotateAsyncTask extends AsyncTask<ScanContainer, Void, Void> {

    private final RotationAngle angle;
    private final Context context;

    RotateAsyncTask(Context context, RotationAngle angle) {
        this.context = context;
        this.angle = angle;
    }

    @Override
    protected Void doInBackground(ScanContainer... params) {
        //Retrieve the page
        ScanContainer scanContainer = params[0];

        //Rotate the image
        try {

            //The quadrangle, if exists, must be rotated too
            if (scanContainer.getQuadrangle() != null) {
                // The quadrangle is rotated by the same angle as the image so its corners still
                // match the picture.
                scanContainer.setQuadrangle(scanContainer.getQuadrangle().rotate(angle));
            }

            //The original image must be rotated to reflect the change to the user
            //and the Scan Processor will need the image already rotated to do its job
            GeniusScanLibrary.rotateImage(scanContainer.getOriginalImage().getAbsolutePath(context), scanContainer.getOriginalImage().getAbsolutePath(context), angle);
        } catch (Exception e) {
            // A failed rotation is only logged, and processing continues on the unrotated file.
            e.printStackTrace();
        }

        //Process the ScanContainer as if it was just taken: scan processing will crop and enhance the image
        ScanProcessor processor = new ScanProcessor();
        try {
            // This recomputes the crop and enhancement from the rotated original, replacing the
            // previous enhanced image.
            processor.processPage(context, scanContainer);
        } catch (LicenseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
