/*
 * Converts images between byte arrays, Bitmaps and Drawables, scales bitmaps, and builds
 * state-dependent button drawables from resource paths. Image files are read by getImageBitmap,
 * which resolves a path to a real file or an assets path and keeps decoded assets images in the
 * shared memoryCache. The IImageCache implementation is a static singleton whose class name comes
 * from assets config.xml. getIImageCache(Context) must run once before the no-argument
 * getIImageCache, or that getter throws.
 */
package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.util.Xml;

import com.android.volley.config.BitmapCache;
import com.peldelia.emp.client.core.component.cache.IImageCache;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import org.xmlpull.v1.XmlPullParser;

/**
 * Describe:图片处理工具类
 */
public class ImageUtil {
    /**
     * Set only by getIImageCache(Context); stays null if config.xml lacks a usable class name, so
     * later calls to that method try again.
     */
    private static IImageCache iImageCache = null;
    /**
     * Shared by every getImageBitmap call; only the assets branch stores entries, while the file
     * branch only reads from it.
     */
    private static BitmapCache memoryCache = new BitmapCache(2);

    /**
     * Bitmap 转换成 byte[]
     *
     * @param bm
     * @return
     */
    public static byte[] Bitmap2Bytes(Bitmap bm) {
        // PNG is lossless, so the quality of 100 has no effect and the bytes decode back to the
        // same pixels.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    private static Bitmap Bitmap_process(byte[] data) {
        // Decodes at full size (inSampleSize 1) with a 32 KB scratch buffer, and marks the pixels
        // purgeable so they can be rebuilt from the shared input array.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[32 * 1024];
        options.inSampleSize = 1;
        Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0,
                data.length, options);
        return bitmap;
    }

    /**
     * byte[] 转换成 Bitmap
     *
     * @param byteArray
     * @return
     */
    public static Bitmap Bytes2Bimap(byte[] byteArray) {
        // An empty array returns null instead of calling the decoder; a null array throws
        // NullPointerException here.
        if (byteArray.length != 0) {
            return BitmapFactory
                    .decodeByteArray(byteArray, 0, byteArray.length);
        } else {
            return null;
        }
    }

    /**
     * 图片转换成Drawable
     *
     * @param bitmap
     * @return
     */
    public static Drawable bitmap2Drawable(Bitmap bitmap) {
        Drawable drawable = new BitmapDrawable(bitmap);
        return drawable;

    }

    /**
     * Needs options whose outWidth and outHeight are already filled, usually by a bounds-only
     * decode. It keeps doubling the sample size while both halved sides, divided by it, still
     * exceed the target. Example: a 4000x3000 source and a 500x500 target give half sizes 2000 and
     * 1500; the size goes 1 to 2 (1000 > 500 and 750 > 500) to 4 (500 is not > 500), so it returns
     * 4. The result is 1000x750, still at least as large as the target.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // 取实际宽高的一半
            final int heightRatio = height / 2;
            final int widthRatio = width / 2;
            // 选择宽和高中最小的比率作为inSampleSize的值，这样可以保证最终图片的宽和高
            // 一定都会大于等于目标的宽和高。
            while ((heightRatio / inSampleSize) > reqHeight
                    && (widthRatio / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * size is in kilobytes, compared after integer division. Quality goes 100, 90, 80 and so on
     * until the JPEG fits; reset clears the stream each time so only the last attempt is decoded.
     */
    private static Bitmap compressImage(Bitmap image, int size) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int options = 100;
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        while (baos.toByteArray().length / 1024 > size) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }

    private static Bitmap decodeFromStream(InputStream is) throws Exception {
        Bitmap sourceBitmap = BitmapFactory.decodeStream(is);
        // When a nine-patch chunk is present, the 1-pixel marker border is cropped off and the
        // chunk is written into the new bitmap's private mNinePatchChunk field by reflection,
        // because the cropped copy lacks it. This throws if the platform has no such field.
        byte[] np = sourceBitmap.getNinePatchChunk();
        if (NinePatch.isNinePatchChunk(np)) {
            Bitmap bitmap = Bitmap.createBitmap(sourceBitmap, 1, 1, sourceBitmap.getWidth() - 2,
                    sourceBitmap.getHeight() - 2);
            sourceBitmap.recycle();
            Class<?> bitmapClass = bitmap.getClass();
            Field ninePatchChunk = bitmapClass.getDeclaredField("mNinePatchChunk");
            ninePatchChunk.setAccessible(true);
            ninePatchChunk.set(bitmap, np);
            return bitmap;
        }
        return sourceBitmap;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The canvas and bitmap use the drawable's intrinsic size, so a drawable with no intrinsic
        // size (-1) makes createBitmap throw. Opaque drawables get the smaller RGB_565 format,
        // others ARGB_8888 to keep alpha.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
                        : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Drawables paint into their bounds, so the bounds must match the bitmap before draw.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static Bitmap getBitmapFromRes(Context context, int id) {

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), id);
        return bitmap;

    }

    public static Bitmap getBitmapFromSrc(String src) {

        // An IOException from loading is swallowed, so callers see only a null bitmap.
        Bitmap bitmap = null;
        try {
            bitmap = getImageBitmap(ResourceManager.getResourcePathFormRes(src));
        } catch (IOException e) {
        }
        return bitmap;
    }

    public static Bitmap getBitmapFromUrl(String url) {


        return null;
    }

    /**
     * 获取不同状态的 Drawable
     *
     * @param cont
     * @param normalDrawable
     * @param pressedDrawable
     * @param unableDrawable
     * @return
     */
    private static StateListDrawable getDrawableByState(Context cont, Drawable normalDrawable, Drawable pressedDrawable,
                                                        Drawable unableDrawable) {

        // StateListDrawable uses the first entry that matches the view's state, so the order here
        // sets priority: checked or selected beats pressed, and pressed beats enabled. The final
        // empty set matches any state, including disabled, and shows nothing.
        StateListDrawable dr = new StateListDrawable();
        dr.addState(new int[]{android.R.attr.state_focused, android.R.attr.checked}, unableDrawable);
        dr.addState(new int[]{android.R.attr.state_checked}, unableDrawable);
        dr.addState(new int[]{android.R.attr.state_selected}, unableDrawable);
        dr.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
        dr.addState(new int[]{android.R.attr.state_enabled}, normalDrawable);
        dr.addState(new int[]{}, null);

        return dr;

    }

    /**
     * 获取不同状态的 Drawable
     *
     * @param cont
     * @param normalPath  src类型 或者 assests类型
     * @param pressedPath
     * @param unablePath
     * @param w
     * @param h
     * @return
     */
    public static StateListDrawable getDrawableByState(Context cont, String normalPath, String pressedPath,
                                                       String unablePath, int w, int h) {
        // Each path is loaded, scaled to w x h, and wrapped. A missing image passes null through
        // scaleImg, so its slot becomes a BitmapDrawable holding no bitmap. An exception leaves
        // the slots still unbuilt as null.
        Drawable normalDrawable = null;
        Drawable pressedDrawable = null;
        Drawable unableDrawable = null;
        try {
			/* 缩放到指定宽高 */
            normalDrawable = ImageUtil.bitmap2Drawable(ImageUtil.scaleImg(
                    getBitmapFromSrc(normalPath), w, h));
            pressedDrawable = ImageUtil.bitmap2Drawable(ImageUtil.scaleImg(
                    getBitmapFromSrc(pressedPath), w, h));
            unableDrawable = ImageUtil.bitmap2Drawable(ImageUtil.scaleImg(
                    getBitmapFromSrc(unablePath), w, h));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getDrawableByState(cont, normalDrawable, pressedDrawable, unableDrawable);
    }

    /**
     * 获取不同状态的 Drawable
     *
     * @param cont
     * @param normalPath  src类型 或者 assests类型
     * @param pressedPath
     * @param unablePath
     * @param w
     * @param h
     * @param leftW
     * @param topH
     * @return
     */

    public static StateListDrawable getDrawableByState(Context cont, String normalPath, String pressedPath,
                                                       String unablePath, int w, int h, int leftW, int topH) {
        // Variant for nine-patch images, stretched to w x h with leftW and topH passed to
        // NinePatchTool. Only the normal image is required, and a null path is skipped.
        Drawable normalDrawable = null;
        Drawable pressedDrawable = null;
        Drawable unableDrawable = null;
        try {
            normalDrawable = NinePatchTool.decodeDrawableFromSrc(cont, ResourceManager.getResourcePathFormRes(normalPath), w, h, leftW, topH);
            //按下和不可用图片可能未设置，未设置时跳过
            if (pressedPath != null)
                pressedDrawable = NinePatchTool.decodeDrawableFromSrc(cont, ResourceManager.getResourcePathFormRes(pressedPath), w, h, leftW, topH);
            if (unablePath != null)
                unableDrawable = NinePatchTool.decodeDrawableFromSrc(cont, ResourceManager.getResourcePathFormRes(unablePath), w, h, leftW, topH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getDrawableByState(cont, normalDrawable, pressedDrawable, unableDrawable);
    }

    /**
     * src资源下的drawable
     *
     * @param cot
     * @param id
     * @return
     */
    public static Drawable getDrawableFromRes(Context cot, int id) {
        Drawable drawable = ImageUtil.bitmap2Drawable(getBitmapFromRes(cot, id));
        return drawable;
    }

    /**
     * 读取IImageCache实现类
     *
     * @return
     */
    public static IImageCache getIImageCache() {
        // Throws instead of returning null so a missing initialization shows up at once.
        if (iImageCache != null)
            return iImageCache;
        else
            throw new RuntimeException("IImageCacheImpl is not  initialized");
    }

    /**
     * 初始化IImageCache实现类
     */
    public static IImageCache getIImageCache(Context context) {
        if (iImageCache == null) {
            // If config.xml can't be read or has no imageCacheInterface element, className stays
            // empty and the Class.forName call below fails. That failure is caught, and null is
            // returned.
            String className = "";
            try {
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(context.getAssets().open("config.xml"), "utf-8");
                int eventType = parser.getEventType();
                parseLoop:
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    switch (eventType) {
                        case XmlPullParser.START_TAG:
                            String nodeName = parser.getName();
                            // Only the text of the first imageCacheInterface element is used; the
                            // labelled break stops parsing there.
                            if ("imageCacheInterface".equals(nodeName)) {
                                className = parser.nextText();
                                break parseLoop;
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            Class classType = null;
            try {
                classType = Class.forName(className);
                // The named class must be public and have a public constructor taking a single
                // Context, or instantiation fails and the cache stays null.
                Constructor c = classType.getConstructor(Context.class);
                iImageCache = (IImageCache) c.newInstance(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ImageUtil.iImageCache;
    }

    public static Bitmap getImageBitmap(String filepath) throws IOException {
        // A path that is not an existing file is rewritten to its assets form, which decides the
        // branch below.
        if (!FileUtil.isFileExist(filepath)) {
            filepath = ResourceManager.convertToAssetPath(filepath);
        }
        InputStream is = null;
        if (!filepath.startsWith("assets://")) {//如果不是assets目录下的文件则先从memorycache中取

            Bitmap b = memoryCache.getBitmap(filepath);

            if (b != null) {
                return b;
            } else {
                File f = new File(filepath);
                // The whole file is read into a buffer sized to the channel. The buffer's backing
                // array then holds the file bytes, which Bitmap_process decodes.
                FileChannel fc = new RandomAccessFile(f, "r").getChannel();
                try {
                    byte[] bt = new byte[(int) fc.size()];
                    ByteBuffer bf = ByteBuffer.allocate((int) fc.size());
                    byte[] array = bf.array();
                    fc.position(0);
                    fc.read(bf);
                    ((Buffer)bf).flip();
                    bf.get(bt);
                    b = Bitmap_process(array);
                    return b;
                } finally {
                    // The channel is closed on every path, including a failed read or decode.
                    fc.close();
                }
            }
        } else {//如果是assets下的目录，则直接读取再缓存到memorycache种
            try {
                is = FileUtil.getFileInputStream(filepath);
                Bitmap m = null;
                // Assets images are decoded with default options and cached only if decoding
                // worked, so a null result is never stored.
                m = BitmapFactory.decodeStream(is, null, new BitmapFactory.Options());
                if (m != null)
                    memoryCache.putBitmap(filepath, m);
                return m;
            } finally {
                // The stream is closed even when decoding throws. A null stream means it was never
                // opened, and the path is printed.
                if (is != null)
                    is.close();
                else
                    System.out.println(filepath);
            }

        }
    }

    /**
     * 获取图片文件缓存时间（默认24*3600*1000）
     */
    public static long getImageCacheTime() {
        // The configured value is in hours and is converted to milliseconds. A null or empty value
        // gives 24 hours (86,400,000 ms), and "48" gives 172,800,000 ms. A non-numeric value makes
        // parseInt throw NumberFormatException.
        String time = ConfigManager.getClientConfig().getMaxImageCacheTime();
        if (time == null || "".equals(time)) {
            return (24 * 3600 * 1000);
        } else {
            // Casting to long before multiplying avoids int overflow: 1000 hours is 3,600,000,000
            // ms, above the int maximum.
            return ((long) Integer.parseInt(time) * 3600 * 1000);
        }
    }

    public static Drawable getNinePatchDrawable(String imgres, int w, int h,
                                                int leftw, int toph) {
        return null;
    }

    public static Drawable nineBitmap2Drawable(Bitmap bitmap) {
        Drawable drawable = null;
        // A null bitmap returns null. A bitmap with a valid nine-patch chunk becomes a stretchable
        // NinePatchDrawable, and any other becomes a plain BitmapDrawable.
        if (bitmap != null) {
            byte[] chunk = bitmap.getNinePatchChunk();
            Log.d("zxf", ">>>>>>>" + NinePatch.isNinePatchChunk(chunk));
            if (NinePatch.isNinePatchChunk(chunk)) {
                NinePatch np = new NinePatch(bitmap, chunk, bitmap.toString());//在此实例化出NinePatch
                drawable = new NinePatchDrawable(np);
            } else {
                drawable = new BitmapDrawable(bitmap);
            }
        }
        return drawable;
    }

    /**
     * 按比例缩放图片(根据屏幕分辨率调整图片显示大小，以适配不同屏幕）
     *
     * @param cont
     * @param id   资源id
     * @param w    目标的宽 （新）
     * @param h    目标的高（新）
     * @return 新的bitmap
     */
    public static Bitmap scaleImg(Context cont, int id, int w, int h) {

        Bitmap bitmap = getBitmapFromRes(cont, id);
        return scaleImg(bitmap, w, h);
    }

    /**
     * 按比例缩放图片(根据屏幕分辨率调整图片显示大小，以适配不同屏幕）
     *
     * @param bitmap 原图
     * @param w      目标的宽 （新），高按原图比例计算
     * @return 新的bitmap
     */
    public static Bitmap scaleImg(Bitmap bitmap, int w) {
        int width = bitmap.getWidth();
        // The height keeps the aspect ratio using integer division. For example, a 200x100 bitmap
        // with w 50 gives 100*50/200 = 25, so the result is 50x25.
        return scaleImg(bitmap, w, bitmap.getHeight() * w / width);
    }

    /**
     * 按比例缩放图片(根据屏幕分辨率调整图片显示大小，以适配不同屏幕）
     *
     * @param bitmap 原图
     * @param w      目标的宽 （新）
     * @param h      目标的高（新）
     * @return 新的bitmap
     */

    public static Bitmap scaleImg(Bitmap bitmap, int w, int h) {
        // A null input returns null, which lets getDrawableByState pass missing images through.
        if (bitmap == null)
            return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // 计算缩放率，新尺寸除原始尺寸
        float scaleWidth = ((float) w) / width;
        float scaleHeight = ((float) h) / height;

        Matrix matrix = new Matrix();
        matrix.postScale(scaleWidth, scaleHeight);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
                true);
        return bitmap;
    }

    /**
     * 缩放drawable
     *
     * @param origin 原drawable
     * @param w      宽 （新）
     * @param h      高（新）
     * @return
     */
    public static Drawable scaleImg(Drawable origin, int w, int h) {
        // The drawable is drawn at its intrinsic size first, so the same size limits as
        // drawableToBitmap apply.
        Bitmap bitmap = ImageUtil.drawableToBitmap(origin);
        Bitmap newBitmap = scaleImg(bitmap, w, h);
        return ImageUtil.bitmap2Drawable(newBitmap);
    }

}
