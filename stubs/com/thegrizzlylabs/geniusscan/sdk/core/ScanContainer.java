// Stand-in for the Genius Scan SDK (commercial, not served here): a scanned page as the SDK sees
// it, namely its original and enhanced image files and the settings they are processed with.
package com.thegrizzlylabs.geniusscan.sdk.core;

public interface ScanContainer {

    Scan getOriginalImage();

    Scan getEnhancedImage();

    ImageType getImageType();

    void setImageType(ImageType imageType);

    Quadrangle getQuadrangle();

    void setQuadrangle(Quadrangle quadrangle);
}
