// Stand-in for the Genius Scan SDK (commercial, not served here): the camera driver behind
// ScanFragment, and the callback through which it reports to the app. There is no camera device
// here; ScanFragment only ever reports onPictureTaken.
package com.thegrizzlylabs.geniusscan.sdk.camera;

import android.hardware.Camera;

import com.thegrizzlylabs.geniusscan.sdk.core.ScanContainer;

public class CameraManager {

    CameraManager() {
    }

    public interface Callback {

        void onCameraReady(CameraManager cameraManager, Camera camera);

        void onCameraFailure(CameraManager cameraManager);

        void onShutterTriggered(CameraManager cameraManager);

        /** The picture is in scanContainer's original image file; angle is the clockwise turn it needs. */
        void onPictureTaken(CameraManager cameraManager, int angle, ScanContainer scanContainer);
    }
}
