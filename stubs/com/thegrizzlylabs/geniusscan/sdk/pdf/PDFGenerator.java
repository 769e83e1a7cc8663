// Stand-in for the Genius Scan SDK (commercial, not served here): the licensed PDF generator.
// No licence key exists for this build and the stand-in accepts none, so generatePDF writes no
// file, logs why and answers PDFGeneratorError.LICENSE_INVALID.
package com.thegrizzlylabs.geniusscan.sdk.pdf;

public class PDFGenerator {

    private final PDFDocument document;
    private final PDFGeneratorConfiguration configuration;
    private final PDFImageProcessor imageProcessor;
    private final PDFLogger logger;

    private PDFGenerator(PDFDocument document, PDFGeneratorConfiguration configuration,
                         PDFImageProcessor imageProcessor, PDFLogger logger) {
        this.document = document;
        this.configuration = configuration;
        this.imageProcessor = imageProcessor;
        this.logger = logger;
    }

    public static PDFGenerator createWithDocument(PDFDocument document, PDFGeneratorConfiguration configuration,
                                                  PDFImageProcessor imageProcessor, PDFLogger logger) {
        return new PDFGenerator(document, configuration, imageProcessor, logger);
    }

    public PDFGeneratorError generatePDF(String outputFilePath) {
        if (logger != null) {
            logger.log("PDF " + outputFilePath + " not generated: no valid Genius Scan licence"
                    + " (this build carries a stand-in for the commercial SDK, which accepts no key)");
        }
        return PDFGeneratorError.LICENSE_INVALID;
    }
}
