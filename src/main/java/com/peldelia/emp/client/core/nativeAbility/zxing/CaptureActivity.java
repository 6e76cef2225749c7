/*
 * Runs a camera barcode scan as a small state machine on two threads. The main-looper handler
 * starts the preview, asks for single preview frames and repeats autofocus. A decode thread,
 * created on each onResume and quit on each onPause, decodes each frame and reports success or
 * failure back. A failed frame leads to a request for the next one; success, a camera error or a
 * gallery result ends in returnText, which sets done and finishes with the text. The done flag
 * stops further frame and focus requests and keeps onResume from reopening the camera once a
 * result exists.
 */
package com.peldelia.emp.client.core.nativeAbility.zxing;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.obrora.xth.R;
import com.peldelia.emp.client.core.nativeAbility.zxing.result.ResultHandlerFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

/**
 * Scans a barcode from the camera preview, or from an image picked from the gallery (tap the status
 * text), and returns RESULT_OK with its text in the string extra "twocode"; a failure text ends in 败.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback {

  private static final String TAG = CaptureActivity.class.getSimpleName();

  private static final int PICK_IMAGE = 1;
  /**
   * The delay before the next autofocus, counted from each completed focus.
   */
  private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

  private Camera camera;
  private boolean useAutoFocus;
  private SurfaceHolder surfaceHolder;
  /**
   * Holds whether the preview surface exists, so setPreviewDisplay runs in onResume or
   * surfaceCreated, whichever comes second.
   */
  private boolean hasSurface;
  private TextView statusView;
  private Handler decodeHandler;
  /**
   * Set once a result is chosen and never cleared.
   */
  private boolean done;

  private final Handler handler = new Handler(Looper.getMainLooper()) {
    @Override
    public void handleMessage(Message message) {
      switch (message.what) {
        case R.id.decode_succeeded:
          handleDecode((Result) message.obj);
          break;
        case R.id.decode_failed:
          requestPreviewFrame();
          break;
        case R.id.auto_focus:
          requestAutoFocus();
          break;
        case R.id.restart_preview:
          // Starts the preview and makes the first frame and focus requests. onResume posts this
          // only after the camera has opened.
          camera.startPreview();
          requestPreviewFrame();
          requestAutoFocus();
          break;
        case R.id.return_scan_result:
          // finish runs from the message loop, after the status text set in returnText.
          setResult(RESULT_OK, (Intent) message.obj);
          finish();
          break;
      }
    }
  };

  /**
   * Works as a one-shot callback: each requestPreviewFrame yields at most one frame, so frames are
   * decoded one at a time and the next is requested only after a failure.
   */
  private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
    @Override
    public void onPreviewFrame(byte[] data, Camera frameCamera) {
      if (decodeHandler != null && camera != null) {
        // The width and height travel as arg1 and arg2 because the frame array carries no size of
        // its own.
        Camera.Size size = camera.getParameters().getPreviewSize();
        decodeHandler.obtainMessage(R.id.decode, size.width, size.height, data).sendToTarget();
      }
    }
  };

  private final Camera.AutoFocusCallback autoFocusCallback = new Camera.AutoFocusCallback() {
    @Override
    public void onAutoFocus(boolean success, Camera focusCamera) {
      // Schedules the next focus whether or not this one succeeded.
      handler.sendEmptyMessageDelayed(R.id.auto_focus, AUTO_FOCUS_INTERVAL_MS);
    }
  };

  /** The layout holding preview_view, viewfinder_view and status_view. */
  protected int getLayoutId() {
    return R.layout.capture;
  }

  /** The formats to look for; null tries every format the reader knows. */
  protected Collection<BarcodeFormat> getDecodeFormats() {
    // With null, newReader sets no POSSIBLE_FORMATS hint and the reader tries all its formats.
    return null;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(getLayoutId());
    SurfaceView previewView = (SurfaceView) findViewById(R.id.preview_view);
    surfaceHolder = previewView.getHolder();
    surfaceHolder.addCallback(this);
    findViewById(R.id.viewfinder_view).setBackgroundDrawable(new ViewfinderDrawable());
    statusView = (TextView) findViewById(R.id.status_view);
    statusView.setText("将条码放入框内即可自动扫描，点此从相册选择图片");
    statusView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Opening the picker pauses this activity, which releases the camera. The picked image is
        // handled in onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, PICK_IMAGE);
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // onActivityResult runs before onResume. A gallery result has already set done by then, so the
    // camera is not reopened.
    if (done) {
      return;
    }
    HandlerThread decodeThread = new HandlerThread("decode");
    decodeThread.start();
    // Live frames use a reader without TRY_HARDER; decodeImage builds one with it for gallery
    // images. This reader is used only on the decode thread.
    final MultiFormatReader reader = newReader(false);
    decodeHandler = new Handler(decodeThread.getLooper()) {
      @Override
      public void handleMessage(Message message) {
        switch (message.what) {
          case R.id.decode:
            // Decodes the whole frame, not just the viewfinder square. It reads the first
            // width*height bytes, which in the default NV21 preview format are the luminance
            // plane.
            Result result = decode(reader, new PlanarYUVLuminanceSource((byte[]) message.obj,
                message.arg1, message.arg2, 0, 0, message.arg1, message.arg2, false));
            if (result != null) {
              handler.obtainMessage(R.id.decode_succeeded, result).sendToTarget();
            } else {
              handler.sendEmptyMessage(R.id.decode_failed);
            }
            break;
          case R.id.quit:
            // The thread ends after this message, which the queue delivers after any frame already
            // posted.
            Looper.myLooper().quit();
            break;
        }
      }
    };
    try {
      // Camera.open returns null on a device with no back-facing camera and throws if the camera
      // is unavailable. Both cases lead to the failure text below.
      camera = Camera.open();
    } catch (RuntimeException e) {
      Log.w(TAG, "Camera.open", e);
      camera = null;
    }
    if (camera == null) {
      // A camera failure also ends the activity with RESULT_OK; only the text tells it apart from
      // a scan.
      returnText("打开相机失败");
      return;
    }
    String focusMode = camera.getParameters().getFocusMode();
    // Autofocus is requested only in auto or macro mode. Other focus modes never get autoFocus
    // calls.
    useAutoFocus = Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)
        || Camera.Parameters.FOCUS_MODE_MACRO.equals(focusMode);
    if (hasSurface) {
      setPreviewDisplay();
    }
    // Posted rather than called directly, so the preview starts after onResume returns.
    handler.sendEmptyMessage(R.id.restart_preview);
  }

  @Override
  protected void onPause() {
    // Drops queued messages that would touch the camera after it is released. decode_succeeded and
    // return_scan_result are kept, so a result found just before the pause can still finish the
    // activity.
    handler.removeMessages(R.id.restart_preview);
    handler.removeMessages(R.id.decode_failed);
    handler.removeMessages(R.id.auto_focus);
    if (decodeHandler != null) {
      decodeHandler.sendEmptyMessage(R.id.quit);
      // Clearing this makes a frame arriving late drop itself in previewCallback instead of
      // posting to a quitting thread.
      decodeHandler = null;
    }
    if (camera != null) {
      // The callback is cleared before stopPreview and release, so no frame is delivered for a
      // released camera.
      camera.setOneShotPreviewCallback(null);
      camera.stopPreview();
      camera.release();
      camera = null;
    }
    super.onPause();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // A cancelled or empty pick does nothing, and live scanning carries on after onResume.
    if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
      Result result = decodeImage(data.getData());
      if (result != null) {
        handleDecode(result);
      } else {
        // An image that cannot be decoded also ends the scan, with this text as its result.
        returnText("识别失败");
      }
    }
  }

  @Override
  public void surfaceCreated(SurfaceHolder holder) {
    // Guards against a second creation re-setting the display.
    if (!hasSurface) {
      hasSurface = true;
      if (camera != null) {
        setPreviewDisplay();
      }
    }
  }

  @Override
  public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
  }

  @Override
  public void surfaceDestroyed(SurfaceHolder holder) {
    // Only the flag changes here; the camera keeps its display until onPause stops the preview.
    hasSurface = false;
  }

  private void setPreviewDisplay() {
    try {
      camera.setPreviewDisplay(surfaceHolder);
    } catch (IOException e) {
      Log.w(TAG, "setPreviewDisplay", e);
    }
  }

  private void requestPreviewFrame() {
    // After done, no new frames are requested, so a decode still in flight is the last one.
    if (camera != null && !done) {
      camera.setOneShotPreviewCallback(previewCallback);
    }
  }

  private void requestAutoFocus() {
    if (camera != null && useAutoFocus && !done) {
      camera.autoFocus(autoFocusCallback);
    }
  }

  private void handleDecode(Result rawResult) {
    // The result text comes from the handler that ResultHandlerFactory picks for the raw result,
    // not straight from rawResult.
    returnText(ResultHandlerFactory.makeResultHandler(this, rawResult).getDisplayContents().toString());
  }

  private void returnText(String text) {
    // Setting done first stops the frame and focus requests still queued on the handler.
    done = true;
    statusView.setText(text);
    Intent intent = new Intent();
    // Success and failure texts use the same extra; only the text itself tells them apart.
    intent.putExtra("twocode", text);
    handler.obtainMessage(R.id.return_scan_result, intent).sendToTarget();
  }

  private Result decodeImage(Uri uri) {
    Bitmap bitmap = null;
    try {
      InputStream in = getContentResolver().openInputStream(uri);
      try {
        bitmap = BitmapFactory.decodeStream(in);
      } finally {
        in.close();
      }
    } catch (IOException e) {
      // An unreadable URI leaves bitmap null, which gives a null result and the failure text.
      Log.w(TAG, "decodeImage " + uri, e);
    }
    if (bitmap == null) {
      return null;
    }
    int width = bitmap.getWidth();
    int height = bitmap.getHeight();
    // One int per pixel: a 4000x3000 photo needs 12,000,000 ints, about 48 MB.
    int[] pixels = new int[width * height];
    bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
    // Safe to recycle here because getPixels has already copied the pixels into the array.
    bitmap.recycle();
    return decode(newReader(true), new RGBLuminanceSource(width, height, pixels));
  }

  private MultiFormatReader newReader(boolean tryHarder) {
    Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
    Collection<BarcodeFormat> formats = getDecodeFormats();
    if (formats != null) {
      hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
    }
    if (tryHarder) {
      hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
    }
    MultiFormatReader reader = new MultiFormatReader();
    reader.setHints(hints);
    return reader;
  }

  private static Result decode(MultiFormatReader reader, LuminanceSource source) {
    try {
      // The hints from setHints apply, because decodeWithState does not reset them.
      return reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
    } catch (ReaderException e) {
      // Not-found, checksum and format errors all count as no result.
      return null;
    } finally {
      // Runs after every attempt, so the one live reader can be reused frame after frame.
      reader.reset();
    }
  }

  /** Dims the preview outside a centred square and draws its frame and a laser line. */
  private final class ViewfinderDrawable extends Drawable {

    private final Paint paint = new Paint();

    @Override
    public void draw(Canvas canvas) {
      Rect bounds = getBounds();
      // The square's side is 3/5 of the shorter side. For 1080x1920 that is 648, which puts left
      // at 540-324 = 216 and top at 960-324 = 636.
      int size = Math.min(bounds.width(), bounds.height()) * 3 / 5;
      int left = bounds.centerX() - size / 2;
      int top = bounds.centerY() - size / 2;
      int right = left + size;
      int bottom = top + size;
      paint.setStyle(Paint.Style.FILL);
      paint.setColor(getResources().getColor(R.color.viewfinder_mask));
      // Four mask bands cover everything outside the square: a full-width band above and below it,
      // and strips to its left and right.
      canvas.drawRect(bounds.left, bounds.top, bounds.right, top, paint);
      canvas.drawRect(bounds.left, top, left, bottom, paint);
      canvas.drawRect(right, top, bounds.right, bottom, paint);
      canvas.drawRect(bounds.left, bottom, bounds.right, bounds.bottom, paint);
      paint.setColor(getResources().getColor(R.color.viewfinder_frame));
      // The frame is four 2-pixel edges drawn just inside the square.
      canvas.drawRect(left, top, right, top + 2, paint);
      canvas.drawRect(left, bottom - 2, right, bottom, paint);
      canvas.drawRect(left, top, left + 2, bottom, paint);
      canvas.drawRect(right - 2, top, right, bottom, paint);
      paint.setColor(getResources().getColor(R.color.viewfinder_laser));
      int middle = (top + bottom) / 2;
      canvas.drawRect(left + 2, middle - 1, right - 2, middle + 2, paint);
    }

    /**
     * Alpha and colour filters are ignored; the drawable always draws with its own colours.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
    }

    @Override
    public int getOpacity() {
      // Reported as translucent whatever the colours, so the views behind the viewfinder are still
      // drawn.
      return PixelFormat.TRANSLUCENT;
    }
  }

}
