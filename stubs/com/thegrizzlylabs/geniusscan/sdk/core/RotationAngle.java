// Stand-in for the Genius Scan SDK (commercial, not served here): a quarter-turn rotation of a
// page image, as reported by the camera or chosen by the user. ROTATION_180 is there so that
// fromDegrees answers every camera angle.
package com.thegrizzlylabs.geniusscan.sdk.core;

public enum RotationAngle {
    ROTATION_0(0), ROTATION_90_CW(90), ROTATION_180(180), ROTATION_90_CCW(270);

    private final int degrees;

    RotationAngle(int degrees) {
        this.degrees = degrees;
    }

    /** The rotation for a clockwise angle in degrees, which must be a multiple of 90. */
    public static RotationAngle fromDegrees(int degrees) {
        int normalized = ((degrees % 360) + 360) % 360;
        for (RotationAngle angle : values()) {
            if (angle.degrees == normalized) {
                return angle;
            }
        }
        throw new IllegalArgumentException("Not a quarter turn: " + degrees);
    }
}
