/*
 * Declares the image-cache operations: sizing the memory and file caches, loading a path or URL
 * into a Volley NetworkImageView with a fallback resource id, and setting view backgrounds from
 * one image or from normal, pressed and focused images. It also covers fetching a bitmap by file
 * path and evicting entries by key and cache type.
 */
package com.peldelia.emp.client.core.component.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.android.volley.toolbox.NetworkImageView;

public interface IImageCache {
	
	public void setMemoryCacheSize(int poolSize);
	public void setFileCacheSize(int size);
	
	public void loadImage(NetworkImageView image,String path, final int defaultImageId);
	public void loadImage(NetworkImageView image,String path, final int defaultImageId,boolean storage);
	public void setViewsBackGround(View view,String path);
	public Bitmap getBitmapFromLocal(String filePath,Context context,boolean store);
	public Bitmap getImage(String key);
	
	/**
	 * @param type 0：本地缓存 1：文件缓存 2：本地+文件缓存
	 */
	public void removeImage(String key,final int type);
	/**
	 * @param type 0：本地缓存 1：文件缓存 2：本地+文件缓存
	 */
	public void clear( int type,String key);
	
	public void setViewsBackGround(View view, String normalPath,String pressPath, String focusPath);
	public void setViewsBackGround(View view, String path, int originalWidth,int originalHeight, int width, int edges);
	public void setViewsBackGround(View view,String path,boolean storage);
	
}
