package com.norlelix.geniusscan.enhance;

import android.content.Context;
import android.os.AsyncTask;

import com.norlelix.geniusscan.processing.ScanProcessor;
import com.thegrizzlylabs.geniusscan.sdk.core.LicenseException;
import com.thegrizzlylabs.geniusscan.sdk.core.ScanContainer;

/**
 * {@link AsyncTask} used to enhance the page: the Scan Processor crops and enhances the original
 * image into the enhanced one, with the page's image type.
 */
class EnhanceAsyncTask extends AsyncTask<ScanContainer, Void, Void> {

    private final Context context;

    EnhanceAsyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(ScanContainer... params) {
        //Retrieve the page
        ScanContainer scanContainer = params[0];

        ScanProcessor processor = new ScanProcessor();
        try {
            // A failure is only logged; the enhanced image is then left as it was.
            processor.processPage(context, scanContainer);
        } catch (LicenseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
