package com.peldelia.emp.client.core.nativeui;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.debug.Log;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shows the camera preview (through CameraManager, which must be initialised first) and takes
 * pictures into files. The camera is opened with the view and on each new surface, and released
 * by close or when the surface goes away.
 */
@SuppressWarnings("deprecation")
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private static final String TAG = "CameraView";

	protected BaseActivity context;
	protected String modelId;

	/** The last preview frame, in the preview format (NV21). */
	private byte[] previewFrame;

	public CameraView(BaseActivity context, String modelId) {
		super(context);
		this.context = context;
		this.modelId = modelId;
		getHolder().addCallback(this);
		// Older Android versions need push buffers for a camera preview surface; newer ones ignore
		// the type.
		getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// If this fails, surfaceCreated tries again before starting the preview.
		openCamera();
	}

	private void openCamera() {
		try {
			CameraManager.get().openDriver(this);
		} catch (IOException e) {
			Log.e(TAG, modelId + " 打开摄像头失败", e);
		} catch (RuntimeException e) {
			// Camera.open throws when the camera is held by another application.
			Log.e(TAG, modelId + " 打开摄像头失败", e);
		}
	}

	/**
	 * 关闭摄像头
	 */
	public void close() {
		CameraManager.get().closeDriver();
		// Dropped so a later fallback picture cannot use a frame from an earlier session.
		previewFrame = null;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		previewFrame = data;
	}

	/**
	 * Takes a picture into path (for example "sd://DCIM/EMP/IMG_20240101_120000.jpg", resolved by
	 * ResourceManager). The camera's JPEG is written when it gives one, otherwise the last preview
	 * frame compressed to JPEG.
	 */
	public void takePicture(String path) {
		// The path is resolved now, before the camera delivers the picture.
		final String filePath = ResourceManager.getResourcePathFormRes(path);
		CameraManager.get().takePicture(new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				byte[] jpeg = data;
				if (jpeg == null || jpeg.length == 0) {
					jpeg = previewFrameToJpeg();
				}
				if (jpeg == null) {
					Log.e(TAG, modelId + " 没有可保存的图像");
					return;
				}
				writeFile(filePath, jpeg);
			}
		});
	}

	private byte[] previewFrameToJpeg() {
		if (previewFrame == null) {
			return null;
		}
		// The frame is decoded with the current preview size, so the size must not change between
		// the frame and this call.
		Camera.Size size = CameraManager.get().getPreviewSize();
		int[] argb = decodeNV21(previewFrame, size.width, size.height);
		Bitmap bitmap = Bitmap.createBitmap(argb, size.width, size.height, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		bitmap.recycle();
		return out.toByteArray();
	}

	/**
	 * NV21: a full-size Y plane, then interleaved V and U samples for each 2x2 block. Converted
	 * with the BT.601 integer formula.
	 */
	private static int[] decodeNV21(byte[] yuv, int width, int height) {
		// For 640x480 this gives 307200 luma bytes; the whole NV21 buffer is 460800 bytes
		// (frameSize * 3 / 2).
		int frameSize = width * height;
		int[] argb = new int[frameSize];
		for (int j = 0, yp = 0; j < height; j++) {
			// Each chroma row serves two picture rows: rows 4 and 5 both start at frameSize + 2 *
			// width.
			int uvp = frameSize + (j >> 1) * width;
			int u = 0;
			int v = 0;
			for (int i = 0; i < width; i++, yp++) {
				int y = (0xff & yuv[yp]) - 16;
				if (y < 0) {
					y = 0;
				}
				// One V,U pair covers two pixels; it is read on even columns and reused on the odd
				// column after.
				if ((i & 1) == 0) {
					v = (0xff & yuv[uvp++]) - 128;
					u = (0xff & yuv[uvp++]) - 128;
				}
				// The coefficients are scaled by 1024 (1192 is about 1.164 * 1024), so r, g and b
				// carry 10 extra bits.
				int y1192 = 1192 * y;
				int r = clamp(y1192 + 1634 * v);
				int g = clamp(y1192 - 833 * v - 400 * u);
				int b = clamp(y1192 + 2066 * u);
				// Each shift moves bits 10 to 17 of the 18-bit value into its channel: red into 16
				// to 23, green into 8 to 15, blue into 0 to 7.
				argb[yp] = 0xff000000 | ((r << 6) & 0xff0000) | ((g >> 2) & 0xff00) | ((b >> 10) & 0xff);
			}
		}
		return argb;
	}

	private static int clamp(int value) {
		if (value < 0) {
			return 0;
		}
		// 262143 is 2^18 - 1, the largest 8-bit channel value scaled by 1024.
		if (value > 262143) {
			return 262143;
		}
		return value;
	}

	private void writeFile(String filePath, byte[] jpeg) {
		File file = new File(filePath);
		File dir = file.getParentFile();
		// If mkdirs fails, opening the stream throws and the failure is logged below.
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(jpeg);
		} catch (IOException e) {
			Log.e(TAG, modelId + " 保存图片失败: " + filePath, e);
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 放大
	 * 
	 * @param cameraZoom
	 *            percent of the zoom range to add
	 */
	public void zoomIn(String cameraZoom) {
		// parseFloat throws NumberFormatException on text that is not a number.
		CameraManager.get().zoom(Float.parseFloat(cameraZoom));
	}

	/**
	 * 缩小
	 * 
	 * @param cameraZoom
	 *            percent of the zoom range to take away
	 */
	public void zoomOut(String cameraZoom) {
		CameraManager.get().zoom(-Float.parseFloat(cameraZoom));
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!CameraManager.get().isOpen()) {
			openCamera();
		}
		if (CameraManager.get().isOpen()) {
			try {
				CameraManager.get().setPreviewDisplay(holder);
				CameraManager.get().startPreview();
			} catch (IOException e) {
				Log.e(TAG, modelId + " 预览失败", e);
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Releasing here frees the camera while the view is hidden; surfaceCreated reopens it.
		close();
	}
}
