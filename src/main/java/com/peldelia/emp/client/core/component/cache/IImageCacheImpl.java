package com.peldelia.emp.client.core.component.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.Log;
import android.view.View;

import com.android.volley.RequestQueue;
import com.android.volley.config.BitmapCache;
import com.android.volley.config.VolleyCacheConfig;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.android.volley.toolbox.Volley;
import com.obrora.xth.R;
import com.peldelia.emp.client.manager.ConfigManager;
import com.peldelia.emp.client.manager.ResourceManager;
import com.peldelia.emp.client.uitl.FileUtil;
import com.peldelia.emp.client.uitl.ImageUtil;
import com.peldelia.emp.client.uitl.Tools;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class IImageCacheImpl implements IImageCache {
	/**
	 * In-memory bitmap store shared by the Volley ImageLoader and by local decoding, keyed by
	 * resolved path, by a resize key or by a fixed fallback key.
	 */
	private BitmapCache memoryCache = new BitmapCache();
	/**
	 * Sets the disk cache size in bytes; the constructor hands it to Volley when the queue is
	 * created.
	 */
	private VolleyCacheConfig fileCacheConfig = new VolleyCacheConfig();
	private RequestQueue requestQueue;
	public IImageCacheImpl(Context context) {
		// The configured limit is read in megabytes; if it is null or not an integer, parseInt
		// throws NumberFormatException and the default of 50 is kept.
		String maxImage = ConfigManager.getClientConfig().getMaxImageCache();
		int maxCache= 50;
		try {
			maxCache = Integer.parseInt(maxImage);
		} catch (NumberFormatException e) {
		}
		// Converts megabytes to bytes, e.g. "20" gives 20 * 1024 * 1024 = 20971520.
		fileCacheConfig.setCacheSize( maxCache * 1024*1024);
		requestQueue = Volley.newRequestQueue(context, fileCacheConfig);
		requestQueue.start();
	}

	/**
	 * Decodes a whole byte array at full size (sample size 1), using a 32 KB scratch buffer for
	 * the decoder.
	 */
	public static Bitmap Bitmap_process(byte[] bytes) {
		BitmapFactory.Options bfo = new BitmapFactory.Options();
		bfo.inDither = false;
	    bfo.inPurgeable=true;
		bfo.inInputShareable=true;
		bfo.inTempStorage=new byte[32 * 1024];
		bfo.inSampleSize = 1;
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, bfo);
	}
	
	/**
	 * Fetches and decodes an image over HTTP with a 6-second connect timeout; returns null if any
	 * exception is thrown.
	 */
	public static Bitmap getHttpBitmap(String url) {
		URL myFileUrl = null;
		Bitmap bitmap = null;
		try {
			myFileUrl = new URL(url);
			HttpURLConnection conn = (HttpURLConnection) myFileUrl
					.openConnection();
			conn.setConnectTimeout(6000);
			// 设置允许输入
			conn.setDoInput(true);
			conn.setUseCaches(true);
			InputStream is = conn.getInputStream();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Sample size 2 halves each dimension, so an 800x600 image decodes to 400x300.
			opts.inSampleSize = 2;
			bitmap = BitmapFactory.decodeStream(is, null, opts);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}
	public static Bitmap getImageBitmap(String imgPath_or_url) throws IOException{
		
		if (imgPath_or_url.startsWith("assets://")) {
			InputStream imgin = null;
			Bitmap bitmap = null;
			try {
				imgin = FileUtil.getFileInputStream(imgPath_or_url);
				bitmap = BitmapFactory.decodeStream(imgin,null,new BitmapFactory.Options());
			} catch (OutOfMemoryError e) {
				Log.d("image", "图片加载异常");
			} finally {
				// 关闭输入流
				if (imgin != null) {
					imgin.close();
				} else {
					System.out.println(imgPath_or_url);
				}
			}
			return bitmap;
		} else {
			// read the whole local file into memory and decode it
			File sdFile = new File(imgPath_or_url);
			RandomAccessFile raf = new RandomAccessFile(sdFile, "r");
			FileChannel fc = raf.getChannel();
			// The channel size sets the buffer length, so the whole file is read in one call and
			// the backing array holds exactly the file's bytes.
			int len = (int)fc.size();
			byte[] byteArr = new byte[len];
			ByteBuffer byteBuffer = ByteBuffer.allocate(len);
			byte[] arrays=byteBuffer.array();
			byteBuffer.arrayOffset();
			fc.position(0);
			fc.read(byteBuffer);
			byteBuffer.flip();
			byteBuffer.get(byteArr);
			// Decodes the buffer's backing array, which fc.read filled.
			Bitmap bitmap=Bitmap_process(arrays);
			raf.close();
			return bitmap;
		}
	}

	/**
	 * Builds a new ImageLoader over the shared queue and memory cache for each call; the store
	 * flag goes to the view unchanged.
	 */
	private void loadNetImage(String path_or_url, NetworkImageView image,boolean store) {
		image.setImageUrl(path_or_url, new ImageLoader(requestQueue,memoryCache),store);
	}

	/**
	 * Scales by separate factors per axis, e.g. newWidth 200 on a 100-pixel-wide bitmap gives
	 * scaleWidth 2.0.
	 */
	private Bitmap resizeImage(Bitmap bitmap,int newWidth ,int newHeight,String path) {
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		// 计算图片的缩放比例
		float scaleWidth = ((float) newWidth) / w;
		float scaleHeight = ((float) newHeight) / h;
		// 取得相关的矩阵参数
		Matrix matrix = new Matrix();
		// 设置缩放比例
		matrix.postScale(scaleWidth, scaleHeight);
		// The cache key is the path joined with the source width and height, e.g. "a.png" at
		// 100x40 gives "a.png10040", so a later call for the same path and source size returns the
		// stored result.
		Bitmap newbitmap =memoryCache.getBitmap(path+w+h);
		if(newbitmap==null){
			newbitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
			memoryCache.putBitmap(path+w+h, newbitmap);
		}
		return newbitmap;
	}
	
	/**
	 * A radius of zero or less returns the input unchanged, and a null bitmap returns null.
	 * Otherwise the result is a new ARGB_8888 bitmap of the same size, or null on
	 * OutOfMemoryError.
	 */
	private Bitmap setBackgroundCorner(Bitmap bitmap,float r,int inset) {
		if (r <= 0) {
			return bitmap;
		}
		if (bitmap == null) {
	         return null;
	    }
		try {
			Bitmap paintingBoard = Bitmap.createBitmap(bitmap.getWidth(),bitmap.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
		    Canvas canvas = new Canvas(paintingBoard);
		    Paint paint = new Paint();
		    // The inset shrinks both the rounded mask and the copied area on every side, leaving a
		    // transparent border of inset pixels.
		    Rect rect = new Rect(inset, inset, bitmap.getWidth()-inset, bitmap.getHeight()-inset);
		    RectF rectF = new RectF(rect);
		    paint.setAntiAlias(true);
		    canvas.drawARGB(0, 0, 0, 0);
		    paint.setColor(0xff424242);
		    canvas.drawRoundRect(rectF, r, r, paint);
		    // SRC_IN keeps source pixels only where the rounded rectangle was painted, which clips
		    // the image to rounded corners.
		    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		    canvas.drawBitmap(bitmap, rect, rect, paint);
		    return paintingBoard;
		} catch (OutOfMemoryError e) {
			Log.d("iamge", "图片加载异常");
		}
		return null;
	}
	
	
	@Override
	public void clear(int type,String key) {
		if(Tools.isStrEmpty(key)){
			if(type==1){
				requestQueue.getCache().clear();
			}else if(type==2){
				requestQueue.getCache().clear();
				memoryCache.clear();
			}else{
				memoryCache.clear();
			}
		}else{
			if(type==1){
				requestQueue.getCache().remove(key);
			}else if(type==2){
				requestQueue.getCache().remove(key);
				memoryCache.remove(key);
			}else{
				memoryCache.remove(key);
			}
		}
		
	}

	
	@Override
	public Bitmap getBitmapFromLocal(String filePath,Context context,boolean store) {
		String resPath= ResourceManager.getResourcePathFormRes(filePath);
		Bitmap bitmap=null;
		if(resPath.startsWith("http")){
			bitmap=getHttpBitmap(resPath);
		}else{
			// A path that is not an existing file is mapped to an asset path before lookup, so the
			// memory cache key is the asset path.
			if(!FileUtil.isFileExist(resPath)){
				resPath= ResourceManager.convertToAssetPath(resPath);
			}
			bitmap=memoryCache.getBitmap(resPath);
			if (bitmap == null) {
				try {
					bitmap = getImageBitmap(resPath);
					if(store&&memoryCache!=null&&resPath!=null&&bitmap!=null){
						memoryCache.putBitmap(resPath, bitmap);
					}
				} catch (IOException e) {
					// On a read failure, the nofound drawable is decoded once and reused under a
					// fixed key, so missing images all share one bitmap.
					bitmap=memoryCache.getBitmap("wutupian");
					if(bitmap==null){
						bitmap=BitmapFactory.decodeResource(context.getResources(),R.drawable.nofound);
						memoryCache.putBitmap("wutupian", bitmap);
					}
				}
			}
		}
		return bitmap;
	}
	
	@SuppressWarnings("deprecation")
	public Drawable getDrawable(Bitmap bitmap){
		Drawable drawable;
		byte[] chunk = bitmap.getNinePatchChunk();
		if (NinePatch.isNinePatchChunk(chunk)){
			NinePatch np = new NinePatch(bitmap, chunk, bitmap.toString());
			drawable=new NinePatchDrawable(np);
		}else{
			drawable =ImageUtil.bitmap2Drawable(bitmap);
		}
		return drawable;
	}
	
	/**
	 * StateListDrawable uses the first state set that matches. Because focused+enabled comes
	 * before pressed+enabled, a view that is focused and pressed shows the focused drawable.
	 */
	public StateListDrawable getDrawableByState(Context context,Drawable normalDrawable,
			Drawable pressedDrawable, Drawable focusedDrawable){
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(new int[]{
				android.R.attr.state_enabled,android.R.attr.state_focused
		}, focusedDrawable);
		stateListDrawable.addState(new int[]{
				android.R.attr.state_pressed,android.R.attr.state_enabled
		}, pressedDrawable);
		stateListDrawable.addState(new int[]{
				android.R.attr.state_focused
		}, focusedDrawable);
		stateListDrawable.addState(new int[]{
				android.R.attr.state_pressed
		}, pressedDrawable);
		stateListDrawable.addState(new int[]{
				android.R.attr.state_enabled
		}, normalDrawable);
		// The empty state set matches any state, so it must stay last as the catch-all.
		stateListDrawable.addState(new int[]{
		}, normalDrawable);
		return stateListDrawable;
	}
	
	/**
	 * Pressed and focused drawables stay null when their paths are null, and normal images are
	 * never put in the memory cache here.
	 */
	public StateListDrawable getDrawableByState(Context context,String normalPath,String pressPath, String focusPath){
		Drawable normalDrawable=ImageUtil.bitmap2Drawable((getBitmapFromLocal(normalPath,context,false)));
		Drawable pressedDrawable=null;
		Drawable focusedDrawable=null;
		if(pressPath!=null){
			pressedDrawable=ImageUtil.bitmap2Drawable((getBitmapFromLocal(pressPath,context,false)));
		}
		if(focusPath!=null){
			focusedDrawable=ImageUtil.bitmap2Drawable((getBitmapFromLocal(focusPath,context,false)));
		}
		return getDrawableByState(context, normalDrawable, pressedDrawable, focusedDrawable);
	}
	
	@Override
	public Bitmap getImage(String key) {
		return null;
	}


	public RequestQueue getRequestQueue() {
		return requestQueue;
	}

	@Override
	public void loadImage(NetworkImageView image, String path_or_url,
			final int defaultImageId) {
		loadImage(image,path_or_url,defaultImageId,true);
	}
	
	@Override
	public void loadImage(NetworkImageView image, String path_or_url,
			final int defaultImageId,boolean store) {
		// Only the first four characters are checked, so "https" URLs also count as network
		// images; shorter paths give an empty prefix and use the local branch.
		String prefix=path_or_url.length()>=4?path_or_url.substring(0, 4):"";
		int type=3;
		if("http".equals(prefix)){
			type=1;
		}
		switch (type) {
		case 0:
			break;
		case 1:
			image.setNetImage(true);
			image.setmImageContainer(null);
			loadNetImage(path_or_url,image,store);
			break;
		case 2:
			break;
		default:
			// Local branch: falls back to defaultImageId when no bitmap could be produced.
			Bitmap b=getBitmapFromLocal(path_or_url,image.getContext(),store);
			image.setNetImage(false);
			if (b == null) {
				image.setImageResource(defaultImageId);
			} else {
				image.setImageBitmap(b);
			}
			break;
		}
	}

	@Override
	public void removeImage(String key, final int type) {
		if(type==1){
			requestQueue.getCache().remove(key);
		}else if(type==2){
			requestQueue.getCache().remove(key);
			memoryCache.remove(key);
		}else{
			memoryCache.remove(key);
		}
	}

	@Override
	public void setFileCacheSize(int size) {
		fileCacheConfig.setCacheSize(size);
	}

	@Override
	public void setMemoryCacheSize(int poolSize) {
		memoryCache.setMaxSize(poolSize);
	}

	@Override
	public void setViewsBackGround(View view, String normalPath,
			String pressPath, String focusPath) {
		Context context=view.getContext();
		view.setBackgroundDrawable(getDrawableByState(context, normalPath, pressPath, focusPath));
		
	}

	@Override
	public void setViewsBackGround(View view,String imagePath) {
		setViewsBackGround(view, imagePath, true);
	}
	public void setViewsBackGround(View view, String path, boolean store) {
		Bitmap bitmap = null;
		if (Tools.isStrEmpty(path)) {
			bitmap = BitmapFactory.decodeResource(view.getContext().getResources(), R.drawable.nofound);
		}
		// The bitmap is always taken from getBitmapFromLocal, and the background is left unchanged
		// when it returns null.
		bitmap=getBitmapFromLocal(path,view.getContext(),store);
		if(bitmap!=null){
			view.setBackgroundDrawable(getDrawable(bitmap));
		}
	}
	
	@Override
	public void setViewsBackGround(View view, String imagePath,
			int originalWidth, int originalHeight, int width, int edges) {
		setViewsBackGround(view,imagePath,true,originalWidth,originalHeight,width,edges);
	}
	public void setViewsBackGround(View view, String path,boolean store, int originalWidth,
			int originalHeight, int width, int edges) {
		Bitmap bitmap=null;
		if (Tools.isStrEmpty(path)) {
			bitmap = BitmapFactory.decodeResource(view.getContext().getResources(), R.drawable.nofound);
		}
		bitmap=getBitmapFromLocal(path,view.getContext(),store);
		if(bitmap!=null){
			// A width of zero or less leaves the image unscaled. It also skips rounding, because
			// setBackgroundCorner returns its input for a radius of zero or less.
			if(width<=0){
				bitmap=setBackgroundCorner(bitmap, width, edges/2);
				
			}else{
				// Scales to originalWidth x originalHeight, then rounds with radius width and an
				// inset of half of edges, e.g. edges 6 gives inset 3.
				bitmap=setBackgroundCorner(resizeImage(bitmap, originalWidth, originalHeight, path), width,edges/2);
			}
			view.setBackgroundDrawable(getDrawable(bitmap));
		}
	}
}
