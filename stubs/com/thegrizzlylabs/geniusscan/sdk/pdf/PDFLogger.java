// Stand-in for the Genius Scan SDK (commercial, not served here): the app's sink for the PDF
// generator's messages.
package com.thegrizzlylabs.geniusscan.sdk.pdf;

public abstract class PDFLogger {

    public abstract void log(String message);
}
