// Stand-in for the Genius Scan SDK (commercial, not served here): the exception its licensed
// calls throw. This stand-in holds no licence and accepts no key, so every licensed call throws it.
package com.thegrizzlylabs.geniusscan.sdk.core;

public class LicenseException extends Exception {

    public LicenseException(String message) {
        super(message);
    }
}
