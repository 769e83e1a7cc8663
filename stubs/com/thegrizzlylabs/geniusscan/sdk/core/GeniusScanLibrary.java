// Stand-in for the Genius Scan SDK (commercial, not served here): the library's licensed entry
// points. No licence key exists for this build and the stand-in accepts none: init always throws
// LicenseException, and the licensed image work (rotation, detect/warp/enhance) refuses with it
// and leaves the files untouched.
package com.thegrizzlylabs.geniusscan.sdk.core;

import android.content.Context;

public final class GeniusScanLibrary {

    private static final String NO_LICENSE =
            "No valid Genius Scan licence: this build carries a stand-in for the commercial SDK, which accepts no key";

    private GeniusScanLibrary() {
    }

    public static void init(Context context, String licenseKey) throws LicenseException {
        throw new LicenseException(NO_LICENSE);
    }

    public static void rotateImage(String inputPath, String outputPath, RotationAngle angle) throws LicenseException {
        throw new LicenseException(NO_LICENSE);
    }

    public static ProcessingParameters detectWarpEnhance(String inputPath, String outputPath, ProcessingParameters parameters)
            throws LicenseException, ProcessingException {
        throw new LicenseException(NO_LICENSE);
    }
}
