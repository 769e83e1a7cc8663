// Stand-in for the Genius Scan SDK (commercial, not served here): one image file of a scanned
// page, named by the page and kept in the app's own files directory.
package com.thegrizzlylabs.geniusscan.sdk.core;

import android.content.Context;

import java.io.File;

public class Scan {

    private final String fileName;

    public Scan(String fileName) {
        this.fileName = fileName;
    }

    /** The image file: fileName in the app's external files directory, or its internal one. */
    public String getAbsolutePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return new File(dir, fileName).getAbsolutePath();
    }
}
