/*
 * Steps the water state with two ping-pong targets. last names the texture that holds the newest
 * state, and each Use flips it before it draws. The static helpers target and draw are shared with
 * BlurF, so every offscreen pass sets up textures and draws the quad the same way. Construction
 * and every call need the GL context current.
 */
package com.rendatix.rain;

import android.content.Context;
import android.opengl.GLES20;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * The water on the glass in two w x h render targets used in turn: pass i reads the last state
 * and writes the other target, then both drop sets are drawn there, dp from touches and dp1
 * from the rain. width and height are the screen's, in which drops are added.
 */
public class PostF {
	public Particles dp;
	public Particles dp1;
	/**
	 * Simulation size, separate from the screen size that the Particles use to map touches.
	 */
	final int w, h;
	private final int[] fb = new int[2];
	private final int[] tex = new int[2];
	private final shader[] pass;
	/**
	 * Index, 0 or 1, into fb and tex of the target that holds the newest state.
	 */
	private int last = 0;

	/** Full-target quad as a strip of x, y; the pass programs take their texture coordinates from it. */
	private static final FloatBuffer quad = ByteBuffer.allocateDirect(8 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
	static {
		((Buffer) quad.put(new float[] { -1f, -1f, 1f, -1f, -1f, 1f, 1f, 1f })).position(0);
	}

	public PostF(int w, int h, int width, int height, String[] shaders, Context cnx) {
		this.w = w;
		this.h = h;
		// Both targets start cleared, so the first pass reads dry glass.
		GLES20.glGenFramebuffers(2, fb, 0);
		GLES20.glGenTextures(2, tex, 0);
		for (int i = 0; i < 2; i++)
			target(fb[i], tex[i], w, h);
		// One program per name in shaders; Use(i) needs i below shaders.length.
		pass = new shader[shaders.length];
		for (int i = 0; i < shaders.length; i++)
			pass[i] = new shader(shaders[i], cnx);
		dp = new Particles(width, height, "points1", cnx);
		dp1 = new Particles(width, height, "points2", cnx);
	}

	/** Makes tex a w x h RGBA texture, attaches it to framebuffer fb and clears it to dry glass. */
	static void target(int fb, int tex, int w, int h) {
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, tex);
		// A null pixel pointer only allocates storage, and the clear below fills it.
		GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, w, h, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		// ES 2.0 samples a non-power-of-two texture such as 240x426 only with clamp-to-edge and no
		// mipmaps, which these settings keep.
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb);
		GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, tex, 0);
		GLES20.glClearColor(0f, 0f, 0f, 0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
	}

	/** Runs program prog over texture src (unit 0, uShag one texel) into framebuffer fb. */
	static void draw(int prog, int src, int fb, int w, int h) {
		GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, fb);
		// The viewport is set to the target's size, because the screen's viewport would cover a
		// different area.
		GLES20.glViewport(0, 0, w, h);
		GLES20.glUseProgram(prog);
		// Example: at 240x426, uShag is 1/240 by 1/426. The location is looked up on every call.
		GLES20.glUniform2f(GLES20.glGetUniformLocation(prog, "uShag"), 1f / w, 1f / h);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, src);
		GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, quad);
		GLES20.glEnableVertexAttribArray(0);
		// render's full-screen draws leave attribute 1 on; no pass or drop reads it.
		GLES20.glDisableVertexAttribArray(1);
		// The four strip vertices make two triangles that cover the whole target.
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
	}

	public void Use(int i) {
		// Reads the current target and writes the other. With last 0, pass i reads tex[0] and
		// writes fb[1], and getTexture then returns tex[1].
		int src = tex[last];
		last ^= 1;
		draw(pass[i].prog_id, src, fb[last], w, h);
		// The drops land on the target just written, which draw left bound with its viewport;
		// their own programs replace the pass program, and dp1 is drawn over dp.
		dp.Draw();
		dp1.Draw();
	}

	public int getTexture() {
		return tex[last];
	}

	public void delTexture() {
		GLES20.glDeleteTextures(2, tex, 0);
		GLES20.glDeleteFramebuffers(2, fb, 0);
	}
}
