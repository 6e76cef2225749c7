/*
 * Backs a signature pad. The native widget is a SignatureView that adds every touch to one Path
 * and draws it with one shared Paint. creatUi attaches that view and applies the "color" and
 * "lineWidth" properties. setColor and setLineWidth change the shared paint, so a new colour or
 * width restyles strokes already drawn as well as new ones, and clear empties the path. save draws
 * the view into a bitmap of the view's current size, writes it as a PNG and returns the result
 * object as a string.
 */
package com.peldelia.emp.client.core.handwritten;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;
import android.view.View;

import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.nativemodel.baseui.NativePanel;
import com.peldelia.emp.client.core.nativemodel.interf.INativeUIModel;
import com.peldelia.emp.client.core.result.ResultUtil;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Signature pad: draws the finger's strokes; save writes them as a PNG.
 */
public class NativeSignature extends NativePanel implements INativeUIModel {
    private static final long serialVersionUID = 1L;
    private SignatureView signatureView;

    public NativeSignature(BaseActivity context) {
        super(context);
        setType("emp-signature");
        // The view is built in the constructor rather than in creatUi, so clear and the setters
        // have a view to act on even before creatUi attaches it as the widget.
        signatureView = new SignatureView(context);
    }

    @Override
    public void creatUi() {
        super.creatUi();
        setNativeWidget(signatureView);
        // An absent or empty property leaves the defaults from the SignatureView constructor
        // (black, 3dp), because both setters skip empty input.
        setColor(getFinalProperty("color"));
        setLineWidth(getFinalProperty("lineWidth"));
    }

    /** Wipes the pad. */
    public void clear() {
        // reset removes every stroke at once. There is no undo of a single stroke, since all
        // strokes live in one path.
        signatureView.path.reset();
        signatureView.invalidate();
    }

    public String save() {
        // Same as save(""), so the file gets the timestamped default name.
        return save("");
    }

    /**
     * Writes the pad (background and strokes) as a PNG to the given path, such as
     * "sd://DCIM/EMP/sign.png"; an empty path gives sd://DCIM/EMP/SIGN_&lt;time&gt;.png. Returns a
     * result whose data is the path written.
     */
    @SuppressLint("SimpleDateFormat")
    public String save(String filePath) {
        if (Tools.isStrEmpty(filePath)) {
            // The timestamp has one-second resolution. Two saves within the same second get the
            // same name, and the second write replaces the first file.
            filePath = "sd://DCIM/EMP/SIGN_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".png";
        }
        File file = new File(ResourceManager.getResourcePathFormRes(filePath));
        // The return value of mkdirs is ignored. A directory that cannot be created surfaces as an
        // IOException when the stream is opened below, and that becomes a failure result.
        file.getParentFile().mkdirs();
        // The bitmap takes the view's laid-out width and height, so the image matches the pad as
        // it is shown on screen.
        Bitmap bitmap = Bitmap.createBitmap(signatureView.getWidth(), signatureView.getHeight(), Bitmap.Config.ARGB_8888);
        // draw paints the view's background and then runs onDraw, which lays the path over it.
        signatureView.draw(new Canvas(bitmap));
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return ResultUtil.getFailureResult(e.getMessage()).toString();
        } finally {
            // The finally block recycles the bitmap on both the failure return and the success
            // path, because the bitmap is no longer needed once compress has run.
            bitmap.recycle();
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ResultUtil.getSuccessResult(filePath).toString();
    }

    public void setColor(String param) {
        if (!Tools.isStrEmpty(param)) {
            signatureView.paint.setColor(Tools.parseColor(param));
            signatureView.invalidate();
        }
    }

    /** Stroke width in dp. */
    public void setLineWidth(String param) {
        if (!Tools.isStrEmpty(param)) {
            // The width arrives as a dp string and is converted to pixels, so "2" gives 2dp on any
            // screen density.
            signatureView.paint.setStrokeWidth(Tools.dip2px(context, param));
            signatureView.invalidate();
        }
    }

    /**
     * The view holds all strokes in one path and the style in one paint. The outer model reads and
     * changes both fields directly.
     */
    static class SignatureView extends View {
        Path path = new Path();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float lastX;
        private float lastY;

        SignatureView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // Defaults: black, 3dp, with round joins and caps so the curves and single taps look
            // smooth.
            paint.setStrokeWidth(Tools.dip2px(context, 3f));
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Under an UNSPECIFIED spec the pad takes the full screen width. Otherwise it takes
            // the width it is offered.
            int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
                    ? getResources().getDisplayMetrics().widthPixels : MeasureSpec.getSize(widthMeasureSpec);
            // The requested height is half the width: a width of 1080 asks for 540. resolveSize
            // caps this by an AT_MOST limit and is overridden by an EXACTLY height.
            setMeasuredDimension(width, resolveSize(width / 2, heightMeasureSpec));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Each touch-down starts a new subpath, so lifting the finger never joins one
                    // stroke to the next.
                    path.moveTo(x, y);
                    // a dot for a plain tap
                    path.lineTo(x + 0.1f, y);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // The previous touch point is the control point and the midpoint to the
                    // current point is the end point, which smooths the line. Example: previous
                    // (0,0) and current (10,4) give a curve bending toward (0,0) that ends at
                    // (5,2), and the next move continues from (5,2).
                    path.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2);
                    break;
                case MotionEvent.ACTION_UP:
                    // Draws the last half-segment, from the last midpoint to where the finger
                    // lifted.
                    path.lineTo(x, y);
                    break;
            }
            // The last point is stored after every event, including DOWN, so the first MOVE uses
            // the touch-down point as its control point. An action not matched above, such as a
            // cancel, adds nothing to the path but still moves this point.
            lastX = x;
            lastY = y;
            invalidate();
            // Returning true from ACTION_DOWN is what makes the view receive the MOVE and UP
            // events that follow.
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }
    }
}
