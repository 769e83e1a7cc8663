// Stand-in for the Genius Scan SDK (commercial, not served here): the four corners of a page
// inside its image, in coordinates relative to the image size (0..1), so that they survive a
// rotation of the image with rotate().
package com.thegrizzlylabs.geniusscan.sdk.core;

import java.io.Serializable;

public class Quadrangle implements Serializable {

    /** x0, y0, x1, y1, x2, y2, x3, y3. */
    private final float[] corners;

    public Quadrangle(float[] corners) {
        if (corners.length != 8) {
            throw new IllegalArgumentException("A quadrangle has four x,y corners");
        }
        this.corners = corners.clone();
    }

    /** This quadrangle's corners once the image under it is turned clockwise by angle. */
    public Quadrangle rotate(RotationAngle angle) {
        float[] rotated = new float[8];
        for (int i = 0; i < 8; i += 2) {
            float x = corners[i];
            float y = corners[i + 1];
            switch (angle) {
                case ROTATION_90_CW:
                    rotated[i] = 1 - y;
                    rotated[i + 1] = x;
                    break;
                case ROTATION_180:
                    rotated[i] = 1 - x;
                    rotated[i + 1] = 1 - y;
                    break;
                case ROTATION_90_CCW:
                    rotated[i] = y;
                    rotated[i + 1] = 1 - x;
                    break;
                default:
                    rotated[i] = x;
                    rotated[i + 1] = y;
            }
        }
        return new Quadrangle(rotated);
    }
}
