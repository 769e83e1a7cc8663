// Stand-in for the Genius Scan SDK (commercial, not served here): the enhancement modes a page
// can be given.
package com.thegrizzlylabs.geniusscan.sdk.core;

public enum ImageType {
    NONE, COLOR, WHITEBOARD, BLACK_WHITE
}
