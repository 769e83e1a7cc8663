// Stand-in for the Genius Scan SDK (commercial, not served here): the exception a failed image
// processing call reports.
package com.thegrizzlylabs.geniusscan.sdk.core;

public class ProcessingException extends Exception {

    public ProcessingException(String message) {
        super(message);
    }
}
