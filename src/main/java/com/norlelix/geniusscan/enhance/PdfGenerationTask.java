/*
 * Writes a PDFDocument to a file path on a background thread and reports the generator's result to
 * a listener on the main thread. Images reach the generator unchanged through a no-op processor,
 * and the generator's log messages go to Logcat under this class's tag.
 */
package com.norlelix.geniusscan.enhance;

import android.os.AsyncTask;
import android.util.Log;

import com.thegrizzlylabs.geniusscan.sdk.pdf.PDFDocument;
import com.thegrizzlylabs.geniusscan.sdk.pdf.PDFGenerator;
import com.thegrizzlylabs.geniusscan.sdk.pdf.PDFGeneratorConfiguration;
import com.thegrizzlylabs.geniusscan.sdk.pdf.PDFGeneratorError;
import com.thegrizzlylabs.geniusscan.sdk.pdf.PDFImageProcessor;
import com.thegrizzlylabs.geniusscan.sdk.pdf.PDFLogger;

import java.io.File;

public class PdfGenerationTask extends AsyncTask<Void, Void, PDFGeneratorError> {
    private static final String TAG = PdfGenerationTask.class.getSimpleName();

    private PDFDocument document;
    private String outputFilePath;
    private OnPdfGeneratedListener listener;

    public PdfGenerationTask(PDFDocument document, String outputFilePath, OnPdfGeneratedListener listener) {
        this.outputFilePath = outputFilePath;
        this.document = document;
        this.listener = listener;
    }

    @Override
    protected PDFGeneratorError doInBackground(Void... params) {
        PDFImageProcessor imageProcessor = new PDFNoopImageProcessor();
        PDFGenerator pdfGenerator = PDFGenerator.createWithDocument(document, new PDFGeneratorConfiguration(null, false), imageProcessor, new Logger());

        // The returned PDFGeneratorError is passed unchanged to onPostExecute.
        return pdfGenerator.generatePDF(outputFilePath);
    }

    @Override
    protected void onPostExecute(PDFGeneratorError error) {
        super.onPostExecute(error);
        // Runs on the main thread; the File the listener returns is not used here.
        listener.onPdfGenerated(error);
    }

    private class PDFNoopImageProcessor extends PDFImageProcessor {

        @Override
        public String process(String imagePath) {
            // Returning the input path makes the generator use each image file as it is, with no
            // extra processing.
            return imagePath;
        }
    }

    private class Logger extends PDFLogger {

        @Override
        public void log(String message) {
            Log.d(TAG, message);
        }
    }

    public interface OnPdfGeneratedListener {
        public File onPdfGenerated(PDFGeneratorError error);
    }
}
