// Stand-in for the Genius Scan SDK (commercial, not served here): the outcome of a PDF
// generation. This stand-in holds no licence, so generation always ends in LICENSE_INVALID.
package com.thegrizzlylabs.geniusscan.sdk.pdf;

public enum PDFGeneratorError {
    SUCCESS, LICENSE_INVALID
}
