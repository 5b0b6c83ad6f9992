/*
 * Owns one GL texture name. Both constructors get a bitmap and hand it to upload, which creates
 * the name, sets filtering and wrapping, and copies the pixels into level 0 only. Use binds the
 * texture to a unit for drawing, and Delete frees it. Every call needs the GL context current on
 * the calling thread.
 */
package com.rendatix.rain;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;

/**
 * A GL texture uploaded from a bitmap or from a raw picture found by name. repeat tiles it,
 * otherwise its edges clamp; linear filters it, otherwise the nearest texel is taken.
 */
public class texture {
	private int texture_id;

	/**
	 * The caller keeps the bitmap; this constructor does not recycle it.
	 */
	public texture(Bitmap bmp, boolean repeat, boolean linear, Context cnx) {
		texture_id = upload(bmp, repeat, linear);
	}

	public texture(String rawName, boolean repeat, boolean linear, Context cnx) {
		int res_id = cnx.getResources().getIdentifier(cnx.getPackageName() + ":raw/" + rawName, null, null);
		Bitmap bmp = BitmapFactory.decodeStream(cnx.getResources().openRawResource(res_id));
		texture_id = upload(bmp, repeat, linear);
		// The pixels are already in GL after texImage2D, so the decoded bitmap is freed at once.
		bmp.recycle();
	}

	private static int upload(Bitmap bmp, boolean repeat, boolean linear) {
		int[] ids = new int[1];
		GLES20.glGenTextures(1, ids, 0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, ids[0]);
		// There are no mipmaps, so only LINEAR or NEAREST keeps the texture complete.
		int filter = linear ? GLES20.GL_LINEAR : GLES20.GL_NEAREST;
		// In ES 2.0, GL_REPEAT needs power-of-two sizes; on other sizes the texture is incomplete
		// and samples as black.
		int wrap = repeat ? GLES20.GL_REPEAT : GLES20.GL_CLAMP_TO_EDGE;
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, filter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, filter);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, wrap);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, wrap);
		GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bmp, 0);
		return ids[0];
	}

	public void Use(int unit) {
		// unit counts from 0 and matches a sampler uniform set to the same number.
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + unit);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture_id);
	}

	public void Delete() {
		GLES20.glDeleteTextures(1, new int[] { texture_id }, 0);
	}

	public int getTexture_id() {
		return texture_id;
	}
}
