// Stand-in for the Genius Scan SDK (commercial, not served here): how a PDF is generated, an
// optional owner password (may be null) and whether pages are compressed further.
package com.thegrizzlylabs.geniusscan.sdk.pdf;

public class PDFGeneratorConfiguration {

    private final String ownerPassword;
    private final boolean compressed;

    public PDFGeneratorConfiguration(String ownerPassword, boolean compressed) {
        this.ownerPassword = ownerPassword;
        this.compressed = compressed;
    }
}
