// Stand-in for the Genius Scan SDK (commercial, not served here): one page of a PDF document, an
// image file laid on a page of the given size, with an optional text layer (may be null).
package com.thegrizzlylabs.geniusscan.sdk.pdf;

public class PDFPage {

    private final String imagePath;
    private final PDFSize size;
    private final String text;

    public PDFPage(String imagePath, PDFSize size, String text) {
        this.imagePath = imagePath;
        this.size = size;
        this.text = text;
    }
}
