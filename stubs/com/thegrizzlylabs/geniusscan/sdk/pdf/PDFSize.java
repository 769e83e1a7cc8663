// Stand-in for the Genius Scan SDK (commercial, not served here): a PDF page size in inches.
package com.thegrizzlylabs.geniusscan.sdk.pdf;

public class PDFSize {

    private final float width;
    private final float height;

    public PDFSize(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
