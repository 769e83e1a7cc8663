// Stand-in for the Genius Scan SDK (commercial, not served here): the camera screen fragment.
// No camera device is present, so the preview is an empty view and takePicture writes a plain
// white page image to the container's original image file, then reports onPictureTaken (angle 0)
// on the main thread to the callback of the activity, which implements CameraCallbackProvider
// (onCameraFailure if the file cannot be written).
// The real-time detection settings and camera set-up are accepted and do nothing.
package com.thegrizzlylabs.geniusscan.sdk.camera;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.thegrizzlylabs.geniusscan.sdk.core.ScanContainer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ScanFragment extends Fragment {

    private static final String TAG = ScanFragment.class.getSimpleName();
    private static final int PICTURE_WIDTH = 600;
    private static final int PICTURE_HEIGHT = 800;

    private final CameraManager cameraManager = new CameraManager();

    public interface CameraCallbackProvider {
        CameraManager.Callback getCameraManagerCallback();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout preview = new FrameLayout(inflater.getContext());
        preview.setBackgroundColor(Color.BLACK);
        return preview;
    }

    public void setRealTimeDetectionOverlayColor(int colorResId) {
    }

    public void setRealTimeDetectionEnabled(boolean enabled) {
    }

    public void initializeCamera() {
    }

    public void takePicture(final ScanContainer scanContainer) {
        final CameraManager.Callback callback = ((CameraCallbackProvider) getActivity()).getCameraManagerCallback();
        final boolean written = writePicture(new File(scanContainer.getOriginalImage().getAbsolutePath(getActivity())));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (written) {
                    callback.onPictureTaken(cameraManager, 0, scanContainer);
                } else {
                    callback.onCameraFailure(cameraManager);
                }
            }
        });
    }

    private boolean writePicture(File file) {
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        try (OutputStream out = new FileOutputStream(file)) {
            return picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            Log.e(TAG, "Cannot write the picture to " + file, e);
            return false;
        } finally {
            picture.recycle();
        }
    }
}
