package com.otaliastudios.cameraview;

import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.size.Size;

/** Plays the camera engine's part: hands the view a JPEG as the result of a picture snapshot. */
public final class TestCamera {
    public static void deliverPicture(CameraView view, byte[] jpeg, int width, int height) {
        PictureResult.Stub stub = new PictureResult.Stub();
        // A back-camera snapshot with rotation 0 tells the view the JPEG needs no turning.
        stub.isSnapshot = true;
        stub.format = PictureFormat.JPEG;
        stub.facing = Facing.BACK;
        stub.rotation = 0;
        stub.size = new Size(width, height);
        stub.data = jpeg;
        // This dispatches through the view's own callbacks, the path an engine result takes, so
        // the view's listeners receive it.
        view.mCameraCallbacks.dispatchOnPictureTaken(stub);
    }
}
