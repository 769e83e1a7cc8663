// Stand-in for the Genius Scan SDK (commercial, not served here): the app's hook that turns each
// page's image file into the file that goes into the PDF.
package com.thegrizzlylabs.geniusscan.sdk.pdf;

public abstract class PDFImageProcessor {

    /** The path of the image to put in the PDF for the image at imagePath. */
    public abstract String process(String imagePath);
}
