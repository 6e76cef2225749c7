package com.peldelia.emp.client.uitl;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * 用普通图片和拉伸边距生成.9图
 */
public class NinePatchTool {

	// Res_png_9patch: colour of a region that is not a single solid colour.
	private static final int NO_COLOR = 0x00000001;

	/**
	 * 读取图片，按上下左右边距生成可拉伸的Drawable，中间区域拉伸，边距内保持原样
	 * 
	 * @param context
	 * @param path
	 *            图片路径（文件或assets）
	 * @param top
	 * @param bottom
	 * @param left
	 * @param right
	 * @return 图片读取不到时返回null
	 * @throws IOException
	 */
	public static Drawable decodeDrawableFromSrc(Context context, String path, int top,
			int bottom, int left, int right) throws IOException {
		// A null bitmap returns null before any chunk is built, so a caller must handle null as
		// well as IOException.
		Bitmap bitmap = ImageUtil.getImageBitmap(path);
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// The stretch area must keep at least one pixel inside the image.
		int xStart = Math.max(0, Math.min(left, width - 1));
		// Example: width 100, left 10, right 20 gives columns 10 to 80. With right 200 the end
		// falls back to 11, leaving a single stretch column.
		int xEnd = Math.max(xStart + 1, Math.min(width, width - right));
		int yStart = Math.max(0, Math.min(top, height - 1));
		int yEnd = Math.max(yStart + 1, Math.min(height, height - bottom));
		byte[] chunk = buildChunk(xStart, xEnd, yStart, yEnd);
		// The empty Rect gives the drawable zero padding, matching the padding written into the
		// chunk.
		return new NinePatchDrawable(context.getResources(), bitmap, chunk, new Rect(), null);
	}

	/**
	 * 按Res_png_9patch的序列化格式生成chunk：一个横向和一个纵向拉伸区，共9个区域
	 */
	private static byte[] buildChunk(int xStart, int xEnd, int yStart, int yEnd) {
		int numColors = 9;
		// 32-byte header, two x divs and two y divs of 4 bytes each, and nine colours of 4 bytes:
		// 84 bytes in all.
		ByteBuffer buffer = ByteBuffer.allocate(32 + 2 * 4 + 2 * 4 + numColors * 4)
				.order(ByteOrder.nativeOrder());
		buffer.put((byte) 1); // wasDeserialized
		buffer.put((byte) 2); // numXDivs
		buffer.put((byte) 2); // numYDivs
		buffer.put((byte) numColors);
		buffer.putInt(0); // xDivsOffset, filled in when deserialized
		buffer.putInt(0); // yDivsOffset
		// Zero padding leaves the view's own padding untouched.
		buffer.putInt(0); // paddingLeft
		buffer.putInt(0); // paddingRight
		buffer.putInt(0); // paddingTop
		buffer.putInt(0); // paddingBottom
		buffer.putInt(0); // colorsOffset
		buffer.putInt(xStart);
		buffer.putInt(xEnd);
		buffer.putInt(yStart);
		buffer.putInt(yEnd);
		// Two x divs and two y divs cut the image into 3 by 3 regions, hence nine colours.
		for (int i = 0; i < numColors; i++) {
			buffer.putInt(NO_COLOR);
		}
		return buffer.array();
	}
}
