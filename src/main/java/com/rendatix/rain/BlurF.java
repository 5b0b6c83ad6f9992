/*
 * Sets up one offscreen pass and runs it. The constructor makes a framebuffer and texture the size
 * of PostF's targets and builds the program. Use runs a source texture through that program, and
 * getTexture passes the result on to the next pass.
 */
package com.rendatix.rain;

import android.content.Context;
import android.opengl.GLES20;

/**
 * One render target of PostF's size, written by the program name from the texture given to Use:
 * blur1 blurs across, blur2 down, normal1 makes a normal map with the water in alpha.
 */
public class BlurF {
	private final int w, h;
	private final int[] fb = new int[1];
	private final int[] tex = new int[1];
	private final shader sh;

	public BlurF(PostF pf, String name, Context cnx) {
		w = pf.w;
		h = pf.h;
		GLES20.glGenFramebuffers(1, fb, 0);
		GLES20.glGenTextures(1, tex, 0);
		// target clears the new texture, so a read before the first Use gives transparent black.
		PostF.target(fb[0], tex[0], w, h);
		sh = new shader(name, cnx);
	}

	public void Use(int src) {
		PostF.draw(sh.prog_id, src, fb[0], w, h);
	}

	public int getTexture() {
		return tex[0];
	}

	public void delTexture() {
		GLES20.glDeleteTextures(1, tex, 0);
		GLES20.glDeleteFramebuffers(1, fb, 0);
	}
}
