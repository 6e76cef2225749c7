package com.peldelia.emp.client.core.nativeui;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Holds the one device camera (android.hardware.Camera) for the camera views: opening and closing
 * it, its preview, pictures and zoom. init must be called before get.
 */
@SuppressWarnings("deprecation")
public final class CameraManager {

	/**
	 * One instance shared by every camera view, so at most one camera is open through it.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private boolean previewing;

	private CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * Creates the manager once; later calls keep the first one.
	 */
	public static void init(Context context) {
		if (cameraManager == null) {
			// The application context keeps the static instance from holding on to an activity.
			cameraManager = new CameraManager(context.getApplicationContext());
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/**
	 * Opens the camera if it is not open yet and sends each preview frame to previewCallback.
	 */
	public void openDriver(Camera.PreviewCallback previewCallback) throws IOException {
		if (camera == null) {
			// Camera.open returns null when the device has no back-facing camera.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			// The sensor is mounted in landscape; a portrait screen turns the preview upright.
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				camera.setDisplayOrientation(90);
			}
		}
		// Set on every call, even when the camera is already open, so the latest view receives the
		// frames.
		camera.setPreviewCallback(previewCallback);
	}

	public boolean isOpen() {
		return camera != null;
	}

	public void setPreviewDisplay(SurfaceHolder holder) throws IOException {
		// This and the other methods that use camera without a null check need an open camera.
		camera.setPreviewDisplay(holder);
	}

	public void startPreview() {
		// The previewing flag keeps startPreview and stopPreview from being called twice in a row.
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * Stops the preview and releases the camera for other users.
	 */
	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			// Cleared before release so no frame reaches the view after the camera is gone.
			camera.setPreviewCallback(null);
			camera.release();
			camera = null;
		}
	}

	public Camera.Size getPreviewSize() {
		return camera.getParameters().getPreviewSize();
	}

	/**
	 * Takes a picture; the camera stops its preview for it, and the preview is started again
	 * before jpegCallback runs.
	 */
	public void takePicture(final Camera.PictureCallback jpegCallback) {
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera c) {
				// The camera has already stopped its preview for the picture; without resetting
				// the flag, startPreview would return without restarting it.
				previewing = false;
				startPreview();
				jpegCallback.onPictureTaken(data, c);
			}
		});
	}

	/**
	 * Changes the zoom by percent of the camera's zoom range (negative zooms out), within 0 and
	 * the maximum. A camera without zoom is left as it is.
	 */
	public void zoom(float percent) {
		Camera.Parameters parameters = camera.getParameters();
		if (!parameters.isZoomSupported()) {
			return;
		}
		int maxZoom = parameters.getMaxZoom();
		// For example, maxZoom 30 and percent 10 add round(3.0) = 3 steps; percent -50 at zoom 5
		// gives -10, which is raised to 0.
		int zoom = parameters.getZoom() + Math.round(maxZoom * percent / 100f);
		if (zoom < 0) {
			zoom = 0;
		}
		if (zoom > maxZoom) {
			zoom = maxZoom;
		}
		parameters.setZoom(zoom);
		camera.setParameters(parameters);
	}
}
