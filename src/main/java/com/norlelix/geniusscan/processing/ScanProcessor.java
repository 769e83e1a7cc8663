/*
 * Runs one scanned page through the scanning library's combined detect, warp and enhance step. It
 * reads the page's original image and writes the result to its enhanced image path, then copies
 * the quadrangle and image type the library returns back onto the same container. The container
 * must also be a Page, because the distortion-correction flag is read through that cast.
 */
package com.norlelix.geniusscan.processing;

import android.content.Context;

import com.norlelix.geniusscan.model.Page;
import com.thegrizzlylabs.geniusscan.sdk.core.GeniusScanLibrary;
import com.thegrizzlylabs.geniusscan.sdk.core.ImageType;
import com.thegrizzlylabs.geniusscan.sdk.core.LicenseException;
import com.thegrizzlylabs.geniusscan.sdk.core.ProcessingException;
import com.thegrizzlylabs.geniusscan.sdk.core.ProcessingParameters;
import com.thegrizzlylabs.geniusscan.sdk.core.Quadrangle;
import com.thegrizzlylabs.geniusscan.sdk.core.ScanContainer;

import java.io.IOException;

public class ScanProcessor {
    private static final String TAG = ScanProcessor.class.getSimpleName();

    public void processPage(Context context, ScanContainer container) throws LicenseException, IOException, ProcessingException {

        String enhancedImagePath = container.getEnhancedImage().getAbsolutePath(context);
        String originalImagePath = container.getOriginalImage().getAbsolutePath(context);

        ImageType imageType = container.getImageType();
        Quadrangle quadrangle = container.getQuadrangle();
        // The cast throws ClassCastException for any container that is not a Page, before the
        // library is called.
        boolean isDistortionCorrectionEnabled = ((Page) container).isDistortionCorrectionEnabled();

        ProcessingParameters processingParameters = new ProcessingParameters(quadrangle, imageType, isDistortionCorrectionEnabled);

        // The library's returned parameters replace the local ones, so the values copied back
        // below are the ones the library settled on, not necessarily those passed in.
        processingParameters = GeniusScanLibrary.detectWarpEnhance(originalImagePath, enhancedImagePath, processingParameters);

        // Only the quadrangle and the image type are written back; the distortion flag on the page
        // is left as it was.
        container.setQuadrangle(processingParameters.getQuadrangle());
        container.setImageType(processingParameters.getImageType());
    }
}
