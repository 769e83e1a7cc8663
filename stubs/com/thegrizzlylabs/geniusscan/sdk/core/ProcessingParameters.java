// Stand-in for the Genius Scan SDK (commercial, not served here): what a page is processed with
// (its quadrangle and enhancement mode, either may be null) and, after processing, what was used.
package com.thegrizzlylabs.geniusscan.sdk.core;

public class ProcessingParameters {

    private final Quadrangle quadrangle;
    private final ImageType imageType;
    private final boolean distortionCorrectionEnabled;

    public ProcessingParameters(Quadrangle quadrangle, ImageType imageType, boolean distortionCorrectionEnabled) {
        this.quadrangle = quadrangle;
        this.imageType = imageType;
        this.distortionCorrectionEnabled = distortionCorrectionEnabled;
    }

    public Quadrangle getQuadrangle() {
        return quadrangle;
    }

    public ImageType getImageType() {
        return imageType;
    }
}
